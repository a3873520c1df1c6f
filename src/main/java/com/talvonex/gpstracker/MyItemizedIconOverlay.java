package com.talvonex.gpstracker;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Draws the user's position: the items of the list RouteMapActivity.setOverlayLoc refills at each
 * fix (one item, the latest position), with osmdroid's person marker.
 */
public class MyItemizedIconOverlay extends ItemizedIconOverlay<OverlayItem> {

	Context cnt;

	public MyItemizedIconOverlay(Context cnt, List<OverlayItem> pList,
			OnItemGestureListener<OverlayItem> pOnItemGestureListener,
			ResourceProxy pResourceProxy) {
		super(pList, pResourceProxy.getDrawable(ResourceProxy.bitmap.person),
				pOnItemGestureListener, pResourceProxy);
		this.cnt = cnt;
		this.populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapview, boolean shadow) {
		// The list is cleared and refilled outside this overlay, so the items drawn are taken from
		// it anew each time; otherwise the position of an earlier fix would stay on the map.
		this.populate();
		super.draw(canvas, mapview, shadow);
	}

	/**
	 * Without a listener (RouteMapActivity passes null) a tap on the marker is not consumed.
	 */
	@Override
	protected boolean onSingleTapUpHelper(int index, OverlayItem item, MapView mapView) {
		if (mOnItemGestureListener == null) {
			return false;
		}
		return super.onSingleTapUpHelper(index, item, mapView);
	}

	@Override
	protected boolean onLongPressHelper(int index, OverlayItem item) {
		if (mOnItemGestureListener == null) {
			return false;
		}
		return super.onLongPressHelper(index, item);
	}
}
