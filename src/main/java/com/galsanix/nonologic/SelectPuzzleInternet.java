/*
 * Shows the list of downloaded puzzles. After the base activity's onCreate, the header is
 * relabelled with the downloaded string and a world icon. The list position is saved and restored
 * through its own preference slot, and the rows come from SelectPuzzleInternetAdapter.
 */
package com.galsanix.nonologic;

import android.os.Bundle;
import android.widget.TextView;

import com.galsanix.preference.MyAppPreferences;

public class SelectPuzzleInternet extends SelectPuzzleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView header = (TextView)findViewById(R.id.header);
		header.setText(R.string.downloaded);
		
		header.setCompoundDrawablesWithIntrinsicBounds(R.drawable.world, 0, 0, 0);
	}
	
	@Override
	protected int getLastPosition() {
		return MyAppPreferences.getLastPositionInternet(this);
	}

	@Override
	protected SelectPuzzleAdapter getAdapter() {
		return (adapter == null)? 
				new SelectPuzzleInternetAdapter(this):
				adapter;
	}

	@Override
	public void onSavingSelectorPosition(int lastClickedPosition) {
		MyAppPreferences.saveLastPositionInternet(this, lastClickedPosition);
	}

	@Override
	protected int getContentView() {
		return R.layout.select_puzzle_simple_header;
	}
}
