/*
 * Lists puzzles fetched from a remote source, lets the user filter them and saves a chosen one
 * into the app's private files. onCreate wires the list, the "more" footer, the filter drawer and
 * the two spinners, then DownloadPuzzleAdapter reports loads through callbacks that attach it to
 * the list and refresh the name and author suggestions. In parallel, billing setup queries the
 * inventory, and the result sets freeDownloadFeaturePurchased and inventory. A tap on a puzzle
 * reads that flag and LockPreferences to allow one free download per day, offering the purchase
 * dialog once the day's download is used.
 */
package com.galsanix.nonologic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanix.billing.IabHelper;
import com.galsanix.billing.IabResult;
import com.galsanix.billing.Inventory;
import com.galsanix.billing.Purchase;
import com.galsanix.customdialogs.PurchaseDialog;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.PuzzleFilter;
import com.galsanix.helpers.RemotePuzzle;
import com.galsanix.preference.LockPreferences;
import com.galsanix.preference.UserPreference;

import java.io.File;
import java.util.Arrays;

public class DownloadPuzzleActivity extends FragmentActivity {
	/**
	 * Supplies the RemotePuzzle rows; requestData and loadMorePuzzles answer through the
	 * OnDownloadAdapterRequest callbacks set in onCreate.
	 */
	private DownloadPuzzleAdapter adapter;
	private SlidingDrawer slidingDrawer;
	private IabHelper mHelper;
	private Inventory inventory;
	/**
	 * Stays false until the inventory query or a verified purchase sets it; while false, a
	 * download is refused once LockPreferences records a download for today.
	 */
	private boolean freeDownloadFeaturePurchased;
	

    // SKU for the free download feature
    private String[] moreSkus = { "free_download_feature" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_activity);
		
		final ListView puzzleList = (ListView)findViewById(R.id.puzzleList);
		puzzleList.setOnItemClickListener(new OnPuzzleClicked());
		
		// The footer is added here, before setAdapter runs in onDownloadDataReady, since older
		// ListView versions reject a footer added after an adapter is set.
		View moreView = getLayoutInflater().inflate(R.layout.footer, null, false);
		puzzleList.addFooterView(moreView);
		
