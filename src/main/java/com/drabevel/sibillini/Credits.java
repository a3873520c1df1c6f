/*
 * Shows a title-and-text screen in one of two modes chosen by the intent's int extra "type": 0
 * shows credits, any other value shows the device position from GeneralGps as latitude and
 * longitude lines. The texts come from string resources picked by General.getLanguage(). The back
 * image goes through onBackPressed and finish, which applies the fade and slide-out animation.
 */
package com.drabevel.sibillini;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvonex.gpstracker.GeneralGps;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;

public class Credits extends Activity {
	
	ImageView back;
	FrameLayout headerColor;
	
	int type = 0;
	
	
	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_bottom);
	}
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 setContentView(R.layout.credits);
		 
		 CustomTextView title = (CustomTextView)this.findViewById(R.id.titleCredits);
		 CustomTextView text = (CustomTextView)this.findViewById(R.id.textCredits);
			
		back = (ImageView)this.findViewById( R.id.backCredits );  
		back.setOnClickListener( new View.OnClickListener()  {
			
			@Override
			public void onClick(View view) {
				back.setPressed(true);
				onBackPressed();		
			}
		});
		
		// A missing extra yields 0, so the screen defaults to the credits mode.
		type = getIntent().getIntExtra("type", 0);
		//sono i crediti
		if(type == 0){
			// Only language 1 replaces the texts here; for other values the credits mode keeps
			// whatever the layout itself provides.
			if(General.getLanguage()==1){
				title.setText(getResources().getString(R.string.credits_eng));
				text.setText(getResources().getString(R.string.credits_text_eng));
			}
		}
		else{
			if(General.getLanguage()==1){
				title.setText(getResources().getString(R.string.position_eng));
				
				// A position in which either coordinate is exactly 0.0 is treated as having no fix
				// and is shown as "--".
				if(GeneralGps.getMyLatitude() != 0.0 && GeneralGps.getMyLongitude() != 0.0)
				text.setText("\n" + getResources().getString(R.string.latitudine_eng) + ": " + GeneralGps.getMyLatitude() + 
						 "\n\n" + getResources().getString(R.string.longitudine_eng) + ": " +  GeneralGps.getMyLongitude());
				else
				text.setText("\n" + getResources().getString(R.string.latitudine_eng) + ": --" + 
						 "\n\n" + getResources().getString(R.string.longitudine_eng) + ": --");
			}
			else{
				title.setText(getResources().getString(R.string.position_ita));
				
				if(GeneralGps.getMyLatitude() != 0.0 && GeneralGps.getMyLongitude() != 0.0)
				text.setText("\n" + getResources().getString(R.string.latitudine_ita) + ": " + GeneralGps.getMyLatitude() + 
						 "\n\n" + getResources().getString(R.string.longitudine_ita) + ": " +  GeneralGps.getMyLongitude());
				else
				text.setText("\n" + getResources().getString(R.string.latitudine_ita) + ": --" + 
						 "\n\n" + getResources().getString(R.string.longitudine_ita) + ": --");
			}
		}
		
	}
	
}
