/*
 * Shows a compass screen: a needle bitmap drawn by the inner CompassView turns with the device
 * heading over a scaled dial image, and a text view shows the heading in degrees with a
 * compass-point label. onCreate sizes both images from the screen width, builds the views and
 * looks up the accelerometer and magnetic-field sensors. onResume and onPause register and
 * unregister this activity as their listener. Each sensor event updates the cached readings and
 * recomputes the azimuth through SensorManager's rotation matrix and orientation. When the rounded
 * heading moves by more than one degree, it rewrites the text and asks CompassView to redraw from
 * the shared azimuth field.
 */
package com.drabevel.sibillini;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class CompassNew extends Activity implements SensorEventListener  {
	
	SensorManager sensorManager; 
	private Sensor sensorAccelerometer;
    private Sensor sensorMagneticField; 
    	  
    private CompassView mView;
    ImageView imgGradi;
    TextView degree;
    /**
     * Latest heading in degrees as produced by getOrientation, from -180 to 180; written by
     * onSensorChanged and read by CompassView.onDraw to rotate the needle.
     */
    double azimuth;
    /**
     * Last heading shown in the degree text, rounded and mapped to 0..360; used to ignore changes
     * of one degree or less.
     */
    float holdDegree=0;
    Bitmap b;
    //screen width
    int dimension=0;
    /**
     * Set by getScreenWidth in pixels; it stays 0 if the size lookup fails, which onCreate treats
     * as unknown.
     */
    int screenWidth=0;
    
    /**
     * Work arrays reused on every sensor event: matrixR and matrixI receive 3x3 matrices from
     * getRotationMatrix, and matrixValues receives azimuth, pitch and roll in radians from
     * getOrientation.
     */
    private float[] matrixR, matrixI, matrixValues;   
	/**
	 * Most recent reading of each sensor; each event replaces only its own sensor's array, so the
	 * other keeps its last value for the next combined computation.
	 */
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;
	
	@Override
	public void finish() {
		super.finish();
	    // Called right after super.finish() so that closing this screen uses these animations
	    // instead of the default transition.
	    overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_bottom);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//screen width
        this.getScreenWidth();
        // Side length for the square needle view: screen width less 80 pixels, so 1080 gives 1000;
        // when no width is known it falls back to 300.
        if(screenWidth!=0){
        	Log.i("WIDTH", ""+screenWidth);
            dimension = screenWidth-80;
        }
        else {
           Log.i("WIDTH", ""+screenWidth);
           dimension = 300;
        }
		
		// Must come after dimension is set, because the CompassView constructor scales its bitmap
		// to dimension.
		mView = new CompassView(this.getApplicationContext());
		
	    // Square and centred, so the rotation pivot at the bitmap centre sits in the middle of the
	    // frame.
	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( dimension, dimension ); 
	    lp.gravity = Gravity.CENTER;
	   
	    mView.setLayoutParams( lp );
	    
	    setContentView(R.layout.bussola);
	    
	    ImageView back = (ImageView)findViewById(R.id.backBussola);
		back.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View view) {
				onBackPressed();		
			}
		});
	    
		//set title
	    CustomTextView title = (CustomTextView)this.findViewById(R.id.titleBussola);
	    title.setText(General.getListElement()[3]);
		
	    FrameLayout contentBussola = (FrameLayout) findViewById(R.id.contentBussola);
	    degree = (CustomTextView)findViewById( R.id.degree);
	  	imgGradi=(ImageView)findViewById(R.id.img_gradi);
	  	
	  	Bitmap tmp = BitmapFactory.decodeResource(getResources(),R.drawable.gradi);
	  	// Dial scaled 15 pixels larger than the needle view, e.g. 1015 for a dimension of 1000;
	  	// the final false skips bilinear filtering.
	  	tmp = Bitmap.createScaledBitmap(tmp, dimension+15,dimension+15, false); 

	  	imgGradi.setImageBitmap(tmp);
	  	// Added last, so in this FrameLayout the needle draws on top of any children already in
	  	// contentBussola.
	  	contentBussola.addView(mView);
        
        // Sensors are only looked up here; listening starts in onResume.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        
        valuesAccelerometer = new float[3];
        valuesMagneticField = new float[3];

        // Sized as getRotationMatrix and getOrientation expect: nine floats for a 3x3 matrix and
        // three for the angles.
        matrixR = new float[9];
        matrixI = new float[9];
        matrixValues = new float[3];
        
	}
	
	
	/**
	 * Needle view that draws bitmap b rotated about its centre by minus the outer activity's
	 * azimuth, so it turns against the device heading.
	 */
	public class CompassView extends View {

	    private Paint mPaint = new Paint();
	    Bitmap b;
	    
	    public CompassView(Context context) {
	        super(context);
	        mPaint.setStyle(Paint.Style.FILL);       
	        b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ago);
	        // Scaled to the outer dimension, which onCreate sets before constructing the view.
	        b = Bitmap.createScaledBitmap(b, dimension,dimension, false); 
	    }

	    public CompassView(Context context, AttributeSet attrs){
	    	 super(context, attrs);
	    	 b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ago);
	    	 b = Bitmap.createScaledBitmap(b, dimension,dimension, false); 
	    }
	    
	    @Override
	    protected void onDraw(Canvas canvas) {
	        canvas.drawColor(Color.TRANSPARENT);                    
	        // With an azimuth of 90 the canvas turns 90 degrees counter-clockwise about the bitmap
	        // centre before the bitmap is drawn at the origin.
	        canvas.rotate((-(float)azimuth), b.getWidth() / 2, b.getHeight() / 2);
	        canvas.drawBitmap(b, 0,0, mPaint);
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


	@Override
	protected void onResume() {
		// Registered here and removed in onPause, so sensor events reach this activity only while
		// it is in the foreground.
		sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorMagneticField, SensorManager.SENSOR_DELAY_NORMAL);
		
        super.onResume();
	}
	
	
	  @Override
	protected void onPause() {
		   sensorManager.unregisterListener(this, sensorAccelerometer);
		   sensorManager.unregisterListener(this, sensorMagneticField);
		   super.onPause();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {	
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Stores a copy of whichever sensor fired; clone keeps the stored values apart from the
		// event object.
		switch (event.sensor.getType()) {
		   case Sensor.TYPE_ACCELEROMETER:
		    valuesAccelerometer = event.values.clone();
		    break;
		   case Sensor.TYPE_MAGNETIC_FIELD:
		    valuesMagneticField = event.values.clone();
		    break;
		  }

		  // Recomputed on every event from the latest pair of readings; when it returns false no
		  // heading is derived and the display keeps its last state.
		  boolean success = SensorManager.getRotationMatrix(
		    matrixR, 
		    matrixI, 
		    valuesAccelerometer, 
		    valuesMagneticField);

		  if(success){ 
			  
		   SensorManager.getOrientation(matrixR, matrixValues);

		   // getOrientation gives radians in -π..π, so azimuth lies in -180..180 degrees.
		   azimuth = Math.toDegrees(matrixValues[0]);
		   double pitch = Math.toDegrees(matrixValues[1]);
		   double roll = Math.toDegrees(matrixValues[2]);
		   double degreeazi=azimuth;
		   // Maps negative headings into 0..360, e.g. -90 becomes 270.
		   if(azimuth<0){
			   degreeazi=360-Math.abs(azimuth);
		   }
		   
		   Log.i("azimuth", "" +azimuth);
		   //for fix the degree to not change if they change to little
		   Log.i("hold", ""+holdDegree);
		   // Updates only when the rounded heading differs from the shown one by more than one
		   // degree: with 45 shown, 46 is ignored and 47 updates. While holdDegree is 0, every
		   // event updates.
		   if(holdDegree==0 || (Math.abs(holdDegree- Math.round(degreeazi)) > 1 )){
			   holdDegree=Math.round(degreeazi);
			   //gestion of the degree for N, NW NE E etc
			   if(Math.round(degreeazi)>=0 && Math.round(degreeazi)<=22){
				   degree.setText(""+Math.round(degreeazi)+"° N");
			   }
			   else if(Math.round(degreeazi)>=338 && Math.round(degreeazi)<=360){
				   degree.setText(""+Math.round(degreeazi)+"° N");
			   }
			   else if(Math.round(degreeazi)>=23 && Math.round(degreeazi)<=67){
				   degree.setText(""+Math.round(degreeazi)+"° NE");
			   }
			   else if(Math.round(degreeazi)>=68 && Math.round(degreeazi)<=112){
				   degree.setText(""+Math.round(degreeazi)+"° E");
			   }
			   else if(Math.round(degreeazi)>=113 && Math.round(degreeazi)<=157){
				   degree.setText(""+Math.round(degreeazi)+"° SE");
			   }
			   else if(Math.round(degreeazi)>=158 && Math.round(degreeazi)<=202){
				   degree.setText(""+Math.round(degreeazi)+"° S");
			   }
			   else if(Math.round(degreeazi)>=203 && Math.round(degreeazi)<=247){
				   degree.setText(""+Math.round(degreeazi)+"° SW");
			   }
			   else if(Math.round(degreeazi)>=248 && Math.round(degreeazi)<=292){
				   degree.setText(""+Math.round(degreeazi)+"° W");
			   }
			   else if(Math.round(degreeazi)>=293 && Math.round(degreeazi)<=337){
				   degree.setText(""+Math.round(degreeazi)+"° NW");
			   }
			   // Redraw is requested only here, so the needle moves in the same steps as the text
			   // even though azimuth changes on every successful event.
			   mView.invalidate();
		   }  
		  }
	}
	
	//getScreenWidth
			@SuppressLint("NewApi")
			public void getScreenWidth(){
				
			    // Fetching display metrics
				DisplayMetrics displaymetrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			
				// getSize is tried on SDK 11 and above. If it throws NoSuchMethodError,
				// screenWidth keeps its previous value.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
					Point outSize = new Point();
					try {
						this.getWindowManager().getDefaultDisplay().getSize(outSize);
						screenWidth = outSize.x;
						Log.i("SCREEN", ""+screenWidth);
					} catch (NoSuchMethodError e) {
						Log.i("error", "it can't work");
					}
				}
				else{
					// Below SDK 11 the width is taken from the display metrics filled above.
					screenWidth = displaymetrics.widthPixels;
					Log.i("SCREEN", ""+screenWidth);
				}	
				Log.i("WIDTH", ""+screenWidth);
			}	
		}
