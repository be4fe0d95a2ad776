// Stand-in for the Google ads SDK's AdView (com.google.ads), written from this app's callers.
// No ad is fetched: loadAd records the request.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The banner area of a layout. getLastRequest() tells a test whether an ad was asked for.
 */
public class AdView extends LinearLayout
{
	private AdRequest lastRequest;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadAd(AdRequest request)
	{
		lastRequest = request;
	}

	/**
	 * Test hook: the request of the last loadAd, or null when no ad was asked for.
	 */
	public AdRequest getLastRequest()
	{
		return lastRequest;
	}
}
