/*
 * Binds each puzzle row in the share list to the PuzzleBean at that position in the inherited data
 * list, showing its name, size, shared icon, miniature and local record. Two buttons in each row
 * report clicks through one OnRowButtonClickListener. Rows are reused through convertView, so
 * every view is set again on every bind. That includes the enabled state of the send-to-friend
 * button, which follows the login flag held in isFBLogged and changed through setFBLogged.
 */
package com.galsanix.nonologic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanix.customviews.MiniatureAdapter;
import com.galsanix.customviews.MiniatureView;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.helpers.OnRowButtonClickListener;
import com.galsanix.preference.Languages;

/** 
 * select_puzzle_share_row layout adapter: display sample content
 * bind each row view to its PuzzleBean, override get view function
 */
public class SelectPuzzleShareAdapter extends SelectPuzzleAdapter {

	/**
	 * Read on every bind, so a change only reaches a row when getView runs for it again.
	 */
	private boolean isFBLogged;
	/**
	 * Receives every button click from every row, with the clicked view and the row position.
	 */
	private OnRowButtonClickListener onRowButtonClickListener;

	/**
	 * Constructor
	 * 
	 * @param context Context
	 * @param isFBLogged boolean
	 * @param callback listener notified when a row button is clicked
	 */
	public SelectPuzzleShareAdapter(Context context, boolean isFBLogged,
			OnRowButtonClickListener callback) {
		super(context);
		this.isFBLogged = isFBLogged;
		this.onRowButtonClickListener = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// --- layout row tag
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(R.layout.select_puzzle_share_row, parent,
					false);
		}

		TextView name = (TextView) row.findViewById(R.id.name);
		TextView size = (TextView) row.findViewById(R.id.size);
		ImageView sharedIcon = (ImageView) row.findViewById(R.id.sharedImage);
		MiniatureView miniature = (MiniatureView) row
				.findViewById(R.id.miniatureView1);
		TextView recordTime = (TextView) row.findViewById(R.id.recordTime);

		// --- layout row content
		PuzzleBean puzzleBean = getData().get(position);
		name.setText(puzzleBean.getLanguage(Languages.getLocationLanguage()));
		int rows = puzzleBean.getRows();
		int columns = puzzleBean.getColumns();
		// Example: rows 10 and columns 15 give " (10 x 15)"; the miniature adapter below is built
		// with the column count only.
		size.setText(" (" + rows + " x " + columns + ")");

		// A remote id of zero marks a puzzle that has not been shared, so it shows share_off.
		boolean isShared = puzzleBean.getRemoteId() != 0;
		// Drops the adapter a recycled row may still hold from another puzzle before the new one
		// is bound.
		miniature.setAdapter(null);
		sharedIcon.setImageResource(isShared ? R.drawable.share : R.drawable.share_off);
		miniature.setVisibility(View.VISIBLE);
		String miniatureData = puzzleBean.getData();
		MiniatureAdapter miniAdapter = new MiniatureAdapter(getContext(),
				miniatureData, columns);
		miniature.setAdapter(miniAdapter);

		long record = puzzleBean.getLocalRecord();
		recordTime.setText(MyChronometer.formatMillis(record));

		Button shareWithFriendButton = (Button) row
				.findViewById(R.id.sendPuzzleToFriend);
		// The position is captured now, so a recycled row reports its current puzzle. Both buttons
		// share this listener, and the receiver tells them apart by the view passed in.
		View.OnClickListener onClickListener = new ClickListener(position);
		shareWithFriendButton.setOnClickListener(onClickListener);

		Button sharePuzzle = (Button) row.findViewById(R.id.sharePuzzle);
		sharePuzzle.setOnClickListener(onClickListener);

		// Both branches are needed because a recycled row keeps the enabled state set by its
		// previous bind.
		if (isFBLogged) {
			shareWithFriendButton.setEnabled(true);
		} else {
			shareWithFriendButton.setEnabled(false);
		}

		return row;
	}

	private class ClickListener implements View.OnClickListener {
		private int position;

		public ClickListener(int position) {
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			onRowButtonClickListener.onRowButtonClick(v, position);
		}
	}

	/**
	 * ... sets whether the user is logged in to Facebook, which enables the send-to-friend button
	 * 
	 * @param fbLogged boolean
	 */
	public void setFBLogged(boolean fbLogged) {
		this.isFBLogged = fbLogged;
	}

	@Override
	protected String getExtensionFilter() {
		// Same extension as SelectPuzzleUserAdapter returns.
		return "pzu";
	}

}
