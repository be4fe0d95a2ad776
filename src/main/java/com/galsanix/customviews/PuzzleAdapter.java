/*
 * Presents a puzzle grid held in a PuzzleStruct as an Android Adapter, turning each cell index
 * into a Square view, and keeps an undo history of the player's cell changes. When a Square
 * reports a new state, the adapter's listener writes it into the struct, pushes the cell's
 * previous state onto the undo stack and asks the struct to check for a solution when it is
 * checkable. The constructor registers an internal observer on the struct that passes the struct's
 * notices on to the single observer a view registers here. The undo history can be flattened to an
 * int array of id/state pairs and rebuilt from one, so it can be saved and restored.
 */
package com.galsanix.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.galsanix.nonologic.GameActivity;
import com.galsanix.preference.MySounds;

import java.util.ArrayList;
import java.util.Stack;

public class PuzzleAdapter implements Adapter
{
	private Context context;
	private PuzzleStruct puzzleStruct;
	/**
	 * Each Point stores x = cell id and y = the state that cell had before the change, so popping
	 * one gives everything undo needs.
	 */
	private Stack<Point> undoStack;
	
	private DataSetObserver observer = new DataSetObserver() {
		
		@Override
		public void onChanged() {
			notifyDataSetChange();
		}
		
		@Override
		public void onInvalidated() {
			notifyDataSetInvalidate();
		}
	};
	
	public void setOnPuzzleEventsListener(OnPuzzleEventsListener puzzleEventsListener)
	{
		this.puzzleStruct.setOnPuzzleEventsListener(puzzleEventsListener);
	}
	
	public PuzzleAdapter(Context context, PuzzleBean puzzleBean, String puzzleDataToLoad, boolean showClues) 
	{
		this.context = context;
		undoStack = new Stack<Point>();
		
		puzzleStruct = new PuzzleStruct(puzzleBean, puzzleDataToLoad, showClues);
		// Registered once the struct exists, so notices the struct sends reach whichever view
		// observer is registered on this adapter.
		puzzleStruct.registerDataSetObserver(observer);
	}
	
	public void notifyDataSetInvalidate()
	{
		// Does nothing when no view observer is registered.
		if (dataSetObserver != null) dataSetObserver.onInvalidated();
	}
	
	public void notifyDataSetChange()
	{
		if (dataSetObserver != null) dataSetObserver.onChanged();
	}
	
	public int getHorizontalCells()
	{
		return puzzleStruct.getHorizontalCells();
	}
		
	public int getVerticalCells()
	{
		return puzzleStruct.getVerticalCells();
	}
	
	public int getSideCells()
	{
		return puzzleStruct.getSideCells();
	}
	
	public int getHeaderCells()
	{
		return puzzleStruct.getHeaderCells();
	}

	public int getCellType(int id)
	{
		return puzzleStruct.getCellType(id);
	}
	
	public int[] getCurrentStates()
	{
		return puzzleStruct.getCurrentStates();
	}
	
	public void setCurrentStates(int[] currentState)
	{
		puzzleStruct.setCurrentStates(currentState);
	}
	
	@Override
	public int getCount()
	{
		// Grid size is horizontal times vertical cells, e.g. 15 by 20 gives 300 items.
		return (this.puzzleStruct.getHorizontalCells()*this.puzzleStruct.getVerticalCells()); 
	}

