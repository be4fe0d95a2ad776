/*
 * Wraps version 3 of the store's billing service for one-time items. startSetup must run first:
 * its ServiceConnection fills the service field that the inventory query and launchPurchaseFlow
 * call into, and dispose clears it and sets the flag that silences late callbacks. A purchase runs
 * in two halves: launchPurchaseFlow saves a request code and listener, and handleActivityResult,
 * fed from the activity's onActivityResult, uses them once. Purchase data from either path passes
 * verifyPurchase before it becomes a Purchase, and each outcome reaches the listener as an
 * IabResult.
 */
package com.galsanix.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing helper of the screens. Binds to the store's billing service (API 3, one-time
 * "inapp" items) through Context.bindService, checks that billing is supported, queries the owned
 * purchases and item details, starts a purchase and reads its result. A purchase counts only when
 * the store's signature of its data verifies with the public key (SHA1withRSA).
 * Listeners are called on the thread that created the helper.
 */
public class IabHelper {

	/**
	 * IabResult.isSuccess compares against this value, so only a response of exactly 0 counts as
	 * success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	/**
	 * The helper's own failure codes are negative, which keeps them apart from the codes the store
	 * returns.
	 */
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_BILLING_UNAVAILABLE = -1009;

	/**
	 * Every call passes API version 3 and the one-time item type, so no other item type is ever
	 * queried or bought.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Keys of the Bundles and Intent extras exchanged with the billing service.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
	private static final String DETAILS_LIST = "DETAILS_LIST";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context context;
	private final String publicKey;
	/**
	 * The Handler is created with no Looper argument, so it binds to the constructing thread's
	 * Looper; queryInventoryAsync posts its work here.
	 */
	private final Handler handler = new Handler();
	private boolean debugLog;
	/**
	 * Set once by dispose and never cleared; work already posted or connecting checks it and drops
	 * its result.
	 */
	private boolean disposed;
	private ServiceConnection serviceConn;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose.
	 */
	private IInAppBillingService service;
	/**
	 * These hold the one outstanding purchase; handleActivityResult matches on the code and clears
	 * the listener, so each launch reports at most once through that path.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeping the application context means the helper holds no reference to the caller's
		// activity.
		this.context = ctx.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	/** Binds to the billing service; the listener learns whether in-app billing is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The connection's callbacks arrive later on the main thread; setup counts as finished
		// only once onServiceConnected has asked whether billing is supported.
		serviceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that completes after dispose must not call the listener.
				if (disposed) {
					return;
				}
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					// Any code other than 0 goes to the listener unchanged; for example, a
					// response of 3 yields IabResult(3, "In-app billing not supported.").
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "In-app billing not supported.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException during setup.");
				}
				logDebug("Setup finished: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the reference is dropped; nothing here binds again.
				service = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package restricts the intent so that only the store's own service can answer
		// the bind.
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, the listener hears at once and serviceConn is cleared,
		// so dispose will not unbind a connection that never bound.
		if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
			serviceConn = null;
			listener.onIabSetupFinished(new IabResult(IABHELPER_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Unbinds from the billing service; no listener of this helper is called afterwards. */
	public void dispose() {
		// The flag is set before unbinding so that any callback already queued sees it.
		disposed = true;
		if (serviceConn != null) {
			context.unbindService(serviceConn);
		}
		serviceConn = null;
		service = null;
		purchaseListener = null;
	}

