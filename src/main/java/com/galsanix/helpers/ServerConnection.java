/*
 * Sends form-encoded POST requests to the server on a background thread and hands the reply to a
 * listener on the UI thread. Each public request method first calls setRequestType, which replaces
 * senderObject with a new SenderObject. It then asks that object for the form fields and passes
 * them to httpRequest, which starts a Communicator task. The task shows the optional progress
 * dialog and progressView, posts with 16-second timeouts, then hides them and calls onHttpError or
 * onHttpResult with the request type. The listener, progress view and dialog flag are read while
 * the task runs, not when it is created.
 */
package com.galsanix.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.galsanix.customviews.PuzzleBean;
import com.galsanix.nonologic.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Each public call replaces senderObject before starting a task, and the task keeps the
 * senderObject it was started with, so each task reports its own request's type and message.
 */
public class ServerConnection{
	/**
	 * Both values are in milliseconds: 16000 allows 16 seconds to open the connection and 16
	 * seconds of silence while reading the reply.
	 */
	private static final int TIME_OUT_CONNECTION = 16000;
	private static final int TIME_OUT_SOCKET     = 16000;
	/**
	 * When false, onPreExecute never shows the dialog, and the isShowing check in onPostExecute
	 * then skips dismissing it.
	 */
	private boolean showMessageDialog = true;
	private OnHttpResultListener onHttpResultListener;
	
	private SenderObject senderObject;
	private Context context;
	private View progressView;
	
	public void setProgressView(View v){
		this.progressView = v;
	}

	/**
	 * Both callbacks run on the UI thread from onPostExecute and receive the request type, so one
	 * listener can tell which call finished. onHttpError gets a message from string resources
	 * rather than a response body.
	 */
	public interface OnHttpResultListener{
		public void onHttpResult(int requestType,String result);
		public void onHttpError(int requestType,String error);
	}
	
	public void setOnHttpResultListener(OnHttpResultListener onHttpResultListener){
		this.onHttpResultListener = onHttpResultListener;
	}

	public ServerConnection(Context context) {
		this(context,true);
	}
	
	public ServerConnection(Context context,boolean showMessageDialog) {
		this.context = context;
		this.showMessageDialog = showMessageDialog;
	}
	
    /**
     * Writes author into the caller's bean before its fields are read; authorId is sent as
     * fbUserId.
     */
    public void sendPuzzle(PuzzleBean puzzle,String author,String authorId){
    	setRequestType(SenderObject.REQUEST_TYPE_UPLOAD_PUZZLE);
    	puzzle.setAuthor(author);
    	NameValuePair[] params = senderObject.getHttpPostParams(puzzle,authorId,null);
    	httpRequest(params);
    }
    public void sendPrivatePuzzle(PuzzleBean puzzle,String author,String fbUserId,String userTargetId){
    	setRequestType(SenderObject.REQUEST_TYPE_UPLOAD_PRIVATE_PUZZLE);
    	puzzle.setAuthor(author);
    	NameValuePair[] params = senderObject.getHttpPostParams(puzzle,fbUserId,userTargetId);
    	httpRequest(params);
    }
    public void registerNewUser(String userName,String password,String locationCode){
    	setRequestType(SenderObject.REQUEST_TYPE_REGISTER_NEW_USER);
    	NameValuePair[] params = senderObject.getHttpPostParams(userName,password,locationCode);
    	httpRequest(params);
    }
    public void loginUser(String userName,String password){
    	setRequestType(SenderObject.REQUEST_TYPE_LOGIN_USER);
    	NameValuePair[] params = senderObject.getHttpPostParams(userName,password);
    	httpRequest(params);
    }
	public void requestPuzzle(String remoteId){
		setRequestType(SenderObject.REQUEST_TYPE_GET_PUZZLE);
		NameValuePair[] params = senderObject.getHttpPostParams(remoteId);
		httpRequest(params);
	}
	public void setWorldRecord(String remoteId, WorldRecord wr) {
		setRequestType(SenderObject.REQUEST_TYPE_SET_SCORE);
		// Numeric record fields are converted with "" + value, and the argument order must match
		// the SET_SCORE case of SenderObject.getHttpPostParams.
		NameValuePair[] params = senderObject.getHttpPostParams(remoteId,"" + wr.getWorldRecordTime(),"" + wr.getWorldRecordUserId(),wr.getRecordLocation(),wr.getWorldRecordName());
		httpRequest(params);
	}
	public void ratePuzzle(String remoteId,int newRate,int oldRate,boolean isFirst){
		setRequestType(SenderObject.REQUEST_TYPE_RATE);
		NameValuePair[] params = senderObject.getHttpPostParams(remoteId,"" + newRate,"" + oldRate,Boolean.toString(isFirst));
		httpRequest(params);
	}
	public void requestPuzzles(int rows,int offset){
		setRequestType(SenderObject.REQUEST_TYPE_GET_PUZZLES);
		NameValuePair[] params = senderObject.getHttpPostParams("" + rows,"" + offset);
		httpRequest(params);
	}
	public void saveGcmDataOnServer(String id, String name, String regid) {
		setRequestType(SenderObject.REQUEST_TYPE_GCM_REGISTER);
		NameValuePair[] params = senderObject.getHttpPostParams(id,name,regid);
		httpRequest(params);
		
	}
	
	
	/**
	 * Must run before each getHttpPostParams call, because both the field set and the Communicator
	 * created next read the field this assigns.
	 */
	private void setRequestType(int requestType){
		this.senderObject = new SenderObject(context,requestType);	
	}

