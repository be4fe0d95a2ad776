/*
 * Lays out a puzzle grid of square views from a PuzzleAdapter, and turns touches into clicks, drag
 * selections and zoom changes. On each layout pass, TileMeasures works out tile sizes from the
 * view size, the adapter's cell counts and the Zoom state, then places the children row by row
 * with a moving cursor. Child indexes 0 to horizontal×vertical−1 are the squares, and the
 * FloatingCounter is added last, so getSquaresCount relies on the counter being the final child.
 * onTouchEvent sets the mode on down or pointer-down; later move events then drive startDragging
 * or startPinch, and up events end the drag.
 */
package com.galsanix.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.galsanix.preference.MyAppPreferences;

import java.util.ArrayList;

public class Puzzle extends AdapterView {
	
	
	private PuzzleAdapter adapter;

	private View selectedView;
	private final TileMeasures tileMeasures = new TileMeasures();
	/**
	 * Layout params given to each child when it is added; the real position and size come from the
	 * manual measure and layout calls in onLayout.
	 */
	private android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
    
	private boolean touchEnabled=true;
	
	private Zoom zoom;
	
	/**
	 * Repaints every square and then asks for a new layout, so tile sizes and zoom are recomputed
	 * from the adapter's new data.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
        	
        	
        	for(int i=0;i<getSquaresCount();i++) {
        		getChildAt(i).invalidate();
        	}
        	
        	invalidate();
        	requestLayout();
        }

		public void onInvalidated() {
			invalidate();
			requestLayout();
		}
	};
	
	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {


		@Override  
		public boolean onDown(MotionEvent e) {  
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			// With the zoom preference on, a double tap toggles zoom. Turning it on centres the
			// zoom area on the tapped square (−1 if the tap hit no square). setZoomToChilds then
			// pushes the new state to every square.
			if(MyAppPreferences.getZoomEnabledPreference(getContext())) {
				if(zoom.isEnabled()) {
					zoom.setEnabled(false);
				} else {
					int centerPosition=getChildIdAtCoords((int) e.getX(),(int) e.getY()); 
					zoom.applyAreaZoom(centerPosition);
					zoom.setEnabled(true);
				}
				setZoomToChilds();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

	};  
	
	/**
	 * Field initializers run after the super constructor, so getContext() already returns the
	 * context here.
	 */
	private GestureDetector mGesture = new GestureDetector(getContext(), mOnGesture);
	private float xLast;
	private float yLast;
	private View lastSquare;
	private Point offsetPoint;
	private FloatingCounter counter;
	private long lastGestureTime;
	private float startXSpacing;
	private float startYSpacing;
	private float xCurrent;
	private float yCurrent;
	/**
	 * Milliseconds after ACTION_DOWN before move events count as a drag. MIN_PINCH_TIME plays the
	 * same role for pinches, and MIN_PINCH_SPACE is the finger-spacing change in pixels needed for
	 * one zoom step.
	 */
	private static final long MIN_DRAG_TIME=150;
	private static final long MIN_PINCH_TIME=80;
	private static final long MIN_PINCH_SPACE=50;
	
	final static int DRAG = 1;
	final static int ZOOM = 2;
	final static int NONE = 0;
	int mode=NONE;
	
	
	private static final int DRAG_DIR_HORIZONTAL = 0;
	private static final int DRAG_DIR_VERTICAL = 1;
	private static final int DRAG_DIR_NONE = 1;
	private int dragDirection;
	
	public static final int POSITIVE_DIR=1;
	public static final int NEGATIVE_DIR=-1;
	/**
	 * Squares currently marked as part of a drag; they get a click when the drag ends and are
	 * unmarked by clearDraggedSquares.
	 */
	private ArrayList<Square> draggedSquares = new ArrayList<Square>();

	
	
	public Puzzle(Context context, AttributeSet attrs) {
		super(context, attrs);
		counter = new FloatingCounter(context);
	}

