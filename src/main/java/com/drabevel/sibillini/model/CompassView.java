/*
 * Draws one bitmap, decoded from a drawable and scaled to 300 by 300 pixels, at the view's
 * top-left corner. The image is turned by the first value of the array last given to setDegree,
 * and it is drawn unrotated until an array is set.
 */
package com.drabevel.sibillini.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drabevel.sibillini.R;

public class CompassView extends View {
    private Paint mPaint = new Paint();

    private boolean mAnimate;

    private static final String TAG = "Compass";

    float[] degree;

    Bitmap bitmap;

    public CompassView(Context context) {
        super(context);
        bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ago);
        // onDraw takes its rotation pivot from this scaled size, so the pivot is always (150,
        // 150).
        bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ago);
        bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
    }

    public void setDegree(float[] valuesACC) {
        // Keeps the caller's array rather than a copy and requests no redraw, so the angle applies
        // on the next draw pass; later writes by the caller into index 0 are picked up as well.
        degree = valuesACC;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint paint = mPaint;

        canvas.drawColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);

        int w = getWidth();
        int h = getHeight();
        int cx = w / 2;
        int cy = h / 2;

        if (degree != null) {
            Log.i(TAG, "" + degree[0]);
            // The angle is negated, so a reading of 90 turns the image 90 degrees
            // counter-clockwise about its own center.
            canvas.rotate(-degree[0], bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2);
        }

        canvas.drawBitmap(bitmap, 0, 0, mPaint);

    }

    @Override
    protected void onAttachedToWindow() {
        mAnimate = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimate = false;
        super.onDetachedFromWindow();
    }
}