	/**
	 * Each call starts a new task. AsyncTask.execute has to be called on the UI thread, so every
	 * public request method must be called there too.
	 */
	private void httpRequest(NameValuePair[] params) {
		new Communicator().execute(params);
	}
    private class Communicator extends AsyncTask<NameValuePair, Void,String> {
    	private SenderObject senderObject = ServerConnection.this.senderObject;
    	/**
    	 * Built on the calling thread when the task is constructed; onPreExecute decides whether
    	 * it is shown.
    	 */
    	private ProgressDialog dialog = new ProgressDialog(context);
    	/**
    	 * Set only in the catch blocks of doInBackground; a non-null value routes the outcome to
    	 * onHttpError instead of onHttpResult.
    	 */
    	private String errorMessage = null;

    	@Override
    	protected String doInBackground(NameValuePair... params) {
    		String s = null;
    		// The URL comes from the captured request type; for example, type 7 posts to the home
    		// URL followed by "get_puzzles.php".
    		HttpPost httppost = new HttpPost(senderObject.getHttpRequestUrl());
    		HttpParams httpParameters = new BasicHttpParams();
    		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT_CONNECTION);
    		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT_SOCKET);
    		HttpClient httpclient = new DefaultHttpClient(httpParameters);
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    		for (int i = 0; i < params.length; i++) {
    			nameValuePairs.add(params[i]);
    		}

    		try {
    			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    			HttpResponse response = httpclient.execute(httppost);
    			HttpEntity entity = response.getEntity();
    			// The whole body is read into a string before the connection is aborted. Any HTTP
    			// status reaches onHttpResult as a normal result; an answer with no body as "".
    			s = "";
    			if (entity != null) {
    				s = EntityUtils.toString(entity);
    				httppost.abort();
    				entity.consumeContent();
    			}
    		} catch (ConnectTimeoutException e) {
    			errorMessage = context.getString(R.string.timeoutexception);
    			s = errorMessage;
    		} catch (ClientProtocolException e) {
    			errorMessage = context.getString(R.string.clienteprotocolexception);
    			s = errorMessage;
    		} catch (IOException e) {
    			e.printStackTrace();
    			errorMessage = context.getString(R.string.cant_connect_to_server);
    			s = errorMessage;
    		}
    		// Reached after success and after any caught exception, releasing the connections of
    		// the client that was built for this one request.
    		httpclient.getConnectionManager().shutdown();
    		return s;
    	}
    	private void printRequest(String result){
    	}
    	@Override
    	protected void onPreExecute() {
    		// setCanceledOnTouchOutside(false) keeps a stray tap from hiding the dialog while the
    		// request is still running.
    		if(dialog != null && showMessageDialog){
    			dialog.setMessage(senderObject.getDialogMessage());
    			dialog.setCanceledOnTouchOutside(false);
    			dialog.show();
    		}
    		if(progressView != null) progressView.setVisibility(View.VISIBLE);
    		
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		printRequest(result);
    		if(dialog.isShowing())dialog.dismiss();
    		if(progressView != null) progressView.setVisibility(View.GONE);
    		
    		// Errors take priority: result then holds the same message, but only errorMessage
    		// decides which callback runs. With no listener set, the outcome is dropped.
    		if(errorMessage != null){
    			if(onHttpResultListener != null)onHttpResultListener.onHttpError(senderObject.getRequestType(), errorMessage);
    		}else{
    			if(onHttpResultListener != null)onHttpResultListener.onHttpResult(senderObject.getRequestType(), result);
    		}
    	}

    	@Override
    	protected void onCancelled() {
    		super.onCancelled();

    		Toast.makeText(context, R.string.cancelled, Toast.LENGTH_SHORT).show();
    	}
    }

}
