/*
 * Map overlay that draws a start pin at the first point of the route's track, on top of the items
 * the base ItemizedIconOverlay draws. The track is read and the pin bitmap decoded again on each
 * non-shadow draw.
 */
package com.talvonex.gpstracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.talvonex.maps.Route;
import com.drabevel.sibillini.R;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MyStartIconOverlay extends ItemizedIconOverlay<OverlayItem> {

	Route r;

	Context cnt;

	public MyStartIconOverlay(List<OverlayItem> pList, Route r, Context cnt,
			OnItemGestureListener<OverlayItem> pOnItemGestureListener,
			ResourceProxy pResourceProxy) {
		super(pList, pOnItemGestureListener, pResourceProxy);
		this.r = r;
		this.cnt = cnt;
		// populate must run once the item list is set, so the base overlay knows which items to
		// draw and hit-test.
		this.populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapview, boolean shadow) {
		super.draw(canvas, mapview, shadow);

		// With an empty track, no pin is drawn, nor in the shadow pass.
		if (!shadow && r.getTrack().size() > 0) {

			GeoPoint in = new GeoPoint(r.getTrack().get(0).getLat(),
					r.getTrack().get(0).getLon());
			Point out = new Point();
			mapview.getProjection().toPixels(in, out);

			Bitmap bm = BitmapFactory.decodeResource(cnt.getResources(),
					R.drawable.pin_start);

			// Centers the pin horizontally on the point and puts its bottom edge 5 px below it: a
			// 40 px tall pin spans from y minus 35 to y plus 5.
			canvas.drawBitmap(bm, out.x - bm.getWidth() / 2, out.y
					- (bm.getHeight() - 5), null);

		}

	}

}
