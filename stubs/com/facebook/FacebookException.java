// Stand-in for the Facebook SDK's FacebookException, written from this app's callers.
package com.facebook;

/**
 * A failure reported by the Facebook stand-in.
 */
public class FacebookException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FacebookException(String message)
	{
		super(message);
	}
}
