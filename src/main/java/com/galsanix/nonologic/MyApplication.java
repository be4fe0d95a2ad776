package com.galsanix.nonologic;

import android.app.Application;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object: holds the Facebook user and friends fetched for the open session, the
 * logged-in flag, the keys under which the screens save them in their instance state, and the count
 * of friend-puzzle notifications not yet seen.
 */
public class MyApplication extends Application {

	private static final String LOGGED_IN_KEY = "loggedIn";
	private static final String CURRENT_FB_USER_KEY = "currentFBUser";
	private static final String FRIENDS_KEY = "friends";

	/**
	 * Static so the broadcast receiver and the friends list can share it without an Application
	 * instance.
	 */
	private static int pendingNotificationsCount;

	private GraphUser currentFBUser;
	private List<GraphUser> friends;
	private boolean loggedIn;

	public static String getLoggedInKey() {
		return LOGGED_IN_KEY;
	}

	public static String getCurrentFbUserKey() {
		return CURRENT_FB_USER_KEY;
	}

	public static String getFriendsKey() {
		return FRIENDS_KEY;
	}

	public static int getPendingNotificationsCount() {
		return pendingNotificationsCount;
	}

	public static void setPendingNotificationsCount(int count) {
		pendingNotificationsCount = count;
	}

	public GraphUser getCurrentFBUser() {
		return currentFBUser;
	}

	/**
	 * The logged-in flag follows the user: set when a user is stored, cleared when it is null.
	 * Restoring a saved state sets the flag afterwards through setLoggedIn.
	 */
	public void setCurrentFBUser(GraphUser currentFBUser) {
		this.currentFBUser = currentFBUser;
		this.loggedIn = currentFBUser != null;
	}

	public List<GraphUser> getFriends() {
		return friends;
	}

	public void setFriends(List<GraphUser> friends) {
		this.friends = friends;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * Each friend as the JSON text of its graph object, the form the screens read back with
	 * GraphObject.Factory.create.
	 */
	public ArrayList<String> getFriendsAsArrayListOfStrings() {
		ArrayList<String> friendsStrings = new ArrayList<String>();
		for (GraphUser friend : friends) {
			friendsStrings.add(friend.getInnerJSONObject().toString());
		}
		return friendsStrings;
	}
}
