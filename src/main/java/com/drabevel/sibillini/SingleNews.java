/*
 * Shows one news item from the shared feed, picked by the index in the "code" extra: category and
 * title in the header, a reformatted date, and the HTML body in a WebView. The header colour is
 * fixed in code. The body is loaded through an AsyncTask whose background step is empty, so the
 * task only sequences the UI: a progress dialog appears first, then on the UI thread the HTML is
 * loaded and the dialog dismissed. onDestroy closes the dialog if it is still open.
 */
package com.drabevel.sibillini;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drabevel.sibillini.entity.News;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SingleNews extends Activity {

	WebView contentView;
	FrameLayout headerColor;
	News tmpNews;
	ProgressDialog progressDialog;
	ImageView back;

	/**
	 * Plays the slide-out-to-right exit for every finish, including the back image's.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_animation, R.anim.slide_out_to_right);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_news);

		CustomTextView titleFeed = (CustomTextView) findViewById(R.id.titleFeed);
		contentView = (WebView) findViewById(R.id.webcontentFeed);
		back = (ImageView) findViewById(R.id.back);
		
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Puts the back image in its pressed state before leaving.
				back.setPressed(true);
				onBackPressed();
			}
		});

		headerColor = (FrameLayout) findViewById(R.id.header_color);
		headerColor.setBackgroundColor(Color.parseColor("#107bb3"));

		// A missing extra falls back to index 0, the first feed item.
		int code = getIntent().getIntExtra("code", 0);
		Log.i("CODE NEWS", "" + code);
		tmpNews = General.getFeed().get(code);

		CustomTextView titleCategory = (CustomTextView) findViewById(R.id.title);
		titleCategory.setText(tmpNews.getCategory());
		titleFeed.setText(tmpNews.getTitle());

		Date formattedDate = null;
		try {
			// Expects a weekday name, day, English month abbreviation, year, 24-hour time (kk runs
			// 1 to 24) and a zone name; Locale.US lets the English names parse whatever the device
			// language is.
			SimpleDateFormat sdf = new SimpleDateFormat( "EEE, dd MMM yyyy kk:mm:ss z", Locale.US);
			formattedDate = sdf.parse(tmpNews.getData());
		} catch (Exception e) {

		}

		// If parsing failed, formattedDate stays null and the date view keeps its layout text.
		CustomTextView data = (CustomTextView) findViewById(R.id.dataFeed);
		if (formattedDate != null) {
			// The output keeps day, month name, year and time, and drops the weekday and zone.
			data.setText(android.text.format.DateFormat.format("dd MMM yyyy kk:mm:ss",formattedDate));
		}
		new MyTaskWeb().execute();

	}
	

	/**
	 * True only when there is active network info and it is connected or connecting; a null active
	 * network counts as offline.
	 */
	public static boolean isOnline(Context c) {
	    ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    if (ni != null && ni.isConnectedOrConnecting()) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	/**
	 * Its empty doInBackground means the task only orders the steps: dialog first, then content
	 * load and dismissal on the UI thread.
	 */
	private class MyTaskWeb extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String text = "";
			// Language 0 uses the load string; any other value uses load_eng.
			if(General.getLanguage()==0){
				text = getResources().getString(R.string.load);
			}
			else{
				text = getResources().getString(R.string.load_eng);
			}
			progressDialog = ProgressDialog.show(SingleNews.this, "", text);			
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The description is loaded as UTF-8 HTML with empty base and history URLs.
			contentView.loadDataWithBaseURL("",tmpNews.getDescrizione(), "text/html", "utf-8", "");
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// Covers the case where the activity is destroyed while the dialog is still showing.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
}
