/*
 * Declares a callback that receives the clicked view and an int position for a row button.
 */
package com.galsanix.helpers;

import android.view.View;

public interface OnRowButtonClickListener {
	public void onRowButtonClick(View v, int position);
}
