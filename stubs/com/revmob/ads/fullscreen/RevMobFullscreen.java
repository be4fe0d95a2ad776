// Stand-in for the RevMob SDK's RevMobFullscreen, written from this app's callers. Nothing is
// displayed: creating and showing are counted so a test can see whether ads ran.
package com.revmob.ads.fullscreen;

import android.os.Handler;
import android.os.Looper;

import com.revmob.RevMobAdsListener;

/**
 * A full-screen ad. It arrives at once: the listener, if any, gets onRevMobAdReceived on the
 * main thread.
 */
public class RevMobFullscreen
{
	private static int createdCount;
	private static int shownCount;

	public RevMobFullscreen(final RevMobAdsListener listener)
	{
		createdCount++;
		if (listener != null)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					listener.onRevMobAdReceived();
				}
			});
		}
	}

	public void show()
	{
		shownCount++;
	}

	/**
	 * Test hook: full-screen ads created in this process.
	 */
	public static int getCreatedCount()
	{
		return createdCount;
	}

	/**
	 * Test hook: show() calls in this process.
	 */
	public static int getShownCount()
	{
		return shownCount;
	}
}
