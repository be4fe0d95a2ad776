package com.galsanix.helpers;

/** Interface definition for a callback to be invoked when retrieving a single external puzzle. */
public interface OnRemotePuzzleRequest {
    /**
     * Success delivers the puzzle, and failure delivers only a message.
     */
    public void onRemotePuzzleInfoReady(RemotePuzzle rp);
    public void onRemotePuzzleInfoError(String errorMessage);
}
