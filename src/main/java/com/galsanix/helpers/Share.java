/*
 * Shares app content through other apps or a Facebook dialog. shareImage renders a view into a
 * bitmap, compresses it to JPEG bytes and passes them to launchCustomShareChooser. That method
 * lists the activities that accept a plain-text ACTION_SEND. When the user picks one, it opens the
 * Facebook feed dialog, sends text only, or writes the bytes to a file and sends them as an image.
 * publishOnWall builds a feed dialog on the active Facebook Session and reports the outcome with
 * toasts; the public entry points are static, and the private constructor blocks instantiation.
 */
package com.galsanix.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.galsanix.nonologic.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Share {
	public static final String LOGO_URL = "https://images.example/ic_launcher.png";
	
	private Share(){}
	
	public static void shareImage(Context context,View screenShot, String subject,String text) {
		Bitmap bm = takeScreenShot(screenShot);
		byte[] myBytes = getBytesFromBitmap(bm);
		launchCustomShareChooser(context, subject, text, myBytes);
	}
	/**
	 * Lays the view out at its current size and builds its drawing cache. The cache is copied with
	 * createBitmap before caching is turned off, because disabling the cache releases the cached
	 * bitmap.
	 */
	private static Bitmap takeScreenShot(View rootView) {
		rootView.setDrawingCacheEnabled(true);
		rootView.layout(0, 0,
				rootView.getWidth(),
				rootView.getHeight());

		rootView.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(rootView.getDrawingCache());
		rootView.setDrawingCacheEnabled(false);
		return bm;
	}
	private static Bitmap getLogoBitmap(Context context){
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
	}
	/**
	 * Quality 100 is the top JPEG setting, giving the least compression loss at the cost of a
	 * larger file.
	 */
	private static byte[] getBytesFromBitmap(Bitmap bitmap){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}
	/**
	 * The fixed file name means each share overwrites the previous file, which is handed on by its
	 * file Uri. Returns null if writing fails.
	 */
	private static Uri getUriFromBytes(Context context,byte[] myBytes){
		Uri uri = null;
        String fileName = "shareImage.jpg";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + fileName);
        
        FileOutputStream fo;
        try {
            file.createNewFile();
            fo = new FileOutputStream(file);
            fo.write(myBytes);
            uri = Uri.fromFile(file);

            fo.close();
 
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
	}
	/**
	 * Only apps that accept a text/plain ACTION_SEND are listed, even when a picture is attached,
	 * and the chosen entry's activity is later opened directly. context must be an Activity,
	 * because the adapter is built with a cast that otherwise throws ClassCastException.
	 */
	public static void launchCustomShareChooser(final Context context,final String subject, final String text,final byte[] picture) {
	    final Intent sendIntent = new Intent(Intent.ACTION_SEND);

	    sendIntent.setType("text/plain");

	    final List<ResolveInfo> activities = context.getPackageManager()
	            .queryIntentActivities(sendIntent, 0);

		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle(R.string.share_title_dialog);
		final ShareIntentListAdapter adapter = new ShareIntentListAdapter((Activity) context, activities.toArray());
		builder.setAdapter(adapter,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int option) {
				ResolveInfo info = (ResolveInfo) adapter.getItem(option);
				// Facebook is recognized by a substring of the package name, and it gets the feed
				// dialog only for text. With a picture it falls through to the image intent like
				// any other app. For example, text-only sharing picked from a package containing
				// "facebook" calls publishOnWall with no recipient.
				if(info.activityInfo.packageName.contains("facebook") && picture == null){
					Share.publishOnWall(context, null, subject, text);
				}else if(picture == null){
					Share.launchSelectedAction(context, subject, text, info);
				}else{
					// If writing the file failed, uri is null and the image intent goes out
					// without EXTRA_STREAM.
					Uri uri = getUriFromBytes(context, picture);
					Share.launchSelectedAction(context, subject, text, uri, info);
				}
			}
		});
		AlertDialog dialog = builder.create();
	    dialog.show();

	}
	private static void launchSelectedAction(Context context,String subject, String text,Uri picture,ResolveInfo info){
		Intent intent = new Intent(Intent.ACTION_SEND);
		// setClassName sends the intent straight to the activity the user picked, bypassing the
		// system chooser.
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// The MIME type stays image/jpeg even when picture is null, and the text always ends with
		// a newline followed by the google_play_link string.
		intent.setType("image/jpeg");
		if(picture != null){
			intent.putExtra(Intent.EXTRA_STREAM,picture);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + context.getString(R.string.google_play_link));
		context.startActivity(intent);
	}
	private static void launchSelectedAction(Context context,String subject, String text,ResolveInfo info){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + context.getString(R.string.google_play_link));
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		context.startActivity(intent);

	}

	/**
	 * When userID is given it becomes the "to" field of the post; null leaves that field out. The
	 * dialog uses whatever Session.getActiveSession returns.
	 */
	public static void publishOnWall(final Context context,String userID,String caption,String description) {
		Bundle params = new Bundle();
        params.putString("picture", LOGO_URL);
        params.putString("name", context.getString(R.string.nonologic_for_android));
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", context.getString(R.string.google_play_link));
        if(userID != null) params.putString("to", userID);
		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), params))
		.setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
				// With no error, a missing post_id is reported as a cancel. An explicit cancel
				// exception gets the same toast, and any other exception gets the error toast.
				if (error == null) {
					// When the story is posted, echo the success and the post
					// Id.
					final String postId = values.getString("post_id");
					if (postId != null) {
						Toast.makeText(context, "Posted story, id: " + postId, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context,"Publish cancelled", Toast.LENGTH_SHORT).show();
					}
				} else if (error instanceof FacebookOperationCanceledException) {
					Toast.makeText(context,"Publish cancelled", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context,"Error posting story", Toast.LENGTH_SHORT).show();
				}
			}

		}).build();
		feedDialog.show();
	}
	/**
	 * Opens a requests dialog addressed to fbUserId through setTo. As in publishOnWall, success is
	 * recognized by an id in the result, here under "request", and a missing id counts as a
	 * cancel.
	 */
	private void sendFbRequest(final Context context, String fbUserId){
		Bundle params = new Bundle();
		params.putString("message", context.getString(R.string.app_name));
		params.putString("caption", context.getString(R.string.share_extra_subject));
		params.putString("description", context.getString(R.string.share_extra_text));
		params.putString("name", "A Secret Message For You");
		params.putString("picture", LOGO_URL);
		params.putString("link", context.getString(R.string.google_play_link));

		WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(context, Session.getActiveSession(),  params);
		builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values,FacebookException error) {
				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {
						Toast.makeText(context,"Request cancelled", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,"Network Error", Toast.LENGTH_SHORT).show();
					}
				} else {
					final String requestId = values.getString("request");
					if (requestId != null) {
						Toast.makeText(context,"Request sent",Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,"Request cancelled",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		builder.setTo(fbUserId);
		WebDialog requestsDialog = builder.build();
		requestsDialog.show();
	}
}
