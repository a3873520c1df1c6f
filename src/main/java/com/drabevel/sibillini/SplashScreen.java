/*
 * Shows an animated logo while a background task parses excursion data with ParserXml, and records
 * in General whether the offline map file exists and whether its size marks it for updating. After
 * _splashTime milliseconds a posted runnable reads free external space into sd and then calls
 * finish. The overridden finish starts MainActivity with an "index" extra chosen from sd, so the
 * space check must run before it. Parsing is not awaited; the splash closes on the timer alone.
 */
package com.drabevel.sibillini;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.drabevel.sibillini.model.AvailableSpaceHandler;
import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.ParserXml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class SplashScreen extends Activity {
	/**
	 * Delay in milliseconds before the storage check and close; 3000 is three seconds.
	 */
	protected int _splashTime = 3000; 
    
	@Override
	protected void onPause ()
	{
		super.onPause();
	}
	
	/**
	 * Free external space in MB, or -1 when storage is not mounted; it stays 0 if finish runs
	 * before getMapsFile.
	 */
	long sd;
	
	@Override
	public void finish() {
		super.finish();
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // -1 maps to index 0, -2 to index 1, anything else to index 2; for example 512 MB free
        // gives index 2, and an unset 0 also gives 2.
        if (sd == -1) i.putExtra("index", 0);
        else if(sd == -2) i.putExtra("index", 1);
        else i.putExtra("index", 2);
		startActivity(i);
	}
	
	public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash);
        
        
        ImageView logoSplash = (ImageView) findViewById(R.id.logo_splash);
        // Compares the language's display name; any device not reporting "italiano" gets the
        // English logo.
        if(!Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("italiano")){
        	logoSplash.setImageResource(R.drawable.logo_new_eng);
        }
        
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_from_top);
        logoSplash.startAnimation(slide);
        
        Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_fade_in);
        
        // Runs the parse off the UI thread; nothing waits for it before the splash closes.
        new MyListTask().execute();
        
		/* New Handler to start the Menu-Activity 
		 * and close this Splash-Screen after some seconds.*/
		Handler stopSplash = new Handler();
		stopSplash.postDelayed(new Runnable(){
			@Override
			public void run() {
				// Skips the work if the activity is already finishing, so MainActivity is not
				// started twice.
				if (isFinishing())
					return;
				try {
					// Sets sd, which finish reads on the next line.
					getMapsFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				finish();
			}
		}, _splashTime);
		
		String filePath; 
		
		// With external storage mounted the map is looked for in the osmdroid folder there,
		// otherwise in the app's private files folder.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			filePath = Environment.getExternalStorageDirectory().toString() + "/osmdroid/"+General.getFilename();
		else
			filePath = getFilesDir().getAbsolutePath() + "/" + General.getFilename();
		
		System.out.println("Mappa filepath="+filePath);
		File f = new File(filePath);
		if (!f.exists()) {
			General.mappaPresente = false;			
			System.out.println("Mappa non presente");
			
		}
		else{
			General.mappaPresente = true;
			long size = f.length();
			System.out.println("Mappa size="+size);
			// A file under 50,000,000 bytes is marked for updating; a 30,000,000-byte file sets
			// mappaDaAggiornare true, a 60,000,000-byte one sets it false.
			if(size<50000000){
				General.mappaDaAggiornare = true;
			}
			else{
				General.mappaDaAggiornare = false;
			}
	}
    }  

    public void getMapsFile() throws IOException {
    	sd = availableSDMemory();
		if(sd>220){
		}
	}

    private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		// Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
	
	/**
	 * Available external space in MB, or -1 when external storage is not mounted.
	 */
	private long availableSDMemory() {
		long available = -1;
		if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED) ) {
			Log.i("SD", "Size of total SD Memory: " + AvailableSpaceHandler.getExternalAvailableSpaceInMB());
			available = AvailableSpaceHandler.getExternalAvailableSpaceInMB();
		} else {
			Log.i("SD", "SD card absent");
		}
		return available;
	}

	private class MyListTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			// The parse runs on the background thread, and onPostExecute does nothing with its
			// outcome.
			ParserXml parser = new ParserXml(getApplicationContext());
			parser.parseEscursioni();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
