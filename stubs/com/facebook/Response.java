// Stand-in for the Facebook SDK's Response, written from this app's callers.
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * The answer to one Request: the user or the users asked for, or an error.
 */
public class Response
{
	final GraphUser user;
	final List<GraphUser> users;
	private final FacebookRequestError error;

	Response(GraphUser user, List<GraphUser> users, FacebookRequestError error)
	{
		this.user = user;
		this.users = users;
		this.error = error;
	}

	public FacebookRequestError getError()
	{
		return error;
	}
}
