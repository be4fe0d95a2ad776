/*
 * Shows an in-app store with three items: a download feature and two puzzle packs. onCreate shows
 * a wait screen and starts billing setup, and only on success queries the inventory for every SKU,
 * then fills a horizontal list with one card per SKU. Tapping a card's price button launches the
 * purchase flow with a per-user payload. The finish listener checks that payload, marks the item
 * as bought, refreshes the list and sets RESULT_OK. Static helpers map SKUs and pack numbers to
 * drawables and pack numbers.
 */
package com.galsanix.nonologic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanix.billing.IabHelper;
import com.galsanix.billing.IabResult;
import com.galsanix.billing.Inventory;
import com.galsanix.billing.Purchase;
import com.galsanix.customviews.HorizontalListView;
import com.galsanix.preference.LockPreferences;
import com.galsanix.preference.UserPreference;

import java.util.ArrayList;
import java.util.Arrays;

public class PurchaseActivity extends Activity {
	public static final String SKU_FREE_DOWNLOAD = "free_download_feature";
	public static final String SKU_PUZZLE_PACK_1 = "puzzle_pack_1";
	public static final String SKU_PUZZLE_PACK_2 = "puzzle_pack_2";
    
	/**
	 * This order sets the order of the cards and the adapter's count; isOneItemPurchased and
	 * getPackLogo also scan this array.
	 */
	public static final String[] moreSkus = new String[] {
		SKU_FREE_DOWNLOAD,
        SKU_PUZZLE_PACK_1,
        SKU_PUZZLE_PACK_2
    };
    /**
     * Created in initAppBilling and disposed and cleared in onDestroy; the listeners and
     * onActivityResult use it in between.
     */
    private IabHelper mHelper;
	private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_gallery);
        setWaitScreen(true);
        initAppBilling();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance at the purchase-flow result (request code 10001);
        // anything it does not claim falls through to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void initAppBilling() {
    	mHelper = new IabHelper(this, LockPreferences.getBase64EncodedPublicKey());	
        mHelper.enableDebugLogging(false);
        // Setup is asynchronous; the inventory query runs only when setup succeeds, so after a
        // failure the wait screen stays up.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
            	if(result.isSuccess()) {
            		// Passing true asks for SKU details as well as owned purchases; PurchaseItem
            		// reads price, title and description from those details.
            		mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus), mGotInventoryListener);
            	}
            }
        });
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	// On a failed query nothing changes and the wait screen remains visible.
        	if (!result.isFailure()) {
        		setWaitScreen(false);
     	        adapter = new PurchaseAdapter(inventory);
      	        HorizontalListView listview = ((HorizontalListView)findViewById(R.id.listview));
      	        listview.setAdapter(adapter);
        	}
        }
    };
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	// The wait screen is hidden on every outcome, cancelled or failed purchases included,
        	// because purchaseItem showed it before launching.
        	setWaitScreen(false);
            // A successful result alone is not enough; the payload returned with the purchase must
            // equal the one purchaseItem sent.
            if (!result.isFailure() && verifyDeveloperPayload(purchase)) {
            	Toast.makeText(PurchaseActivity.this, 
            			R.string.purchase_complete, Toast.LENGTH_LONG).show();
            	((PurchaseAdapter)adapter).setItemAsPurchased(purchase.getSku());
            	adapter.notifyDataSetChanged();
            	setResult(RESULT_OK);
            }
        }
    };

	/**
	 * Switches between the list and the waiting view so that exactly one of them is visible.
	 */
	void setWaitScreen(boolean set) {
		findViewById(R.id.listview).setVisibility(set ? View.GONE : View.VISIBLE);
		findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Returns true when any of the SKUs is owned; the loop checks all of them without stopping
	 * early, e.g. owning only puzzle_pack_2 gives true.
	 */
	public static boolean isOneItemPurchased(Inventory inventory) {
		boolean oneItemPurchased = false;
	    for (int i = 0; i < moreSkus.length; ++i) {
	        if(inventory.hasPurchase(moreSkus[i])) {
	        	oneItemPurchased = true;
	        }
	    }
	    return oneItemPurchased;
	}
	
	/**
	 * Rebuilds the expected payload the same way purchaseItem does, from the user id plus a fixed
	 * suffix, and requires an exact match.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return payload.equals(UserPreference.generateUserId() + "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
    }
    
    private void purchaseItem(String sku) {
    	setWaitScreen(true);
        String payload = UserPreference.generateUserId() + "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";
        // 10001 is the request code that comes back through onActivityResult to the helper.
        mHelper.launchPurchaseFlow(this, sku, 10001, mPurchaseFinishedListener, payload);
    }
    
    /**
     * SKUs outside the three known ones return 0, which is not a valid resource id.
     */
    public static int getPurchaseItemDrawable(String sku) {
    	int drawable = 0;
    	if(SKU_FREE_DOWNLOAD.equals(sku)) {
    		drawable = R.drawable.world;
    	} else if(SKU_PUZZLE_PACK_1.equals(sku)) {
    		drawable = R.drawable.pack1;
    	} else if(SKU_PUZZLE_PACK_2.equals(sku)) {
    		drawable = R.drawable.pack2;
    	}
    	return drawable;
    }
    
    /**
     * Builds "puzzle_pack_" plus the number and returns its image only if that SKU is listed, e.g.
     * 1 gives pack1, while 3 is not listed and falls back to purchase_pack.
     */
    public static int getPackLogo(int packNumber) {
    	for (int i = 0; i < moreSkus.length; ++i) {
            if(moreSkus[i].equals("puzzle_pack_" + packNumber)) {
            	return getPurchaseItemDrawable("puzzle_pack_" + packNumber);
            }
        }
    	return R.drawable.purchase_pack;
    }
    
    /**
     * When the id contains "puzzle_pack_", the text after the last underscore is parsed, e.g.
     * "puzzle_pack_2" gives 2 and "free_download_feature" gives 0.
     */
    public static int getPackNumber(String usid) {
    	int packNumber = 0;
    	if(usid.contains("puzzle_pack_")) {
			int pos = usid.lastIndexOf("_");
			String packId = usid.substring(pos + 1, usid.length());
			packNumber = Integer.parseInt(packId);
    	}
    	return packNumber;
    }
    
    private class PurchaseAdapter extends BaseAdapter {
    	private ArrayList<PurchaseItem> purchaseItems;

		public PurchaseAdapter(Inventory inventory) {
    		requeryData(inventory);
    	}
		
        private void requeryData(Inventory inventory) {
        	// Builds a fresh list with one item per entry of moreSkus, in the same order, so list
        	// positions match array indexes.
        	purchaseItems = new ArrayList<PurchaseItem>();
    	    for (int i = 0; i < moreSkus.length; ++i) {
    	    	purchaseItems.add(new PurchaseItem(inventory, moreSkus[i]));
    	    }
		}

		@Override
		public int getCount() {
			return moreSkus.length;
		}

		@Override
		public Object getItem(int position) {
			return purchaseItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Only flips in-memory flags on the matching item; the caller must call
		 * notifyDataSetChanged for the cards to redraw.
		 */
		public void setItemAsPurchased(String sku) {
			for(PurchaseItem item: purchaseItems) {
				if(item.sku.equals(sku)) {
					item.adsMsgEnabled = false;
					item.buttonEnabled = false;
				} 
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.purchase_item, null);

			TextView title = (TextView)retval.findViewById(R.id.title);
			TextView description = (TextView)retval.findViewById(R.id.description);
			TextView adsMsg = (TextView)retval.findViewById(R.id.msg);
			Button price = (Button)retval.findViewById(R.id.button);
			ImageView image = (ImageView)retval.findViewById(R.id.image);
			
			PurchaseItem purchaseItem = (PurchaseItem)getItem(position);
			
			title.setText(purchaseItem.title);
			description.setText(purchaseItem.description);
			adsMsg.setVisibility(purchaseItem.adsMsgEnabled ? View.VISIBLE : View.GONE);
			price.setText(purchaseItem.price);
			price.setEnabled(purchaseItem.buttonEnabled);
			// Each bound button carries its own item's SKU, so a tap buys the item shown on that
			// card.
			price.setOnClickListener(new OnPurchaseClick(purchaseItem.sku));
			
			image.setImageResource(purchaseItem.image);
            
            return retval;
		}
		
		private class OnPurchaseClick implements View.OnClickListener {
			private String sku;

	        public OnPurchaseClick(String sku) {
	        	this.sku = sku;
	        }
            
	        public void onClick(View v) {
	        	purchaseItem(sku);
	            
	        }
		}
		
		public class PurchaseItem {
			public String sku;
	    	public String title;
	    	public String description;
	    	public String price;
	    	public boolean adsMsgEnabled;
	    	public boolean buttonEnabled;
	    	public int image;
	    	
	    	public PurchaseItem(Inventory inventory, String sku) {
	    		this.sku = sku;
	    		// The buy button is disabled when this SKU is already owned; the ads message is
	    		// hidden on every card once any SKU is owned.
	    		this.buttonEnabled = !inventory.hasPurchase(sku);
	    		this.adsMsgEnabled = !isOneItemPurchased(inventory);
	    		this.price = inventory.getSkuDetails(sku).getPrice();
		    	this.title = inventory.getSkuDetails(sku).getTitle();
		    	// Strip the " (app name)" suffix that the store appends to item titles
		    	this.title = title.substring(0, title.indexOf(getString(R.string.app_name))-2);
		    	this.description = inventory.getSkuDetails(sku).getDescription();
		    	this.image = getPurchaseItemDrawable(sku);
	    	}
		}
	}

}
