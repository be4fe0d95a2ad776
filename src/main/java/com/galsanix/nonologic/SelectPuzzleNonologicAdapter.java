/*
 * Builds rows for the built-in puzzles of one difficulty. getPuzzleBeanCollection removes every
 * bean whose group differs from the difficulty field or whose source is not 0. Each row shows the
 * localized name, the size and the local record; a solved puzzle also gets a gold, silver or
 * bronze medal icon and a miniature of its grid. setDifficulty stores the new value and calls
 * notifyDataSetChanged, and the extension string pzn is handed to the base class.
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

import java.util.ArrayList;
import java.util.Iterator;

public class SelectPuzzleNonologicAdapter extends SelectPuzzleAdapter {

	private int difficulty;
	
	public SelectPuzzleNonologicAdapter(Context context, int difficulty) {
		super(context);
		// Goes through setDifficulty, so construction also calls notifyDataSetChanged.
		setDifficulty(difficulty);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
  		View row = convertView;
  		if (row == null) {
  			LayoutInflater inflater = LayoutInflater.from(getContext());
  			row = inflater.inflate(R.layout.select_puzzle_nonologic_row, parent, false);
  		}
  		TextView name = (TextView)row.findViewById(R.id.name);
  		TextView size = (TextView)row.findViewById(R.id.size);
  		ImageView solved = (ImageView)row.findViewById(R.id.solvedImage);
		MiniatureView miniature = (MiniatureView)row.findViewById(R.id.miniatureView1);
  		TextView recordTime = (TextView)row.findViewById(R.id.localRecordTime);
  		
  		PuzzleBean puzzleBean = getData().get(position);
		String puzzleName = puzzleBean.getLanguage(Languages.getLocationLanguage());
		name.setText(puzzleName);
		int rows = puzzleBean.getRows();
		int columns = puzzleBean.getColumns();
		size.setText(" (" + rows + " x " + columns + ")");
		
		boolean isSolved = puzzleBean.isSolved();
		
		// Reset before branching so a recycled row cannot show the previous puzzle's grid.
		miniature.setAdapter(null);

		if (isSolved) {
			// A solved puzzle with no matching achievement falls to the default case and shows the
			// same mark as an unsolved one.
			solved.setImageResource(getAchievementImage(puzzleBean.getAchievement()));
			miniature.setVisibility(View.VISIBLE);
			String miniatureData = puzzleBean.getData();
			MiniatureAdapter miniAdapter = new MiniatureAdapter(getContext(), miniatureData, columns);
	        miniature.setAdapter(miniAdapter);
		} else {
   			solved.setImageResource(R.drawable.check_puzzle_off);
   			miniature.setVisibility(ImageView.GONE);
		}
		
		long record = puzzleBean.getLocalRecord();
		recordTime.setText(MyChronometer.formatMillis(record));

		return row;
	}
	
	/**
	 * Maps an achievement constant to its small medal drawable; for example, ACHIEVEMENT_SILVER
	 * gives silver_achievement_small, and any other value gives check_puzzle_off.
	 */
	private int getAchievementImage(int achievement) {
		int resource;
		switch (achievement) {
		case PuzzleBean.ACHIEVEMENT_GOLD:
			resource = R.drawable.gold_achievement_small;
			break;
		case PuzzleBean.ACHIEVEMENT_SILVER:
			resource = R.drawable.silver_achievement_small;
			break;
		case PuzzleBean.ACHIEVEMENT_BRONZE:
			resource = R.drawable.bronze_achievement_small;
			break;
		default:
			resource = R.drawable.check_puzzle_off;
		}
		return resource;
	}

	@Override
	public ArrayList<PuzzleBean> getPuzzleBeanCollection() {
		ArrayList<PuzzleBean> puzzleCollection = super.getPuzzleBeanCollection();
		// Removing through the iterator avoids ConcurrentModificationException while filtering in
		// place. Example with difficulty 2: a bean of group 2 and source 0 stays, while one of
		// group 2 and source 3, or of group 1 and source 0, is removed.
		for (Iterator<PuzzleBean> iterator = puzzleCollection.iterator();
											iterator.hasNext();) {
			PuzzleBean puzzleBean = iterator.next();
			int group = puzzleBean.getPuzzleGroup();
			int source = puzzleBean.getSource();
			// keep only the built-in puzzles (source 0) of the current difficulty
			if (difficulty != group || source != 0)
				iterator.remove();
		}
		return puzzleCollection;
	}

	@Override
	protected String getExtensionFilter() {
		return "pzn";
	}

	/**
	 * The filter reads this field each time getPuzzleBeanCollection runs.
	 */
	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
		notifyDataSetChanged();
	}

	public int getDifficulty() {
		return difficulty;
	}
	
}
