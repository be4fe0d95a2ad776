/*
 * Holds the shared state of one nonogram grid cell view: its current and previous fill state,
 * taken from the three state constants, a drag flag, horizontal and vertical zoom flags, and flags
 * marking its row or column as a multiple of five. Subclasses supply the drawable setup, the state
 * change on a click, and the normal and zoomed sizes in pixels. Setting the current state
 * refreshes the drawable state so state-based drawables redraw, while the old state is stored
 * without a refresh.
 */
package com.galsanix.customviews;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * This abstract class holds the basic information for a nonogram squared cell.
 * 
 */
public abstract class Square extends View {

    /**
     * Values kept in oldState and currentState; nothing here checks that a stored state is one of
     * these three.
     */
    public static final int STATE_EMPTY = 0, STATE_FORE = 1, STATE_BACK = 2;
    private int oldState, currentState;

    private boolean dragged = false;
    private boolean columnMultipleOfFive = false, rowMultipleOfFive = false;
    private boolean zoomX = false, zoomY = false;

    protected OnStateChangedListener onStateChangedListener;

    /**
     * Built while fields initialize, before any layout pass, so getWidth and getHeight return 0
     * and the rect starts as an empty 0 by 0 box.
     */
    protected Rect rect = new Rect(0, 0, getWidth(), getHeight());
    protected Paint rectangle = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Square(Context context) {
        super(context);

        // Only this constructor calls setDrawable; the attribute-set constructor leaves drawable
        // setup to the subclass or caller.
        setDrawable();
    }

    public Square(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRowMultipleOfFive(boolean rowMultipleOfFive) {
        this.rowMultipleOfFive = rowMultipleOfFive;
    }

    protected boolean getRowMultipleOfFive() {
        return rowMultipleOfFive;
    }

    public void setColumnMultipleOfFive(boolean columnMultipleOfFive) {
        this.columnMultipleOfFive = columnMultipleOfFive;
    }

    protected boolean getColumnMultipleOfFive() {
        return columnMultipleOfFive;
    }

    protected int getCurrentState() {
        return currentState;
    }

    protected void setCurrentState(int state) {
        this.currentState = state;
        refreshDrawableState();
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    protected int getOldState() {
        return oldState;
    }

    protected void setOldState(int state) {
        this.oldState = state;
    }

    /*-----------------------*
     * Zoom methods
     *-----------------------**/

    public boolean isDragged() {
        return dragged;
    }

    public void setDragged(boolean dragged) {
        this.dragged = dragged;
    }

    public boolean isZoomX() {
        return zoomX;
    }

    public void setZoomX(boolean zoomX) {
        this.zoomX = zoomX;
    }

    public boolean isZoomY() {
        return zoomY;
    }

    public void setZoomY(boolean zoomY) {
        this.zoomY = zoomY;
    }

    public abstract void setDrawable();

    public abstract void changeState();

    public abstract void userClick();

    public abstract int getNormalHeight(int tileSize);

    public abstract int getNormalWidth(int tileSize);

    public abstract int getZoomedHeight(int maxZoomSize, int minZoomSize);

    public abstract int getZoomedWidth(int maxZoomSize, int minZoomSize);

}
