/*
 * Runs a timed puzzle session on top of GameActivity, restoring either the puzzle file named in
 * the intent or the last unfinished game from MyLastPuzzlePreferences. initPuzzle creates the
 * chronometer that initCustomizedMenuBar then places in the menu bar, so initPuzzle must run
 * first. Adapter events arrive through onPuzzleEvent, which adds time penalties for checks and
 * hints, counts hints, and on solve freezes the clock, stores a local record and opens the solved
 * screen after a delay. The solved flag, ms and currentHints are shared state, kept in the
 * instance bundle and, for unsolved games, written to preferences on pause.
 */
package com.galsanix.nonologic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galsanix.customdialogs.InfoDialog;
import com.galsanix.customviews.OnPuzzleEventsListener;
import com.galsanix.customviews.PuzzleAdapter;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.customviews.PuzzleStruct;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.helpers.PuzzleSolvedIntentFactory;
import com.galsanix.preference.LockPreferences;
import com.galsanix.preference.MyLastPuzzlePreferences;
import com.galsanix.preference.MySounds;

import java.io.File;

public class GameNormalActivity extends GameActivity {
	/**
	 * Passed to chrono.penalize on every check, even when no errors are found, and used as the
	 * per-unit amount in penalize(int).
	 */
	public static final int PENALTY_WRONG_CHECK = 30000;
	public static final int PENALTY_WRONG_HINT = 30000;
	/**
	 * Milliseconds, as Handler.postDelayed takes, between the solved event and launching the
	 * solved screen.
	 */
	protected static final int ON_SOLVED_DELAY = 1600;

	protected static final String SOLVED = "solved";
	protected static final String MS_ELAPSED = "msElapsed";
	public static final String CURRENT_HINTS = "currentHints";
	public static final String EXTRA_IS_CONTINUATION = "isContinuation";

	private MyChronometer chrono;
	/**
	 * Once true, undo, check, hint and reset all do nothing.
	 */
	protected boolean solved = false;
	/**
	 * Holds the frozen elapsed time once solved; it feeds the local record, the solved screen and
	 * the saved bundle.
	 */
	private int ms;
	/**
	 * Counts single hints and every error fixed by onErrorsFixed; it is passed to adapter.hint and
	 * persisted with the game.
	 */
	private int currentHints = 0;

	@Override
	protected void restoreData(Bundle savedInstanceState) {
		// Reads the keys written by onSaveInstanceState; absent keys yield false and 0.
		solved = savedInstanceState.getBoolean(SOLVED);
		ms = savedInstanceState.getInt(MS_ELAPSED);
	}

	@Override
	protected void initCustomizedMenuBar() {
		// hide save button
		Button btnSave = (Button) findViewById(R.id.saveButton);
		btnSave.setVisibility(View.GONE);

		RelativeLayout menuBar = (RelativeLayout) findViewById(R.id.menuBarLayout);

		// A solved game shows the frozen time restored into ms instead of running.
		if (!isSolved()) {
			chrono.start();
		} else {
			chrono.setMsElapsed(ms);
			chrono.stop();
		}

		// The chronometer must be added before getLayoutParams, since addView gives it the
		// parent's default RelativeLayout.LayoutParams that the cast below relies on.
		menuBar.addView(chrono);

		// align chronometer to the right of the undoButton
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chrono.getLayoutParams();
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.buttonUndo);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		chrono.setLayoutParams(layoutParams);

