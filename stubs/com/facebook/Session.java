// Stand-in for the Facebook SDK's Session, written from this app's callers. Sign-in is not rebuilt:
// opening a session signs in the account given by setStandInAccount, or fails without one.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The login session. One session is active at a time; the status callbacks registered here are
 * told, on the main thread, of every state change.
 */
public class Session
{
	/**
	 * Told of a state change of the active session.
	 */
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private static GraphUser standInMe;
	private static List<GraphUser> standInFriends;
	private static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	private SessionState state = SessionState.CREATED;

	public Session()
	{
	}

	/**
	 * Test and launcher hook: the account that a login signs in and that the me and friends
	 * requests answer. A null me makes logins fail as cancelled.
	 */
	public static void setStandInAccount(GraphUser me, List<GraphUser> friends)
	{
		standInMe = me;
		standInFriends = friends;
	}

	static GraphUser getStandInMe()
	{
		return standInMe;
	}

	static List<GraphUser> getStandInFriends()
	{
		return standInFriends;
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(Session session)
	{
		activeSession = session;
	}

	public static void addStatusCallback(StatusCallback callback)
	{
		callbacks.add(callback);
	}

	public static void removeStatusCallback(StatusCallback callback)
	{
		callbacks.remove(callback);
	}

	static void postToMainThread(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED;
	}

	public boolean isClosed()
	{
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	/**
	 * Signs in the stand-in account on the main thread, or fails as cancelled when none is set.
	 */
	public void openForStandInAccount()
	{
		state = SessionState.OPENING;
		postToMainThread(new Runnable()
		{
			public void run()
			{
				if (standInMe != null)
				{
					changeState(SessionState.OPENED, null);
				}
				else
				{
					changeState(SessionState.CLOSED_LOGIN_FAILED,
							new FacebookOperationCanceledException("No account was given to the stand-in"));
				}
			}
		});
	}

	public void closeAndClearTokenInformation()
	{
		state = SessionState.CLOSED;
		postToMainThread(new Runnable()
		{
			public void run()
			{
				notifyCallbacks(SessionState.CLOSED, null);
			}
		});
	}

	private void changeState(SessionState newState, Exception exception)
	{
		state = newState;
		notifyCallbacks(newState, exception);
	}

	private void notifyCallbacks(SessionState newState, Exception exception)
	{
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
		{
			callback.call(this, newState, exception);
		}
	}
}
