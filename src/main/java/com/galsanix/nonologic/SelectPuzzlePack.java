/*
 * Lists the puzzles of one pack, identified by extras in the launching intent. SKU picks the
 * header icon through PurchaseActivity, PACK_NAME is the header text, and PACK_NUMBER selects the
 * pack. The pack number reaches the adapter at construction and again in onCreate, followed by a
 * refresh. The list position has its own preference slot, and the inherited context menu loses its
 * delete entry.
 */
package com.galsanix.nonologic;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import com.galsanix.preference.MyAppPreferences;

public class SelectPuzzlePack extends SelectPuzzleActivity {

	public final static String SKU = "sku";
	public final static String PACK_NAME = "packName";
	public final static String PACK_NUMBER = "packNumber";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView header = (TextView)findViewById(R.id.header);
		// getExtras() must be non-null, so the launching intent has to carry these extras or this
		// throws.
		String sku = getIntent().getExtras().getString(SKU);
		header.setText(getIntent().getExtras().getString(PACK_NAME));
		header.setCompoundDrawablesWithIntrinsicBounds(PurchaseActivity.getPurchaseItemDrawable(sku), 0, 0, 0);
		
		((SelectPuzzlePackAdapter)adapter).setPackNumber(getPackNumber());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected int getContentView() {
		return R.layout.select_puzzle_simple_header;
	}
	
	private int getPackNumber() {
		// A missing PACK_NUMBER defaults to 0, the source the built-in adapter keeps, so the pack
		// adapter would then list source-0 puzzles.
		return getIntent().getExtras().getInt(PACK_NUMBER, 0);
	}

	@Override
	protected SelectPuzzleAdapter getAdapter() {
		return (adapter == null) ?
				new SelectPuzzlePackAdapter(this, getPackNumber()):
				adapter;
	}

	@Override
	public void onSavingSelectorPosition(int lastClickedPosition) {
		MyAppPreferences.saveLastPositionPack(this, lastClickedPosition);		
	}

	@Override
	protected int getLastPosition() {
		return MyAppPreferences.getLastPositionPack(this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, v, menuInfo);
		contextMenu.removeItem(R.id.deletePuzzle);
	}
}