		// add left padding
		chrono.setPadding(10, 0, 0, 0);
	}

	@Override
	protected void initPuzzle() {
		chrono = new MyChronometer(this);

		Intent intent = getIntent();
		Boolean isCont = intent.getBooleanExtra(EXTRA_IS_CONTINUATION, false);

		// The continuation branch reads back exactly what saveData stored: cell states, file name,
		// time and hint count.
		if (isCont) {
			String fileName = MyLastPuzzlePreferences.getFileName(this);
			chrono.setMsElapsed(MyLastPuzzlePreferences.getTime(this));
			currentHints = MyLastPuzzlePreferences.getCurrentHints(this);

			puzzleBean = PuzzleBean.getFromFile(this, fileName);
			String lastStates = MyLastPuzzlePreferences.getData(this);
			adapter = new PuzzleAdapter(this, puzzleBean, lastStates, true);
		} else {
			String fileName = intent.getStringExtra(EXTRA_FILE);
			puzzleBean = PuzzleBean.getFromFile(this, fileName);
			adapter = new PuzzleAdapter(this, puzzleBean, null, true);
		}

		// Marks the puzzle as opened and writes it back to its file immediately, whether the game
		// is new or continued.
		markAsOpened();

		adapter.setOnPuzzleEventsListener(onPuzzleEvent);
	}

	private void markAsOpened() {
		puzzleBean.setOpened(true);
		puzzleBean.toFile(this);
	}

	@Override
	public void onUndo(View v) {
		if (!isSolved()) {
			adapter.undo();
		}
	}

	@Override
	protected Boolean saveData(String fileName) {
		String data = adapter.getCurrentPuzzleString(PuzzleStruct.FLAG_ALL_CELLS);

		// The && chain stops at the first save that fails and returns false, so later values are
		// not written.
		return MyLastPuzzlePreferences.saveData(this, data)
				&& MyLastPuzzlePreferences.saveFileName(this, fileName)
				&& MyLastPuzzlePreferences.saveTime(this, chrono.getMsElapsed())
				&& MyLastPuzzlePreferences.saveCurrentHints(this, currentHints);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.menu_game, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.check) {
			if (!isSolved()) {
				adapter.checkErrors();
			}
		} else if (item.getItemId() == R.id.hint) {
			if (!isSolved()) {
				adapter.hint(currentHints);
			}
		} else if (item.getItemId() == R.id.info) {
			InfoDialog dialog = InfoDialog.getGameInfoDialog(this, puzzleBean,
					currentHints);
			dialog.show();
		} else if (item.getItemId() == R.id.reset) {
			// Reset clears the timer and hint count together with the cells, so the penalties
			// already applied are discarded.
			if (!isSolved()) {
				adapter.reset();
				chrono.setMsElapsed(0);
				currentHints = 0;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		chrono.stop();

		// A solved game deletes the last-puzzle preferences file so it cannot be continued; an
		// unsolved one is saved under the bean's file name.
		if (isSolved()) {
			// if game is solved, delete saved data
			File file = new File(getFilesDir(),
					"../shared_prefs/my_last_puzzle_preferences.xml");
			if (file.exists())
				file.delete();
		} else {
			// save data
			saveData(puzzleBean.getFileName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isSolved())
			chrono.start();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// chrono already exists here because initPuzzle runs during creation, before state
		// restoration.
		solved = savedInstanceState.getBoolean(SOLVED);
		ms = savedInstanceState.getInt(MS_ELAPSED);
		chrono.setMsElapsed(ms);
		if (!isSolved())
			chrono.start();
		else
			chrono.stop();

		currentHints = savedInstanceState.getInt(CURRENT_HINTS);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SOLVED, isSolved());

		// While running, the live chronometer value is saved; after solving, the clock is stopped
		// and ms holds the same frozen value.
		if (!isSolved())
			outState.putInt(MS_ELAPSED, (int) chrono.getMsElapsed());
		else
			outState.putInt(MS_ELAPSED, ms);

		outState.putInt(CURRENT_HINTS, currentHints);
	}

	public void penalize(int penalties) {
		// For example, two penalties add 2 × 30000 = 60000 to the chronometer.
		chrono.penalize(penalties * PENALTY_WRONG_CHECK);
	}

	private void setSolved(boolean solved) {
		this.solved = solved;
	}

	private void updatePuzzleFile() {
		puzzleBean.setSolved(true);

		// sets local record
		if (ms < puzzleBean.getLocalRecord() || puzzleBean.getLocalRecord() == 0)
			puzzleBean.setLocalRecord(ms);

		puzzleBean.toFile(this);
	}

	private OnPuzzleEventsListener onPuzzleEvent = new OnPuzzleEventsListener() {

		@Override
		public void onPuzzleSolved() {
			// setAsSolvedGame must run first because it fixes ms, which updatePuzzleFile and the
			// delayed launch both read.
			adapter.notifyDataSetChange();
			setAsSolvedGame();

			updatePuzzleFile();

			// updates the application lock current level
			LockPreferences.updateCurrentLevel(GameNormalActivity.this);

			// The solved screen opens ON_SOLVED_DELAY milliseconds later, after the toast and the
			// solved sound have started.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					launchPuzzleSolvedActivity();
				}
			}, ON_SOLVED_DELAY);

			playSound(MySounds.SOLVED_SOUND);
		}

		private void setAsSolvedGame() {
			setSolved(true);
			chrono.refreshDrawableState();
			chrono.stop();
			// The time is read after stop so every later save, record and launch uses one
			// unchanging value.
			ms = (int) chrono.getMsElapsed();
			puzzle.setZoomEnabled(false);
			puzzle.setTouchEnabled(false);
			Toast.makeText(GameNormalActivity.this, R.string.congratulations,
					Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_OK);
		}

		@Override
		public void onErrorsChecked(int errorsCount) {
			// The check penalty is applied before the result is known, so a check with zero errors
			// still costs time.
			chrono.penalize(PENALTY_WRONG_CHECK);

			if (errorsCount > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GameNormalActivity.this);
				builder.setMessage(R.string.you_can_use_hint)
						.setTitle(
								errorsCount + getString(R.string.faults_found))
						.setCancelable(false)
						.setPositiveButton(R.string.accept, null);

				AlertDialog alert = builder.create();

				/* apply custom button background on show */
				alert.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						((AlertDialog) dialog)
								.getButton(DialogInterface.BUTTON_POSITIVE)
								.setBackgroundResource(R.drawable.custom_button);
					}
				});

				alert.show();
				playSound(MySounds.ERRORS_FOUND_SOUND);
			} else {
				Toast.makeText(GameNormalActivity.this, R.string.everything_is_well,
						Toast.LENGTH_SHORT).show();
				playSound(MySounds.NO_ERRORS_FOUND_SOUND);
			}
		}

		@Override
		public void onHintGiven() {
			// The toast shows the count against MAX_HINTS_ALLOWED, and a second toast follows once
			// the limit is reached.
			currentHints++;

			chrono.penalize(PENALTY_WRONG_HINT);

			Toast.makeText(
					GameNormalActivity.this,
					getString(R.string.hint) + ": " + currentHints + "/"
							+ PuzzleStruct.MAX_HINTS_ALLOWED, Toast.LENGTH_SHORT)
					.show();

			playSound(MySounds.HINT_SOUND);

			if (currentHints >= PuzzleStruct.MAX_HINTS_ALLOWED)
				Toast.makeText(GameNormalActivity.this,
						R.string.you_have_no_hints, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onErrorsFixed(int errorsFixed) {
			// Zero fixes shows the no-hints message; otherwise three fixes add 3 to currentHints
			// and 3 × 30000 = 90000 to the chronometer.
			if (errorsFixed == 0)
				Toast.makeText(GameNormalActivity.this,
						R.string.you_have_no_hints, Toast.LENGTH_SHORT).show();
			else {
				currentHints += errorsFixed;
				chrono.penalize(errorsFixed * PENALTY_WRONG_HINT);
				Toast.makeText(
						GameNormalActivity.this,
						errorsFixed + getString(R.string.faults_were_fixed)
								+ "\n" + getString(R.string.hint) + ": "
								+ currentHints + "/"
								+ PuzzleStruct.MAX_HINTS_ALLOWED,
						Toast.LENGTH_SHORT).show();

				if (currentHints >= PuzzleStruct.MAX_HINTS_ALLOWED)
					Toast.makeText(GameNormalActivity.this,
							R.string.you_have_no_hints, Toast.LENGTH_SHORT)
							.show();
			}

			// Plays in both branches, including when nothing was fixed.
			playSound(MySounds.ERRORS_FOUND_SOUND);
		}
	};

	private void launchPuzzleSolvedActivity() {
		PuzzleSolvedIntentFactory factory = new PuzzleSolvedIntentFactory();
		// Passes the frozen ms as the solving time for the solved screen.
		Intent intent = factory.getIntentByType(this,
				puzzleBean.getFileName(), ms);

		startActivityForResult(intent, 0);
	}

	public boolean isSolved() {
		return solved;
	}
}
