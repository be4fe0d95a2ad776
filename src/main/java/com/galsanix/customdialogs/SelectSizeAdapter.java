/*
 * Supplies the rows of the size spinner. Each row takes its text from the size_list string array
 * and its icon from drawablesSizes at the same position.
 */
package com.galsanix.customdialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsanix.nonologic.R;

public class SelectSizeAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Read in parallel with R.array.size_list, so entry n must be the grid image for the nth
	 * string. The string array may hold no more entries than this array, or getView runs past its
	 * end.
	 */
	private int[] drawablesSizes = {
			R.drawable.grid_5_5, R.drawable.grid_5_10, R.drawable.grid_10_5,
			R.drawable.grid_10_10, R.drawable.grid_10_15, R.drawable.grid_10_20,
			R.drawable.grid_15_10, R.drawable.grid_15_15, R.drawable.grid_15_20,
			R.drawable.grid_20_10, R.drawable.grid_20_15, R.drawable.grid_20_20
	};

	public SelectSizeAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// The count is read from the resource on each call, so the string array alone sets how
		// many rows the spinner shows.
		String[] size_list = context.getResources().getStringArray(R.array.size_list);
		return size_list.length;
	}

	@Override
	public Object getItem(int position) {
		String[] size_list = context.getResources().getStringArray(R.array.size_list);
		return size_list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if(view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.select_size_spinner_row, parent, false);
		}

		//Ponemos el texto (Numero de filas x Numero de columnas)
		TextView sizes = (TextView)view.findViewById(R.id.sizes);
		sizes.setText((String)getItem(position));
		
		//Ponemos el grid relativo al texto
		int drawable = drawablesSizes[position];

		// The order (left, top, right, bottom) places the grid image to the right of the size
		// text.
		sizes.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);

		return view;
	}
}
