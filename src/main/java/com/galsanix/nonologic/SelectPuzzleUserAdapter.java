/*
 * Binds each row of the user's puzzle list to the PuzzleBean at its position, showing its name,
 * size, a solved check and the local record time. The miniature is drawn for solved puzzles, or
 * whenever the list was opened in edition mode, and is hidden otherwise. The mode is fixed at
 * construction.
 */
package com.galsanix.nonologic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanix.customviews.MiniatureAdapter;
import com.galsanix.customviews.MiniatureView;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.preference.Languages;

/** 
 * select_puzzle_user_row layout adapter: 
 *  display sample content
 *  bind each row view to its PuzzleBean, override get view function
 */
public class SelectPuzzleUserAdapter extends SelectPuzzleAdapter {

	/**
	 * Compared with SelectPuzzleUser.EDITION_MODE; any other value, such as GAME_MODE, counts as
	 * game mode.
	 */
	private int openPuzzleMode;

	/**
	 * Constructor
	 * @param context Context
	 * @param openPuzzleMode edition or game mode; miniatures of unsolved puzzles are only shown in edition mode
	 */
	public SelectPuzzleUserAdapter(Context context, int openPuzzleMode) {
		super(context);
		this.openPuzzleMode = openPuzzleMode;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// --- layout row tag
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(R.layout.select_puzzle_user_row, parent, false);
		}

		TextView name = (TextView) row.findViewById(R.id.name);
		TextView size = (TextView) row.findViewById(R.id.size);
		ImageView solved = (ImageView) row.findViewById(R.id.solvedImage);
		MiniatureView miniature = (MiniatureView) row
				.findViewById(R.id.miniatureView1);
		TextView recordTime = (TextView) row.findViewById(R.id.recordTime);

		// --- layout row content
		PuzzleBean puzzleBean = getData().get(position);
		String puzzleName = puzzleBean.getLanguage(Languages.getLocationLanguage());
		name.setText(puzzleName);
		int rows = puzzleBean.getRows();
		int columns = puzzleBean.getColumns();
		size.setText(" (" + rows + " x " + columns + ")");
		boolean isSolved = puzzleBean.isSolved();

		// Clears any adapter left on a recycled row before the visibility choice below.
		miniature.setAdapter(null);
		solved.setImageResource(isSolved ? R.drawable.check_puzzle_on
				: R.drawable.check_puzzle_off);
		// Example: an unsolved puzzle in game mode takes the else branch and its miniature is
		// GONE, leaving no space. A solved puzzle, or any puzzle in edition mode, gets a miniature
		// rebuilt from the bean's data and column count.
		if (isSolved || openPuzzleMode == SelectPuzzleUser.EDITION_MODE) {
			miniature.setVisibility(View.VISIBLE);
			String miniatureData = puzzleBean.getData();
			MiniatureAdapter miniAdapter = new MiniatureAdapter(getContext(),
					miniatureData, columns);
			miniature.setAdapter(miniAdapter);
		} else {
			miniature.setVisibility(View.GONE);
		}

		long record = puzzleBean.getLocalRecord();
		// The stored millisecond value is turned into display text by MyChronometer.formatMillis.
		recordTime.setText(MyChronometer.formatMillis(record));

		return row;
	}

	@Override
	protected String getExtensionFilter() {
		return "pzu";
	}

}
