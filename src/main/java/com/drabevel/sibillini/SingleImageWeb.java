/*
 * Shows one photo fetched from a URL built from the url_foto string plus the "code" and "position"
 * extras, with an optional caption that taps on the container show and hide. onCreate reads the
 * extras, starts the image load with a loading placeholder and decides from the caption whether
 * the container reacts to taps. The close button goes back, and the overridden finish plays a
 * slide-out exit.
 */
package com.drabevel.sibillini;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drabevel.imageloader.ImageLoader;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;

public class SingleImageWeb extends Activity {
	String name, didascalia, code;
	int position;
	FrameLayout contentSingleImage;
	/**
	 * Tracks whether the caption is shown; starting true makes the first tap hide it.
	 */
	boolean click = true;
	
	CustomTextView txt;

	/**
	 * Each finish, including the one reached from the close button's back press, plays the
	 * slide-out-to-right exit instead of the default transition.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_animation, R.anim.slide_out_to_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_image);
		
		Intent i = getIntent();
		name = i.getStringExtra("name");
		didascalia = i.getStringExtra("desc");
		code = i.getStringExtra("code");
		position = i.getIntExtra("position", 0);
		
		contentSingleImage = (FrameLayout)findViewById(R.id.contentSingleImage);
		contentSingleImage.setClickable(false);
		
		ImageView img = (ImageView) findViewById(R.id.imageSingle);
		
		int loader = R.drawable.loading;
		// For code "A1" and position 3 the URL is the url_foto string followed by "A1_3.jpg".
		String image_url = getApplicationContext().getString(R.string.url_foto) + code + "_" + position + ".jpg";		
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		// whenever you want to load an image from url
		// call DisplayImage function
		// url - image url to load
		// loader - loader image, will be displayed before getting image
		// image - ImageView 
		imgLoader.DisplayImage(image_url, loader, img);
		
		txt = (CustomTextView)findViewById(R.id.desc);
		
		// Only a non-empty caption makes the container tappable; otherwise the caption is GONE, so
		// it takes no space and taps do nothing.
		if(!didascalia.equalsIgnoreCase("")){
			txt.setText(didascalia);
			contentSingleImage.setClickable(true);
			contentSingleImage.setOnClickListener(clickDidascalia);
		}
		else{
			txt.setVisibility(View.GONE);
		}
		
		Button close = (Button)findViewById(R.id.close);
		
		// Language 1 swaps in the English close label; other values keep the label from the
		// layout.
		if(General.getLanguage()==1){
			close.setText(getResources().getString(R.string.close_eng));
		}
		
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	View.OnClickListener clickDidascalia = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// INVISIBLE rather than GONE keeps the caption's space, so toggling does not shift the
			// layout.
			if(!click){
				txt.setVisibility(View.VISIBLE);
				click = true;
			}
			else{
				click = false;
				txt.setVisibility(View.INVISIBLE);
			}
		}
		
	};
}