	public void resetPuzzle() {
		
		removeAllViewsInLayout();
		requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	
		super.onLayout(changed, l, t, r, b);
		
        if(adapter==null) {
        	return;
        }
        
        int w = r - l;
        int h = b - t;

        tileMeasures.measure(w, h);
        
        
        // Squares are placed in row-major order, so position = columns × y + x. For example, with
        // 6 columns, cell (x=2, y=3) is position 20. An existing child is passed back to the
        // adapter for rebinding, and a new one is added only when that index is still empty.
        for(int y=0;y < adapter.getVerticalCells();y++) {
        	View child=null;
        	for(int x=0;x < adapter.getHorizontalCells();x++) {
        		int position=adapter.getHorizontalCells()*y + x;
        		
        		child=getChildAt(position); 
        		
        		if(child==null) {
        			child = adapter.getView(position, child, this);
        			addViewInLayout(child, -1, params);
        		} else {

            		child = adapter.getView(position, child, this);
        		}
        		
        		int width=tileMeasures.getChildWidth(child);
        		int height=tileMeasures.getChildHeight(child);
        		
        		child.measure(width, height);
        		child.layout(
        				tileMeasures.getLeft(), 
        				tileMeasures.getTop(), 
        				tileMeasures.getRight(child), 
        				tileMeasures.getBottom(child)
        			);
        		
        		tileMeasures.nextRight(child);
        	}
        	// The row advances by the height of the row's last child, and the x cursor goes back
        	// to the left offset.
        	tileMeasures.nextDown(child);
        }
		
        // Adds the counter exactly once, at the index just after the last square.
        if(getChildAt(adapter.getHorizontalCells()*adapter.getVerticalCells()) == null) {
			addViewInLayout(counter, -1, params);

        }
        
        if(offsetPoint!=null) {
        	layoutCounter();
        }
        
	}

	/**
	 * Places the counter 150 px above the snapped drag point, centred horizontally. When the point
	 * is within 150 px of the top, the counter goes to the left of the point instead, with its
	 * left edge at x−150, vertically centred on y.
	 */
	private void layoutCounter() {
		counter.measure(200, 200);
		
		if(offsetPoint.y - 150 <0) {
			counter.layout(
					offsetPoint.x-150, 
					offsetPoint.y - counter.getMeasuredHeight()/2, 
					offsetPoint.x - (150-counter.getMeasuredWidth()), 
					offsetPoint.y + counter.getMeasuredHeight()/2);			
		} else {
			counter.layout(
					offsetPoint.x-counter.getMeasuredWidth()/2, 
					offsetPoint.y - 150, 
					offsetPoint.x + counter.getMeasuredWidth()/2, 
					offsetPoint.y - (150-counter.getMeasuredHeight()));
		}
	}
	
