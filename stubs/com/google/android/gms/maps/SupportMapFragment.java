/*
 * Stand-in for SupportMapFragment of the Google Maps Android API, which needs the Google Play
 * services app that no machine here has. Written from this app's calls only: a support-library
 * Fragment (it can be declared with <fragment> in a layout) whose view is a plain placeholder
 * listing the camera and the markers of its GoogleMap.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();
	private TextView placeholder;

	public SupportMapFragment() {
		map.setChangeListener(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		placeholder = new TextView(inflater.getContext());
		placeholder.setBackgroundColor(Color.parseColor("#E8E6E1"));
		placeholder.setTextColor(Color.parseColor("#555555"));
		placeholder.setGravity(Gravity.CENTER);
		int pad = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
		placeholder.setPadding(pad, pad, pad, pad);
		refresh();
		return placeholder;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		placeholder = null;
	}

	/** The same map for the fragment's whole life; it is never null here. */
	public GoogleMap getMap() {
		return map;
	}

	private void refresh() {
		if (placeholder != null) {
			placeholder.setText(map.describe());
		}
	}
}
