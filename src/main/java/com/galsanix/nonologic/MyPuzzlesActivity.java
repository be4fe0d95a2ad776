/*
 * Shows the menu for the user's own puzzles, with buttons to create, edit or share one. Create
 * opens a size-picker dialog, and the rows and columns chosen there are passed as extras to the
 * editor activity. Edit and share first count the stored puzzles, open the matching selector only
 * when at least one exists, and otherwise show a short toast.
 */
package com.galsanix.nonologic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galsanix.customdialogs.OnSizeSelectedDialog;
import com.galsanix.customdialogs.SelectSizeDialog;
import com.galsanix.helpers.AndroidFileIO;

public class MyPuzzlesActivity extends Activity {
	/**
	 * Id passed to showDialog and matched in onCreateDialog; managed dialogs are built once per id
	 * and then reused on later calls.
	 */
	private final static int DIALOG_SELECT_SIZE = 0;
	/**
	 * Intent extra keys carrying the chosen grid height and width to the editor activity.
	 */
	private static final String EXTRA_ROWS = "rows";
	private static final String EXTRA_COLUMNS = "columns";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_puzzles);
        
        Button createNew = (Button)findViewById(R.id.createNew);
        createNew.setOnClickListener(new OnClickManager());
        
        Button buttonEdit = (Button)findViewById(R.id.editPuzzle);
        buttonEdit.setOnClickListener(new OnClickManager());
        
        Button buttonShare = (Button)findViewById(R.id.sharePuzzle);
        buttonShare.setOnClickListener(new OnClickManager());
    }
    
    /**
     * One listener class branches on the clicked view's id, so every button can share the same
     * dispatch logic.
     */
    private class OnClickManager implements View.OnClickListener {
        public void onClick(View v) {
        	if(v.getId() == R.id.createNew) {
            	showDialog(DIALOG_SELECT_SIZE);
            } else if(v.getId() == R.id.editPuzzle) {
            	// Puzzles are counted through the "pzu" argument; with zero the selector is never
            	// started and the toast is shown instead.
            	if(AndroidFileIO.getFileCount(MyPuzzlesActivity.this, "pzu") > 0) {
	            	Intent intent = new Intent(MyPuzzlesActivity.this, SelectPuzzleUser.class);
	            	// The extra tells the selector to open the picked puzzle for editing; the
	            	// share branch starts a different selector with no mode extra.
	            	intent.putExtra(SelectPuzzleUser.OPEN_PUZZLE_MODE, SelectPuzzleUser.EDITION_MODE);
	                startActivity(intent);
            	} else {
            		Toast.makeText(MyPuzzlesActivity.this, 
            				R.string.there_are_not_puzzles, Toast.LENGTH_SHORT).show();            	}
            } else if(v.getId() == R.id.sharePuzzle) {
            	if(AndroidFileIO.getFileCount(MyPuzzlesActivity.this, "pzu") > 0) {
	    			Intent intent = new Intent(MyPuzzlesActivity.this, SelectPuzzleShare.class);
	                startActivity(intent);
            	} else {
            		Toast.makeText(MyPuzzlesActivity.this, 
            				R.string.there_are_not_puzzles, Toast.LENGTH_SHORT).show();
            	}
            }
        }
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than DIALOG_SELECT_SIZE skips the switch and returns null, so no dialog is
		// shown for it.
		Dialog dialog = null;
        switch (id) {
        case DIALOG_SELECT_SIZE:
			SelectSizeDialog dlg = new SelectSizeDialog(this);
    		dlg.setOnSizeSelectedDialog(new OnSizeSelectedDialog() {
				// Called with the picked size, e.g. 10 rows and 15 columns become extras rows=10
				// and columns=15 on the editor intent.
				public void onSizeSelected(final int rowsCount, final int columnsCount) {
					Intent intent = new Intent(MyPuzzlesActivity.this, GameEditorActivity.class);
	                intent.putExtra(EXTRA_ROWS, rowsCount);
	                intent.putExtra(EXTRA_COLUMNS, columnsCount);
	                startActivity(intent);
				}
			});
        	dialog = dlg;
        	break;
        }
        return dialog;
	}

}
