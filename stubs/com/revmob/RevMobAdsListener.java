// Stand-in for the RevMob SDK's RevMobAdsListener, written from this app's callers.
package com.revmob;

/**
 * Told what happens to an ad.
 */
public interface RevMobAdsListener
{
	void onRevMobAdReceived();

	void onRevMobAdNotReceived(String message);

	void onRevMobAdDisplayed();

	void onRevMobAdDismiss();

	void onRevMobAdClicked();
}
