package com.galsanix.helpers;

import java.util.ArrayList;

/**
 * Interface definition for a callback to be invoked
 * when retrieving external puzzles.
 * 
 */
public interface OnRemotePuzzlesRequest {
    /**
     * Success delivers the whole list at once, and failure only a message.
     */
    public void onRemotePuzzlesInfoReady(ArrayList<RemotePuzzle> rpArray);
    public void onRemotePuzzlesInfoError(String errorMessage);
}
