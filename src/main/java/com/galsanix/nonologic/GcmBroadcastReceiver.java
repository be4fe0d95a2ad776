/*
 * Handles Google Cloud Messaging broadcasts, ignoring send-error and deleted messages. A "puzzle"
 * message becomes a blank puzzle filled from the intent extras and written to a new file, while a
 * "newHomeUrl" message stores the URL in GcmPreference. A notification is posted only if the
 * puzzle file write succeeds; it uses a pending counter kept in MyApplication, then alerts the
 * listeners held by SelectPuzzleFriend and PuzzleMenuActivity. onReceive stores the context in a
 * field that the notification helpers read, so they depend on it having run first.
 */
package com.galsanix.nonologic;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.preference.GcmPreference;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	public static final String IS_NOTIFICATION = "isNotification";
	private static final String DATA = "data";
	private static final String COLUMNS = "columns";
	private static final String ROWS = "rows";
	private static final String FB_USER_ID = "fbUserId";
	private static final String NAME = "name";
	private static final String AUTHOR = "author";
	/**
	 * With one fixed ID, each new notification replaces the previous one, and its title carries
	 * the running count instead.
	 */
	public static final int NOTIFICATION_ID = 1;
	private static final String MESSAGE_TYPE_PUZZLE = "puzzle";
	private static final String MESSAGE_TYPE_NEW_HOME_URL = "newHomeUrl";
	
	/** OnNotificationReceived listener */
	public interface OnNotificationReceived {
		public void notificationReceived();
	}

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

		String messageType = gcm.getMessageType(intent);

		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
				.equals(messageType)) {

		} else {
			// Any typeOfMessage other than the two known values, including null, is ignored.
			String typeOfMessage = intent.getStringExtra("typeOfMessage");
			
			if (MESSAGE_TYPE_PUZZLE.equals(typeOfMessage)) {
				if (savePuzzle(context, intent))
					sendNotification(intent);
			} else if (MESSAGE_TYPE_NEW_HOME_URL.equals(typeOfMessage)) {
				GcmPreference.saveHomeUrl(context, intent.getStringExtra("homeUrl"));
			}
		}

		// The result code is set on every path, including the ignored message types.
		setResultCode(Activity.RESULT_OK);

	}

	private boolean savePuzzle(Context context, Intent intent) {
		String author = intent.getStringExtra(AUTHOR);
		String name = intent.getStringExtra(NAME);

		// ROWS and COLUMNS must be decimal integer strings; Integer.parseInt throws
		// NumberFormatException on null or other text, and the exception leaves onReceive.
		PuzzleBean puzzleBean = PuzzleBean.getBlank(
				context,
				Integer.parseInt(intent.getStringExtra(ROWS)),
				Integer.parseInt(intent.getStringExtra(COLUMNS)));

		puzzleBean.setAuthor(author);
		puzzleBean.setAuthorId(intent.getStringExtra(FB_USER_ID));
		puzzleBean.setData(intent.getStringExtra(DATA));
		// The received name is stored only under the "en" language.
		puzzleBean.setLanguage("en", name);
		
		// The timestamp prefix keeps names distinct; the name "a/b" by author "x" yields the
		// millisecond count followed by "a_b_x.pzf".
		String filename = System.currentTimeMillis() + toFileNamePart(name)
				+ "_" + toFileNamePart(author) + "." + "pzf";
		
		return puzzleBean.toFile(context, filename);
	}

	private static String toFileNamePart(String value) {
		// String.valueOf turns a missing extra into "null", and both slash kinds become
		// underscores so the value cannot add path segments.
		return String.valueOf(value).replace('/', '_').replace('\\', '_');
	}

	private void sendNotification(Intent intent) {
		int notificationsCount = getNotificationsCount();
		
		TaskStackBuilder stackBuilder = buildStackBuilder();
		// FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0 and refreshes its
		// extras.
		PendingIntent contentIntent = stackBuilder.getPendingIntent(
				0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String msg = getContentText(intent, notificationsCount);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification_small)
				.setContentTitle(
						context.getResources() .getQuantityString(
								R.plurals.new_puzzle_received, notificationsCount, notificationsCount))
				.setContentText(msg).setAutoCancel(true).setDefaults(
						android.app.Notification.DEFAULT_ALL);
		mBuilder.setContentIntent(contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		dispatchNotificationListeners();
	}

	private String getContentText(Intent intent, int notificationsCount) {
		String author = intent.getStringExtra(AUTHOR);
		String name = intent.getStringExtra(NAME);
		String rows = intent.getStringExtra(ROWS);
		String columns = intent.getStringExtra(COLUMNS);

		return context.getResources().getQuantityString(
						R.plurals.from_author_notification, notificationsCount,
						author, name, rows, columns);
	}

	private TaskStackBuilder buildStackBuilder() {
		Intent resultIntent = new Intent(context, SelectPuzzleFriend.class);
		resultIntent.putExtra(IS_NOTIFICATION, true);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adding the parent stack makes Back from SelectPuzzleFriend return to its declared parent
		// activity.
		stackBuilder.addParentStack(SelectPuzzleFriend.class);
		stackBuilder.addNextIntent(resultIntent);
		
		return stackBuilder;
	}

	private int getNotificationsCount() {
		// Each notification increments the shared counter; a stored 2 becomes 3, which is both
		// saved back and returned.
		int notificationsCount = MyApplication.getPendingNotificationsCount();
		notificationsCount++;
		MyApplication.setPendingNotificationsCount(notificationsCount);
		
		return notificationsCount;
	}

	private void dispatchNotificationListeners() {
		// A null listener means that screen has none registered, so it is skipped.
		if (SelectPuzzleFriend.getOnNotificationReceived() != null)
			SelectPuzzleFriend.getOnNotificationReceived()
					.notificationReceived();
		if (PuzzleMenuActivity.getOnNotificationReceived() != null)
			PuzzleMenuActivity.getOnNotificationReceived()
					.notificationReceived();
	}
}
