// Stand-in for Google Play services' ConnectionResult, written from this app's callers.
package com.google.android.gms.common;

/**
 * Result codes of the availability check.
 */
public class ConnectionResult
{
	public static final int SUCCESS = 0;

	private ConnectionResult()
	{
	}
}
