/*
 * Draws a clue cell that holds a text and sits either in the header row or in the side column, as
 * clueType selects. changeState toggles the cell between NORMAL and CROSSED, refreshes the
 * drawable state so STATE_CROSSED reaches the background, and notifies the listener. onDraw layers
 * a grid-coloured border, then the dragged and zoom highlights, then the centred text, coloured by
 * state. The size queries follow the tile or zoom size only along the axis the clue runs; the
 * other axis keeps the fixed CLUE_TILE_SIZE.
 */
package com.galsanix.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galsanix.nonologic.R;
import com.galsanix.preference.MyColors;

public class ClueSquare extends Square {
	
	public static final int HEADER_CELL = 0;
	public static final int SIDE_CELL = 1;
	
	/**
	 * Either HEADER_CELL or SIDE_CELL; it decides which axis follows the tile and zoom sizes.
	 */
	private int clueType;
	
	//Tamaño fijo del lado de las pistas
	protected static final int CLUE_TILE_SIZE = 24;
	
	/**
	 * Null when the cell is built from XML, in which case onDraw draws no text.
	 */
	private String text; 
	
	Paint foreground = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	//Estados de los squares
	public final static int NORMAL = 0;
	public final static int CROSSED = 1;
	/**
	 * Merged into the drawable state while CROSSED, so a state-list background can style crossed
	 * clues.
	 */
	private static final int[] STATE_CROSSED = {R.attr.state_crossed};
	
	/**
	 * The XML constructor leaves text null and clueType at 0, which equals HEADER_CELL.
	 */
	public ClueSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClueSquare(Context context, String text, int clueType) {
		super(context);
		this.text = text;
		this.clueType = clueType;
		
	}

	public int getClueType(){
		return clueType;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int height, width;
		
		height = this.getHeight();
		width = this.getWidth();
		
		//Dibujamos el rectangulo seleccionado con el color de las opciones
        rect.set(0, 0, this.getWidth(), this.getHeight());
        rectangle.setStrokeWidth(1);
        rectangle.setStyle(Paint.Style.STROKE);
        rectangle.setColor(MyColors.getGridColor(getContext()));
        canvas.drawRect(rect, rectangle);
		
        //Dibujamos si es la misma fila o columna
		//----------------------------------------------------
		if(isDragged()){
			// Each highlight is a filled rectangle over the whole cell, drawn in the order
			// dragged, X zoom, Y zoom, so a later fill covers an earlier one.
			rectangle.setColor(getContext().getResources().getColor(R.color.dragged));
            rectangle.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, rectangle);
		}		
		//----------------------------------------------------
		
		//Dibujamos los ZOOMEOS
		//----------------------------------------------------
		if(isZoomX()){
            rectangle.setColor(getContext().getResources().getColor(R.color.zoomed));
            rectangle.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, rectangle);
        }
		
		if(isZoomY()){
            rectangle.setColor(getContext().getResources().getColor(R.color.zoomed));
            rectangle.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, rectangle);
        }
		//----------------------------------------------------
		
		if (text != null) {
			
			foreground.setColor(getCurrentState()==NORMAL ? MyColors.getNormalTextColor(getContext()) : MyColors.getCrossedTextColor(getContext()));
	        foreground.setStyle(Paint.Style.FILL);
	        // The text size is 90% of the shorter side; for a 24 by 40 cell that is 24 * 0.9 =
	        // 21.6.
	        if(height<width)
	        	foreground.setTextSize(height * 0.9f);
	        else
	        	foreground.setTextSize(width * 0.9f);
	        foreground.setTextScaleX(1);
	        foreground.setTextAlign(Paint.Align.CENTER);
	        
	        // Centra el texto en el mosaico.
	        Paint.FontMetrics fm = foreground.getFontMetrics();
	        float x = width/2;
	        // ascent is negative, so subtracting half of ascent plus descent centres the glyphs.
	        // For example, with height 24, ascent -20 and descent 5, y = 12 + 7.5 = 19.5.
	        float y = height/2 - (fm.ascent+fm.descent)/2;
	        if(text!=null)
	        	canvas.drawText(text, x, y, foreground);
		}
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Requests one extra slot so that STATE_CROSSED fits when it is merged in.
		final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
		switch(getCurrentState()) {
	      case NORMAL:
	    	  mergeDrawableStates(drawableState, View.EMPTY_STATE_SET);
	          break;
	      case CROSSED:
	    	  mergeDrawableStates(drawableState, STATE_CROSSED);
	          break;
		}
		return drawableState;
	}
	
	@Override
	public void changeState() {
		// Any state other than NORMAL toggles back to NORMAL.
		setCurrentState( getCurrentState()==NORMAL ? CROSSED : NORMAL);
		refreshDrawableState();
		if( onStateChangedListener!=null )
			onStateChangedListener.stateChanged(this);
	}
	
	/**
	 * Unlike changeState, this neither refreshes the drawable state nor notifies the listener.
	 */
	public void setState(int state){
		setCurrentState(state);
	}

	@Override
	public void setDrawable() {
		setBackgroundDrawable( MyColors.getClueSquareDrawable( getContext() ) );
	}
	
	@Override
	public void userClick() {
		//No queremos hacer nada
	}
	
	@Override
	public int getZoomedWidth(int maxZoomSize, int minZoomSize) {
		// For a header clue with max 60 and min 30, the width is 60 while X-zoomed and 30
		// otherwise; side clues are always 24 wide.
		return clueType == HEADER_CELL ? (isZoomX() ? maxZoomSize : minZoomSize) : CLUE_TILE_SIZE;
	}

	@Override
	public int getZoomedHeight(int maxZoomSize, int minZoomSize) {
		return clueType == SIDE_CELL ? (isZoomY() ? maxZoomSize : minZoomSize) : CLUE_TILE_SIZE;
	}

	@Override
	public int getNormalWidth(int tileSize) {
		// Header clues span one column, so their width follows tileSize and their height stays at
		// 24; side clues are the reverse.
		return clueType == HEADER_CELL ? tileSize : CLUE_TILE_SIZE;
	}

	@Override
	public int getNormalHeight(int tileSize) {
		return clueType == SIDE_CELL ? tileSize : CLUE_TILE_SIZE;
	}

}
