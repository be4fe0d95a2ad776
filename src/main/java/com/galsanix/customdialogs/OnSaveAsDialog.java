package com.galsanix.customdialogs;

public interface OnSaveAsDialog {
	
	//pass saved fileName
	public void onSaveAs(String fileName);

}
