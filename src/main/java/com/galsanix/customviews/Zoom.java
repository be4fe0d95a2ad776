/*
 * Tracks a zoomed band of puzzle cells as two lists of cell positions fetched from PuzzleAdapter:
 * zoomedXIds covers a column band across every row, and zoomedYIds covers a row band across every
 * column. Radii count cells on each side of a center and are clamped between 0 and half the
 * playable size. The lists stay null until applyAreaZoom or setEnabled fills them, and the shift
 * and isZoomed methods read them directly. Static helpers measure finger spacing, drag distance
 * and midpoint from MotionEvents.
 */
package com.galsanix.customviews;

import android.graphics.Point;
import android.util.FloatMath;
import android.view.MotionEvent;

import java.util.ArrayList;

public class Zoom {

    public static final float INITIAL_FACTOR = 0.8f;

    private PuzzleAdapter adapter;

    private int xRadius, yRadius;
    private int maxZoomXRadius, maxZoomYRadius;
    private int minZoomRadius = 0;

    private ArrayList<Integer> zoomedXIds, zoomedYIds;
    private boolean enabled = false;

    public Zoom(PuzzleAdapter adapter) {
        xRadius = 2;
        yRadius = 2;

        this.adapter = adapter;
        // Largest radius that fits the playable width, which is half the columns left after the
        // side clue cells; for example, 15 columns with 5 side cells gives (15 - 5) / 2 = 5, an
        // 11-cell window.
        maxZoomXRadius = (adapter.getHorizontalCells() - adapter.getSideCells()) / 2;
        maxZoomYRadius = (adapter.getVerticalCells() - adapter.getHeaderCells()) / 2;
    }

    public int getZoomXCells() {
        // Once the lists exist, zoomedXIds holds zoomXCells ids for each of the verticalCells
        // rows, so 5 columns over 20 rows is 100 ids / 20 = 5; before that, the width is 2 *
        // radius + 1.
        return (zoomedXIds != null) ? zoomedXIds.size() / adapter.getVerticalCells() : (getXRadius() * 2 + 1);
    }

    public int getZoomYCells() {
        return (zoomedYIds != null) ? zoomedYIds.size() / adapter.getHorizontalCells() : (getYRadius() * 2 + 1);
    }

    public int getXRadius() {
        return xRadius;
    }

    public int getYRadius() {
        return yRadius;
    }

    public void incXRadius() {
        this.xRadius++;
        // Clamps to the playable half-width; a radius change only reaches the lists on the next
        // applyAreaZoom.
        if (xRadius > maxZoomXRadius) xRadius = maxZoomXRadius;
    }

    public void incYRadius() {
        this.yRadius++;
        if (yRadius > maxZoomYRadius) yRadius = maxZoomYRadius;
    }

    public void decXRadius() {
        this.xRadius--;
        if (xRadius < minZoomRadius) xRadius = minZoomRadius;
    }

    public void decYRadius() {
        this.yRadius--;
        if (yRadius < minZoomRadius) yRadius = minZoomRadius;
    }

    public void applyAreaZoom(int centerPosition) {
        this.applyXAreaZoom(centerPosition);
        this.applyYAreaZoom(centerPosition);
    }

    private void applyXAreaZoom(int centerPosition) {
        zoomedXIds = adapter.getZoomAreaXIds(centerPosition, getXRadius());
    }

    private void applyYAreaZoom(int centerPosition) {
        zoomedYIds = adapter.getZoomAreaYIds(centerPosition, getYRadius());
    }

