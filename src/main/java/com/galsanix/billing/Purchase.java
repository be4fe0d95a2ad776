package com.galsanix.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase record of the store, read from the signed JSON the billing service returns: the item
 * (productId) and the developer payload given when the purchase was started.
 */
public class Purchase {

	private final String sku;
	private final String developerPayload;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		sku = o.getString("productId");
		developerPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
