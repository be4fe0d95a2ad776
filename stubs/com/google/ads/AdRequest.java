// Stand-in for the Google ads SDK's AdRequest (com.google.ads), written from this app's callers.
package com.google.ads;

/**
 * A request for an ad; the app asks with no targeting.
 */
public class AdRequest
{
}
