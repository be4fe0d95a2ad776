// Stand-in for the Facebook SDK's ProfilePictureView, written from this app's callers. No picture
// is fetched: it shows a grey placeholder.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of the user with the given profile id, shown as a placeholder.
 */
public class ProfilePictureView extends ImageView
{
	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setImageDrawable(new ColorDrawable(Color.LTGRAY));
	}

	public void setProfileId(String profileId)
	{
		this.profileId = profileId;
	}

	public String getProfileId()
	{
		return profileId;
	}

	/**
	 * A cropped picture fills the view; an uncropped one fits inside it.
	 */
	public void setCropped(boolean cropped)
	{
		setScaleType(cropped ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
	}
}
