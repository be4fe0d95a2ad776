/*
 * Maps each of nine numeric request types to a server script name, a progress-dialog message and a
 * set of form fields for an HTTP POST. A SenderObject is fixed to one request type at
 * construction. That type is used as an index into both the script names and the dialog_messages
 * string array, and it picks the switch branch of getHttpPostParams that builds the parameters.
 * The varargs overload handles login, registration, push registration, rating, score and fetch
 * requests, while the PuzzleBean overload handles only the two upload types.
 */
package com.galsanix.helpers;

import android.content.Context;

import com.galsanix.customviews.PuzzleBean;
import com.galsanix.nonologic.R;
import com.galsanix.preference.GcmPreference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SenderObject {
	/**
	 * The values 0 to 8 double as array indexes: each constant must equal the position of its
	 * script in HTTP_REQUEST_URLS and of its message in R.array.dialog_messages, so a new type has
	 * to be appended to both in the same order.
	 */
	public static final int REQUEST_TYPE_UPLOAD_PUZZLE = 0;
	public static final int REQUEST_TYPE_UPLOAD_PRIVATE_PUZZLE = 1;
	public static final int REQUEST_TYPE_REGISTER_NEW_USER	   = 2;
	public static final int REQUEST_TYPE_LOGIN_USER            = 3;
	public static final int REQUEST_TYPE_SET_SCORE             = 4;
	public static final int REQUEST_TYPE_RATE                  = 5;
	public static final int REQUEST_TYPE_GET_PUZZLE            = 6;
	public static final int REQUEST_TYPE_GET_PUZZLES           = 7;
	public static final int REQUEST_TYPE_GCM_REGISTER          = 8;
	private static final String[] HTTP_REQUEST_URLS = {
		"new_puzzle.php",
		"new_private_puzzle.php",
		"register.php",
		"login.php",
		"set_record.php",
		"set_rating.php",
		"get_puzzle.php",
		"get_puzzles.php",
		"gcm_register.php",
		};
	
	private Context context;
	
	public int requestType;
	
	public SenderObject(Context context,int requestType) {
		this.requestType = requestType;
		this.context = context;
	}

	public int getRequestType() {return requestType;}
	/**
	 * Reads the whole resource array on each call and returns the entry at requestType; a type
	 * past the array's end throws ArrayIndexOutOfBoundsException.
	 */
	public String getDialogMessage(){
		String[] messages = context.getResources().getStringArray(R.array.dialog_messages);
		return messages[requestType];
	}
	/**
	 * Joins the stored home URL and the script name with no separator added, so the preference
	 * value must already end where a script name can follow; for REQUEST_TYPE_RATE (5) the result
	 * ends in "set_rating.php".
	 */
	public String getHttpRequestUrl(){
		StringBuilder url = new StringBuilder();
		url.append(GcmPreference.getHomeUrl(context));
		url.append(HTTP_REQUEST_URLS[requestType]);
		return url.toString();
	}
	
	
	private static final String AUTHOR = "author";
	private static final String NAME =  "name";
	private static final String RATING = "rating";
	private static final String ROWS = "rows";
	private static final String COLUMNS = "columns";
	private static final String DATA =  "data";
	private static final String TARGET_USER = "targetUser";
	private static final String REMOTE_ID = "remoteId";
	private static final String FB_USER_ID = "fbUserId";
	private static final String PUZZLE_ID = "puzzleId";
	private static final String RECORD_TIME = "recordTime";
	private static final String RECORD_USER_ID = "recordUserId";
	private static final String RECORD_LOCATION = "recordLocation";
	private static final String RECORD_NAME = "recordName";
	private static final String OLD_RATE = "oldRate";
	private static final String RATE = "rate";
	private static final String IS_FIRST_RATE = "isFirstRate";
	private static final String OFFSET = "offset";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String LOCATION = "location";
	private static final String ROW_COUNT = "rowCount";
	private static final String FB_USER_NAME = "fbUserName";
	private static final String REGID = "regid";
	
	/**
	 * Pairs positional arguments with the field names of the current type, so callers must keep
	 * the order: for REQUEST_TYPE_SET_SCORE, params[0] to params[4] become puzzleId, recordTime,
	 * recordUserId, recordLocation and recordName. Too few arguments throw
	 * ArrayIndexOutOfBoundsException and extra ones are ignored. For the two upload types, which
	 * have no case here, the method returns null.
	 */
	public NameValuePair[] getHttpPostParams(String...params){
		NameValuePair[] nameValuePairs = null;
		switch(requestType){
		case REQUEST_TYPE_LOGIN_USER:
			nameValuePairs = new NameValuePair[2];
			nameValuePairs[0] = new BasicNameValuePair(USERNAME, params[0]);
			nameValuePairs[1] = new BasicNameValuePair(PASSWORD, params[1]);
			break;
		case REQUEST_TYPE_REGISTER_NEW_USER:
			nameValuePairs = new NameValuePair[3];
			nameValuePairs[0] = new BasicNameValuePair(USERNAME, params[0]);
			nameValuePairs[1] = new BasicNameValuePair(PASSWORD, params[1]);
			nameValuePairs[2] = new BasicNameValuePair(LOCATION, params[2]);
			break;
        case REQUEST_TYPE_GCM_REGISTER:
        	nameValuePairs = new NameValuePair[3];
        	nameValuePairs[0] = new BasicNameValuePair(FB_USER_ID, params[0]);
        	nameValuePairs[1] = new BasicNameValuePair(FB_USER_NAME, params[1]);
        	nameValuePairs[2] = new BasicNameValuePair(REGID, params[2]);
        	break;
		// Ratings arrive as strings; ServerConnection.ratePuzzle converts the new and old ints
		// with "" + value and isFirst with Boolean.toString.
		case REQUEST_TYPE_RATE:
			nameValuePairs = new NameValuePair[4];
			nameValuePairs[0] = new BasicNameValuePair(PUZZLE_ID, params[0]);
			nameValuePairs[1] = new BasicNameValuePair(RATE, params[1]);
			nameValuePairs[2] = new BasicNameValuePair(OLD_RATE,params[2]);
			nameValuePairs[3] = new BasicNameValuePair(IS_FIRST_RATE, params[3]);
			break;
		case REQUEST_TYPE_SET_SCORE:
			nameValuePairs = new NameValuePair[5];
			nameValuePairs[0] = new BasicNameValuePair(PUZZLE_ID, params[0]);
			nameValuePairs[1] = new BasicNameValuePair(RECORD_TIME, params[1]);
			nameValuePairs[2] = new BasicNameValuePair(RECORD_USER_ID, params[2]);
			nameValuePairs[3] = new BasicNameValuePair(RECORD_LOCATION, params[3]);
			nameValuePairs[4] = new BasicNameValuePair(RECORD_NAME, params[4]);
			break;
		case REQUEST_TYPE_GET_PUZZLES:
			nameValuePairs = new NameValuePair[2];
			nameValuePairs[0] = new BasicNameValuePair(ROW_COUNT, params[0]);
			nameValuePairs[1] = new BasicNameValuePair(OFFSET, params[1]);
			break;
		case REQUEST_TYPE_GET_PUZZLE:
			nameValuePairs = new NameValuePair[1];
			nameValuePairs[0] = new BasicNameValuePair(PUZZLE_ID, params[0]);
			break;
		}
		return nameValuePairs;
	}
	
	/**
	 * Always allocates nine slots but fills them only for the two upload types, so any other type
	 * gets back an array of nine nulls. Numbers from the bean become strings by concatenation
	 * (rows 10 is sent as "10"), and the name field carries the value of
	 * puzzleBean.getLanguage("en").
	 */
	public NameValuePair[] getHttpPostParams(PuzzleBean puzzleBean,String fbUserId,String userTargetId){
		NameValuePair[] nameValuePairs = new NameValuePair[9];
		switch(requestType){
		case REQUEST_TYPE_UPLOAD_PUZZLE:
		case REQUEST_TYPE_UPLOAD_PRIVATE_PUZZLE:
			nameValuePairs[0] = new BasicNameValuePair(NAME, puzzleBean.getLanguage("en"));
			nameValuePairs[1] = new BasicNameValuePair(AUTHOR, puzzleBean.getAuthor());
			nameValuePairs[2] = new BasicNameValuePair(RATING, "" + puzzleBean.getRating());
			nameValuePairs[3] = new BasicNameValuePair(ROWS, "" + puzzleBean.getRows());
			nameValuePairs[4] = new BasicNameValuePair(COLUMNS, "" + puzzleBean.getColumns());
			nameValuePairs[5] = new BasicNameValuePair(DATA, puzzleBean.getData());
			// ServerConnection.sendPuzzle passes null here, so a public upload sends targetUser
			// with a null value; only the private upload supplies a target.
			nameValuePairs[6] = new BasicNameValuePair(TARGET_USER,userTargetId);
			nameValuePairs[7] = new BasicNameValuePair(REMOTE_ID, "" + puzzleBean.getRemoteId());
			nameValuePairs[8] = new BasicNameValuePair(FB_USER_ID, fbUserId);
			break;
		}
		return nameValuePairs;
	}

}
