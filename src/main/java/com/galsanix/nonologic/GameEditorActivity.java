/*
 * Editor screen for drawing a puzzle and saving it under a name the user chooses. initPuzzle opens
 * either an existing user puzzle file or a blank grid of the requested size. The menu bar save
 * button opens a save-as dialog, and saveData writes the grid's active cells into the PuzzleBean
 * and then to a ".pzu" file. When the name is already taken, the user must confirm. A confirmed
 * overwrite also deletes the stored last-puzzle preferences if they point at the same file.
 */
package com.galsanix.nonologic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galsanix.customdialogs.OnSaveAsDialog;
import com.galsanix.customdialogs.SaveAsDialog;
import com.galsanix.customviews.PuzzleAdapter;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.customviews.PuzzleStruct;
import com.galsanix.preference.MyLastPuzzlePreferences;
import com.galsanix.preference.UserPreference;

import java.io.File;

/**
 * Game activity for create and edit puzzles
 *
 */
public class GameEditorActivity extends GameActivity {

	private static final int DIALOG_SAVE_AS = 0;
	private static final String EXTRA_ROWS = "rows";
	private static final String EXTRA_COLUMNS = "columns";
	/**
	 * Intent flag: true loads EXTRA_FILE for editing, while false builds a blank grid from
	 * EXTRA_ROWS and EXTRA_COLUMNS.
	 */
	public static final String EXTRA_IS_EDITION = "isEdition";

	@Override
	protected void initCustomizedMenuBar() {
		Button saveButton = (Button)findViewById(R.id.saveButton);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog(DIALOG_SAVE_AS);
			}
		});
	}
	
	@Override
	protected void initPuzzle() {
		Intent intent = getIntent();
		boolean isEdition = intent.getBooleanExtra(EXTRA_IS_EDITION, false);

		// Inicialize puzzle
		if(isEdition){
			String fileName = intent.getStringExtra(EXTRA_FILE);
			puzzleBean = PuzzleBean.getFromFile(this, fileName);
			// Every '0' in the stored data becomes '2' before the adapter loads it, so "0110"
			// becomes "2112"; the '1' characters are kept.
			adapter = new PuzzleAdapter(this, puzzleBean, puzzleBean.getData().replace(Integer.toString(0), Integer.toString(2)), false);
		}else{
			int rows =	intent.getIntExtra(EXTRA_ROWS, 0);
			// Missing size extras default to 0 rows and 0 columns.
			int columns =	intent.getIntExtra(EXTRA_COLUMNS, 0);
			puzzleBean = PuzzleBean.getBlank(this, rows, columns);
			adapter = new PuzzleAdapter(this, puzzleBean, null, false);
		}
	}

	/**
	 * Nothing extra is restored here; the grid and undo state come back through the base class's
	 * onRestoreInstanceState.
	 */
	@Override
	protected void restoreData(Bundle savedInstanceState) {
	}

	@Override
	protected Boolean saveData(String saveAsName) {	
		String s = adapter.getCurrentPuzzleString(PuzzleStruct.FLAG_ONLY_ACTIVES);

		Boolean saved;
		// A grid string without any '1' counts as empty: nothing is written, a toast explains why,
		// and the caller gets false.
		if (s.contains("1")){ 
			setResult(RESULT_OK);
			// The "en" title is set to the save-as name, which onPrepareDialog later offers as the
			// default name.
			puzzleBean.setLanguage("en", saveAsName);
			puzzleBean.setData(s);
			puzzleBean.setSolved(false);
			// A saved puzzle starts unsolved with a zero local record, so earlier progress is not
			// written into the file.
			puzzleBean.setLocalRecord(0L);
			// The file name is the generated user id, an underscore, the name and ".pzu": an id of
			// 42 and the name "cat" give "42_cat.pzu". The existence check in onSaveAs and
			// cleanContinueData build the same name and must stay in step with this.
			String fileName = new StringBuilder(String.valueOf(UserPreference.generateUserId()))
				.append("_")
				.append(saveAsName)
				.append(".")
				.append("pzu")
				.toString();
			saved = puzzleBean.toFile(this, fileName);
		} else {
			Toast.makeText(this, R.string.the_puzzle_is_empty, Toast.LENGTH_LONG).show();
			saved = false;
		}
		
		return saved;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_game, menu);

		// Remove unused options
		menu.removeItem(R.id.check);
		menu.removeItem(R.id.hint);
		menu.removeItem(R.id.info);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.reset){
			// Handled here before super, since the base class leaves R.id.reset to subclasses.
			adapter.reset();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void cleanContinueData(String saveAsName) {
		// Remove last puzzle informations if it is needed after save puzzle
		
		String fileName = new StringBuilder(String.valueOf(UserPreference.generateUserId()))
			.append("_")
			.append(saveAsName)
			.append(".")
			.append("pzu")
			.toString();
		
		String continueFileName = MyLastPuzzlePreferences.getFileName(this);
		// The preferences file is deleted only when the continue entry names this exact file. The
		// path climbs from the files directory to the app's shared_prefs folder.
		if (fileName.equals(continueFileName)){
			File file = new File(getFilesDir(), "../shared_prefs/my_last_puzzle_preferences.xml");
			if (file.exists()) file.delete();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case DIALOG_SAVE_AS:
				SaveAsDialog saveDialog = new SaveAsDialog(this);
				saveDialog.setOnSaveDialog(new OnSaveAsDialog(){
					@Override
					public void onSaveAs(final String saveAsName) {
						File puzzleFile = new File(getFilesDir().getPath()
							+ "/" + UserPreference.generateUserId() + "_" + saveAsName + "."
							+ "pzu");
						// An existing name asks for confirmation first. A new name is saved
						// straight away, and cleanContinueData is not called on that path.
						if (puzzleFile.exists()){
							showAlertDialog(saveAsName);
						}else{
							saveData(saveAsName);
						}
					}

					private void showAlertDialog(final String saveAsName) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(GameEditorActivity.this);
						builder.setMessage(R.string.do_yout_want_to_overwrite)
						       .setTitle(R.string.the_name_exists)
						       .setCancelable(false)
						       .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						               // cleanContinueData runs only when the write succeeded.
						               if (saveData(saveAsName)){
						            	   cleanContinueData(saveAsName);
						               }
						           }
						       })
						       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) {
						        	   dialog.dismiss();
						           }
						       });
						
						final AlertDialog alert = builder.create();
						alert.setOnShowListener(new DialogInterface.OnShowListener() {
							// The button backgrounds are set in the show listener because
							// AlertDialog creates its buttons only when it is first shown.
							public void onShow(DialogInterface dialog) {
								((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.custom_button);
								((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.custom_button);
							}
						});
						alert.show();
					}
				});
				dialog = saveDialog;
				break;
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
			case DIALOG_SAVE_AS:
				SaveAsDialog saveDialog = (SaveAsDialog)dialog;
				saveDialog.setNameToSave(puzzleBean.getLanguage("en"));
				break;
		}
	}
}
