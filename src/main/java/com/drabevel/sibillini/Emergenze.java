/*
 * Shows the emergency list from the shared General.getInfoEmergenze() cache. If the cache is
 * empty, MyTask first parses the data in the background behind a progress dialog and then binds
 * the adapter. The crosshair button opens Credits with type 1 only when a GPS position is known.
 */
package com.drabevel.sibillini;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talvonex.gpstracker.GeneralGps;
import com.drabevel.sibillini.model.Alert;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.ListaEmergenzeAdapter;
import com.drabevel.sibillini.model.ParserXml;

public class Emergenze extends ListActivity{
	Context context;
	ProgressDialog progressDialog;
@Override
public void finish() {
    super.finish();
    overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_bottom);
}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergenze);
		context=this;
		CustomTextView title=(CustomTextView) findViewById(R.id.titleEmergenze);
		// The header text is the fifth entry of General.getListElement().
		title.setText(General.getListElement()[4]);
		ImageView back=(ImageView) findViewById(R.id.backEmergenze);
		back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
           onBackPressed();

            }
        });
		
		// Parsing runs only while the shared list is empty, so reopening the screen reuses the
		// data parsed earlier instead of parsing again.
		if(General.getInfoEmergenze().size()<1)
		new MyTask().execute();
		else
			postparse();
		ImageView mirinoEmergenze=(ImageView) findViewById(R.id.mirinoEmergenze);
		mirinoEmergenze.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View arg0) {
	                // A latitude or longitude of exactly 0.0 is treated as no position fix, and
	                // the location alert is shown instead.
	                if(GeneralGps.getMyLatitude()!=0.0 && GeneralGps.getMyLongitude()!=0.0){
	                    Intent myIntent = new Intent(getApplicationContext(), Credits.class);
	               myIntent.putExtra("type", 1);
	                    startActivity(myIntent);
	overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);
	                    
	                }else{
	                    Alert.opzioneNoLoc(context);
	                }

	            }
	        });
	}
	/**
	 * Reads the shared list directly, so it must run only after parsing has filled it: either on a
	 * later visit or from onPostExecute on the UI thread.
	 */
	private void postparse() {
		ListaEmergenzeAdapter catAdapter=new ListaEmergenzeAdapter(context, General.getInfoEmergenze());
		setListAdapter(catAdapter);
		
		
	}
	private class MyTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Language 0 picks R.string.load; any other language value picks R.string.load_eng.
            String text="";
			if(General.getLanguage()==0)
            text= getResources().getString(R.string.load);
			else
				text= getResources().getString(R.string.load_eng);	
            // Kept in a field so onDestroy can dismiss it if the activity closes while parsing is
            // still running.
            progressDialog = ProgressDialog.show(context, "", text);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ParserXml parser= new ParserXml(getApplicationContext());
            parser.parseEmergenze();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            postparse();
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }
	
	@Override
	protected void onDestroy() {
		// Null only when the data was already cached and no task ran.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
}
