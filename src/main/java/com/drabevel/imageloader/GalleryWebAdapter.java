/*
 * Shows a list of image URLs in an adapter-backed view, one row per URL. getView inflates the
 * row_gallery layout, or reuses a recycled row, and hands that row's ImageView and its URL to an
 * ImageLoader with a loading drawable as placeholder. The row count is the list size, while
 * getItem always gives null and getItemId always gives 0.
 */
package com.drabevel.imageloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabevel.sibillini.R;

import java.util.List;

public class GalleryWebAdapter extends BaseAdapter {
    private Context context;
    private final List<String> values;
    private String code;

    public GalleryWebAdapter(Context context, List<String> values, String code) {
        this.context = context;
        this.values = values;
        this.code = code;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        // A null convertView means no row can be reused, so a new one is inflated with no parent.
        if (convertView == null) {

            gridView = inflater.inflate(R.layout.row_gallery, null);

        } else {
            gridView = convertView;
        }

        // a recycled view must show the image of the current position
        int loader = R.drawable.loading;

        ImageView image = (ImageView) gridView.findViewById(R.id.img_gallery);

        String image_url = values.get(position);
        // A new ImageLoader is built on every getView call, so nothing loader-side is kept between
        // rows.
        ImageLoader imgLoader = new ImageLoader(context);
        imgLoader.DisplayImage(image_url, loader, image);

        return gridView;
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows, and getView is then never asked for a position.
        return values.size();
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
