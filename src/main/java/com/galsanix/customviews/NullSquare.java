/*
 * Fills a grid slot with a square that has no state, drawable or click behaviour, and reports
 * CLUE_TILE_SIZE for both width and height whether zoomed or not.
 */
package com.galsanix.customviews;

import android.content.Context;

public class NullSquare extends Square{

	public NullSquare(Context context){
		super(context);
	}
	
	@Override
	public void changeState() { }

	@Override
	public void setDrawable() { }

	@Override
	public void userClick() { }

	@Override
	public int getZoomedWidth(int maxZoomSize, int minZoomSize) {
		return ClueSquare.CLUE_TILE_SIZE;
	}

	@Override
	public int getZoomedHeight(int maxZoomSize, int minZoomSize) {
		return ClueSquare.CLUE_TILE_SIZE;
	}

	@Override
	public int getNormalWidth(int zoomSize) {
		return ClueSquare.CLUE_TILE_SIZE;
	}

	@Override
	public int getNormalHeight(int zoomSize) {
		return ClueSquare.CLUE_TILE_SIZE;
	}

}
