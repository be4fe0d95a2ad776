// Stand-in for the Facebook SDK's SessionState, written from this app's callers.
package com.facebook;

/**
 * The states a stand-in Session passes through.
 */
public enum SessionState
{
	CREATED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
