/*
 * Turns a string of cell digits into one view per character for a miniature grid, read row by row
 * with the given column count. A cell whose character has numeric value 1 gets the on background;
 * every other cell stays blank.
 */
package com.galsanix.customviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsanix.nonologic.R;

public class MiniatureAdapter extends BaseAdapter {
    
	private Context mContext;
	private int rows;
	private int columns;
	private String miniatureData;
	
	public MiniatureAdapter(Context c, String miniatureData, int columns) {
		
		this.mContext = c;
		this.miniatureData = miniatureData;
		this.columns = columns;
		// Integer division drops a partial last row: a 23-character string with 5 columns gives 4
		// rows, while getCount still reports 23.
		this.rows = miniatureData.length()/columns;
	}
		
	public int getNumRows(){
		return rows;
	}
	
	public int getNumColumns(){
		return columns;
	}
	
	public int getColumn(int position){
		return position % columns;
	}
	
	public int getRow(int position){
		return position / columns;
	}

	public int getCount() {
		return miniatureData.length();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View square;
	
		// A fresh view is built on each call, and convertView is never reused.
		square = new View(mContext);
		if(Character.getNumericValue(miniatureData.charAt(position))==1){
			square.setBackgroundResource(R.drawable.miniature_on);
		}
		return square;
	}
}