	/**
	 * The adapter associated with this AdapterView.
	 */
	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return selectedView;
	}

    @Override
	public void setAdapter(Adapter adapter) {
		if(this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		// Any adapter other than a PuzzleAdapter fails this cast. A fresh Zoom is created for each
		// adapter, and the old adapter's observer is removed first so it stops triggering
		// relayouts.
		this.adapter=(PuzzleAdapter) adapter;
		this.zoom=new Zoom(this.adapter);
		this.adapter.registerDataSetObserver(dataSetObserver);
		
    	requestLayout();
	}

	@Override
	public void setSelection(int position) {
		selectedView = getChildAt(position);
	}

	/**
	 * Returns the first square whose bounds contain the point, or null. Only the first
	 * getSquaresCount children are checked, so the counter is never returned.
	 */
	private View getSquareAtCoords(int x,int y) {
		Rect viewRect = new Rect(); 
		
		for (int i = 0; i < getSquaresCount(); i++) {
			View child = getChildAt(i);
			int left=child.getLeft();
			int right=child.getRight();
			int top=child.getTop();
			int bottom=child.getBottom();
			viewRect.set(left, top, right, bottom);

			if(viewRect.contains(x,y)) {
				return child;
			}
		}
		return null;
	}

	private int getSquaresCount() {
		return getChildCount()-1;
	}
	
	/**
	 * Returns the hit square's view id, not its child index, or −1 when no square is hit. Callers
	 * use this id as a position.
	 */
	private int getChildIdAtCoords(int x,int y) {
		View v=getSquareAtCoords(x, y);
		return v==null?-1:v.getId();
	}

	/**
	 * Snaps the drag to its dominant axis and records that axis. For example, a start of (100,100)
	 * and a current point of (180,120) give |80| ≥ |20|, so the drag is horizontal and offsetPoint
	 * is (180,100). Ties count as horizontal.
	 */
	protected void moveOrto() {
		float xOffset=xCurrent-xLast;
		float yOffset=yCurrent-yLast;
		
		offsetPoint=new Point();
		if(Math.abs(xOffset) >= Math.abs(yOffset)) {
			offsetPoint.x=(int) xCurrent;
			offsetPoint.y=(int) yLast;
			dragDirection=DRAG_DIR_HORIZONTAL;
		} else {
			offsetPoint.x=(int) xLast;
			offsetPoint.y=(int) yCurrent;
			dragDirection=DRAG_DIR_VERTICAL;
		}
	}
	
	/**
	 * Marks every square from initPos to endPos inclusive. Horizontal drags step through indexes
	 * one at a time. Vertical drags step by the column count: with 5 columns, initPos 2 and endPos
	 * 17 give i = 0, 5, 10, 15, which marks 2, 7, 12 and 17. Vertical indexes that have no child
	 * are skipped.
	 */
	protected void setDragToChilds(int initPos,int endPos) {
		int absOffset=Math.abs(endPos-initPos);
		int dragSense=(endPos > initPos) ? POSITIVE_DIR : NEGATIVE_DIR;
		
		if(dragDirection == DRAG_DIR_HORIZONTAL) {
			for(int i=0;i<=absOffset;i++) {
				Square square=(Square)getChildAt(i*dragSense+initPos);
				draggedSquares.add(square);
				square.setDragged(true);
				square.invalidate();
			}
		} else {
			int totalColumns=adapter.getHorizontalCells();
			for(int i=0;i<=absOffset;i+=totalColumns) {
				Square square=(Square)getChildAt(i*dragSense+initPos);
				if(square!=null) {
					draggedSquares.add(square);
					square.setDragged(true);
					square.invalidate();
				}
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// No allow drag nor click square
		if(isTouchEnabled()) {
			// When touch is disabled, every event is consumed here, so neither this view nor its
			// squares receive it.
			return super.dispatchTouchEvent(ev);	
		}

		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event first, so a double tap toggles zoom alongside the
		// handling below.
		boolean gestureDetected=mGesture.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				xLast = event.getX();
				yLast = event.getY(); 
				lastSquare=getSquareAtCoords((int)xLast, (int)yLast);
				// Timestamp for the drag and pinch delays. It is set only on ACTION_DOWN, so the
				// pinch delay is also measured from the first finger.
				lastGestureTime = System.currentTimeMillis();
				mode = DRAG;
				Square square=(Square) getSquareAtCoords((int)event.getX(), (int)event.getY());
				if(square!=null) {
					// The touched square gets its click immediately on down, before any drag is
					// recognised.
					square.userClick();
				}
				
				gestureDetected=true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Baseline finger spacings, which startPinch compares against to decide zoom
				// steps.
				startXSpacing=Zoom.xSpacing(event);
				startYSpacing=Zoom.ySpacing(event);
				mode = ZOOM;
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				endDragging();
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only the first pointer's position drives dragging.
				xCurrent = event.getX(0);
				yCurrent = event.getY(0);

				switch(mode) {
					case DRAG:
						long now=System.currentTimeMillis();
						if (now-lastGestureTime > MIN_DRAG_TIME) {
							startDragging(event);
						}
						break;
					case ZOOM:
						
						now=System.currentTimeMillis();
						if (now-lastGestureTime > MIN_PINCH_TIME) {
							startPinch(event);
						}
						
						break;
				}
				break;	
		}  
		
		return gestureDetected;
	}

	/**
	 * Each time the spacing changes by more than 50 px along an axis, the zoom radius on that axis
	 * grows or shrinks by one and the baseline resets. For example, a baseline of 100 and a
	 * current spacing of 160 give xDif 60, so incXRadius runs and the baseline becomes 160. The
	 * zoom area is then recentred on the square under the midpoint of the fingers.
	 */
	private void startPinch(MotionEvent event) {
		Point centerPoint=Zoom.midPoint(event);
		float currentXSpace=Zoom.xSpacing(event);
		float currentYSpace=Zoom.ySpacing(event);
		float xDif=currentXSpace-startXSpacing;
		float yDif=currentYSpace-startYSpacing;
		
		if(xDif> MIN_PINCH_SPACE) {
			zoom.incXRadius();
			startXSpacing=Zoom.xSpacing(event);
		}
		
		else if(xDif< -MIN_PINCH_SPACE) {
			zoom.decXRadius();
			startXSpacing=Zoom.xSpacing(event);
		}

		if(yDif> MIN_PINCH_SPACE) {
			zoom.incYRadius();
			startYSpacing=Zoom.ySpacing(event);
			
		} else if(yDif< -MIN_PINCH_SPACE) {
			zoom.decYRadius();
			startYSpacing=Zoom.ySpacing(event);
		}
		
		zoom.applyAreaZoom(getChildIdAtCoords(centerPoint.x,centerPoint.y));
		zoom.setEnabled(true);
		setZoomToChilds();
	}

	private void startDragging(MotionEvent event) {
		if(lastSquare != null) {


			View currentSquare=getSquareAtCoords((int)xCurrent, (int) yCurrent);
			
			// Acts only when the finger has reached a different square of the same class as the
			// last one, so a drag never mixes puzzle squares and clue squares.
			if(currentSquare != null && !lastSquare.equals(currentSquare) && (currentSquare.getClass() == lastSquare.getClass())) {
			
				lastSquare = currentSquare;
				moveOrto();
				
				int initPos=getChildIdAtCoords((int) xLast, (int)yLast);
				int endPos=getChildIdAtCoords(offsetPoint.x, offsetPoint.y);
				
				// For puzzle squares, the previous selection is replaced by the straight run from
				// the start square to the snapped end. The counter shows how many squares are
				// marked, and shows "1" when both ends resolve to the same square.
				if(lastSquare instanceof PuzzleSquare) {
					clearDraggedSquares();
					if(endPos == initPos) {
						counter.setText("1");
						counter.invalidate();
					} else {
						counter.setVisibility(View.VISIBLE);
						setDragToChilds(initPos,endPos);
						updateCounter();
					}
				}
				
				// Dragging along a clue square while zoomed pans the zoom area instead of
				// selecting squares.
				if(lastSquare instanceof ClueSquare) {
					if(zoom.isEnabled()) {
						setDragToChilds(initPos,endPos);
						moveZoom(event);
					}
				}
			}
		}
	}

	private void updateCounter() {
		counter.setText(draggedSquares.size() + "");	
		counter.invalidate();
		requestLayout();
	}

	/**
	 * Header clues pan horizontally and other clues pan vertically, by whole tiles using integer
	 * division. For example, a 70 px shift with tileSide 30 moves the area 2 cells. The last
	 * coordinate is reset on every call, so the next shift is measured from here.
	 */
	private void moveZoom(MotionEvent event) {
		if(draggedSquares!=null && draggedSquares.size()>0) {
			ClueSquare center=(ClueSquare) lastSquare;
			if(center.getClueType()==ClueSquare.HEADER_CELL) {
				int xShift=(int) (event.getX()-xLast);
				xLast=event.getX();
				zoom.shiftXAreaZoom(xShift/tileMeasures.tileSide);
			} else {
				int yShift=(int) (event.getY()-yLast);
				yLast=event.getY(); 
				zoom.shiftYAreaZoom(yShift/tileMeasures.tileSide);
			}
			setZoomToChilds();
			clearDraggedSquares();
			draggedSquares.clear();
		}
	}


	/**
	 * Only a drag in DRAG mode clicks the marked squares. A pinch ends in ZOOM mode, so its marks
	 * are just cleared.
	 */
	private void endDragging() {
		if(mode==DRAG) {
			for(Square square:draggedSquares) {
				square.userClick();
			}
		}
		dragDirection=DRAG_DIR_NONE;
		counter.setVisibility(View.INVISIBLE);
		clearDraggedSquares();
		lastSquare=null;
	}

	private void clearDraggedSquares() {
		for(Square square:draggedSquares) {
			square.setDragged(false);
			square.invalidate();
		}
		draggedSquares.clear();
	}


	
	public void setZoomEnabled(boolean zoomEnabled) {
		if(zoom != null) {
			zoom.setEnabled(zoomEnabled);
			setZoomToChilds();
		}
	}

	public boolean isZoomEnabled() {
		return zoom.isEnabled();
	}

	/**
	 * Tells each square whether its row and column fall inside the zoom area, then requests a
	 * layout so the new sizes take effect.
	 */
	public void setZoomToChilds() {
		for (int i = 0; i < getSquaresCount(); i++) {
			Square square = (Square) getChildAt(i);
			square.setZoomX(zoom.isXZoomed(i));
			square.setZoomY(zoom.isYZoomed(i));
			square.invalidate();			
		}
		requestLayout();
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/**
	 * Computes tile sizes for the current view size and zoom state, and keeps a layout cursor at
	 * lastXPosition and lastYPosition. measure must run before a layout pass, because it calls
	 * resetPosition.
	 */
	private class TileMeasures {
		
		private int horizontalPuzzleCells;
		private int verticalPuzzleCells;
		private int lastXPosition=0;
		private int lastYPosition=0;
		private int tileSide;
		private int zoomedTileSide;
		private int noZoomedTileSideY;
		private int noZoomedTileSideX;
		private static final int MIN_SIDE=5;
		private static final int MAX_SIDE=60;
		private int offsetX;
		private int offsetY;
		private int sideWidth;
		private int headerHeight;
		private int totalWidth;
		private int totalHeight;

		public void measure(int totalWidth,int totalHeight) {
			this.totalWidth=totalWidth;
			this.totalHeight=totalHeight;
			horizontalPuzzleCells=adapter.getHorizontalCells()-adapter.getSideCells();
			verticalPuzzleCells=adapter.getVerticalCells()-adapter.getHeaderCells();
			
			sideWidth=adapter.getSideCells()*ClueSquare.CLUE_TILE_SIZE;
			headerHeight=adapter.getHeaderCells()*ClueSquare.CLUE_TILE_SIZE;
			
			// The base side is the smaller of the per-cell width and height. For example, width
			// 480 with sideWidth 80 over 10 columns gives 40. Height 600 with headerHeight 100
			// over 10 rows gives 50. So tileSide is 40.
			tileSide=getTileSide();
			
			float initialMinTileSide=tileSide*0;
			// The first estimate lets unzoomed tiles take no space, which gives the largest
			// possible zoomed side. If even that does not beat tileSide, all three sides are set
			// to tileSide.
			zoomedTileSide=(int) getZoomedTileSide(initialMinTileSide);
			
			if(tileSide >= zoomedTileSide) {
				zoomedTileSide=noZoomedTileSideX=noZoomedTileSideY=tileSide;
			} else {
				noZoomedTileSideX=getNoZoomedTileSideX();
				noZoomedTileSideY=getNoZoomedTileSideY();
				
				// If either unzoomed side was clamped to MIN_SIDE, the zoomed side is recomputed
				// with MIN_SIDE reserved for each unzoomed cell, and the unzoomed sides are
				// recomputed from the result.
				if(noZoomedTileSideX==MIN_SIDE || noZoomedTileSideY==MIN_SIDE) {
					zoomedTileSide=(int) getZoomedTileSide(MIN_SIDE);
					noZoomedTileSideX=getNoZoomedTileSideX();
					noZoomedTileSideY=getNoZoomedTileSideY();
				}
			}
			
			resetPosition();
		}

		/**
		 * Shares the width left after the side clues and zoomed columns among the unzoomed
		 * columns, clamped between MIN_SIDE and zoomedTileSide. When every column is zoomed, it
		 * uses tileSide and skips the division.
		 */
		private int getNoZoomedTileSideX() {
			int side=0;
			if(horizontalPuzzleCells > zoom.getZoomXCells()) {
				side=(totalWidth - sideWidth - zoomedTileSide*zoom.getZoomXCells()) / (horizontalPuzzleCells - zoom.getZoomXCells());
			} else {
				side=tileSide;
			}
			
			if(side > zoomedTileSide) {
				side=zoomedTileSide;
			}
			
			if(side < MIN_SIDE) {
				side=MIN_SIDE;
			}
			
			return side;
		}

		private int getNoZoomedTileSideY() {
			int side=0;
			if(verticalPuzzleCells > zoom.getZoomYCells()) {
				side=(totalHeight - headerHeight - zoomedTileSide*zoom.getZoomYCells()) / (verticalPuzzleCells - zoom.getZoomYCells());
			} else {
				side=tileSide;
			}
			
			if(side > zoomedTileSide) {
				side=zoomedTileSide;
			}
			
			if(side < MIN_SIDE) {
				side=MIN_SIDE;
			}
			
			return side;
		}
		
		/**
		 * Centres the grid: each offset is half of the space left after the clues and the tiles,
		 * using zoomed and unzoomed sides when zoom is on.
		 */
		private void initOffset() {
			if(zoom.isEnabled()) {
				int puzzleWidth=zoomedTileSide*zoom.getZoomXCells()+(horizontalPuzzleCells-zoom.getZoomXCells())*noZoomedTileSideX;
				int puzzleHeight=zoomedTileSide*zoom.getZoomYCells()+(verticalPuzzleCells-zoom.getZoomYCells())*noZoomedTileSideY;
				this.offsetX = (totalWidth-(sideWidth+puzzleWidth))/2;
				this.offsetY = (totalHeight-(headerHeight+puzzleHeight))/2;
			} else {
				int puzzleWidth=tileSide*horizontalPuzzleCells;
				int puzzleHeight=tileSide*verticalPuzzleCells;
				this.offsetX = (totalWidth-(sideWidth+puzzleWidth))/2;
				this.offsetY = (totalHeight-(headerHeight+puzzleHeight))/2;
			}
		}

		/**
		 * Divides the space left after the clues and unzoomed cells among the zoomed cells. It
		 * takes the smaller of the two axes and caps the result at MAX_SIDE.
		 */
		private float getZoomedTileSide(float noZoomedTileSide) {
			float noZoomWidth = sideWidth + (horizontalPuzzleCells - zoom.getZoomXCells()) * noZoomedTileSide;
			float noZoomHeight = headerHeight + (verticalPuzzleCells - zoom.getZoomYCells()) * noZoomedTileSide;
			float zoomWidth = totalWidth - noZoomWidth;
			float zoomHeight = totalHeight - noZoomHeight;
			
			float zoomedTileSideX=zoomWidth/zoom.getZoomXCells();
			float zoomedTileSideY=zoomHeight/zoom.getZoomYCells();
			
			float zoomedTileSide=zoomedTileSideX > zoomedTileSideY ? zoomedTileSideY : zoomedTileSideX;
			
			if(zoomedTileSide>MAX_SIDE) {
				zoomedTileSide=MAX_SIDE;
			}
			
			return zoomedTileSide;
		}

		private int getTileSide() {
			int puzzleTileWidth=(totalWidth-sideWidth) / horizontalPuzzleCells;
			int puzzleTileHeight=(totalHeight-headerHeight) / verticalPuzzleCells;
			
			return puzzleTileWidth<=puzzleTileHeight?puzzleTileWidth:puzzleTileHeight;
		}

		public void nextRight(View view) {
			lastXPosition+=getChildWidth(view);
		}

		public void nextDown(View view) {
			lastYPosition+=getChildHeight(view);
			lastXPosition=offsetX;
		}

		public int getLeft() {
			return lastXPosition;
		}

		public int getRight(View view) {
			return lastXPosition+getChildWidth(view);
		}

		public int getBottom(View view) {
			return lastYPosition+getChildHeight(view);
		}

		public int getTop() {
			return lastYPosition;
		}

		public void resetPosition() {
			initOffset();
			lastXPosition=offsetX;
			lastYPosition=offsetY;
		}

		/**
		 * The square itself decides its size from these sides, so clue squares and puzzle squares
		 * can size differently.
		 */
		public int getChildWidth(View view) {
			Square square=(Square) view;
			return zoom.isEnabled()?square.getZoomedWidth(zoomedTileSide,noZoomedTileSideX):square.getNormalWidth(tileSide);
		}
		
		public int getChildHeight(View view) {
			Square square=(Square) view;
			return zoom.isEnabled()?square.getZoomedHeight(zoomedTileSide,noZoomedTileSideY):square.getNormalHeight(tileSide);
		}
	}
	
}
