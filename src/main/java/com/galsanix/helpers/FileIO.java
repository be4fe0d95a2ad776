package com.galsanix.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface that defines the basic I/O operations that a helper class must have.
 * 
 */
public interface FileIO {
    /**
     * Each method declares IOException, so a failure to open reaches the caller.
     */
    public InputStream readFile(String filePath) throws IOException;
    public OutputStream writeFile(String filePath) throws IOException;
    public InputStream readAsset(String filePath) throws IOException;
}
