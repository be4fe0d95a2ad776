/*
 * First tutorial page: "before" closes it and returns to the caller. "After" opens
 * TutorialTechnicsActivity with no extra, so it starts at page 0, while this page stays
 * underneath.
 */
package com.galsanix.nonologic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * intro Activity, first page of the tutorial paging
 * 
 */
public class TutorialIntroActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_intro);
	}

	public void onBeforeClick(View v) {
		this.finish();
	}

	public void onAfterClick(View v) {
		Intent intent = new Intent(this, TutorialTechnicsActivity.class);
		startActivity(intent);
	}

}
