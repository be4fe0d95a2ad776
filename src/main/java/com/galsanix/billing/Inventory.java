package com.galsanix.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the purchases the user owns and the store's details of the items
 * asked for.
 */
public class Inventory {

	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	public boolean hasPurchase(String sku) {
		return purchaseMap.containsKey(sku);
	}

	/** Returns null for an item whose details were not asked for or that the store does not list. */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	void addPurchase(Purchase p) {
		purchaseMap.put(p.getSku(), p);
	}

	void addSkuDetails(SkuDetails d) {
		skuMap.put(d.getSku(), d);
	}
}
