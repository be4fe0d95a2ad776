/*
 * Callbacks that receive the Square whose state changed or that gained focus.
 */
package com.galsanix.customviews;

public interface OnStateChangedListener {
    public void stateChanged(Square square);
    public void focused(Square square);
}
