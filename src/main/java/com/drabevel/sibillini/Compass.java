/*
 * Shows a compass whose needle bitmap turns against the orientation sensor's azimuth, over a
 * scaled degree dial. onCreate sizes a square needle view from the screen width, then builds it
 * and adds it to the layout. The sensor listener stores each reading and invalidates the view, and
 * onDraw uses the reading to update a heading label and rotate the needle. The listener is
 * registered in onResume and removed in onStop.
 */
package com.drabevel.sibillini;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;

public class Compass extends GraphicsActivity {

	private SensorManager mSensorManager;
	private CompassView mView;
	private Sensor mSensor;
	private float[] mValues;
	Bitmap b;
	ImageView imgGradi;
	TextView degree;
	/**
	 * Last rounded heading written to the label, where 0 forces a text update on every draw.
	 */
	int holdDegree = 0;
	/**
	 * Side in pixels of the square needle view, which must be set before CompassView is built
	 * because its constructor scales the bitmap to it.
	 */
	int dimension = 0;
	private final SensorEventListener mListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent event) {
			// Keeps the event's array, whose index 0 is the azimuth in degrees read by onDraw.
			mValues = event.values;
			if (mView != null) {
				mView.invalidate();
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	int screenWidth = 0;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				R.anim.slide_out_to_bottom);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getScreenWidth();

		// A width of 0 means getSize failed, so a fixed 300 px is used; otherwise, for example,
		// 720 px gives 720 - 80 = 640.
		if (screenWidth != 0) {
			Log.i("WIDTH", "" + screenWidth);
			dimension = screenWidth - 80;
		} else {
			Log.i("WIDTH", "" + screenWidth);
			dimension = 300;
		}

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Built after dimension is known and before setContentView, then added to contentBussola
		// at the end of onCreate.
		mView = new CompassView(getApplicationContext());
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				dimension, dimension);
		lp.gravity = Gravity.CENTER;
		mView.setLayoutParams(lp);
		setContentView(R.layout.bussola);

		ImageView back = (ImageView) findViewById(R.id.backBussola);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		CustomTextView title = (CustomTextView) findViewById(R.id.titleBussola);
		title.setText(General.getListElement()[3]);

		FrameLayout contentBussola = (FrameLayout) findViewById(R.id.contentBussola);

		degree = (CustomTextView) findViewById(R.id.degree);
		imgGradi = (ImageView) findViewById(R.id.img_gradi);

		Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.gradi);
		// The dial is 15 px wider than the needle, so a 640 px needle gets a 655 px dial.
		tmp = Bitmap.createScaledBitmap(tmp, dimension + 15, dimension + 15, false);
		imgGradi.setImageBitmap(tmp);

		contentBussola.addView(mView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onStop so readings only arrive while the activity is
		// visible.
		mSensorManager.registerListener(mListener, mSensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(mListener);
		super.onStop();
	}

	public class CompassView extends View {
		/**
		 * Shadows the activity's own field b, and onDraw uses this one.
		 */
		Bitmap b;

		private Paint mPaint = new Paint();

		public CompassView(Context context) {
			super(context);
			mPaint.setStyle(Paint.Style.FILL);
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ago);
			b = Bitmap.createScaledBitmap(b, dimension, dimension, false);
		}

		public CompassView(Context context, AttributeSet attrs) {
			super(context, attrs);
			b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ago);
			b = Bitmap.createScaledBitmap(b, dimension, dimension, false);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.TRANSPARENT);
			if (mValues != null) {

				// The label changes only when the heading moves by more than 1 degree, so from 90
				// a reading of 91 is ignored and 92 updates it.
				if (holdDegree == 0
						|| Math.abs(holdDegree - Math.round(mValues[0])) > 1) {
					holdDegree = Math.round(mValues[0]);
					// Each compass point covers a 45 degree sector, and N spans both 338–359 and
					// 0–22, so 30 shows "30° NE"; a reading rounded up to 360 matches no branch
					// and leaves the label as it was.
					if (Math.round(mValues[0]) >= 0
							&& Math.round(mValues[0]) <= 22) {
						degree.setText(Math.round(mValues[0]) + "° N");
					} else if (Math.round(mValues[0]) >= 338
							&& Math.round(mValues[0]) <= 359) {
						degree.setText(Math.round(mValues[0]) + "° N");
					} else if (Math.round(mValues[0]) >= 23
							&& Math.round(mValues[0]) <= 67) {
						degree.setText(Math.round(mValues[0]) + "° NE");
					} else if (Math.round(mValues[0]) >= 68
							&& Math.round(mValues[0]) <= 112) {
						degree.setText(Math.round(mValues[0]) + "° E");
					} else if (Math.round(mValues[0]) >= 113
							&& Math.round(mValues[0]) <= 157) {
						degree.setText(Math.round(mValues[0]) + "° SE");
					} else if (Math.round(mValues[0]) >= 158
							&& Math.round(mValues[0]) <= 202) {
						degree.setText(Math.round(mValues[0]) + "° S");
					} else if (Math.round(mValues[0]) >= 203
							&& Math.round(mValues[0]) <= 247) {
						degree.setText(Math.round(mValues[0]) + "° SW");
					} else if (Math.round(mValues[0]) >= 248
							&& Math.round(mValues[0]) <= 292) {
						degree.setText(Math.round(mValues[0]) + "° W");
					} else if (Math.round(mValues[0]) >= 293
							&& Math.round(mValues[0]) <= 337) {
						degree.setText(Math.round(mValues[0]) + "° NW");
					}
				}
				// Turns the canvas opposite to the heading about the bitmap centre, so the needle
				// holds its bearing while the device turns.
				canvas.rotate(-mValues[0], b.getWidth() / 2, b.getHeight() / 2);
			}
			// Drawn even before any reading arrives, in which case the needle is unrotated.
			canvas.drawBitmap(b, 0, 0, mPaint);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}
	}
	
	@SuppressLint("NewApi")
	public void getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// From Honeycomb on, the width comes from Display.getSize, and a NoSuchMethodError there
		// leaves screenWidth at 0; older releases read widthPixels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Point size = new Point();
			try {
				this.getWindowManager().getDefaultDisplay()
						.getSize(size);
				screenWidth = size.x;
				Log.i("SCREEN", "" + screenWidth);
			} catch (java.lang.NoSuchMethodError e) {
				Log.i("error", "it can't work");
			}
		} else {
			screenWidth = metrics.widthPixels;
			Log.i("SCREEN", "" + screenWidth);
		}
		Log.i("WIDTH", "" + screenWidth);
	}
}
