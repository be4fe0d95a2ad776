package com.galsanix.helpers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanix.nonologic.R;

/**
 * Rows of the share chooser: one app (a ResolveInfo) per row, with its icon and label in the
 * share_chooser layout. getItem returns the ResolveInfo.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

	private Activity context;

	public ShareIntentListAdapter(Activity context, Object[] items) {
		super(context, R.layout.share_chooser, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = context.getLayoutInflater().inflate(R.layout.share_chooser, parent, false);
		}

		ResolveInfo info = (ResolveInfo) getItem(position);
		PackageManager packageManager = context.getPackageManager();

		TextView label = (TextView) row.findViewById(R.id.text1);
		label.setText(info.loadLabel(packageManager));
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		icon.setImageDrawable(info.loadIcon(packageManager));

		return row;
	}
}