	/** Queries the owned purchases without item details. */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * Queries the owned purchases and, when querySkuDetails is set, the store's details of moreSkus.
	 * The query runs later on this helper's thread; the listener gets the result there.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Posting defers the query to this helper's thread; the remote calls block that thread
		// while they run.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// dispose may run between the post and this run; the listener is then never
				// called.
				if (disposed) {
					return;
				}
				Inventory inventory = new Inventory();
				IabResult result;
				try {
					// Item details are asked for only after the purchases query returned 0; for
					// example, a getPurchases response of 6 yields IabResult(6, "Error refreshing
					// inventory.") and no details are fetched.
					int response = queryPurchases(inventory);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inventory, moreSkus);
					}
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Inventory refresh successful." : "Error refreshing inventory.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				logDebug("Inventory query finished: " + result);
				// The inventory is passed even on failure, and it may already hold purchases added
				// before the details query failed.
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		// A null continuation token asks for the first set of owned purchases.
		Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		// The two lists are parallel, so signature i belongs to purchase data i. A purchase whose
		// signature fails is left out, so hasPurchase reports false for it while the result stays
		// OK.
		ArrayList<String> purchaseDataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
		ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
		for (int i = 0; i < purchaseDataList.size(); i++) {
			String purchaseData = purchaseDataList.get(i);
			if (verifyPurchase(purchaseData, signatureList.get(i))) {
				inventory.addPurchase(new Purchase(purchaseData));
			} else {
				logDebug("Purchase signature verification failed, not added: " + purchaseData);
			}
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		// Bundle.putStringArrayList takes only an ArrayList, so the list is copied into one.
		query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(moreSkus));
		Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		// Each JSON entry becomes a SkuDetails keyed by its productId; items the store does not
		// return are simply absent from the inventory.
		for (String json : details.getStringArrayList(DETAILS_LIST)) {
			inventory.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Asks the store for the buy intent of sku and starts it; the result comes back to the
	 * activity's onActivityResult, which hands it to handleActivityResult. When the store refuses,
	 * the listener gets the failure at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// extraData travels with the purchase as its developer payload, which
			// Purchase.getDeveloperPayload reads back.
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				IabResult result = new IabResult(response, "Unable to buy item.");
				logDebug("Purchase of " + sku + " refused: " + result);
				listener.onIabPurchaseFinished(result, null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
			// These fields are saved only once the store has returned a buy intent; a refused
			// request has already been reported and leaves them as they were.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			// The call passes the request code, an empty fill-in intent and zero flags, so the
			// result comes back to act.onActivityResult with requestCode.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow."), null);
		} catch (IntentSender.SendIntentException e) {
			// The intent could not be sent, so no result will come back; clearing the listener
			// keeps handleActivityResult from claiming a later result with the same code.
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
					"Failed to send intent."), null);
		}
	}

	/**
	 * Reads the result of a purchase flow started by launchPurchaseFlow. Returns false when the
	 * result is not the one this helper waits for.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes, or those arriving when no purchase is pending, are
		// left to the caller's own handling.
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// The field is cleared before the listener runs, so a repeated result with the same code
		// returns false.
		purchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// The checks run in order (missing data, then an activity result that is not OK, then the
		// store's code, then the payload, then the signature), and the first one to fail decides
		// the result. For example, a cancelled activity that still has data yields -1005.
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled.");
		} else {
			// A missing RESPONSE_CODE extra is read as 0, which leaves the decision to the checks
			// on the data and the signature.
			int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Problem purchasing item.");
			} else if (purchaseData == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data missing.");
			} else if (!verifyPurchase(purchaseData, data.getStringExtra(INAPP_DATA_SIGNATURE))) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase finished: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** True when signature is the store's SHA1withRSA signature of data under the public key. */
	private boolean verifyPurchase(String data, String signature) {
		// With no signature there is nothing to verify, so the purchase is rejected.
		if (signature == null) {
			return false;
		}
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The key is the base64 form of an X.509 public-key encoding; it is decoded again on
			// every call.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			verifier.update(data.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "Purchase not verified: " + e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Key or signature is not base64: " + e);
		}
		return false;
	}

	private void logDebug(String msg) {
		// This logs only after enableDebugLogging(true); the errors in verifyPurchase are logged
		// regardless.
		if (debugLog) {
			Log.d(TAG, msg);
		}
	}
}
