package com.galsanix.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.galsanix.nonologic.R;

/**
 * Counts the app's launches and, once it has been launched often enough over enough days, asks
 * the user to rate it in the store (layout rate_dialog: Rate b1, Remind me later b2, No thanks b3).
 */
public class AppRater {

	private static final String APP_RATER = "app_rater";
	private static final String DONT_SHOW_AGAIN = "dontShowAgain";
	private static final String LAUNCH_COUNT = "launchCount";
	private static final String DATE_FIRST_LAUNCH = "dateFirstLaunch";

	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final int DAYS_UNTIL_PROMPT = 2;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Called on every start of the main screen. Nothing is counted once the user rated or said no
	 * thanks.
	 */
	public static void app_launched(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				APP_RATER, Context.MODE_PRIVATE);
		if (settings.getBoolean(DONT_SHOW_AGAIN, false))
			return;

		SharedPreferences.Editor editor = settings.edit();

		long launchCount = settings.getLong(LAUNCH_COUNT, 0) + 1;
		editor.putLong(LAUNCH_COUNT, launchCount);

		long dateFirstLaunch = settings.getLong(DATE_FIRST_LAUNCH, 0);
		if (dateFirstLaunch == 0) {
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong(DATE_FIRST_LAUNCH, dateFirstLaunch);
		}
		editor.commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= dateFirstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
			showRateDialog(context);
		}
	}

	/**
	 * The prompt is not shown again.
	 */
	public static void dontShowAgain(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				APP_RATER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(DONT_SHOW_AGAIN, true);
		editor.commit();
	}

	/**
	 * Starts the count again, so the prompt comes back after as many launches and days.
	 */
	private static void remindLater(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				APP_RATER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(LAUNCH_COUNT, 0);
		editor.putLong(DATE_FIRST_LAUNCH, System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Needs an Activity context, as a dialog does.
	 */
	private static void showRateDialog(final Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(R.string.rate);
		dialog.setContentView(R.layout.rate_dialog);

		Button rate = (Button) dialog.findViewById(R.id.b1);
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dontShowAgain(context);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(context.getString(R.string.google_play_link)));
				context.startActivity(intent);
				dialog.dismiss();
			}
		});

		Button remindMeLater = (Button) dialog.findViewById(R.id.b2);
		remindMeLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindLater(context);
				dialog.dismiss();
			}
		});

		Button noThanks = (Button) dialog.findViewById(R.id.b3);
		noThanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dontShowAgain(context);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
