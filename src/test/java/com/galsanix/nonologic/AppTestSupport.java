package com.galsanix.nonologic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.galsanix.preference.GcmPreference;
import com.galsanix.server.GameServerStandIn;

import java.util.concurrent.Callable;

/**
 * Shared by the tests: runs the main looper while background work (AsyncTask threads, the server
 * stand-in) finishes, starts the game server stand-in with the app pointed at it, and describes an
 * app that takes ACTION_SEND.
 */
public final class AppTestSupport
{
	private AppTestSupport()
	{
	}

	/** Runs the main looper until condition holds; fails after 10 seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in 10 s");
			Thread.sleep(20);
		}
	}

	/** Starts the game server stand-in on a free port of this machine and points the app at it. */
	public static GameServerStandIn startServer(Context context) throws Exception
	{
		GameServerStandIn server = new GameServerStandIn(0);
		server.start();
		GcmPreference.saveHomeUrl(context, server.url());
		return server;
	}

	/** An installed app with one activity that takes ACTION_SEND, as the package manager lists it. */
	public static ResolveInfo sendingApp(String packageName, String label)
	{
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".SendActivity";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		return info;
	}
}
