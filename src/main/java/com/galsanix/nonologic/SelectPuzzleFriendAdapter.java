/*
 * Builds each row of a puzzle list from a PuzzleBean. A row shows the localized name with an
 * opened or closed envelope icon, the author's name and profile picture, the rows x columns size,
 * a solved mark with a miniature of the solved grid, and the formatted local record time. The
 * puzzle list comes from the base class through getData(), and a row reuses convertView when one
 * is given. The class also hands the base class a filename comparator and the extension string
 * pzf.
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
import com.galsanix.customviews.PuzzleComparator;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.preference.Languages;

public class SelectPuzzleFriendAdapter extends SelectPuzzleAdapter {

	public SelectPuzzleFriendAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
  		View row = convertView;
  		// A recycled row keeps its old contents, so every view below is reset on each call, not
  		// only when the row is first inflated.
  		if (row == null) {
  			LayoutInflater inflater = LayoutInflater.from(getContext());
  			row = inflater.inflate(R.layout.select_puzzle_friend_row, parent, false);
  		}
  		TextView name = (TextView)row.findViewById(R.id.name);
  		TextView author = (TextView)row.findViewById(R.id.author);
  		TextView size = (TextView)row.findViewById(R.id.size);
  		ImageView solved = (ImageView)row.findViewById(R.id.solvedImage);
  		MiniatureView miniature = (MiniatureView)row.findViewById(R.id.miniatureView1);
  		TextView recordTime = (TextView)row.findViewById(R.id.localRecordTime);
  		
  		PuzzleBean puzzleBean = getData().get(position);
		name.setText(puzzleBean.getLanguage(Languages.getLocationLanguage()));
		int imageOpened = (puzzleBean.isOpened()) ? R.drawable.envelope_opened : R.drawable.envelope_closed;
		name.setCompoundDrawablesWithIntrinsicBounds(imageOpened, 0, 0, 0);
		
		ProfilePictureView authorImage = (ProfilePictureView)row.findViewById(R.id.userImage);
		authorImage.setProfileId(puzzleBean.getAuthorId());

		author.setText(puzzleBean.getAuthor());
		int rows = puzzleBean.getRows();
		int columns = puzzleBean.getColumns();
		// Example: a puzzle with 10 rows and 15 columns shows " (10 x 15)".
		size.setText(" (" + rows + " x " + columns + ")");
		
		// Clearing the miniature first means a recycled row never shows the previous puzzle's
		// grid, whichever branch runs below.
		miniature.setAdapter(null);

		if (puzzleBean.isSolved()) {
			solved.setImageResource(R.drawable.check_puzzle_on);
			miniature.setVisibility(View.VISIBLE);
			String miniatureData = puzzleBean.getData();
			// Built only for solved puzzles, from the puzzle's data string together with its
			// column count.
			MiniatureAdapter miniAdapter = new MiniatureAdapter(getContext(), miniatureData, columns);
	        miniature.setAdapter(miniAdapter);
		} else { 
   			solved.setImageResource(R.drawable.check_puzzle_off);
   			miniature.setVisibility(ImageView.GONE);
		}
		
		recordTime.setText(MyChronometer.formatMillis(puzzleBean.getLocalRecord()));
		
		return row;
	}

	@Override
	protected PuzzleComparator getComparator() {
		return new PuzzleComparator(PuzzleComparator.FILENAME_COMPARE);
	}

	@Override
	protected String getExtensionFilter() {
		return "pzf";
	}

}
