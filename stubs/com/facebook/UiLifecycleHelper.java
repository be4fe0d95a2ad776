// Stand-in for the Facebook SDK's UiLifecycleHelper, written from this app's callers.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Ties an activity's lifecycle to the active session: onCreate makes sure a session is active,
 * and while the activity is resumed its StatusCallback is told of the session's state changes.
 * The session lives in the process, and the stand-in login needs no activity results, so
 * onActivityResult, onSaveInstanceState and onDestroy have nothing to do.
 */
public class UiLifecycleHelper
{
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		if (Session.getActiveSession() == null)
		{
			Session.setActiveSession(new Session());
		}
	}

	public void onResume()
	{
		Session.addStatusCallback(callback);
	}

	public void onPause()
	{
		Session.removeStatusCallback(callback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void onDestroy()
	{
	}
}
