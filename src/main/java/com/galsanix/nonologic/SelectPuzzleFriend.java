/*
 * Shows the puzzles shared by friends and, on opening, clears the pending-notification count and
 * the system notification. A static listener is set in onCreate and onResume and cleared in
 * onPause. Through getOnNotificationReceived it is therefore reachable only while the screen is
 * resumed, and it reloads the list and resets the notifications.
 */
package com.galsanix.nonologic;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galsanix.preference.MyAppPreferences;

public class SelectPuzzleFriend extends SelectPuzzleActivity {

    /**
     * Shared by all instances; holds an inner listener that refers to the activity, and is set to
     * null in onPause.
     */
    private static GcmBroadcastReceiver.OnNotificationReceived onNotificationReceived;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView header = (TextView) findViewById(R.id.header);
		header.setText(R.string.shared_by_friends);
		header.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_user, 0, 0, 0);

		resetNotifications();
		setOnNotificationReceived(new OnNotificationListener());
		
		// Reports RESULT_OK to the caller as soon as the screen opens.
		setResult(RESULT_OK);
	}
	
	private void resetNotifications() {
		MyApplication.setPendingNotificationsCount(0);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(GcmBroadcastReceiver.NOTIFICATION_ID);
	}
	
	@Override
	protected SelectPuzzleAdapter getAdapter() {
		// Reuses an existing adapter and builds the friend adapter only when none exists yet.
		return adapter == null?new SelectPuzzleFriendAdapter(this):adapter;
	}
	
	@Override
	public void onSavingSelectorPosition(int position) {
		MyAppPreferences.saveLastPositionFriend(this, position);		
	}
	
	@Override
	protected int getLastPosition() {
		// A launch from a notification starts at the top; otherwise the saved position moves down
		// by the pending count, e.g. saved 3 with 2 pending gives 5.
		return getIntent().getBooleanExtra("isNotification", false)?0:MyAppPreferences.getLastPositionFriend(this)+MyApplication.getPendingNotificationsCount();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the list from the files whatever the request or result code.
		adapter.notifyDataSetChanged();
	}
	
    private class OnNotificationListener implements GcmBroadcastReceiver.OnNotificationReceived {
		@Override
		public void notificationReceived() {
			adapter.notifyDataSetChanged();
			resetNotifications();
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        setOnNotificationReceived(new OnNotificationListener());
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	setOnNotificationReceived(null);
    }
    
    public static GcmBroadcastReceiver.OnNotificationReceived getOnNotificationReceived() {
		return onNotificationReceived;
	}
    
    public static void setOnNotificationReceived(GcmBroadcastReceiver.OnNotificationReceived onNotificationReceived) {
		SelectPuzzleFriend.onNotificationReceived = onNotificationReceived;
	}
    
    @Override
    protected int getContentView() {
    	return R.layout.select_puzzle_simple_header;
    }
}
