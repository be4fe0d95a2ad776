/*
 * Builds rows for the puzzles of one pack: getPuzzleBeanCollection keeps only beans whose source
 * equals packNumber. Rows reuse the select_puzzle_nonologic_row layout and show the localized
 * name, the size, a plain solved or unsolved check, a miniature of solved grids and the formatted
 * local record. packNumber is set by the constructor and can be replaced by setPackNumber. Unlike
 * the built-in adapter's difficulty setter, setPackNumber does not notify the list, so the caller
 * refreshes it.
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

public class SelectPuzzlePackAdapter extends SelectPuzzleAdapter {

	private int packNumber;
	
	public SelectPuzzlePackAdapter(Context context, int packNumber) {
		super(context);
		this.packNumber = packNumber;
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
		// The check icon is set before branching, so solved and unsolved rows both overwrite what
		// a recycled row showed.
		solved.setImageResource(isSolved ? R.drawable.check_puzzle_on: R.drawable.check_puzzle_off);
		if (isSolved) {
			miniature.setVisibility(View.VISIBLE);
			String miniatureData = puzzleBean.getData();
			MiniatureAdapter miniAdapter = new MiniatureAdapter(getContext(), miniatureData, columns);
	        miniature.setAdapter(miniAdapter);
		} else {
   			miniature.setVisibility(ImageView.GONE);
		}
		
		long record = puzzleBean.getLocalRecord();
		recordTime.setText(MyChronometer.formatMillis(record));

		return row;
	}
	
	@Override
	protected String getExtensionFilter() {
		return "pzn";
	}

	@Override
	public ArrayList<PuzzleBean> getPuzzleBeanCollection() {
		ArrayList<PuzzleBean> puzzleCollection = super.getPuzzleBeanCollection();
		// Filters the base collection in place through the iterator. For example, with packNumber
		// 3, beans of source 3 stay and beans of source 0 or 2 are removed, whatever their group.
		for (Iterator<PuzzleBean> iterator = puzzleCollection.iterator();
											iterator.hasNext();) {
			PuzzleBean puzzleBean = iterator.next();
			int source = puzzleBean.getSource();
			if (source != packNumber)
				iterator.remove();
		}
		return puzzleCollection;
	}

	public void setPackNumber(int packNumber) {
		this.packNumber = packNumber;
		
	}
}