    public void shiftXAreaZoom(int displacement) {
        if (displacement == 0) return;

        ArrayList<Integer> rowXIds = new ArrayList<Integer>();
        int zoomXCells = getZoomXCells();

        // Detect left or right shift
        boolean rightShift = (displacement > 0);

        // Adjust displacement to fit inside the puzzle borders
        if (rightShift) {
            // Room to the right is the columns after the window, taking the first id as the
            // leftmost column; for example, 15 columns, first id 8 and width 5 give 15 - 13 = 2,
            // so a shift of 4 becomes 2.
            int adjustedDisplacement = adapter.getHorizontalCells() - (zoomedXIds.get(0) + zoomXCells);
            displacement = (displacement > adjustedDisplacement) ? adjustedDisplacement : displacement;

        } else {
            // Room to the left stops at the side clue cells; for example, first id 7 with 5 side
            // cells allows -2, so a shift of -4 becomes -2.
            int adjustedDisplacement = zoomedXIds.get(0) - adapter.getSideCells();
            displacement = (-displacement > adjustedDisplacement) ? -adjustedDisplacement : displacement;
        }

        // Apply displacement and re-index all the affected cells
        for (int i = 0; i < adapter.getVerticalCells(); i++)
            for (int j = 0; j < zoomXCells; j++)
                rowXIds.add(zoomedXIds.get(i * zoomXCells + j) + displacement);

        zoomedXIds = rowXIds;
    }

    public void shiftYAreaZoom(int displacement) {
        if (displacement == 0) return;

        ArrayList<Integer> rowYIds = new ArrayList<Integer>();
        int zoomYCells = getZoomYCells();

        // Adjust displacement to fit inside the puzzle borders
        // Detect up or down shift
        boolean downShift = (displacement > 0);

        if (downShift) {
            // The row of the first id is its position divided by the row length; for example, 20
            // rows with a window starting at row 12 and spanning 5 rows leaves 20 - 17 = 3 rows
            // below.
            int adjustedDisplacement = adapter.getVerticalCells() - (zoomedYIds.get(0) / adapter.getHorizontalCells() + zoomYCells);

            displacement = (displacement > adjustedDisplacement) ? adjustedDisplacement : displacement;

        } else {
            int adjustedDisplacement = zoomedYIds.get(0) / adapter.getHorizontalCells() - adapter.getHeaderCells();
            displacement = (-displacement > adjustedDisplacement) ? -adjustedDisplacement : displacement;
        }

        // Apply displacement and re-index all the affected cells
        for (int i = 0; i < adapter.getHorizontalCells() * zoomYCells; i++)
            rowYIds.add(zoomedYIds.get(i) + displacement * adapter.getHorizontalCells());

        // Every id has moved by displacement whole rows, because one row step is horizontalCells
        // positions.
        zoomedYIds = rowYIds;
    }

    public boolean isXZoomed(int position) {
        // True only while enabled; a position inside the list still reports false when zoom is
        // off.
        return zoomedXIds.contains(position) ? isEnabled() : false;
    }

    public boolean isYZoomed(int position) {
        return zoomedYIds.contains(position) ? isEnabled() : false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The first call, whether enabling or disabling, seeds both lists around position 0; later
        // calls keep the current area.
        if (zoomedXIds == null || zoomedYIds == null) applyAreaZoom(0);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Determine the space between the first two fingers
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Determine the horizontal space between the first two fingers
     */
    public static float xSpacing(MotionEvent event) {
        return Math.abs(event.getX(0) - event.getX(1));
    }

    /**
     * Determine the vertical space between the first two finger
     */
    public static float ySpacing(MotionEvent event) {
        return Math.abs(event.getY(0) - event.getY(1));
    }

    /**
     * Determine the horizontal space between first finger in touch screen.
     * Useful for x dragging factor.
     */
    public static float xDragging(MotionEvent event) {
        // Compares the current X with the oldest batched sample of pointer 0, so the event needs
        // at least one historical sample.
        float historicalX = event.getHistoricalX(0);
        return Math.abs(event.getX() - historicalX);
    }

    /**
     * Determine the vertical space between first finger in touch screen.
     * Useful for y dragging factor.
     */
    public static float yDragging(MotionEvent event) {
        float historicalY = event.getHistoricalY(0);
        return Math.abs(event.getY() - historicalY);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    public static Point midPoint(MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        return new Point((int) x, (int) y);
    }

}