	@Override
	public Object getItem(int id)
	{
		return puzzleStruct.getState(id);//Get the state of a square (BackGround, Foreground, Empty)
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public View getView(int id, View convertView, ViewGroup parent) 
	{
		// A recycled view is reused and cast to Square; only a new square gets its id, listener
		// and drawable, while state and separator flags below are set on every call.
		Square square = (convertView == null) ? null: (Square)(convertView);
		if(square == null)
		{
			square = puzzleStruct.getSquare(context, id);
			square.setId(id);
			square.setOnStateChangedListener(OnStateChange);
			square.setDrawable();
		}
		
		square.setCurrentState(puzzleStruct.getState(id));
		square.setRowMultipleOfFive(puzzleStruct.isRowMultipleOfFive(id));
		square.setColumnMultipleOfFive(puzzleStruct.isColumnMultipleOfFive(id));
		
		return square;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}
	
	/**
	 * Only one observer is held: registering replaces the previous one, and unregistering clears
	 * it whatever observer is passed.
	 */
	private DataSetObserver dataSetObserver;
	@Override
	public void registerDataSetObserver(DataSetObserver observer) 
	{
		dataSetObserver = observer;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) 
	{
		dataSetObserver = null;
	}
	
	private OnStateChangedListener OnStateChange = new OnStateChangedListener() 
	{
		@Override
		public void stateChanged(Square item) 
		{
			int oldState = item.getOldState();
			int currentState = item.getCurrentState();
			// Only real changes count, so a tap that leaves the state unchanged plays no sound and
			// adds no undo entry.
			if(oldState != currentState)
			{
				((GameActivity)context).playSound(MySounds.SQUARE_CHANGE);
				puzzleStruct.setState(item.getId(), currentState);
				undoStack.push(new Point(item.getId(), oldState));
				// The solution check runs after the state is stored, so it sees the move just
				// made.
				if (puzzleStruct.isCheckable()) puzzleStruct.checkIsSolved();
			}
		}

		@Override
		public void focused(Square item) 
		{
		}
	};
	
	public void undo()
	{
		// An empty history does nothing, not even the sound.
		if(undoStack.size() > 0)
		{
			((GameActivity)context).playSound(MySounds.UNDO);
			Point lastMove = undoStack.pop();
			int id = lastMove.x;
			int state = lastMove.y;
			// The restore is not pushed itself, so repeated undos walk back through older moves.
			puzzleStruct.setState(id, state);
		}
	}
	
	public int[] getUndoStack()
	{
		// Pairs run from the bottom of the stack up, e.g. moves (12,0) then (13,1) give
		// {12,0,13,1}.
		int[] iUndoStack = new int[undoStack.size()*2];
		for (int i = 0; i < undoStack.size(); i++)
		{
			iUndoStack[i*2] = undoStack.get(i).x;
			iUndoStack[i*2+1] = undoStack.get(i).y;
		}
		
		return iUndoStack;
	}

	public void setUndoStack(int[] iUndoStack)
	{
		undoStack.clear();
		for (int i = 0; i < iUndoStack.length; i++)
		{
			// Arguments are evaluated left to right, so i++ reads the id and then i reads the
			// state; with the loop's own increment each pass consumes one pair, and an odd-length
			// array throws on its final read.
			undoStack.push(new Point(iUndoStack[i++],iUndoStack[i]));
		}
	}
	
	public void checkErrors()
	{
		puzzleStruct.checkErrors();
	}
	
	public void hint(int hintsUsed)
	{
		puzzleStruct.hint(hintsUsed);
	};

	public String getCurrentPuzzleString(int allData)
	{
		return puzzleStruct.getPuzzleDataToSave(allData);
	}

	public void reset()
	{
		// A fresh int array is all zeros, so every cell is set to state 0; the history is then
		// cleared so undo cannot step back into the previous attempt.
		setCurrentStates(new int[getCurrentStates().length]);
		undoStack.clear();//Limpiamos las jugadas si empezamos de 0
	}
	
	public ArrayList<Integer> getZoomAreaXIds(int id, int radius)
	{
		return puzzleStruct.getZoomAreaXIds(id, radius);
	}
	
	public ArrayList<Integer> getZoomAreaYIds(int id, int radius)
	{
		return puzzleStruct.getZoomAreaYIds(id, radius);
	}
	
	public ArrayList<Integer> getZoomXIds(int pos1, int pos2)
	{
		return puzzleStruct.getZoomXIds(pos1, pos2);
	}
	
	public ArrayList<Integer> getZoomYIds(int pos1, int pos2)
	{
		return puzzleStruct.getZoomYIds(pos1, pos2);
	}
}
