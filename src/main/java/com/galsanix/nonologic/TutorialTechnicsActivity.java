/*
 * Shows one of eight tutorial pages chosen by the pageNumber extra, which must be 0 to 7 to index
 * CONTENTS. Moving back or forward starts a new instance with the neighbouring page and finishes
 * the current one, so one page sits on the stack. "Before" on page 0 just finishes, and "after" on
 * page 7 opens SettingsActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.galsanix.nonologic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 *  Activity for tutorial paging
 * Usage: use Intent extra with paging int (0-7)
 */
public class TutorialTechnicsActivity extends Activity {

	private static final int[] CONTENTS = { R.layout.tutorial_tech1,
			R.layout.tutorial_tech2, R.layout.tutorial_tech3,
			R.layout.tutorial_tech4, R.layout.tutorial_tech5,
			R.layout.tutorial_tech6, R.layout.tutorial_tech7,
			R.layout.tutorial_tech8 };

	public static final String EXTRA_PAGE_NUMBER = "pageNumber";

	private int pageNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to 0 when no extra is given, as when started from TutorialIntroActivity.
		this.pageNumber = getIntent().getIntExtra(EXTRA_PAGE_NUMBER, 0);

		setContentView(CONTENTS[pageNumber]);
	}

	public void onBeforeClick(View v) {
		if (pageNumber == 0) {
			this.finish();
		} else {
			Intent intent = new Intent(this, TutorialTechnicsActivity.class);
			intent.putExtra(EXTRA_PAGE_NUMBER, pageNumber - 1);
			startActivity(intent);
			this.finish();
		}
	}

	public void onAfterClick(View v) {
		// Example: page 3 opens page 4, while page 7, the last index, goes to settings without
		// finishing itself.
		if (pageNumber < 7) {
			Intent intent = new Intent(this, TutorialTechnicsActivity.class);
			intent.putExtra(EXTRA_PAGE_NUMBER, pageNumber + 1);
			startActivity(intent);
			this.finish();
		} else {
			Intent intent = new Intent(this, SettingsActivity.class);
			// With CLEAR_TOP, the activities above an existing SettingsActivity in the task,
			// including this page, are closed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

}
