/*
 * Shows a full-screen gas alert with a title and a body text chosen by language. The back image
 * calls onBackPressed, and finish swaps in a fade-in with slide-down animation.
 */
package com.drabevel.sibillini;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;

public class AlertGas extends Activity {
	
	ImageView back;
	FrameLayout headerColor;
	int type = 0;
	
	@Override
	public void finish() {
		super.finish();
		// Must run after super.finish so the slide-out-to-bottom exit replaces the default
		// transition.
		overridePendingTransition(android.R.anim.fade_in,
				R.anim.slide_out_to_bottom);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_gas);
		
		CustomTextView title = (CustomTextView) findViewById(R.id.titleAlert);
		CustomTextView text = (CustomTextView) findViewById(R.id.textAlert);
		
		back = (ImageView) findViewById(R.id.backAlert);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the button pressed for visual feedback just before the activity closes.
				back.setPressed(true);
				onBackPressed();
			}
		});
		
		// Language 1 shows the English body and any other value the Italian one, while the title
		// string is the same in both branches.
		if(General.getLanguage()==1){
			title.setText(getResources().getString(R.string.alert_title_gas));
			text.setText(getResources().getString(R.string.alert_gas_eng));
		}else{
			title.setText(getResources().getString(R.string.alert_title_gas));
			text.setText(getResources().getString(R.string.alert_gas_ita));
		}
	}
}