		final Button more = (Button) findViewById(R.id.more);
		more.setOnClickListener(new OnMoreClick());
		adapter = new DownloadPuzzleAdapter(this);
		adapter.setOnDownloadAdapterRequest(new DownloadPuzzleAdapter.OnDownloadAdapterRequest() {
			
			@Override
			public void onDownloadDataReady() {
				// The adapter is attached only once the first data set arrives, then the
				// suggestion lists are rebuilt from the loaded rows.
				puzzleList.setAdapter(adapter);
				
				setPuzzleNames();
				setPuzzleAuthors();
				
				ImageView refresh = (ImageView) findViewById(R.id.refresh);
				refresh.setVisibility(View.GONE);
			}

			@Override
			public void onDownloadDataError() {
				// The refresh icon is shown only when no rows are listed yet, so a failed "more"
				// request leaves the existing rows in place without offering a retry.
				if ( adapter != null ) {
					if ( adapter.getCount() == 0 ) {
						ImageView refresh = (ImageView) findViewById(R.id.refresh);
						refresh.setVisibility(View.VISIBLE);
					}
				} else {
					ImageView refresh = (ImageView) findViewById(R.id.refresh);
					refresh.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onDownloadMoreDataReady(boolean noMoreData) {
				adapter.notifyDataSetChanged();
				setPuzzleNames();
				setPuzzleAuthors();
				
				ImageView refresh = (ImageView) findViewById(R.id.refresh);
				refresh.setVisibility(View.GONE);
				
				if ( noMoreData ) {
					more.setVisibility(View.GONE);
				} else {
					more.setVisibility(View.VISIBLE);
				}
					
			}
		
		});
		
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
		final ImageView handle = (ImageView) findViewById(R.id.handle);
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				handle.setImageResource(R.drawable.arrow_down);
				// Disables the list while the drawer is open so taps on the drawer's filter
				// controls cannot reach the rows underneath.
				puzzleList.setEnabled(false);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				handle.setImageResource(R.drawable.arrow_up);
				puzzleList.setEnabled(true);
			}
		});
		
		ImageView filterButton = (ImageView) findViewById(R.id.filterButton);
        filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a filter from the current control values and hands it to the adapter
				// before closing the drawer.
				adapter.setFilter(getFilterFromGUI());
				slidingDrawer.close();
			}
		});
        
        // In both spinners position 0 means "all"; the hearts spinner then offers 1 to 3 hearts
        // and the size spinner the four grid sizes.
        Spinner hearts = (Spinner)findViewById(R.id.ratingSpinner);
		hearts.setAdapter(new ImageAdapter(ImageAdapter.SPINNER_TYPE_HEARTS));
		
		Spinner sizes = (Spinner)findViewById(R.id.sizeSpinner);
		sizes.setAdapter(new ImageAdapter(ImageAdapter.SPINNER_TYPE_SIZE));
		
		initAppBilling();
		
	}
	
	/**
	 * Setup runs asynchronously; only on success is the inventory queried, with SKU details for
	 * moreSkus, and its result lands in mGotInventoryListener. If setup fails, the flag stays
	 * false and inventory stays null.
	 */
	public void initAppBilling(){
		mHelper = new IabHelper(DownloadPuzzleActivity.this, LockPreferences.getBase64EncodedPublicKey());
		mHelper.enableDebugLogging(true);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) 
			{
				if (result.isSuccess()) {
					mHelper.queryInventoryAsync(true, Arrays.asList(moreSkus), mGotInventoryListener);
				}
			}
		});
	}

	/**
	 * Asks the adapter for the first data set again; the outcome arrives through
	 * onDownloadDataReady or onDownloadDataError.
	 */
	public void onRefresh(View view) {
		adapter.requestData();
	}
	
	/**
	 * Reads the two text fields and the spinner positions as they stand; position 0 of either
	 * spinner is passed as 0, the "all" choice.
	 */
	private PuzzleFilter getFilterFromGUI() {
		AutoCompleteTextView nameTv = (AutoCompleteTextView)findViewById(R.id.nameText);
		AutoCompleteTextView authorTv = (AutoCompleteTextView)findViewById(R.id.authorText);
		Spinner ratingSpinner = (Spinner)findViewById(R.id.ratingSpinner);
		Spinner sizeSpinner = (Spinner)findViewById(R.id.sizeSpinner);
		
		
		return new PuzzleFilter(nameTv.getText().toString(),
				authorTv.getText().toString(), 
				 ratingSpinner.getSelectedItemPosition(),
				 sizeSpinner.getSelectedItemPosition());
	}

	/**
	 * Suggestions are taken from the adapter's current names, so they are rebuilt after each load.
	 * Picking one hides the keyboard and applies the filter at once.
	 */
	private void setPuzzleNames() {
		final AutoCompleteTextView autoName = (AutoCompleteTextView)findViewById(R.id.nameText);
		autoName.setAdapter(new ArrayAdapter<String>(this, R.layout.textview, adapter.getPuzzleNames()));
		autoName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				adapter.setFilter(getFilterFromGUI());
			}
			
		});
	}
	
	/**
	 * Same as setPuzzleNames, but for the author field and the adapter's author list.
	 */
	private void setPuzzleAuthors() {
		final AutoCompleteTextView autoAuthor = (AutoCompleteTextView)findViewById(R.id.authorText);
		autoAuthor.setAdapter(new ArrayAdapter<String>(this, R.layout.textview, adapter.getPuzzleAuthors()));
		autoAuthor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				adapter.setFilter(getFilterFromGUI());
			}
			
		});
	}
	

	private class OnPuzzleClicked implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> listView, View view, int position,
				long id) {
			// Once today's download is recorded and the feature is not owned, the tap opens the
			// purchase dialog instead of downloading.
			if ( LockPreferences.isDownloadedToday(DownloadPuzzleActivity.this) 
					&& !freeDownloadFeaturePurchased ) {
				launchDialogMaxPuzzles();
			} else {
				RemotePuzzle remotePuzzle = (RemotePuzzle) adapter.getItem(position);
				
				PuzzleBean puzzle = PuzzleBean.getFromRemote(DownloadPuzzleActivity.this, remotePuzzle);
				
				// The target path comes from the PuzzleBean's file name inside the app's files
				// directory; an existing file means the download would replace a saved puzzle.
				File file = new File(getFilesDir().getPath() + "/" + puzzle.getFileName());
		
				if ( file.exists() ){ // Needs confirmation to overwrite
					showAlertDialog(puzzle);
				} else {
					saveData(puzzle);
					
					// Only a download without the purchased feature records today's date, which
					// blocks the next download until the day changes.
					if ( !freeDownloadFeaturePurchased ) {
						LockPreferences.setLastDownloadToday(DownloadPuzzleActivity.this);
					}
					
					// Re-applies the current filter so the adapter rebuilds its rows after the
					// save.
					adapter.setFilter(getFilterFromGUI());
				}
			}
		}

	}
	
	/**
	 * Request code 10001 comes back through onActivityResult to mHelper; the payload is the user
	 * id plus a fixed suffix, the same string verifyDeveloperPayload expects.
	 */
	private void purchaseFreeDownloadFeature(){
		mHelper.launchPurchaseFlow(DownloadPuzzleActivity.this,
                "free_download_feature", 10001,
                mPurchaseFinishedListener, 
    			UserPreference.generateUserId() + "PAYLOAD_SALT_PLACEHOLDER" 
                );
	}
	
	/**
	 * The dialog receives inventory as it stands, which is still null if the query has not
	 * finished or failed.
	 */
	private void launchDialogMaxPuzzles() {
		PurchaseDialog purchaseDialog = new PurchaseDialog(
						DownloadPuzzleActivity.this,
						inventory,
						"free_download_feature",
						new PurchaseDialog.OnPurchaseClickListener() {
					        public void onPurchaseClick() {
					           purchaseFreeDownloadFeature();
					        }
					    });
		
		purchaseDialog.setOwnerActivity(DownloadPuzzleActivity.this);
		purchaseDialog.show();	
	}

	private class OnMoreClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			adapter.loadMorePuzzles();
		}
	}
	
	/**
	 * Writes the puzzle through PuzzleBean.toFile, replacing any file of the same name, then
	 * confirms with a toast.
	 */
	private void saveData(PuzzleBean p) {
		p.toFile(this);
		
		Toast.makeText(this, R.string.puzzle_downloaded_successfully, Toast.LENGTH_LONG).show();
	}

	/**
	 * Accept saves the puzzle; this path neither records today's download nor re-applies the
	 * filter, unlike the direct save in OnPuzzleClicked.
	 */
	private void showAlertDialog(final PuzzleBean p) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.do_yout_want_to_overwrite)
		       .setTitle(R.string.the_name_exists)
			   .setCancelable(false)
		       .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   saveData(p);
		           }
		       })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.custom_button);
				((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.custom_button);
			}
		});
		alert.show();
	}
	
	/**
	 * Serves both filter spinners from one class; spinnerType picks the row count and which view
	 * builder getView calls.
	 */
	private class ImageAdapter extends BaseAdapter {
		public static final int SPINNER_TYPE_HEARTS = 0;
		public static final int SPINNER_TYPE_SIZE = 1;
		
		private static final int HEARTS_COUNT = 4;
		private static final int SIZES_COUNT = 5;
		private int spinnerType;
		
		
		public ImageAdapter(int spinnerType) {
			this.spinnerType = spinnerType;
		}
		
	    @Override
		public int getCount() {
			// Counts are "all" plus the choices: 1 + 3 heart levels = 4, 1 + 4 grid sizes = 5.
			int ret = 0;
			
			switch (spinnerType) {
				case SPINNER_TYPE_HEARTS:
	    		{ 
	    			ret = HEARTS_COUNT; 
	    		} break;
	    		case SPINNER_TYPE_SIZE:
	    		{ 
	    			ret = SIZES_COUNT;
	    		} break;
    		}
			
			return ret;
		}
		
	    @Override
		public Object getItem(int position) {
	    	Integer ret = 0;
	    	
	    	switch (spinnerType) {
	    		case SPINNER_TYPE_HEARTS:
	    		{ 
	    			ret = HEARTS_COUNT; 
	    		} break;
	    		case SPINNER_TYPE_SIZE:
	    		{ 
	    			ret = SIZES_COUNT;
	    		} break;
    		}
	    	
			return ret;
		}
	    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = null;
			
			switch (spinnerType) {
	    		case SPINNER_TYPE_HEARTS:
	    		{ 
	    			ret = getHeartsImage(position);
	    		} break;
	    		case SPINNER_TYPE_SIZE:
	    		{ 
	    			ret = getSizesImage(position);
	    		} break;
    		}
			return ret;
		}
	  
		/**
		 * Position n draws n hearts side by side, so position 2 gives two hearts; position 0 shows
		 * the "all" text instead.
		 */
		private View getHeartsImage(int position) {
			LinearLayout linearLayout = new LinearLayout(DownloadPuzzleActivity.this);
			
			if ( position != 0 ) {
		    	for ( int i = 0 ; i < position ; i++ ){
		    		ImageView image = new ImageView(DownloadPuzzleActivity.this);
		    		image.setImageResource(R.drawable.heart);
		    		image.setPadding(0, 10, 0, 0);
		    		
		    		linearLayout.addView(image);
		    	}
			} else {
	    		TextView tv = new TextView(DownloadPuzzleActivity.this);
	    		tv.setText(getString(R.string.all));
	    		tv.setPadding(20, 10, 0, 0);
		    	
		    	linearLayout.addView(tv);
			}
	    	
			return linearLayout;
		}
		
		/**
		 * Position n shows SIZES_IMAGES[n - 1], so position 1 gives the 5x5 grid image and
		 * position 4 the 20x20 one.
		 */
		private View getSizesImage(int position) {
			LinearLayout linearLayout = new LinearLayout(DownloadPuzzleActivity.this);
			
			if ( position != 0 ) {
	    		ImageView image = new ImageView(DownloadPuzzleActivity.this);
	    		image.setImageResource(SIZES_IMAGES[position-1]);
	    		image.setPadding(20, 10, 0, 0);
		    	
		    	linearLayout.addView(image);
			} else {
	    		TextView tv = new TextView(DownloadPuzzleActivity.this);
	    		tv.setText(getString(R.string.all));
	    		tv.setPadding(0, 10, 0, 0);
		    	
		    	linearLayout.addView(tv);
			}
	    	
			return linearLayout;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Order must follow the size spinner positions 1 to 4; SIZES_COUNT is one more than this
	 * array's length.
	 */
	private static final int[] SIZES_IMAGES = new int[] {
		R.drawable.grid_5_5_small, R.drawable.grid_10_10_small,
		R.drawable.grid_15_15_small, R.drawable.grid_20_20_small
	};
	
	// Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            // On failure neither field changes, so the flag stays false and inventory stays null.
            if (!result.isFailure()) {
            	freeDownloadFeaturePurchased = inventory.hasPurchase("free_download_feature");
            	DownloadPuzzleActivity.this.inventory = inventory; 
            }
        }
    };
    
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            // A failed purchase is ignored; a successful one unlocks the feature only if its
            // payload matches and its SKU is the free download one.
            if (result.isFailure()) {
                return;
            }      
            else if (verifyDeveloperPayload(purchase)) {
                if (purchase.getSku().equals("free_download_feature")) {
                	Toast.makeText(DownloadPuzzleActivity.this, R.string.purchase_complete, Toast.LENGTH_LONG).show();
                	freeDownloadFeaturePurchased = true;
                }
            }
        }
    };

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
	protected void onDestroy() {
        super.onDestroy();

        // Releases the billing connection; the field is cleared so no later callback reuses a
        // disposed helper.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        // Accepts the purchase only when the payload equals the string built in
        // purchaseFreeDownloadFeature from the current user id.
        String payload = p.getDeveloperPayload();
        
        return payload.equals(UserPreference.generateUserId() + "PAYLOAD_SALT_PLACEHOLDER");
    }
}
