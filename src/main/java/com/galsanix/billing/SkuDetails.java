package com.galsanix.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's listing of one item, read from the JSON the billing service returns: id, title
 * (in the store's form "Title (app name)"), price text and description.
 */
public class SkuDetails {

	private final String sku;
	private final String price;
	private final String title;
	private final String description;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
