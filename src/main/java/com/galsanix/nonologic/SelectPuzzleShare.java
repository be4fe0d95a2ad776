/*
 * Lists the user's puzzles so one can be uploaded publicly or sent privately to a Facebook friend,
 * with a Facebook login header above the list. Session changes reach onSessionStateChange through
 * the UiLifecycleHelper callback, and an open session starts a batched fetch of the current user
 * and friends into MyApplication. Once both are stored, the header is personalized and a one-time
 * Google Cloud Messaging registration is sent to the server. A row button stores the chosen puzzle
 * in fileName, which the upload, the remote-id save and the friend-picker result all read later.
 * Login state, current user and friends go into the instance bundle and are rebuilt from it in
 * onCreate.
 */
package com.galsanix.nonologic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.LinearLayout;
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
import com.galsanix.customviews.PuzzleBean;
import com.galsanix.helpers.OnRowButtonClickListener;
import com.galsanix.helpers.ServerConnection;
import com.galsanix.helpers.Share;
import com.galsanix.preference.GcmPreference;
import com.galsanix.preference.UserPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPuzzleShare extends SelectPuzzleActivity {
    // SERVER RESPONSE CONSTs
    private static final String ERROR = "error";
    /**
     * These strings are matched exactly against the server's reply to a private send in
     * onActivityResult; a reply matching none of them shows nothing to the user.
     */
    private static final String SUCCESS = "success";
    private static final String NOT_REGISTERED = "NotRegistered";
    private static final String UNAVAILABLE = "Unavailable";
    // GOOGLE CLOUD MESSAGING CONSTs & VARs
    private static final int REQ_CODE_INSTALL_GOOGLE_SERVICES = 1;
    /**
     * Assigned only in gcmRegister, just before registerBackground reads it on the background
     * thread.
     */
    private GoogleCloudMessaging gcm;
    /**
     * Written on the background thread in doInBackground and read by saveGcmDataOnServer, which
     * onPostExecute calls only after that thread has finished.
     */
    private String regid;
    //VARs
    private static final int MIN_FILL_RATE = 10;
    /**
     * Shared puzzle selection: set on each row-button click and read later by sendPuzzle,
     * saveRemoteId and the friend-picker result. A click on another row before the picker returns
     * changes which puzzle is sent.
     */
    private String fileName;
    // FACE BOOK
    private UiLifecycleHelper fbUiLifecycleHelper;
    /**
     * The helper calls this on every session state change, which routes the change to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback =
            new Session.StatusCallback() {
                @Override
                public void call(Session session,
                                 SessionState state, Exception exception) {
                    SelectPuzzleShare.this.onSessionStateChange(session, state, exception);
                }
            };
    private ProfilePictureView userImage;
    private TextView welcomeTextView;
    //To show the Facebook Pick Friends View
    private static final int PICK_FRIENDS_ACTIVITY = 0;

    /**
     * Opened by the button of the AUTHENTICATION_RETRY error dialog in handleError.
     */
    private static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");

    @Override
    public SelectPuzzleAdapter getAdapter() {
        // Builds a SelectPuzzleShareAdapter from the current login state and the row-button
        // listener only when no adapter exists yet; otherwise the existing one is returned.
        return adapter == null ? new SelectPuzzleShareAdapter(this, isFBLogged(), new OnRowButtonClick()) : adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView header = (TextView) findViewById(R.id.header);
        header.setText(R.string.share_puzzle);
        header.setCompoundDrawablesWithIntrinsicBounds(R.drawable.world, 0, 0, 0);

        //Facebook init
        fbUiLifecycleHelper = new UiLifecycleHelper(this, callback);
        // The helper gets the saved state so it can restore the session before the active session
        // is queried below.
        fbUiLifecycleHelper.onCreate(savedInstanceState);

        Session session = Session.getActiveSession();
        // A session that is already open starts the user and friends fetch right away; otherwise
        // the status callback starts it when the session opens.
        if (session != null && session.isOpened()) {
            fetchUserInformationAndLogin(session);
        }

        LoginButton buttonLogin = (LoginButton) findViewById(R.id.loginFacebook);
        buttonLogin.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
                // A cancellation means the user backed out of login, so it gets no toast; any
                // other failure shows the network error.
                if (error != null && !(error instanceof FacebookOperationCanceledException))
                    Toast.makeText(SelectPuzzleShare.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });

        userImage = (ProfilePictureView) findViewById(R.id.userImage);
        welcomeTextView = (TextView) findViewById(R.id.welcomeTextView);
        // updateView casts and refreshes the adapter field, so that field must already be set at
        // this point.
        updateView();

        if (savedInstanceState != null) {
            boolean loggedInState = savedInstanceState.getBoolean(MyApplication.getLoggedInKey(), false);
            ((MyApplication) getApplication()).setLoggedIn(loggedInState);

            // Rebuilding is done only when the app still counts as logged in but the user or the
            // friends list is missing. The JSON strings parsed here are the ones
            // onSaveInstanceState wrote.
            if (((MyApplication) getApplication()).isLoggedIn()
                    && (((MyApplication) getApplication()).getFriends() == null
                    || ((MyApplication) getApplication()).getCurrentFBUser() == null)) {
                try {
                    String currentFBUserJSONString = savedInstanceState.getString(MyApplication.getCurrentFbUserKey());
                    if (currentFBUserJSONString != null) {
                        GraphUser currentFBUser = GraphObject.Factory.create(new JSONObject(currentFBUserJSONString), GraphUser.class);
                        ((MyApplication) getApplication()).setCurrentFBUser(currentFBUser);
                    }

                    // Each string holds one friend's JSON object, and the rebuilt list keeps their
                    // order. A parse error ends the restore, leaving whatever was set before it.
                    ArrayList<String> friendsJSONStringArrayList = savedInstanceState.getStringArrayList(MyApplication.getFriendsKey());
                    if (friendsJSONStringArrayList != null) {
                        ArrayList<GraphUser> friends = new ArrayList<>();
                        Iterator<String> friendsJSONStringArrayListIterator = friendsJSONStringArrayList.iterator();
                        while (friendsJSONStringArrayListIterator.hasNext()) {
                            friends.add(GraphObject.Factory.create(new JSONObject(friendsJSONStringArrayListIterator.next()), GraphUser.class));
                        }
                        ((MyApplication) getApplication()).setFriends(friends);
                    }
                } catch (JSONException jsonException) {
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Shared puzzles keep the inherited context menu, minus its delete item.
        menu.removeItem(R.id.deletePuzzle);
    }

    /**
     * Runs only once the current Facebook user is known, and shows their picture and first name.
     * GCM registration is attempted only if the server has no id yet and the user has not declined
     * Play services.
     */
    private void personalizeFBSummary() {
        if (((MyApplication) getApplication()).getCurrentFBUser() != null) {
            //Here we personalize the FB Summary
            userImage.setProfileId(((MyApplication) getApplication()).getCurrentFBUser().getId());
            userImage.setCropped(true);
            welcomeTextView.setText(String.format(getString(R.string.com_facebook_loginview_logged_in_as), ((MyApplication) getApplication()).getCurrentFBUser().getFirstName()));
            updateView();

            //and we check if GCM is registered if not, we register it on server
            if (!GcmPreference.isRegisterIdOnServer(this)) {
                if (!GcmPreference.isGooglePlayServicesCancelled(this)) {
                    if (checkGooglePlayServices())
                        gcmRegister();
                }
            }
        }
    }

    // Checks that Google Play services are available, offering to fix them if possible
    private boolean checkGooglePlayServices() {
        // Returns true only for SUCCESS. A recoverable error shows the fix dialog and returns
        // false for now. Any other error is stored as declined, so personalizeFBSummary never asks
        // again.
        int errCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (errCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(errCode)) {
                showErrorDialog(errCode);
            } else {
                GcmPreference.saveGooglePlayServicesCancelled(this, true);
            }
            return false;
        }
        return true;
    }

    void showErrorDialog(int code) {
        // Cancelling the dialog is stored as declined, which stops personalizeFBSummary from
        // offering it again.
        GooglePlayServicesUtil.getErrorDialog(code, this, REQ_CODE_INSTALL_GOOGLE_SERVICES, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GcmPreference.saveGooglePlayServicesCancelled(SelectPuzzleShare.this, true);
            }
        }).show();
    }

    private void gcmRegister() {
        // The instance must exist before registerBackground, whose background task uses it.
        gcm = GoogleCloudMessaging.getInstance(this);
        registerBackground();
    }

    private void registerBackground() {
        // register blocks on the network, so it runs in an AsyncTask. The returned message serves
        // only as a flag that onPostExecute reads from its prefix.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... data) {
                String msg;
                try {
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration id=" + regid;
                } catch (IOException ex) {
                    msg = "Error GCM: " + ex.getMessage();
                }
                return msg;            }

            @Override
            protected void onPostExecute(String msg) {
                // On failure nothing is stored, so the next personalizeFBSummary call tries the
                // registration again.
                if (!msg.startsWith("Error GCM"))
                    saveGcmDataOnServer();
            }
        }.execute();
    }

    private void saveGcmDataOnServer() {
        // Sends the Facebook id, full name and registration id together, so the server can link
        // this device to the Facebook account.
        String fbUserId = ((MyApplication) getApplication()).getCurrentFBUser().getId();
        String name = ((MyApplication) getApplication()).getCurrentFBUser().getName();
        ServerConnection con = new ServerConnection(this, false);
        con.saveGcmDataOnServer(fbUserId, name, regid);
        con.setOnHttpResultListener(new ServerConnection.OnHttpResultListener() {
            @Override
            public void onHttpResult(int requestType, String result) {
                // A reply of "0" is failure. Any other reply marks the id as stored, which makes
                // later logins skip registration. HTTP errors are ignored, so those attempts are
                // retried later.
                if (!"0".equals(result)) {
                    GcmPreference.saveRegisterIdOnServer(SelectPuzzleShare.this, true);
                }
            }

            @Override
            public void onHttpError(int requestType, String errorMsg) {
            }
        });
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Any state other than open, including closed or opening, just refreshes the header and
        // the adapter's login flag.
        if (session != null && session.isOpened()) {
            fetchUserInformationAndLogin(session);
        } else {
            updateView();
        }
    }

    private void updateView() {
        LinearLayout fbSummary = (LinearLayout) findViewById(R.id.fbSummary);
        // The Facebook summary header is shown only while a session is open. The adapter gets the
        // same flag and redraws its rows to match.
        if (isFBLogged()) {
            fbSummary.setVisibility(View.VISIBLE);
        } else {
            fbSummary.setVisibility(View.GONE);
        }
        ((SelectPuzzleShareAdapter) adapter).setFBLogged(isFBLogged());
        adapter.notifyDataSetChanged();
    }

    private boolean isFBLogged() {
        Session session = Session.getActiveSession();
        return (session != null && session.isOpened());
    }

    @Override
    protected int getContentView() {
        // This layout adds the login header above the puzzle list.
        return R.layout.select_puzzle_login_header;
    }

    @Override
    protected int getLastPosition() {
        // The list always opens at the top, and onSavingSelectorPosition below stores nothing.
        return 0;
    }

    @Override
    public void onSavingSelectorPosition(int pos) {
    }

    /**
     * Tapping a row does nothing here; only the row buttons act, through OnRowButtonClick.
     */
    @Override
    public void onPuzzleSelect(String fileName) {
    }

    private class OnRowButtonClick implements OnRowButtonClickListener {
        @Override
        public void onRowButtonClick(View v, int position) {
            // Stores the row's file for the later steps, and does so before validation, so it
            // changes even when the puzzle is rejected.
            fileName = adapter.getFileName(position);
            if (PuzzleBean.validatePuzzleToSend(SelectPuzzleShare.this, fileName)) {
                if (v.getId() == R.id.sendPuzzleToFriend) {
                    launchFriendsList();
                } else if (v.getId() == R.id.sharePuzzle) {
                    sharePuzzle();
                }
            } else {
                // MIN_FILL_RATE only fills the placeholder of the message; the check itself is
                // done by validatePuzzleToSend.
                Toast.makeText(SelectPuzzleShare.this,
                        String.format(getString(R.string.the_puzzle_must_be_filled), MIN_FILL_RATE),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public void launchFriendsList() {
        // Does nothing without an open session. The picker's result returns to onActivityResult
        // under PICK_FRIENDS_ACTIVITY.
        if (isFBLogged()) {
            Intent intent = new Intent(this, PickFriendsActivity.class);
            // Only a single friend can be picked
            intent.putExtra("com.facebook.widget.FriendPickerFragment.MultiSelect", false);

            startActivityForResult(intent, PICK_FRIENDS_ACTIVITY);
        }
    }

    /**
     * Uploads the selected puzzle to the server, as the Facebook user if logged in,
     * otherwise as the guest user (or "anonymous" if there is none).
     */
    public void sharePuzzle() {
        if (isFBLogged()) {
            MyApplication application = (MyApplication) getApplication();
            // A logged-in upload sends both name and id. A guest upload sends a null id, using the
            // stored guest name or "anonymous" when none is stored.
            String author = application.getCurrentFBUser().getName();
            String authorId = application.getCurrentFBUser().getId();
            sendPuzzle(author, authorId);
        } else {
            String author = UserPreference.getGuestUsername(this);
            if (author != null) {
                sendPuzzle(author, null);
            } else {
                sendPuzzle("anonymous", null);
            }
        }
    }

    private void sendPuzzle(String author, String authorId) {
        ServerConnection con = new ServerConnection(this);
        // The puzzle is read from fileName at send time. The reply, if it is neither null nor "0",
        // is the id the server gave the puzzle.
        con.sendPuzzle(PuzzleBean.getFromFile(this, fileName), author, authorId);
        con.setOnHttpResultListener(new ServerConnection.OnHttpResultListener() {
            @Override
            public void onHttpResult(int requestType, String result) {
                if ("0".equals(result) || result == null) {
                    Toast.makeText(SelectPuzzleShare.this, R.string.cant_upload_the_puzzle, Toast.LENGTH_LONG).show();
                } else {
                    // The adapter is refreshed after the id is saved, so the row redraws from the
                    // updated file.
                    saveRemoteId(result);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onHttpError(int requestType, String errorMsg) {
                Toast.makeText(SelectPuzzleShare.this, R.string.cant_upload_the_puzzle, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void saveRemoteId(String id) {
        try {
            PuzzleBean puzzleBean = PuzzleBean.getFromFile(this, fileName);
            // Only the first successful upload stores its id. For example, reply "42" on a puzzle
            // with remoteId 0 writes 42 to its file, but if 17 is already stored the file is left
            // as is. Success is reported either way.
            if (puzzleBean.getRemoteId() == 0) { //if the puzzle does not have remoteId we save it
                puzzleBean.setRemoteId(Long.parseLong(id));
                puzzleBean.toFile(this, fileName);
            }
            Toast.makeText(this, R.string.puzzle_uploaded_successfully, Toast.LENGTH_LONG).show();
        } catch (NumberFormatException nfe) { //throw an error while uploading the puzzle
            Toast.makeText(this, R.string.cant_upload_the_puzzle, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper must see every result so that a login started from the login button can
        // complete.
        fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_FRIENDS_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    MyApplication application = (MyApplication) getApplication();
                    final String author = application.getCurrentFBUser().getName();
                    // The recipient is read from the application's friends collection, not from
                    // the result intent.
                    Collection<GraphUser> selection = application.getFriends();

                    if (selection != null && selection.size() > 0) {
                        String friendId = null;
                        // The loop keeps the id of the last friend it visits; with single select
                        // that is the only one.
                        for (GraphUser user : selection) {
                            friendId = user.getId();
                        }

                        ServerConnection con = new ServerConnection(this);
                        // Sends the puzzle privately with the sender's name and id and the chosen
                        // friend's id.
                        con.sendPrivatePuzzle(PuzzleBean.getFromFile(this, fileName), author, application.getCurrentFBUser().getId(), friendId);
                        // friendId is reassigned in the loop, so the anonymous listener
                        // can only capture this final copy.
                        final String finalFriendId = friendId;
                        con.setOnHttpResultListener(new ServerConnection.OnHttpResultListener() {
                            @Override
                            public void onHttpResult(int requestType, String result) {
                                // ERROR and UNAVAILABLE are failures and SUCCESS is confirmed.
                                // NotRegistered posts on the friend's wall instead, using the
                                // caption and extra-text strings. Any other reply gives no
                                // feedback.
                                if (ERROR.equals(result)) {
                                    Toast.makeText(SelectPuzzleShare.this, R.string.cant_upload_the_puzzle, Toast.LENGTH_LONG).show();
                                } else if (SUCCESS.equals(result)) {
                                    Toast.makeText(SelectPuzzleShare.this, R.string.puzzle_uploaded_successfully, Toast.LENGTH_LONG).show();
                                } else if (NOT_REGISTERED.equals(result)) {
                                    Share.publishOnWall(SelectPuzzleShare.this, finalFriendId, getString(R.string.fb_post_caption), getString(R.string.share_extra_text));
                                } else if (UNAVAILABLE.equals(result)) {
                                    Toast.makeText(SelectPuzzleShare.this, R.string.cant_upload_the_puzzle, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onHttpError(int requestType, String errorMsg) {
                                Toast.makeText(SelectPuzzleShare.this, R.string.cant_upload_the_puzzle, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lifecycle overrides below forward each event to the helper, which needs them to
        // track the session.
        fbUiLifecycleHelper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fbUiLifecycleHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fbUiLifecycleHelper.onResume();
        // The session may have changed while the activity was paused, so the header and rows are
        // refreshed.
        updateView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fbUiLifecycleHelper.onSaveInstanceState(outState);
        // Writes the same keys and JSON string forms that onCreate reads back. Absent user or
        // friends are simply not written.
        outState.putBoolean(MyApplication.getLoggedInKey(), ((MyApplication) getApplication()).isLoggedIn());

        if (((MyApplication) getApplication()).getCurrentFBUser() != null)
            outState.putString(MyApplication.getCurrentFbUserKey(), ((MyApplication) getApplication()).getCurrentFBUser().getInnerJSONObject().toString());

        if (((MyApplication) getApplication()).getFriends() != null)
            outState.putStringArrayList(MyApplication.getFriendsKey(), ((MyApplication) getApplication()).getFriendsAsArrayListOfStrings());
    }

    private void fetchUserInformationAndLogin(final Session session) {
        // Fetches the friends list and the current user in one batch. Each callback stores its
        // result only if this session is still the active one, so a reply for a replaced session
        // is dropped.
        if (session != null && session.isOpened()) {
            // Creating Request for the friends
            Request friendsRequest = Request.newMyFriendsRequest(session,
                    new Request.GraphUserListCallback() {
                        @Override
                        public void onCompleted(List<GraphUser> users,
                                                Response response) {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                // Any request error shows a dialog and logs out, since the screen
                                // cannot work without both results.
                                handleError(error, true);
                            } else if (session == Session
                                    .getActiveSession()) {
                                ((MyApplication) getApplication()).setFriends(users);
                            }
                        }
                    });
            Bundle params = new Bundle();
            // Limits each friend to the name fields, the only ones this activity reads.
            params.putString("fields", "name,first_name,last_name");
            friendsRequest.setParameters(params);

            // Creating Request for the info of logged-in user
            Request meRequest = Request.newMeRequest(session,
                    new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user,
                                                Response response) {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                handleError(error, true);
                            } else if (session == Session
                                    .getActiveSession()) {
                                ((MyApplication) getApplication()).setCurrentFBUser(user);
                            }
                        }
                    });

            // Running both requests in one batch.
            RequestBatch requestBatch = new RequestBatch(friendsRequest,
                    meRequest);
            requestBatch.addCallback(new RequestBatch.Callback() {
                @Override
                public void onBatchCompleted(RequestBatch batch) {
                    // Runs after both requests. It checks the application's stored values, so
                    // values kept from an earlier fetch also pass. If either is missing, the user
                    // sees a toast and is logged out.
                    if (((MyApplication) getApplication()).getCurrentFBUser() != null && ((MyApplication) getApplication()).getFriends() != null) {
                        personalizeFBSummary();
                    } else {
                        showError(getString(R.string.error_fetching_profile), true);
                    }
                }
            });
            requestBatch.executeAsync();
        }
    }

    void handleError(FacebookRequestError error, boolean finishApplication) {
        // A null listener makes the accept button only dismiss the dialog. A null error gets the
        // default text.
        DialogInterface.OnClickListener listener = null;
        String dialogBody = null;

        if (error == null) {
            dialogBody = getString(R.string.error_dialog_default_text);
        } else {
            switch (error.getCategory()) {
                case AUTHENTICATION_RETRY:
                    // tell the user what happened by getting the message id,
                    // and offer to open the Facebook mobile site
                    String userAction = (error.shouldNotifyUser()) ? "" :
                            getString(error.getUserActionMessageId());
                    dialogBody = getString(R.string.error_authentication_retry, userAction);
                    listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, M_FACEBOOK_URL);
                            startActivity(intent);
                        }
                    };
                    break;

                case AUTHENTICATION_REOPEN_SESSION:
                    // close the session
                    dialogBody = getString(R.string.error_authentication_reopen);
                    // The button closes the session and clears its token, but only if the session
                    // is not already closed; the logout after the dialog may have done that first.
                    listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Session session = Session.getActiveSession();
                            if (session != null && !session.isClosed()) {
                                session.closeAndClearTokenInformation();
                            }
                        }
                    };
                    break;

                case PERMISSION:
                    dialogBody = getString(R.string.error_permission);
                    // The empty listener gives the button nothing to do beyond dismissing the
                    // dialog.
                    listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    };
                    break;

                case SERVER:
                case THROTTLING:
                    // this is usually temporary, ask the user to try again
                    dialogBody = getString(R.string.error_server);
                    break;

                case BAD_REQUEST:
                    // this is likely a coding error
                    dialogBody = getString(R.string.error_bad_request,
                            error.getErrorMessage());
                    break;

                case CLIENT:
                    // this is likely an IOException, ask the user to check connection
                    dialogBody = getString(R.string.network_error);
                    break;

                case OTHER:
                default:
                    // an unknown issue occurred, show the error message
                    dialogBody = getString(R.string.error_unknown,
                            error.getErrorMessage());
                    break;
            }
        }

        // The dialog does not block, so a requested logout runs at once, while the dialog is still
        // showing.
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.accept, listener)
                .setTitle(R.string.error_dialog_title)
                .setMessage(dialogBody)
                .show();

        // log out if requested
        if (finishApplication) {
            logout();
        }
    }

    void showError(String error, boolean finishApplication) {
        // A toast version of handleError for failures that have no Facebook error object, with the
        // same logout option.
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        if (finishApplication) {
            logout();
        }
    }

    private void logout(){
        // Closing the session also fires the status callback, which hides the summary. Clearing
        // the button's permissions makes the next login request them afresh.
        Session.getActiveSession().closeAndClearTokenInformation();
        LoginButton loginButton = (LoginButton) findViewById(R.id.loginFacebook);
        if (loginButton != null)
            loginButton.clearPermissions();
    }
}
