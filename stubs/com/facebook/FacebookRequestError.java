// Stand-in for the Facebook SDK's FacebookRequestError, written from this app's callers.
package com.facebook;

/**
 * The error of a failed request, with the category the screens choose their message by.
 */
public class FacebookRequestError
{
	public enum Category
	{
		AUTHENTICATION_RETRY,
		AUTHENTICATION_REOPEN_SESSION,
		PERMISSION,
		SERVER,
		THROTTLING,
		OTHER,
		BAD_REQUEST,
		CLIENT
	}

	private final Category category;
	private final String errorMessage;
	private final int userActionMessageId;
	private final boolean shouldNotifyUser;

	/**
	 * userActionMessageId is a string resource telling the user what to do; it is read only when
	 * shouldNotifyUser is false.
	 */
	public FacebookRequestError(Category category, String errorMessage, int userActionMessageId, boolean shouldNotifyUser)
	{
		this.category = category;
		this.errorMessage = errorMessage;
		this.userActionMessageId = userActionMessageId;
		this.shouldNotifyUser = shouldNotifyUser;
	}

	public Category getCategory()
	{
		return category;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public int getUserActionMessageId()
	{
		return userActionMessageId;
	}

	public boolean shouldNotifyUser()
	{
		return shouldNotifyUser;
	}
}
