/*
 * A grid cell view that exposes its state through custom drawable states and, while the puzzle is
 * unsolved, draws separators on every fifth row and column, a drag highlight and a border. A tap
 * sets the cell to the hosting activity's current palette state, saving the old state first and
 * then notifying the listener, which in PuzzleAdapter pushes the undo entry. Solved status and
 * palette state are read from the host activity only when it is of the expected type.
 */
package com.galsanix.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.galsanix.nonologic.GameActivity;
import com.galsanix.nonologic.GameNormalActivity;
import com.galsanix.nonologic.R;
import com.galsanix.preference.MyColors;

public class PuzzleSquare extends Square
{
	private static final int[] STATES_EMPTY = {R.attr.state_empty};
	private static final int[] STATES_FOREGROUND = {R.attr.state_foreground};
	private static final int[] STATES_BACKGROUND = {R.attr.state_background};	
	
	private Paint separator = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public PuzzleSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PuzzleSquare(Context context) {
		super(context);
	}
	
	public void setDrawable()
	{
		this.setBackgroundDrawable(MyColors.getPuzzleSquareDrawable(getContext()));
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) 
	{
		// Extra slots leave room for the one custom state merged below; a state outside the three
		// cases merges nothing.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
		switch (getCurrentState())
		{
			case STATE_FORE:
				mergeDrawableStates(drawableState, STATES_FOREGROUND);
				break;
			case STATE_BACK:
				mergeDrawableStates(drawableState, STATES_BACKGROUND);
				break;
			case STATE_EMPTY:
				mergeDrawableStates(drawableState, STATES_EMPTY);
				break;
		}
		return drawableState;
	}
		
	@Override
	protected void onDraw(Canvas canvas) 
	{
		
		super.onDraw(canvas);
		
		// Once solved, only the superclass drawing shows: no separators, highlight or border.
		if(!isSolved())
		{
			rect.set(0, 0, getWidth(), getHeight());
			
			if (getColumnMultipleOfFive())
			{
				separator.setStrokeWidth(3f);
				separator.setColor(getContext().getResources().getColor(R.color.separator_color));
				// Right edge, marking a column boundary of five.
				canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), separator);
			}
			
			if (getRowMultipleOfFive())
			{
				separator.setStrokeWidth(3f);
				separator.setColor(getContext().getResources().getColor(R.color.separator_color));
				// Bottom edge, marking a row boundary of five.
				canvas.drawLine(0, getHeight(), getWidth(), getHeight(), separator);
			}
						
			if (isDragged())
			{
				//Fill the rectangle with a diferent color
				rectangle.setColor(getContext().getResources().getColor(R.color.dragged));
				rectangle.setStyle(Paint.Style.FILL);
				// Filled before the border so the border stays on top.
				canvas.drawRect(rect, rectangle);
			}
			
			//Draw the Border
			rectangle.setStrokeWidth(0.5f);
			rectangle.setStyle(Paint.Style.STROKE);
			rectangle.setColor(MyColors.getGridColor(getContext()));
			canvas.drawRect(rect , rectangle);
		}
	}

	@Override
	public void changeState()
	{			
		if(!this.isSolved())
		{
			// Old state is saved before being overwritten so the listener can compare the two and
			// record the undo entry.
			this.setOldState(getCurrentState());
			this.setCurrentState(getPaletteColor());
			
			if(onStateChangedListener != null)
			{
				onStateChangedListener.stateChanged(this);
			}
		}
	}
	
	public boolean isSolved()
	{
		if(this.getContext() instanceof GameNormalActivity)
		{
			GameNormalActivity activity = (GameNormalActivity)this.getContext(); 
			return activity.isSolved();
		}
		// Outside GameNormalActivity the puzzle is treated as never solved.
		return false;
	}
	
	public int getPaletteColor()
	{
		if(this.getContext() instanceof GameActivity)
		{
			GameActivity activity = (GameActivity)this.getContext(); 
			return activity.getColorPaletteState();
		}
		// Outside GameActivity the palette gives the empty state.
		return STATE_EMPTY;
	}
	
	@Override
	public void userClick() 
	{
		changeState();
		
	}
	
	@Override
	public int getZoomedWidth(int tileSide, int minHeaderSide)
	{
		// Full tile side on a zoomed axis, otherwise the minimum header side.
		return isZoomX() ? tileSide:minHeaderSide;
	}

	@Override
	public int getZoomedHeight(int tileSide, int minHeaderSide)
	{
		return isZoomY() ? tileSide:minHeaderSide;
	}

	@Override
	public int getNormalWidth(int tileSide)
	{
		return tileSide;
	}

	@Override
	public int getNormalHeight(int tileSide)
	{
		return tileSide;
	}
}
