/*
 * Lists the app's private files whose extension matches the subclass's filter, parsed from JSON
 * with Gson and sorted by the comparator, for display in a list. The list is loaded in the
 * constructor and reloaded from disk on each notifyDataSetChanged.
 */
package com.galsanix.nonologic;

import android.content.Context;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.customviews.PuzzleComparator;
import com.galsanix.helpers.AndroidFileIO;
import com.galsanix.preference.Languages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class SelectPuzzleAdapter extends BaseAdapter {

	private ArrayList<PuzzleBean> data;
	private Comparator<PuzzleBean> comparator;
	private Context context;

	public SelectPuzzleAdapter(Context context) {
		this.context = context;
		// The comparator is set before loading because the load sorts with it. getComparator and
		// getExtensionFilter both run from this constructor, so subclass overrides must not rely
		// on the subclass's own fields, which are not yet assigned.
		setComparator(getComparator());
		setData(getPuzzleBeanCollection());
	}

	private void setComparator(Comparator<PuzzleBean> comparator) {
		this.comparator = comparator;
	}

	protected PuzzleComparator getComparator() {
		return new PuzzleComparator(PuzzleComparator.DIFFICULTY_COMPARE);
	}

	@Override
	public int getCount() {
		return getData().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the puzzle's name in the location language, not the bean itself.
		return getData().get(position).getLanguage(Languages.getLocationLanguage());
	}

	public String getFileName(int position) {
		return getData().get(position).getFileName();
	}

	public String getNameOfPuzzle(int position) {
		return getData().get(position).getLanguage(Languages.getLocationLanguage());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<PuzzleBean> fileData) {
		this.data = fileData;
	}

	public ArrayList<PuzzleBean> getData() {
		return data;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void notifyDataSetChanged() {
		// Reloads from the files first, so the notification reports the new contents.
		setData(getPuzzleBeanCollection());
		super.notifyDataSetChanged();
	}

	protected abstract String getExtensionFilter();

	/**
	 * Method to load the information from puzzles saved on files
	 * 
	 * @return Sorted collection of PuzzleBean objects
	 */
	public ArrayList<PuzzleBean> getPuzzleBeanCollection() {
		// No files or no matching extension yield an empty list. Each bean takes its file name
		// from the file list after parsing.
		String[] items = context.fileList();
		ArrayList<PuzzleBean> puzzleBeanCollection = new ArrayList<PuzzleBean>();
		Gson gson = new Gson();

		for (int i = 0; i < items.length; i++)
			if (AndroidFileIO.getFileExtension(items[i]).equals(
					getExtensionFilter())) {
				String puzzleString = AndroidFileIO.readFile(context, items[i]);
				PuzzleBean puzzleBean = gson.fromJson(puzzleString,
						PuzzleBean.class);
				puzzleBean.setFileName(items[i]);
				puzzleBeanCollection.add(puzzleBean);
			}

		Collections.sort(puzzleBeanCollection, comparator);
		return puzzleBeanCollection;
	}
}
