/*
 * STAND-IN for the store's in-app billing service (interface IInAppBillingService, API 3, and its
 * Stub). The store is not rebuilt here: this file only answers the calls the app's billing helper
 * (com.galsanix.billing.IabHelper) makes. Under Robolectric, Context.bindService connects with a
 * null binder, so Stub.asInterface(null) hands out the in-process stand-in store below.
 *
 * The stand-in store says billing works, lists three products and answers unpaid: it sells nothing
 * (every getBuyIntent is refused with ITEM_UNAVAILABLE) and owns none.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the store's billing service interface: the calls the billing helper makes. */
public interface IInAppBillingService {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	/** Stand-in for the service's Stub: turns the binder of the connection into the service. */
	final class Stub {

		public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		private Stub() {
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return Store.INSTANCE;
			}
			return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		/** The in-process stand-in store (one per process). */
		private static final class Store implements IInAppBillingService {

			static final Store INSTANCE = new Store();

			private static final int RESULT_OK = 0;
			private static final int RESULT_ITEM_UNAVAILABLE = 4;

			/** id, title without the app name, price, description. */
			private static final String[][] PRODUCTS = {
				{ "free_download_feature", "Free downloads", "$0.99",
					"Download as many puzzles from the server as you like, every day." },
				{ "puzzle_pack_1", "Puzzle pack 1", "$0.99", "A pack of extra puzzles to solve." },
				{ "puzzle_pack_2", "Puzzle pack 2", "$0.99", "A second pack of extra puzzles to solve." }
			};

			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return RESULT_OK;
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
				ArrayList<String> details = new ArrayList<String>();
				for (String[] product : PRODUCTS) {
					if (asked.contains(product[0])) {
						Map<String, Object> json = new LinkedHashMap<String, Object>();
						json.put("productId", product[0]);
						json.put("type", "inapp");
						json.put("price", product[2]);
						// The store's form of a title: "Title (app name)".
						json.put("title", product[1] + " (" + appName(packageName) + ")");
						json.put("description", product[3]);
						details.add(new JSONObject(json).toString());
					}
				}
				Bundle reply = new Bundle();
				reply.putInt("RESPONSE_CODE", RESULT_OK);
				reply.putStringArrayList("DETAILS_LIST", details);
				return reply;
			}

			/** Sells nothing: every purchase is refused and no purchase record is made. */
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				Bundle reply = new Bundle();
				reply.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
				return reply;
			}

			/** Nothing was bought: no purchase records. */
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle reply = new Bundle();
				reply.putInt("RESPONSE_CODE", RESULT_OK);
				reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
				reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
				return reply;
			}

			/** The calling app's own name (its string app_name), as a store listing shows it. */
			private static String appName(String packageName) {
				Context app = ActivityThread.currentApplication();
				return app.getString(app.getResources().getIdentifier("app_name", "string", packageName));
			}
		}
	}
}
