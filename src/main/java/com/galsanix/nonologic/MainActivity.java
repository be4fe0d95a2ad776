/*
 * Runs the game's main menu screen and ties together in-app billing, RevMob full-screen ads,
 * Facebook login, guest login and GCM push registration. On creation, billing setup starts first,
 * and its asynchronous inventory query decides whether ads are loaded. The Facebook session
 * callback starts a batched fetch of the friends list and profile, and stores both on the
 * MyApplication object. When the profile arrives, the summary panel is personalized and, if the
 * server lacks a registration id and Play Services are usable, a background GCM registration posts
 * the id with the user's id and name. updateView picks the Facebook summary, the guest summary or
 * the guest-registration button, and it runs on create, resume, session change and guest login.
 * Every lifecycle callback is forwarded to the UiLifecycleHelper, and saved state carries the
 * logged-in flag, the user and the friends as JSON strings.
 */
package com.galsanix.nonologic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galsanix.billing.IabHelper;
import com.galsanix.billing.IabResult;
import com.galsanix.billing.Inventory;
import com.galsanix.customdialogs.LoginDialog;
import com.galsanix.customdialogs.PurchaseDialog;
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.ServerConnection;
import com.galsanix.helpers.Share;
import com.galsanix.helpers.UpdateFunctions;
import com.galsanix.preference.AppRater;
import com.galsanix.preference.GcmPreference;
import com.galsanix.preference.LockPreferences;
import com.galsanix.preference.UserPreference;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.fullscreen.RevMobFullscreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity
{
	/**
	 * Milliseconds that the "press again to exit" window stays open after a first back press; a
	 * posted Runnable clears exit once it elapses.
	 */
	protected static final int ON_EXIT_DELAY = 4000;
	/**
	 * Request codes that onActivityResult tells apart: the rating result marks the rating prompt
	 * as done, and the install result starts GCM registration when it is RESULT_OK.
	 */
	private static final int REQ_CODE_RATE = 0;
    private static final int REQ_CODE_INSTALL_GOOGLE_SERVICES = 1;	
	private static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * True only inside the ON_EXIT_DELAY window after a first back press; a second press inside
	 * that window lets the activity finish.
	 */
	private boolean exit = false;
	private RevMob revMob;
	private RevMobFullscreen fullscreen;
	private IabHelper mHelper;
	private GoogleCloudMessaging gcm;
	/**
	 * Written by the background GCM task, then read by saveGcmDataOnServer from onPostExecute on
	 * the main thread once registration succeeded.
	 */
	private String regid;
	int i = 0;
	
	// FACEBOOK COMPONENTS
	private UiLifecycleHelper fbUiLifecycleHelper;
    private ProfilePictureView userImage;
    private TextView welcomeTextView;
    private TextView messageTextView;

	    
	/**
	 * Shows the full-screen ad as soon as it arrives; initAd assigns fullscreen in the same call
	 * that registers this listener.
	 */
	private RevMobAdsListener adListener = new RevMobAdsListener() {

		public void onRevMobAdReceived() {
			fullscreen.show();
		}
	
		public void onRevMobAdNotReceived(String arg0) {}
		
		public void onRevMobAdDisplayed() {}
		
		public void onRevMobAdDismiss() {}
		
		public void onRevMobAdClicked() {}		 
	};
	
	
	
	////////////////////
	// SYSTEM CALLBACK
	////////////////////
	
	// MAIN CODE
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        		
		// Billing starts first because its asynchronous inventory result is the only path that
		// calls initAd.
		initAppBilling();
		
		// The helper must exist and receive onCreate before the session is read, because every
		// lifecycle method below forwards to it.
		this.fbUiLifecycleHelper = new UiLifecycleHelper(this, this.callback);
	    this.fbUiLifecycleHelper.onCreate(savedInstanceState);
	    
	    Session session = Session.getActiveSession();
	    // A session that is already open is fetched here directly; later changes reach
	    // onSessionStateChange through callback.
	    if (session != null && session.isOpened()) 
	    {
	        fetchUserInformationAndLogin(session);
	    }
		
		setButtonListeners();
		
		this.userImage = (ProfilePictureView)findViewById(R.id.userImage);
		this.welcomeTextView = (TextView)findViewById(R.id.welcomeTextView);
		this.messageTextView = (TextView)findViewById(R.id.youScoredTextView);
		
		// Runs after the three views are looked up, since the guest branch writes the name and
		// message into them.
		updateView();
		
		// restoreFbData fills in the user and friends only when the application object has lost
		// them.
		if(savedInstanceState != null)
			restoreFbData(savedInstanceState);
		
		UpdateFunctions.checkForUpdate(this);

        AppRater.app_launched(this);
	}


	
	
	/**
	 * Reads the puzzle files named "<index>.pzn" for indexes from inclusive to exclusive and sends
	 * each through a new ServerConnection. For example, from 3 and to 5 sends 3.pzn and 4.pzn,
	 * while from >= to sends nothing.
	 */
	private void uploadPuzzles(int from, int to)
	{
		PuzzleBean puzzle;
		for(int i = from; i < to; i++)
		{
			puzzle = PuzzleBean.getFromFile(this, i+".pzn");
			ServerConnection con = new ServerConnection(this);
			con.sendPuzzle(puzzle, null, null);
		}
	}
	
	
	
	/////////////////////
	// ADS METHODS
	/////////////////////
	
	public void initAd()
	{
		// Reached only from the inventory listener, so ads are created only after billing reports
		// that nothing was purchased.
		this.revMob = RevMob.start(this);	   		
		this.fullscreen = this.revMob.createFullscreen(this, this.adListener);
	}
	
	
	
	//////////////////////
	// BILLING METHODS
	//////////////////////
	
	public void initAppBilling()
	{
		// IabHelper checks purchase signatures with the key that LockPreferences supplies.
		this.mHelper = new IabHelper(this, LockPreferences.getBase64EncodedPublicKey());
		// enable debug logging (for a production application, you should set 
		// this to false).
		this.mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result) 
			{
				// When setup fails, no inventory is queried and initAd is never reached, so no ads
				// are loaded.
				if(result.isSuccess())
				{
					// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});		
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        // A failed query also skips initAd; ads load only for a successful query that shows no
        // purchased item.
        @Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
           // show ads only when nothing has been purchased
           if(!result.isFailure() && !PurchaseDialog.isOneItemPurchased(inventory))
        	   initAd();
       }
    };
    
    
    
    /**
     * Rebuilds the Facebook user and friends from the JSON strings that onSaveInstanceState wrote,
     * and restores the logged-in flag first because the rebuild depends on it.
     */
    private void restoreFbData(Bundle savedInstanceState)
    {
		boolean loggedInState = savedInstanceState.getBoolean(MyApplication.getLoggedInKey(), false);
		((MyApplication)getApplication()).setLoggedIn(loggedInState);

		// Restores only when the user is marked logged in and either the friends list or the
		// current user is missing, so live in-memory data is not overwritten.
		if(((MyApplication)getApplication()).isLoggedIn() && (((MyApplication)getApplication()).getFriends() == null || ((MyApplication)getApplication()).getCurrentFBUser() == null))
		{
			try
			{
				String currentFBUserJSONString = savedInstanceState.getString(MyApplication.getCurrentFbUserKey());
				if(currentFBUserJSONString != null)
				{
					// GraphObject.Factory wraps the parsed JSON object as a GraphUser.
					GraphUser currentFBUser = GraphObject.Factory.create(new JSONObject(currentFBUserJSONString), GraphUser.class);
					((MyApplication)getApplication()).setCurrentFBUser(currentFBUser);
				}

				ArrayList<String> friendsJSONStringArrayList = savedInstanceState.getStringArrayList(MyApplication.getFriendsKey());
				if(friendsJSONStringArrayList != null)
				{
					ArrayList<GraphUser> friends = new ArrayList<GraphUser>();
					Iterator<String> friendsJSONStringArrayListIterator = friendsJSONStringArrayList.iterator();
					while(friendsJSONStringArrayListIterator.hasNext())
					{
						// Each saved string becomes one GraphUser, in the saved order.
						friends.add(GraphObject.Factory.create(new JSONObject(friendsJSONStringArrayListIterator.next()), GraphUser.class));
					}
					((MyApplication)getApplication()).setFriends(friends);
				}
			}
			catch(JSONException e){}
		}
    }
	
	
	
	////////////////////////
	// GUI HANDLING
	///////////////////////

	// SET BUTTON LISTENER
	private void setButtonListeners()
	{
		// One listener serves all the buttons and dispatches by view id.
		OnClickManager onClickManager = new OnClickManager();
		Button buttonNew = (Button) findViewById(R.id.openPuzzle);
		buttonNew.setOnClickListener(onClickManager);
		Button buttonMyPuzzles = (Button) findViewById(R.id.myPuzzles);
		buttonMyPuzzles.setOnClickListener(onClickManager);
		Button downloadPuzzles = (Button) findViewById(R.id.sharedPuzzles);
		downloadPuzzles.setOnClickListener(onClickManager);
		Button buttonShopping = (Button) findViewById(R.id.shoppingButton);
		buttonShopping.setOnClickListener(onClickManager);
		Button buttonRegisterAsGuest = (Button) findViewById(R.id.registerAsGuest);
		buttonRegisterAsGuest.setOnClickListener(onClickManager);
		LoginButton buttonLogin = (LoginButton) findViewById(R.id.loginFacebook);
		// The Facebook widget handles its own click; only its errors are handled here. Cancelled
		// operations are ignored, so a user who backs out of login sees no network toast.
		buttonLogin.setOnErrorListener(new LoginButton.OnErrorListener()
		 {
		      @Override
		      public void onError(FacebookException error){
		         if(error != null && !(error instanceof FacebookOperationCanceledException))
		         {
		            Toast.makeText(MainActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
		         }
		      }
	     });
	}
	
	//////////////////////////////
	// FACEBOOK METHODS
	//////////////////////////////
	private Session.StatusCallback callback = new Session.StatusCallback()
	{
		public void call(Session session, SessionState state, Exception exception)
		{
			onSessionStateChange(session, state, exception);
		}
	};
	
	/**
	 * An opened session starts the profile and friends fetch, and that fetch refreshes the view
	 * through personalizeFBSummary; any other state only refreshes the view.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) 
	{
		if(session != null && session.isOpened())
		{
			fetchUserInformationAndLogin(session);
		}
		else
		{
			updateView();
		}
	}
	
    /**
     * Returns true only when Play Services report SUCCESS. A recoverable error shows the install
     * dialog, whose result comes back to onActivityResult under REQ_CODE_INSTALL_GOOGLE_SERVICES.
     * An unrecoverable error stores the cancelled flag, so personalizeFBSummary does not check
     * again.
     */
    private boolean checkGooglePlayServices() 
    {
        boolean continueProg = true;
        int errCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (errCode != ConnectionResult.SUCCESS) 
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(errCode)) 
            {
                showErrorDialog(errCode);
            }
            else
            {
                GcmPreference.saveGooglePlayServicesCancelled(this, true);
            }
            continueProg = false;
        }
        return continueProg;
    }

    /**
     * Shows an error dialog to the user.
     * 
     * @param code the error code for the error dialog.
     */
    void showErrorDialog(int code) 
    {
        // The cancel listener stores the same flag, so later logins skip GCM registration.
        GooglePlayServicesUtil.getErrorDialog(code, MainActivity.this,
                REQ_CODE_INSTALL_GOOGLE_SERVICES, 
                new DialogInterface.OnCancelListener() 
                {
                    @Override
                    public void onCancel(DialogInterface dialog) 
                    {
                        // Remember that the user declined to install the services.
                        GcmPreference.saveGooglePlayServicesCancelled(MainActivity.this, true);
                    }
                }).show();
    }

    private void gcmRegister()
    {
        gcm = GoogleCloudMessaging.getInstance(this);        
        registerBackground();
    }
    
    /**
     * Needs a non-null current Facebook user, which holds here because the path to it starts only
     * after the me request stored that user. Sends the user id, name and regid, and the result
     * listener is attached after the request call.
     */
    private void saveGcmDataOnServer() 
    {
    	String fbUserId = ((MyApplication)getApplication()).getCurrentFBUser().getId();
        String name = ((MyApplication)getApplication()).getCurrentFBUser().getName();
        ServerConnection con = new ServerConnection(this, false);
        con.saveGcmDataOnServer(fbUserId, name, regid);
        con.setOnHttpResultListener(new ServerConnection.OnHttpResultListener()
        {
			@Override
			public void onHttpResult(int requestType, String result)
			{
				// Any result other than "0" counts as stored, so later logins do not register
				// again. HTTP errors leave the flag unset, so the next login retries.
				if(! "0".equals(result))
				{
					GcmPreference.saveRegisterIdOnServer(MainActivity.this, true);
				}
			}

			@Override
			public void onHttpError(int requestType, String errorMsg) {}
        });
	}        

    private void registerBackground() 
    {
    	// gcm.register does network work, so it runs off the main thread; the returned message
    	// doubles as the success signal for onPostExecute.
    	new AsyncTask<String, Void, String>()
    	{
	        @Override
	        protected String doInBackground(String... params) 
	        {
	            String msg = "";
	            try 
	            {
	                regid = gcm.register(GCM_SENDER_ID);
	                msg = "Device registered, registration id=" + regid;
	            } 
	            catch (IOException ex) 
	            {
	                msg = "Error GCM: " + ex.getMessage();
	            }
	            return msg;
	        }
	
	        @Override
	        protected void onPostExecute(String msg) 
	        {
	        	// This prefix must match the text that the catch block builds; changing one
	        	// without the other would send a null regid to the server.
	        	if(! msg.startsWith("Error GCM"))
	        	{
		            saveGcmDataOnServer();
	        	}
	        }
    	}.execute();
    }

	
	/**
	 * For example, a first press at time t shows the toast and holds exit true until t+4000 ms,
	 * and a second press before then calls super and finishes.
	 */
	public void onBackPressed()
	{
		if (!this.exit) 
		{
			this.exit = true;
			Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_LONG).show();
			Handler h = new Handler();
			h.postDelayed(new Runnable()
			{
				public void run() 
				{
					exit = false;
				}
			}, ON_EXIT_DELAY);
		}
		else 
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * Does nothing until a user has been fetched. After that, it starts GCM registration only when
	 * the server lacks the id and the user has not declined Play Services.
	 */
	private void personalizeFBSummary()
	{
    	if(((MyApplication)getApplication()).getCurrentFBUser() != null)
    	{
    		this.userImage.setProfileId(((MyApplication)getApplication()).getCurrentFBUser().getId());
    		this.userImage.setCropped(true);
    		this.welcomeTextView.setText(getString(R.string.welcome_message) + ", " + ((MyApplication)getApplication()).getCurrentFBUser().getFirstName());
    		this.messageTextView.setText(getString(R.string.you_scored_message));
    		updateView();
        	if (!GcmPreference.isRegisterIdOnServer(this) && !GcmPreference.isGooglePlayServicesCancelled(this))
        	{
        		if(checkGooglePlayServices())
        		{
                	gcmRegister();
        		}
        	}
    	}
	}
	
	/**
	 * A Facebook session takes priority over a stored guest name: when both exist, the Facebook
	 * summary shows and the guest text is not written.
	 */
	private void updateView()
	{
		RelativeLayout fbSummary = (RelativeLayout)findViewById(R.id.fbSummary);
		Button registerAsGuest = (Button)findViewById(R.id.registerAsGuest);
		if(isFBLogged())
		{
			fbSummary.setVisibility(View.VISIBLE);
			registerAsGuest.setVisibility(View.GONE);
		}
		else if(isRegisteredAsGuest())
		{
			setGuestUserNameInformation();
			registerAsGuest.setVisibility(View.GONE);
			fbSummary.setVisibility(View.VISIBLE);
		}
		else
		{
			registerAsGuest.setVisibility(View.VISIBLE);
			fbSummary.setVisibility(View.GONE);
		}
	}
	
	private boolean isFBLogged()
	{
	    Session session = Session.getActiveSession();
	    return (session != null && session.isOpened());
	}
	
	/**
	 * Any stored guest name counts as registered; only a null value means that no guest exists.
	 */
	private boolean isRegisteredAsGuest()
	{
		return UserPreference.getGuestUsername(MainActivity.this) != null;
	}
	
	private void setGuestUserNameInformation()
	{
		this.userImage.setProfileId(null);
		this.userImage.setCropped(true);
		this.welcomeTextView.setText(getString(R.string.welcome_message) + ", " + UserPreference.getGuestUsername(MainActivity.this));
		this.messageTextView.setText(getString(R.string.log_with_fb_for_share_your_scores_and_puzzles));
	}
	
	
	///////////////////////////
	// USER FACEBOOK METHODS
	//////////////////////////
	
	private void fetchUserInformationAndLogin(Session session)
	{
        // Final copy for the callbacks. They compare it with the active session, so results that
        // belong to a session replaced meanwhile are dropped.
        final Session fSession = session;
	    if(session != null && session.isOpened())
	    {
	        // Get the user's friends
	        Request friendsRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() 
	        {
	            @Override
	            public void onCompleted(List<GraphUser> users, Response response) 
	            {
	                FacebookRequestError error = response.getError();
	                if (error != null) 
	                {
	                	MainActivity.this.handleError(error, true);
	                }
	                else if (fSession == Session.getActiveSession()) 
	                {
	    				((MyApplication)getApplication()).setFriends(users);
	                }
	            }
	        });
	
	        // Set fields to include in the request
	        Bundle params = new Bundle();
	        // Limits the friend records to their name fields.
	        params.putString("fields", "name,first_name,last_name");
	        friendsRequest.setParameters(params);
	
	        // Get the user's profile info
	        Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() 
	        {
	            @Override
	            public void onCompleted(GraphUser user, Response response) 
	            {
	                FacebookRequestError error = response.getError();
	                if (error != null) 
	                {
	                	MainActivity.this.handleError(error, true);
	                }
	                else if (fSession == Session.getActiveSession()) 
	                {
	    				((MyApplication)getApplication()).setCurrentFBUser(user);
	    	            personalizeFBSummary();
	                }
	            }
	        });
	
	        // Run the two requests in a single batch
	        RequestBatch requestBatch = new RequestBatch(friendsRequest, meRequest);
	        requestBatch.addCallback(new RequestBatch.Callback()
	        {
	            @Override
	            public void onBatchCompleted(RequestBatch batch) 
	            {
	            	// When either result is missing, because of an error or because the session
	            	// changed, the code shows a toast and logs out.
	            	if(((MyApplication)getApplication()).getCurrentFBUser() == null || ((MyApplication)getApplication()).getFriends() == null )
	            		showError(getString(R.string.error_fetching_profile), true);
	            } 
	        });
            requestBatch.executeAsync();	        
		}
	}
	
	/**
	 * Maps the Facebook error category to dialog text and an optional button action; a null error
	 * gets the default text. The dialog is shown, and then logout runs at once, whatever button is
	 * pressed later.
	 */
	void handleError(FacebookRequestError error, boolean logout) 
    {
        DialogInterface.OnClickListener listener = null;
        String dialogBody = null;

        if (error == null) 
        {
            dialogBody = getString(R.string.error_dialog_default_text);
        } 
        else 
        {
            switch (error.getCategory()) 
            {
                case AUTHENTICATION_RETRY:
                    // tell the user what happened and offer to open the mobile Facebook site
                    String userAction = (error.shouldNotifyUser()) ? "" : getString(error.getUserActionMessageId());
                    dialogBody = getString(R.string.error_authentication_retry, userAction);
                    listener = new DialogInterface.OnClickListener() 
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) 
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, M_FACEBOOK_URL);
                            startActivity(intent);
                        }
                    };
                    break;

                case AUTHENTICATION_REOPEN_SESSION:
                    // close the session
                    dialogBody = getString(R.string.error_authentication_reopen);
                    listener = new DialogInterface.OnClickListener() 
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) 
                        {
                            Session session = Session.getActiveSession();
                            // Skips the close when the session is already closed, so the button
                            // does nothing after the logout below.
                            if (session != null && !session.isClosed()) 
                            {
                                session.closeAndClearTokenInformation();
                            }
                        }
                    };
                    break;

                case PERMISSION:
                    dialogBody = getString(R.string.error_permission);
                    listener = new DialogInterface.OnClickListener() 
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) { 
                        }
                    };
                    break;

                // Server and throttling errors share one message and have no button action.
                case SERVER:
                case THROTTLING:
                    dialogBody = getString(R.string.error_server);
                    break;

                case BAD_REQUEST:
                    dialogBody = getString(R.string.error_bad_request, error.getErrorMessage());
                    break;

                case CLIENT:
                	dialogBody = getString(R.string.network_error);
                	break;
                	
                case OTHER:
                default:
                	dialogBody = getString(R.string.error_unknown, error.getErrorMessage());
                	break;
            }
        }
        // The listener stays null for categories without an action, so Accept only dismisses the
        // dialog.
        new AlertDialog.Builder(this)
        				.setPositiveButton(R.string.accept, listener)
        				.setTitle(R.string.error_dialog_title)
        				.setMessage(dialogBody)
        				.show();
        if(logout)
        {
            logout();
        }
    }
    
	void showError(String error, boolean logout)
	{
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        if(logout)
            logout();
	}
	
	private void logout()
	{
		// Clearing the token information means the next login cannot reuse the old token;
		// clearPermissions resets the permissions the button requests.
		Session.getActiveSession().closeAndClearTokenInformation();
		LoginButton loginButton = (LoginButton)findViewById(R.id.loginFacebook);	
		if(loginButton != null)
			loginButton.clearPermissions();
	}
	
	/////////////////////////
	// ACTIVITY LIFE CYCLE
	/////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwarding lets the Facebook login result reach the session, which then fires callback.
	    this.fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	    if(requestCode == REQ_CODE_RATE)
        {
            // Any return from the store link, even a back press, marks the rating prompt as not to
            // show again.
            AppRater.dontShowAgain(this);
        }
	    else if(requestCode == REQ_CODE_INSTALL_GOOGLE_SERVICES)
	    {
	    	// Registration resumes only when the Play Services install finished with RESULT_OK.
	    	if(resultCode == RESULT_OK)
	    			gcmRegister();
	    }
	}	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		this.fbUiLifecycleHelper.onResume();
		// Refreshes the view because the session or the guest name may have changed while another
		// activity was on top.
		updateView();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		this.fbUiLifecycleHelper.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
	    super.onSaveInstanceState(outState);
	    this.fbUiLifecycleHelper.onSaveInstanceState(outState);
	    // Writes the logged-in flag, the user JSON and the friend JSON strings under the keys that
	    // restoreFbData reads back.
	    outState.putBoolean(MyApplication.getLoggedInKey(), ((MyApplication)getApplication()).isLoggedIn());

        if(((MyApplication)getApplication()).getCurrentFBUser() != null)
            outState.putString(MyApplication.getCurrentFbUserKey(), ((MyApplication)getApplication()).getCurrentFBUser().getInnerJSONObject().toString());
        
        if(((MyApplication)getApplication()).getFriends() != null)
        	outState.putStringArrayList(MyApplication.getFriendsKey(), ((MyApplication)getApplication()).getFriendsAsArrayListOfStrings());
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.fbUiLifecycleHelper.onDestroy();
		// Releases the billing helper; setting the field to null afterwards means the helper is
		// disposed only once.
		if (this.mHelper != null) this.mHelper.dispose();
		this.mHelper = null;
	}
	
	
	
	////////////////////////////
	// LAUNCH DIFFERENT DIALOGS
	////////////////////////////
	
	private void launchPurchaseActivity()
	{
		Intent intent = new Intent(this, PurchaseActivity.class);
		startActivity(intent);
	}
	
	private void launchDownloadActivity()
	{
		Intent intent = new Intent(this, DownloadPuzzleActivity.class);
		startActivity(intent);
	}
	
	private void launchLoginAsGuestDialog()
	{
		LoginDialog loginDialog = new LoginDialog(new LoginDialog.LoginDialogListener()
		{

			public void onUserLogged(String username)
			{
				updateView();
			}
		});
		// Logging in as a guest refreshes the view, so the summary shows the new name and the
		// register button hides.
		loginDialog.show(getSupportFragmentManager(), "loginDialog");
	}

	public void onRating(View v) 
	{
		launchRateAppGooglePlay();
	}
	
	public void onShare(View v) 
	{
		launchShareChooser();
	}
	
	public void onSettings(View v) 
	{
		launchSettingsActivity();
	}
	
	private void launchMenuPuzzlesActivity() 
	{
		Intent intent = new Intent(this, PuzzleMenuActivity.class);
		startActivity(intent);
	}

	private void launchMyPuzzlesActivity() 
	{
		Intent intent = new Intent(this, MyPuzzlesActivity.class);
		startActivity(intent);
	}
	
	private void launchSettingsActivity() 
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	private void launchShareChooser()
	{
		Share.launchCustomShareChooser(this, getString(R.string.share_extra_subject), getString(R.string.share_extra_text), null);
	}
	
	private void launchRateAppGooglePlay()
	{
		// The dialog cannot be cancelled, so only its buttons close it; the positive button opens
		// the store link and waits for a result under REQ_CODE_RATE.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.please_review_the_game).setCancelable(false)
		.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.google_play_link)));
				startActivityForResult(intent, REQ_CODE_RATE);
			}
		})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		// The dialog's buttons exist only once it is shown, so their backgrounds are set in the
		// show listener.
		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {
				((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.custom_button);
				((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.custom_button);
			}
		});
		alert.show();
	}
	
	//////////////////
	// HELPER CLASSES
	//////////////////
	
	private class OnClickManager implements View.OnClickListener
	{
		public void onClick(View v)
		{
			int id = v.getId();
			if(id == R.id.openPuzzle)
			{
				launchMenuPuzzlesActivity();
			}
			else if(id == R.id.myPuzzles)
			{
				launchMyPuzzlesActivity();
			}
			else if(id == R.id.sharedPuzzles)
			{
				launchDownloadActivity();
			}
			else if(id == R.id.loginFacebook)
			{
			}
			else if(id == R.id.registerAsGuest)
			{
				launchLoginAsGuestDialog();
			}
			else if(id == R.id.shoppingButton)
			{
				launchPurchaseActivity();
			}
		}

	}
    
}
