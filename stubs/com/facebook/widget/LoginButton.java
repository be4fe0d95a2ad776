// Stand-in for the Facebook SDK's LoginButton, written from this app's callers. Sign-in is not
// rebuilt: a click opens the active session for the account given to Session.setStandInAccount.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * A button that logs in when no session is open and logs out when one is. A failed login is
 * reported to the OnErrorListener. The label follows the session's state.
 */
public class LoginButton extends Button
{
	public interface OnErrorListener
	{
		void onError(FacebookException error);
	}

	private OnErrorListener onErrorListener;

	private final Session.StatusCallback statusCallback = new Session.StatusCallback()
	{
		public void call(Session session, SessionState state, Exception exception)
		{
			updateText();
			if (exception instanceof FacebookException && onErrorListener != null)
			{
				onErrorListener.onError((FacebookException) exception);
			}
		}
	};

	public LoginButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				onLoginClick();
			}
		});
		updateText();
	}

	public void setOnErrorListener(OnErrorListener onErrorListener)
	{
		this.onErrorListener = onErrorListener;
	}

	/**
	 * The stand-in login asks for no permissions, so there are none to clear.
	 */
	public void clearPermissions()
	{
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		Session.addStatusCallback(statusCallback);
		updateText();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		Session.removeStatusCallback(statusCallback);
		super.onDetachedFromWindow();
	}

	private void onLoginClick()
	{
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened())
		{
			session.closeAndClearTokenInformation();
			return;
		}
		// A closed session cannot be opened again, so a new one takes its place.
		if (session == null || session.isClosed())
		{
			session = new Session();
			Session.setActiveSession(session);
		}
		session.openForStandInAccount();
	}

	private void updateText()
	{
		Session session = Session.getActiveSession();
		setText(session != null && session.isOpened() ? "Log out" : "Log in");
	}
}
