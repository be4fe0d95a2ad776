/*
 * Login and registration dialog fragment. Both buttons read the two text fields into the username
 * and password fields, check them, and send a login or register request through ServerConnection
 * with this fragment as the result listener. onHttpResult matches the server's reply text exactly.
 * On success, the stored credentials are saved to UserPreference, passed to the optional listener,
 * and the dialog is dismissed; every outcome ends in a toast.
 */
package com.galsanix.customdialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanix.helpers.SenderObject;
import com.galsanix.helpers.ServerConnection;
import com.galsanix.nonologic.R;
import com.galsanix.preference.Languages;
import com.galsanix.preference.UserPreference;

public class LoginDialog extends DialogFragment implements ServerConnection.OnHttpResultListener {
	
	/**
	 * Checked only when registering; login sends a password of any length.
	 */
	private static final int MIN_PASSWORD_LENGTH = 6;
			
	/*interface to notify the logged user*/
	public interface LoginDialogListener{
		public void onUserLogged(String user);
	}	
	
	/**
	 * Null when the no-argument constructor was used, as happens when the system recreates the
	 * fragment, so each call on it is guarded.
	 */
	private LoginDialogListener loginDialogListener;
	
	//credentials
	private String username, password;

	public LoginDialog(LoginDialogListener callback) {
		this.loginDialogListener = callback;
	}	
	public LoginDialog() {		
	}
	
	public void show(){
		getDialog().show();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view = inflater.inflate(R.layout.login_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The listeners here are null and the real handlers are attached in onStart, since a
		// builder listener would dismiss the dialog even when validation fails.
		builder.setView(view)
		.setPositiveButton(R.string.login, null)
		.setNegativeButton(R.string.register, null);            

		Dialog dialog = builder.create();		

		return dialog;		

	}	

	
	@Override
	public void onStart()
	{
	    super.onStart();  //super.onStart() is where dialog.show() is actually called , so we just
	                      //overwrite the button listener behavior after show()
	    AlertDialog dialog = (AlertDialog)getDialog();
	    
	    // Skipped when no dialog was created.
	    if(dialog != null)
	    {
	    	final TextView userNameTv = (TextView)dialog.findViewById(R.id.username);
	    	final TextView passwordTv = (TextView)dialog.findViewById(R.id.password);
	    	
	    	//Login button behavior
	        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
	        positiveButton.setBackgroundResource(R.drawable.custom_button);
	        positiveButton.setOnClickListener(new View.OnClickListener() 
	                {
	                    @Override
	                    public void onClick(View v)
	                    {
	                        //get credentials and login user	                    	                    	
	                		username = userNameTv.getText().toString();
	                		// Stored in fields, not locals, because the success handlers save
	                		// these same values later when the server replies.
	                		password = passwordTv.getText().toString();
	                		
	                		// An empty field only shows a toast, and the dialog stays open for
	                		// another try.
	                		if (username == null || password == null || "".equals(username) || "".equals(password))	                		
	             	           Toast.makeText(getActivity(), R.string.set_user_and_password_to_login, Toast.LENGTH_LONG).show();	                		
	             		 	else{
	             		 		//log user to server	             		 		
	             		 		ServerConnection con = new ServerConnection(getActivity());
	             		 		con.setOnHttpResultListener(LoginDialog.this);
	             		 		con.loginUser(username, password);
	             		 	}
	                    }
	                }
	        );
	        
	      //Register button behavior
	        Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
	        negativeButton.setBackgroundResource(R.drawable.custom_button);
	        negativeButton.setOnClickListener(new View.OnClickListener() 
	                {
	                    @Override
	                    public void onClick(View v)
	                    {
	                        //get credentials and register user	                    	                    	
	                		username = userNameTv.getText().toString();
	                		password = passwordTv.getText().toString();
	                		
	                		if (username == null || password == null || "".equals(username) || "".equals(password))	                		
	             	           Toast.makeText(getActivity(), R.string.set_user_and_password_to_register, Toast.LENGTH_LONG).show();	                		
	             		 	else{
	             		 		// For example, a 5-character password is refused with a toast
	             		 		// naming the minimum of 6; 6 or more goes to the server with the
	             		 		// device's location country code.
	             		 		if (password.length() >= MIN_PASSWORD_LENGTH) {
		             		 		//register user to server	         
	             		 			ServerConnection con = new ServerConnection(getActivity());
		             		 		con.setOnHttpResultListener(LoginDialog.this);	             		 			
		             		 		con.registerNewUser(username, password, Languages.getLocationCountryCode());

	             		 		} else { 
	             		 			Toast.makeText(getActivity(), String.format(getString(R.string.password_must_be_at_least), MIN_PASSWORD_LENGTH), Toast.LENGTH_LONG).show();
	             		 		} 
	             		 		
	             		 	}
	                    }
	                }
	        );
	        
	    }

	}
	
	/**
	 * Same steps as onUserLogged: saves the credentials typed at click time, notifies the listener
	 * if one is set, then dismisses.
	 */
	public void onNewUserRegistered(){
		UserPreference.saveUsername(getActivity(), username);
		UserPreference.savePassword(getActivity(), password);
		if (loginDialogListener != null) loginDialogListener.onUserLogged(username);		
		dismiss();		
	}

	public void onUserLogged() {
		UserPreference.saveUsername(getActivity(), username);
		UserPreference.savePassword(getActivity(), password);
		if (loginDialogListener != null) loginDialogListener.onUserLogged(username);		
		dismiss();
	}
	

	@Override
	public void onHttpResult(int requestType, String result) {		
		
		String message = null;
		
		switch (requestType) {		
		case SenderObject.REQUEST_TYPE_REGISTER_NEW_USER:			
			// Replies are compared as exact strings; any text other than the two expected ones
			// gets the generic error message and leaves the dialog open.
			if ("Username taken".equals(result)){
				message = getString(R.string.username_taken);																						
			} else if ("Account created".equals(result)){
				//no errors, account created
				message = getString(R.string.account_created);
				onNewUserRegistered();
			} else { //error returned by server or unknown
				message = getString(R.string.error_authentication_reopen);									
			}
			break;
		case SenderObject.REQUEST_TYPE_LOGIN_USER:
			// Login mirrors registration: one success string saves and dismisses, one known
			// failure string has its own message, and anything else gets cant_login.
			if ("Login successful".equals(result)){
				//save preferences
				message = getString(R.string.login_successful);	
				onUserLogged();
			} else if ("Incorrect username/password".equals(result)){	
				message = getString(R.string.incorrect_username_passsord);					
			}  else {		
				//error returned by server or unknown
				message = getString(R.string.cant_login);												
			} 
			break;
		}
		
		Toast.makeText(getActivity(), message,Toast.LENGTH_LONG).show();		
	}
	
	@Override
	public void onHttpError(int requestType, String errorMsg) {
		
		// Connection errors show the raw error text from ServerConnection rather than a string
		// resource, and the dialog stays open.
		Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
		
	}
}
