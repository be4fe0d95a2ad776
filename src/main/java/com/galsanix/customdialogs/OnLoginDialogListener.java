/*
 * Callback for the chosen login or register action and the entered username.
 */
package com.galsanix.customdialogs;

public interface OnLoginDialogListener {
	
	//choice of login/register
	public void onLoginDialogSelected(int choice, String username);

}
