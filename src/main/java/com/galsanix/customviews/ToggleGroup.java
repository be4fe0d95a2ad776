package com.galsanix.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * A LinearLayout whose ToggleButton children act like radio buttons: exactly one stays checked.
 * Checking another one unchecks the rest and reports its id to the OnCheckedChangeListener; the
 * checked one cannot be unchecked by a tap. The button checked in the layout is the starting one.
 */
public class ToggleGroup extends LinearLayout {

	/**
	 * Told the id of the newly checked ToggleButton.
	 */
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(ToggleGroup group, int checkedId);
	}

	private int checkedId = View.NO_ID;
	private boolean changingStates;
	private OnCheckedChangeListener onCheckedChangeListener;

	private CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Changes made below fire this listener again; those are ignored.
			if (changingStates)
				return;
			changingStates = true;
			if (isChecked) {
				checkOnly(button.getId());
			} else if (button.getId() == checkedId) {
				button.setChecked(true);
			}
			changingStates = false;

			if (isChecked && button.getId() != checkedId) {
				checkedId = button.getId();
				if (onCheckedChangeListener != null)
					onCheckedChangeListener.onCheckedChanged(ToggleGroup.this, checkedId);
			}
		}
	};

	public ToggleGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Every way of adding a child ends here, the layout inflater's too.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof ToggleButton) {
			ToggleButton button = (ToggleButton) child;
			if (button.isChecked()) {
				checkedId = button.getId();
				changingStates = true;
				checkOnly(checkedId);
				changingStates = false;
			}
			button.setOnCheckedChangeListener(childListener);
		}
	}

	private void checkOnly(int id) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ToggleButton) {
				((ToggleButton) child).setChecked(child.getId() == id);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}
}
