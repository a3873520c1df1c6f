/*
 * Fills a grid with one image per entry of values, each read from the assets at
 * foto/<code>/<entry>, where code is fixed for the adapter.
 */
package com.drabevel.sibillini.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabevel.sibillini.R;

public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private String code = "";
	private final String[] values;

	public GalleryAdapter(Context context, String[] values, String code) {
		this.context = context;
		this.values = values;
		this.code = code;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;
		// Reuses a recycled cell when the grid offers one; only the image is replaced below.
		if (convertView == null) {

			gridView = inflater.inflate(R.layout.row_gallery, null);

		} else {
			gridView = convertView;
		}

		ImageView arr = (ImageView) gridView.findViewById(R.id.img_gallery);
		// Goes through General's static context, so General.getInstance must have run first. With
		// code "c1" and entry "a.jpg" the asset path is foto/c1/a.jpg.
		arr.setImageBitmap(General.getBitmapFromAsset("foto/" + code
				+ "/" + values[position]));

		return gridView;
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed; the position is the only link back to values.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
