// Stand-in for the Facebook SDK's RequestBatch, written from this app's callers.
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs requests together on the main thread: all are answered first, then each request's
 * callback runs in order, then the batch callbacks.
 */
public class RequestBatch
{
	public interface Callback
	{
		void onBatchCompleted(RequestBatch batch);
	}

	private final List<Request> requests;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public RequestBatch(Request... requests)
	{
		this.requests = Arrays.asList(requests);
	}

	public void addCallback(Callback callback)
	{
		callbacks.add(callback);
	}

	public void executeAsync()
	{
		Session.postToMainThread(new Runnable()
		{
			public void run()
			{
				List<Response> responses = new ArrayList<Response>();
				for (Request request : requests)
				{
					responses.add(request.execute());
				}
				for (int i = 0; i < requests.size(); i++)
				{
					requests.get(i).deliver(responses.get(i));
				}
				for (Callback callback : callbacks)
				{
					callback.onBatchCompleted(RequestBatch.this);
				}
			}
		});
	}
}
