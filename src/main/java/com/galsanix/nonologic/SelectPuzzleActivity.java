package com.galsanix.nonologic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsanix.customdialogs.InfoDialog;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.preference.MyLastPuzzlePreferences;

import java.io.File;

/**
 * Base of the puzzle list screens. The content view (getContentView) holds a header and the
 * ListView R.id.puzzleList, filled by the subclass adapter. A tap saves the position and selects the
 * puzzle (by default plays it); a long press opens the Info / Delete context menu. A solved, saved or
 * deleted puzzle sets RESULT_OK, so the puzzle menu recounts its tiles.
 */
public abstract class SelectPuzzleActivity extends Activity {

	private static final int REQUEST_GAME = 0;

	protected SelectPuzzleAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());

		// Subclass getAdapter builds a new adapter only while this field is null.
		adapter = getAdapter();

		listView = (ListView) findViewById(R.id.puzzleList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSavingSelectorPosition(position);
				onPuzzleSelect(adapter.getFileName(position));
			}
		});
		registerForContextMenu(listView);

		setListViewSelection(getLastPosition());
	}

	/**
	 * @return the layout holding the header and the R.id.puzzleList ListView
	 */
	protected abstract int getContentView();

	/**
	 * @return the adapter field when set, otherwise a new adapter for this list
	 */
	protected abstract SelectPuzzleAdapter getAdapter();

	/**
	 * @return the row to show first when the screen opens
	 */
	protected abstract int getLastPosition();

	/**
	 * Called with the tapped row before the puzzle is selected.
	 */
	public abstract void onSavingSelectorPosition(int position);

	/**
	 * ... play the selected puzzle
	 * @param fileName file of the selected puzzle
	 */
	public void onPuzzleSelect(String fileName) {
		launchGameNormalActivity(fileName);
	}

	protected void launchGameNormalActivity(String fileName) {
		Intent intent = new Intent(this, GameNormalActivity.class);
		intent.putExtra(GameActivity.EXTRA_FILE, fileName);
		startActivityForResult(intent, REQUEST_GAME);
	}

	protected void launchGameEditorActivity(String fileName) {
		Intent intent = new Intent(this, GameEditorActivity.class);
		intent.putExtra(GameEditorActivity.EXTRA_IS_EDITION, true);
		intent.putExtra(GameActivity.EXTRA_FILE, fileName);
		startActivityForResult(intent, REQUEST_GAME);
	}

	public void setListViewSelection(int position) {
		listView.setSelection(position);
	}

	/**
	 * The game or editor returns RESULT_OK when the puzzle was solved or saved: the list is reloaded
	 * and the result handed on to the screen that opened this one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.context_menu_select_puzzle, menu);
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		menu.setHeaderTitle(adapter.getNameOfPuzzle(position));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		String fileName = adapter.getFileName(position);
		if (item.getItemId() == R.id.info) {
			InfoDialog.getInfoDialog(this, PuzzleBean.getFromFile(this, fileName)).show();
			return true;
		} else if (item.getItemId() == R.id.deletePuzzle) {
			confirmDelete(fileName);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private void confirmDelete(final String fileName) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_puzzle)
				.setMessage(R.string.are_yout_sure_you_want_to_delete_the_puzzle)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deletePuzzle(fileName);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private void deletePuzzle(String fileName) {
		deleteFile(fileName);
		// As in GameEditorActivity.cleanContinueData: Continue must not point to a deleted file.
		if (fileName.equals(MyLastPuzzlePreferences.getFileName(this))) {
			new File(getFilesDir(), "../shared_prefs/my_last_puzzle_preferences.xml").delete();
		}
		adapter.notifyDataSetChanged();
		setResult(RESULT_OK);
	}
}
