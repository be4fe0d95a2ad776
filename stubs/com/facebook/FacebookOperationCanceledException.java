// Stand-in for the Facebook SDK's FacebookOperationCanceledException, written from this app's callers.
package com.facebook;

/**
 * A login or dialog the user did not complete.
 */
public class FacebookOperationCanceledException extends FacebookException
{
	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message)
	{
		super(message);
	}
}
