/*
 * Fills each row of the downloaded-puzzle list from its PuzzleBean, reusing convertView when
 * possible and inflating select_puzzle_internet_row otherwise. Besides the name, size, solved
 * mark, miniature and local record, it shows either the author's profile picture or a generic
 * author icon, depending on whether the puzzle has an author id. The extension string pzd is
 * handed to the base class.
 */
package com.galsanix.nonologic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.galsanix.customviews.MiniatureAdapter;
import com.galsanix.customviews.MiniatureView;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.preference.Languages;

public class SelectPuzzleInternetAdapter extends SelectPuzzleAdapter {

	public SelectPuzzleInternetAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
  		View row = convertView;
  		if (row == null) {
  			LayoutInflater inflater = LayoutInflater.from(getContext());
  			row = inflater.inflate(R.layout.select_puzzle_internet_row, parent, false);
  		}
  		TextView name = (TextView)row.findViewById(R.id.name);
  		TextView author = (TextView)row.findViewById(R.id.author);
  		TextView size = (TextView)row.findViewById(R.id.size);
  		ImageView solved = (ImageView)row.findViewById(R.id.solvedImage);
  		MiniatureView miniature = (MiniatureView)row.findViewById(R.id.miniatureView1);
  		TextView recordTime = (TextView)row.findViewById(R.id.localRecordTime);
  		
  		ProfilePictureView profilePicture = (ProfilePictureView)row.findViewById(R.id.userImage);
  		PuzzleBean puzzleBean = getData().get(position);
		name.setText(puzzleBean.getLanguage(Languages.getLocationLanguage()));
		author.setText(puzzleBean.getAuthor());
		int rows = puzzleBean.getRows();
		int columns = puzzleBean.getColumns();
		size.setText(" (" + rows + " x " + columns + ")");
		
		// Reset before branching so a recycled row cannot keep a previous puzzle's miniature.
		miniature.setAdapter(null);

		if (puzzleBean.isSolved()) {
			solved.setImageResource(R.drawable.check_puzzle_on);
			miniature.setVisibility(View.VISIBLE);
			String miniatureData = puzzleBean.getData();
			MiniatureAdapter miniAdapter = new MiniatureAdapter(getContext(), miniatureData, columns);
	        miniature.setAdapter(miniAdapter);
		} else { 
   			solved.setImageResource(R.drawable.check_puzzle_off);
   			miniature.setVisibility(ImageView.GONE);
		}

		recordTime.setText(MyChronometer.formatMillis(puzzleBean.getLocalRecord()));
		
		String profileId = puzzleBean.getAuthorId();
		// equals is called on the literal, so a null id reaches the null check without throwing. A
		// non-empty id shows the picture and clears the author icon. An empty or null id hides the
		// picture and puts a small author icon beside the name. Both branches set every one of
		// these properties because a recycled row may come from the other case.
		if (!"".equals(profileId) && profileId != null) {
			author.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			profilePicture.setVisibility(View.VISIBLE);
			profilePicture.setProfileId(profileId);
		} else {
			profilePicture.setVisibility(View.GONE);
			author.setCompoundDrawablesWithIntrinsicBounds(R.drawable.author_small, 0, 0, 0);
	        // Clearing the id stops a hidden, recycled picture from keeping the previous author's
	        // id.
	        profilePicture.setProfileId("");
		}
		
		return row;
	}

	@Override
	protected String getExtensionFilter() {
		return "pzd";
	}

}
