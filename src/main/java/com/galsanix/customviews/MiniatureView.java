package com.galsanix.customviews;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MiniatureView extends ViewGroup {
	
	//Atributos
	//----------------------------------------------------
	private MiniatureAdapter adapter;
	private Point origin = new Point();
	private int tileSide;
	//----------------------------------------------------
	
	public MiniatureView(Context context) {
		super(context);
	}

	public MiniatureView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public MiniatureView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
	
	// Llamado para asignarle un BaseAdapter
	//Agrega los hijos pero no define sus tamaño.
	public void setAdapter(MiniatureAdapter adapter) {
		if (adapter != null) {
			this.adapter = adapter;
			removeAllViews();
			for(int i=0; i<adapter.getCount(); i++){
				addView(adapter.getView(i, null, this));
			}
		} else
			removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adapter == null)
			return;
		
		int w = r - l;
		int h = b - t;

		// Integer division, so the tiles may leave a margin on either axis.
		int wTile = w / adapter.getNumColumns();
		int hTile = h / adapter.getNumRows();

		// Hacemos los tiles cuadrados
		tileSide = (wTile > hTile) ? hTile : wTile;

		// Centramos el puzzle en el display
		centerPuzzle(w, h);
		
		//Medimos los tiles_groups segun el lado del mosaico
		measureChildrenSizes(tileSide);

		// Child i is placed at column i % columns and row i / columns, matching the adapter's
		// order.
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = getChildAt(i);
			int x = adapter.getColumn(i);
			int y = adapter.getRow(i);
			child.layout(tileSide * x + origin.x, tileSide * y + origin.y,
					tileSide * (x + 1) + origin.x, tileSide * (y + 1) + origin.y);
		}
	}

	protected void centerPuzzle(int w, int h) {
		// origin.x takes the horizontal leftover and origin.y the vertical one.
		int originY = (h - (tileSide * adapter.getNumRows()));
		// A negative leftover is kept whole rather than halved.
		if (originY > 0)
			originY /= 2;
		int originX = (w - (tileSide * adapter.getNumColumns()));
		if (originX > 0)
			originX /= 2;
		origin.set(originX, originY);
	}
	
	//Definimos el tamaño de los tiles segun un tamañoBase que sera el tileSide.
	//Los tamaños de los children dependeran del Tamaño del mosaico
	private void measureChildrenSizes(int tamañoBase){

		for(int i=0; i<getChildCount() ; i++){
			View child = getChildAt(i);
			int spec = MeasureSpec.makeMeasureSpec(tamañoBase, MeasureSpec.EXACTLY);
			child.measure(spec, spec);
		}
	}
}
