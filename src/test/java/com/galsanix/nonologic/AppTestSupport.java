package com.galsanix.nonologic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galsanix.preference.GcmPreference;
import com.galsanix.server.GameServerStandIn;

import java.util.concurrent.Callable;

/**
 * Shared by the tests: runs the main looper while background work (AsyncTask threads, the server
 * stand-in) finishes, and starts the game server stand-in with the app pointed at it.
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
}
