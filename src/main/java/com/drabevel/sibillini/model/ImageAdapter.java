/*
 * Builds each home-grid cell from parallel inputs read at the same position: label text, icon and
 * arrow resources from typed arrays, and a background color string. The count comes from values
 * alone, so the other arrays need at least as many entries.
 */
package com.drabevel.sibillini.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabevel.sibillini.R;

public class ImageAdapter extends BaseAdapter {

    private Context context;
    private final String[] values;
    private final TypedArray images;
    private final String[] color;
    private final TypedArray arrow;

    public ImageAdapter(Context context, String[] values, TypedArray images, String[] color, TypedArray arrow) {
        this.context = context;
        this.values = values;
        this.images = images;
        this.color = color;
        this.arrow = arrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated on every call; convertView is never reused.
        View gridView = inflater.inflate(R.layout.home_row, null);

        RelativeLayout relCol = (RelativeLayout) gridView.findViewById(R.id.grid_back);

        // Color strings are stored without the hash, so "1E88E5" becomes "#1E88E5".
        // Color.parseColor throws IllegalArgumentException on a malformed value.
        relCol.setBackgroundColor(Color.parseColor("#" + color[position]));
        ImageView arr = (ImageView) gridView.findViewById(R.id.arrow);
        // -1 is the fallback getResourceId returns when the entry at this position is not a
        // resource reference.
        arr.setImageResource(arrow.getResourceId(position, -1));
        CustomTextView textView = (CustomTextView) gridView
                .findViewById(R.id.grid_item_label);
        textView.setText(values[position]);

        ImageView imageView = (ImageView) gridView
                .findViewById(R.id.grid_item_image);
        imageView.setImageResource(images.getResourceId(position, -1));

        return gridView;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
