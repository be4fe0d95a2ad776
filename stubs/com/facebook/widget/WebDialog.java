// Stand-in for the Facebook SDK's WebDialog, written from this app's callers. Nothing is posted:
// show() records the dialog and completes it with a made-up post or request id.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed post or app request dialog. Shown dialogs are kept in getShownDialogs() so a test can
 * see what was asked; each completes on the main thread with "post_id" (feed) or "request"
 * (requests) in its values.
 */
public class WebDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	private static final List<WebDialog> shownDialogs = new ArrayList<WebDialog>();

	private final String action;
	private final String resultKey;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(String action, String resultKey, Bundle parameters, OnCompleteListener listener)
	{
		this.action = action;
		this.resultKey = resultKey;
		this.parameters = parameters;
		this.listener = listener;
	}

	/**
	 * Test hook: every dialog shown so far, oldest first.
	 */
	public static List<WebDialog> getShownDialogs()
	{
		return shownDialogs;
	}

	/**
	 * "feed" or "apprequests".
	 */
	public String getAction()
	{
		return action;
	}

	public Bundle getParameters()
	{
		return parameters;
	}

	public void show()
	{
		shownDialogs.add(this);
		final Bundle values = new Bundle();
		values.putString(resultKey, action + "_" + shownDialogs.size());
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.onComplete(values, null);
			}
		});
	}

	/**
	 * Holds what the builders have in common.
	 */
	public abstract static class Builder
	{
		private final String action;
		private final String resultKey;
		final Bundle parameters;
		OnCompleteListener listener;

		Builder(String action, String resultKey, Bundle parameters)
		{
			this.action = action;
			this.resultKey = resultKey;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(action, resultKey, parameters, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder
	{
		public FeedDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super("feed", "post_id", parameters);
		}
	}

	public static class RequestsDialogBuilder extends Builder
	{
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super("apprequests", "request", parameters);
		}

		/**
		 * Addresses the request to one user only.
		 */
		public RequestsDialogBuilder setTo(String id)
		{
			parameters.putString("to", id);
			return this;
		}
	}
}
