/*
 * Maps each SKU to its Purchase and converts the whole map to and from a JSON array whose elements
 * are the purchases' own JSON forms.
 */
package com.alravik.news.local.contentaccess;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class PurchaseCollection extends HashMap<String, Purchase> {

	private static final long serialVersionUID = -8712246703178923039L;
	private static final String LOG_TAG = PurchaseCollection.class.getSimpleName();
	
	public PurchaseCollection() {
		super();
	}
	
	public String toJson() {
		JSONArray purchaseCollectionArr = new JSONArray();
		// A purchase whose conversion throws is printed and left out, so the array can hold fewer
		// entries than the map.
		for (Purchase purchase : this.values()) {
			try {
				purchaseCollectionArr.put(purchase.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return purchaseCollectionArr.toString();
	}

	public static PurchaseCollection fromJson(String json) throws JSONException {
		PurchaseCollection purchaseCollection = new PurchaseCollection();
		JSONArray purchaseCollectionArr = new JSONArray(json);
		// Each element is read as a string for Purchase.fromJson; a repeated SKU keeps the later
		// purchase, and any parse error aborts the whole load.
		for (int i = 0, l = purchaseCollectionArr.length(); i < l; i++) {
			Purchase purchase = Purchase.fromJson(purchaseCollectionArr.getString(i));
			purchaseCollection.put(purchase.getSku(), purchase);
		}
		return purchaseCollection;
	}

}
