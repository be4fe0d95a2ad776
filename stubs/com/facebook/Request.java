// Stand-in for the Facebook SDK's Request, written from this app's callers. The me and friends
// requests answer the account given to Session.setStandInAccount; nothing goes over the network.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for the signed-in user or their friends, run through a RequestBatch.
 */
public class Request
{
	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback
	{
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserCallback userCallback;
	private final GraphUserListCallback listCallback;
	/**
	 * The stand-in answers every field of the account, whatever the "fields" parameter asks.
	 */
	private Bundle parameters = new Bundle();

	private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback)
	{
		this.session = session;
		this.userCallback = userCallback;
		this.listCallback = listCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback)
	{
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback)
	{
		return new Request(session, null, callback);
	}

	public void setParameters(Bundle parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * Answers from the stand-in account while the session is open; otherwise the error a closed
	 * session gets.
	 */
	Response execute()
	{
		GraphUser me = Session.getStandInMe();
		if (!session.isOpened() || me == null)
		{
			return new Response(null, null, new FacebookRequestError(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION,
					"The session is not open", 0, true));
		}
		if (userCallback != null)
		{
			return new Response(me, null, null);
		}
		List<GraphUser> friends = Session.getStandInFriends();
		return new Response(null, friends == null ? null : new ArrayList<GraphUser>(friends), null);
	}

	void deliver(Response response)
	{
		if (userCallback != null)
		{
			userCallback.onCompleted(response.user, response);
		}
		else
		{
			listCallback.onCompleted(response.users, response);
		}
	}
}
