/*
 * Base screen shown after a puzzle is solved. onCreate sets the subclass layout, loads the puzzle
 * from the file named in the intent, and shows its name, size, solve time and best time. It then
 * calls the subclass hooks for rating, extra and remote data, and finally starts billing. If the
 * inventory query succeeds and nothing has been purchased, a fullscreen ad is prepared and shown
 * when back is pressed. onShare sends a text summary with an image of the shared layout.
 */
package com.galsanix.nonologic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galsanix.billing.IabHelper;
import com.galsanix.billing.IabResult;
import com.galsanix.billing.Inventory;
import com.galsanix.customdialogs.PurchaseDialog;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.MyChronometer;
import com.galsanix.helpers.Share;
import com.galsanix.preference.Languages;
import com.galsanix.preference.LockPreferences;
import com.galsanix.preference.UserPreference;
import com.revmob.RevMob;
import com.revmob.ads.fullscreen.RevMobFullscreen;

public abstract class PuzzleSolvedActivity extends Activity {

	public static final String EXTRA_FILE_NAME = "fileName";
	public static final String EXTRA_TIME = "time";

	private IabHelper mHelper;
	private RevMob revMob;
	private RevMobFullscreen fullscreen;

	protected View progressView;
	
	private String puzzleName;
	/**
	 * Solve time in milliseconds from the intent, or 0 when the extra is missing.
	 */
	long time;
	protected long bestTime;
	protected PuzzleBean puzzleBean;
	protected String fileName;

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (!result.isFailure()) {
				// A failed query leaves fullscreen null, so no ad is shown.
				if (!PurchaseDialog.isOneItemPurchased(inventory)) {
					initAd();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because setProgressView and setLocalData look up views in this layout.
		setContentView(getContentView());
		setProgressView();
		fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);

		puzzleBean = PuzzleBean.getFromFile(this, fileName);
		puzzleName = puzzleBean.getLanguage(Languages.getLocationLanguage());
		time = getIntent().getLongExtra(EXTRA_TIME, 0);
		// The stored local record, shown next to this solve's time.
		bestTime = puzzleBean.getLocalRecord();
		
		// Local fields are filled before the subclass hooks, and billing starts last.
		setLocalData();
		setRatingData();
		setExtraData();
		requestRemoteData();
		initAppBilling();
	}

	public void initAd() {
		revMob = RevMob.start(this);
		fullscreen = revMob.createFullscreen(this, null);
	}

	public void initAppBilling() {
		mHelper = new IabHelper(this, LockPreferences.getBase64EncodedPublicKey());
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	protected abstract void setRatingData();

	protected abstract void setExtraData();

	protected abstract void requestRemoteData();

	private void setProgressView() {
		progressView = findViewById(R.id.progressBar);
	}

	private void setLocalData() {
		TextView tvPuzzleName = (TextView) findViewById(R.id.puzzleName);
		tvPuzzleName.setText(puzzleName);
		TextView tvSize = (TextView) findViewById(R.id.size);
		tvSize.setText(puzzleBean.getSize());
		TextView tvTime = (TextView) findViewById(R.id.time);
		tvTime.setText(MyChronometer.formatMillisWithDecimals(time));

		TextView tvBestTime = (TextView) findViewById(R.id.bestTime);
		tvBestTime.setText(MyChronometer.formatMillisWithDecimals(bestTime));
	}

	protected abstract int getContentView();

	protected void setRegisterVisibility() {
		TextView register = (TextView) findViewById(R.id.registerMsg);
		register.setVisibility(View.GONE);
		if (UserPreference.getUserId(this) != null) {
			register.setVisibility(View.GONE);
		} else {
			register.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The View parameter lets a layout click attribute call this method. The text reads "<solved
	 * message>: <name>" on one line and "<time label>: <formatted time>" on the next.
	 */
	public void onShare(View v) {
		String textMessage = getString(R.string.solved_puzzle_message) + ": " + puzzleName + "\n" + 
				getString(R.string.time) + ": " + MyChronometer.formatMillisWithDecimals(time);
		
		String subjectMessage = getString(R.string.app_name) + ": " + getString(R.string.solved_puzzle_subject);
		
		Share.shareImage(this, findViewById(R.id.sharedLayout), subjectMessage, textMessage);
	}

	@Override
	public void onBackPressed() {
		// The back press is handled first; the ad is then shown only if initAd ran.
		super.onBackPressed();
		if (fullscreen != null) {
			fullscreen.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}
	
}
