package com.galsanix.customviews;

public interface OnPuzzleEventsListener {
	
	//Interfaz para comunicar los eventos que ocurren dentro del puzzle al usuario
	void onPuzzleSolved();
	/**
	 * numErrores carries how many errors were found or fixed.
	 */
	void onErrorsChecked(int numErrores);
	void onHintGiven();
	void onErrorsFixed(int numErrores);
}
