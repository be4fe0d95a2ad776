package com.galsanix.nonologic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the friends of the Facebook session (as held by MyApplication) by name and picks one with a
 * tap. The picked friend is moved to the end of MyApplication's friends list, where the caller reads
 * the last friend as the choice, and RESULT_OK is returned; Back returns RESULT_CANCELED.
 */
public class PickFriendsActivity extends Activity {

	private List<GraphUser> friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_friends_activity);
		setTitle(R.string.com_facebook_choose_friends);

		friends = ((MyApplication) getApplication()).getFriends();
		ArrayList<String> names = new ArrayList<String>();
		for (GraphUser friend : friends) {
			names.add(friend.getName());
		}

		ListView friendsList = (ListView) findViewById(R.id.friend_picker_fragment);
		friendsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onFriendPicked(position);
			}
		});
	}

	/**
	 * Keeps every friend, so the next pick lists them all again, with the picked one last.
	 */
	private void onFriendPicked(int position) {
		ArrayList<GraphUser> reordered = new ArrayList<GraphUser>(friends);
		GraphUser picked = reordered.remove(position);
		reordered.add(picked);
		((MyApplication) getApplication()).setFriends(reordered);
		setResult(RESULT_OK);
		finish();
	}
}
