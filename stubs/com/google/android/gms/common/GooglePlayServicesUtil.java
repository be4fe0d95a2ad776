// Stand-in for Google Play services' GooglePlayServicesUtil, written from this app's callers.
// The stand-in services are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells whether Google Play services are available; here they always are.
 */
public class GooglePlayServicesUtil
{
	private GooglePlayServicesUtil()
	{
	}

	public static int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Any failed check could be fixed by the user installing or updating the services.
	 */
	public static boolean isUserRecoverableError(int errorCode)
	{
		return errorCode != ConnectionResult.SUCCESS;
	}

	/**
	 * A dialog naming the error; the stand-in offers no install, so requestCode is not used.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener)
	{
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (error " + errorCode + ")")
				.create();
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
