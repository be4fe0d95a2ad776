/*
 * Creates a content-sized text view that starts invisible and shows "5" as centred dark text, size
 * 20, on the counter background.
 */
package com.galsanix.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsanix.nonologic.R;

public class FloatingCounter extends TextView {
	
	public FloatingCounter(Context context) {
		super(context);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		setVisibility(INVISIBLE);
		
		//Aspecto del Counter
		setText("5");
		setTextSize(20);
		setTextColor(context.getResources().getColor(R.color.dark));
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.counter));
		setGravity(Gravity.CENTER);
	}
}
