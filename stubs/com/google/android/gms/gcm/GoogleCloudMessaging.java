// Stand-in for Google Play services' GoogleCloudMessaging, written from this app's callers.
// Registration gives an id made from the package and the sender ids; no server is asked.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Registers the app for push messages and tells the kind of a received message.
 */
public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final String packageName;

	private GoogleCloudMessaging(Context context)
	{
		this.packageName = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context);
	}

	/**
	 * The same package and senders always get the same registration id.
	 */
	public String register(String... senderIds) throws IOException
	{
		return "standin-" + packageName + "-" + TextUtils.join("-", senderIds);
	}

	/**
	 * The intent's "message_type" extra; a message without one is an ordinary message.
	 */
	public String getMessageType(Intent intent)
	{
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
