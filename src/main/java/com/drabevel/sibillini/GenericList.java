/*
 * Shows a list of places for one of three categories chosen by the "type" extra (0, 1 or 2),
 * coloring the header for that category and filling the list from data cached in General. When
 * that category's cache is null or empty, MyTask parses it off the main thread behind a progress
 * dialog and then calls postparse; otherwise postparse runs at once. Two toggle buttons switch
 * between ordering by comune and ordering by distance from the GPS position, and tapping a row
 * opens Scheda with the type and the row's code.
 */
package com.drabevel.sibillini;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvonex.gpstracker.GeneralGps;
import com.drabevel.sibillini.entity.GenericInfo;
import com.drabevel.sibillini.model.Alert;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.ListaInfoAdapter;
import com.drabevel.sibillini.model.ParserXml;

import java.util.List;

public class GenericList extends ListActivity {
	ImageView back, colorList;
	CustomTextView title;
	List<GenericInfo> generic;
	/**
	 * Stays 0 until onCreate reads the intent extra; it picks the title, the header color and
	 * which parser MyTask runs.
	 */
	int type = 0;
	ProgressDialog progressDialog;
	Context context;
	Button elenco, vicino;
	FrameLayout headerColor;

	/**
	 * The transition is set after super.finish so that this screen slides out to the bottom,
	 * whichever path closes it.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_animation,
				R.anim.slide_out_to_bottom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_generica);
		context = this;
		elenco = (Button) findViewById(R.id.elenco);
		vicino = (Button) findViewById(R.id.vicino);
		// Language 1 switches the button labels to English; any other value keeps the layout's own
		// text.
		if (General.getLanguage() == 1) {
			elenco.setText(this.getResources().getString(R.string.elenco_eng));
			vicino.setText(this.getResources().getString(R.string.vicini_eng));
		}

		elenco.setSelected(true);
		elenco.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				vicino.setSelected(false);
				elenco.setSelected(true);
				generic = General.getGenericInfo(type);
				generic = General.genericOrderedByComune(generic);
				ListaInfoAdapter catAdapter = new ListaInfoAdapter(
						getApplicationContext(), generic);
				setListAdapter(catAdapter);
			}
		});
		vicino.setSelected(false);
		vicino.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A latitude or longitude of exactly 0.00 counts as having no fix, so the user
				// gets the no-location alert and both buttons keep their current selection.
				if (GeneralGps.getMyLatitude() == 0.00
						|| GeneralGps.getMyLongitude() == 0.00) {
					Alert.opzioneNoLoc(context);
				}else{
				vicino.setSelected(true);
				elenco.setSelected(false);
				// Reorders the list already shown rather than reloading it from General.
				generic = GeneralGps.getOrderedListGeneric(generic, 1);
				ListaInfoAdapter catAdapter = new ListaInfoAdapter(
						getApplicationContext(), generic);
				setListAdapter(catAdapter);
				}
			}
		});
		headerColor = (FrameLayout) findViewById(R.id.header_color);
		colorList = (ImageView) findViewById(R.id.color_list);
		title = (CustomTextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		type = getIntent().getIntExtra("type", 0);
		Log.i("type", "" + type);
		// The category titles are loaded into General only once: Italian for language 0, English
		// for any other value. Type indexes this array, so it must lie within the array's length.
		if (General.getListElement() == null) {
			if (General.getLanguage() == 0) {
				Log.i("INT LANGUAGE 0", "" + General.getLanguage());
				General.setListElement(getResources().getStringArray(
						R.array.home_ita));
			} else {
				Log.i("INT LANGUAGE 1", "" + General.getLanguage());
				General.setListElement(getResources().getStringArray(
						R.array.home_eng));
			}
		}
		title.setText(General.getListElement()[type]);

		switch (type) {
		case 0:// Turismo
			headerColor.setBackgroundColor(Color.parseColor("#32afc5"));
			colorList.setBackgroundColor(Color.parseColor("#32afc5"));
			// Parsing runs only when the cache is empty, so reopening a category reuses the data
			// parsed earlier.
			if (General.getInfoTurismo() == null
					|| General.getInfoTurismo().size() <= 0)
				new MyTask().execute();
			else
				postparse();

			break;
		case 1:// Storia e cultura
			headerColor.setBackgroundColor(Color.parseColor("#9cb225"));
			colorList.setBackgroundColor(Color.parseColor("#9cb225"));
			if (General.getInfoStoriaCultura() == null
					|| General.getInfoStoriaCultura().size() <= 0)
				new MyTask().execute();
			else
				postparse();
			break;
		case 2:// Natura
			headerColor.setBackgroundColor(Color.parseColor("#f86049"));
			colorList.setBackgroundColor(Color.parseColor("#f86049"));
			if (General.getInfoNatura() == null
					|| General.getInfoNatura().size() <= 0)
				new MyTask().execute();
			else
				postparse();
			break;

		}
	}

	/**
	 * Rebuilds the list from General's cache for the current type, sorts it by comune and installs
	 * a new adapter, which is the same work the elenco button does. It is called from onCreate and
	 * from onPostExecute, so it always runs on the main thread.
	 */
	private void postparse() {
		generic = General.getGenericInfo(type);
		generic = General.genericOrderedByComune(generic);
		ListaInfoAdapter catAdapter = new ListaInfoAdapter(
				getApplicationContext(), generic);
		setListAdapter(catAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent myIntent = new Intent(getApplicationContext(), Scheda.class);
		myIntent.putExtra("type", type);
		Log.i("POSITION", "" + position);
		Log.i("TYPE", "" + type);

		// Scheda is given the row view's content description as the item code, not the click
		// position.
		myIntent.putExtra("code", v.getContentDescription());
		startActivity(myIntent);

		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.no_animation);
	}

	/**
	 * Shows the dialog on the main thread, runs the parser for the current type in the background,
	 * then fills the list.
	 */
	private class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String load;
			if (General.getLanguage() == 0) {
				load = getResources().getString(R.string.load);
			} else {
				load = getResources().getString(R.string.load_eng);
			}
			progressDialog = ProgressDialog.show(context, "",
					load);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ParserXml parser = new ParserXml(getApplicationContext());
			switch (type) {

			case 0:// Turismo
				parser.parseTurismo();
				break;
			case 1:// Storia e cultura
				parser.parseStoriaCultura();
				break;
			case 2:// Natura
				parser.parseInfoNatura();
				break;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is filled before the dialog closes, so the user never sees an empty screen
			// between the two.
			postparse();
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog left open if the activity is destroyed while parsing; progressDialog
		// stays null when no task ever ran.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
}
