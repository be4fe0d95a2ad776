package com.galsanix.customdialogs;

public interface OnSizeSelectedDialog {
	//pass rows and cols selected by user
	public void onSizeSelected(int rows, int cols);

}
