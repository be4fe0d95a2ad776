// Stand-in for the RevMob SDK's RevMob, written from this app's callers. No ad is fetched.
package com.revmob;

import android.app.Activity;

import com.revmob.ads.fullscreen.RevMobFullscreen;

/**
 * The entry point of the ad network: creates full-screen ads.
 */
public class RevMob
{
	private RevMob()
	{
	}

	public static RevMob start(Activity activity)
	{
		return new RevMob();
	}

	public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener)
	{
		return new RevMobFullscreen(listener);
	}
}
