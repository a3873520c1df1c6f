/*
 * Shows the detail sheet of one tourism entry, found through General.getInfoTurismoByCode from the
 * "code" Intent extra, together with contact actions and a map. onCreate fills each optional row
 * only when its value is non-empty. For phone and mail it also stores the value in generalTelefono
 * or generalMail and reveals the matching icon, so those listeners only run with a value set.
 * Nonzero coordinates go into generalLatitude and generalLongitude, which both the directions
 * button and the embedded Google map read; the map is set up only when the device is online. The
 * gallery button starts hidden, and when shown it works through MyCheckGallery.
 */
package com.drabevel.sibillini;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talvonex.gpstracker.GeneralGps;
import com.drabevel.imageloader.Utils;
import com.drabevel.sibillini.entity.InfoNatura;
import com.drabevel.sibillini.entity.InfoStoriaCultura;
import com.drabevel.sibillini.entity.InfoTurismo;
import com.drabevel.sibillini.model.Alert;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;

public class SchedaTurismo extends FragmentActivity {

	/**
	 * Entry on display; its text getters are read without null checks, so they must return
	 * non-null strings.
	 */
	InfoTurismo iTurismo;
	InfoStoriaCultura iStoria;
	InfoNatura iNatura;
	Context context;
	ImageView back;
	/**
	 * These stay null when the entry's coordinate is 0; the directions handler and the map both
	 * read them.
	 */
	Double generalLatitude, generalLongitude;
	int type = 0;
	String code = "";
	/**
	 * Set only when the entry has a phone number, at the same moment the tel icon becomes visible.
	 */
	String generalTelefono;
	/**
	 * Set only when the entry has a mail address, at the same moment the mail icon becomes
	 * visible.
	 */
	String generalMail;
	RelativeLayout buttonGallery, buttonIndicazioni;
	CustomTextView nomeElemento, descrizione, indirizzo, localita, tipologia,
			telefono, fax, offlineMaps, sito, mail;
	ImageView tel, sendMail, goWeb;
	ProgressDialog progressDialog;
	boolean exist = false;
	FrameLayout headerColor;
	ImageView galleryIcon;
	CustomTextView titleScheda;

	/**
	 * Map taken from the layout fragment, and only when the device is online.
	 */
	GoogleMap mMap;
	BitmapDescriptor bdf;

	@Override
	public void finish() {
		super.finish();
		// The screen underneath appears without animation while this one slides out to the right.
		overridePendingTransition(R.anim.no_animation,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		// The default handling calls finish, which plays the slide-out animation above.
		super.onBackPressed();
		Log.i("BACK", "PRESSED");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back.setPressed(true);
				onBackPressed();
			}
		});

		context = this;

		buttonIndicazioni = (RelativeLayout) findViewById(R.id.buttonIndicazioni);
		tel = (ImageView) findViewById(R.id.tel);
		sendMail = (ImageView) findViewById(R.id.sendMail);
		goWeb = (ImageView) findViewById(R.id.goWeb);

		nomeElemento = (CustomTextView) findViewById(R.id.nomeElemento);
		descrizione = (CustomTextView) findViewById(R.id.descrizione);
		indirizzo = (CustomTextView) findViewById(R.id.indirizzo);
		localita = (CustomTextView) findViewById(R.id.localita);
		tipologia = (CustomTextView) findViewById(R.id.tipologia);
		telefono = (CustomTextView) findViewById(R.id.telefono);
		fax = (CustomTextView) findViewById(R.id.fax);
		sito = (CustomTextView) findViewById(R.id.sito);
		mail = (CustomTextView) findViewById(R.id.mail);

		headerColor = (FrameLayout) findViewById(R.id.header_color);
		galleryIcon = (ImageView) findViewById(R.id.galleryIcon);
		buttonGallery = (RelativeLayout) findViewById(R.id.buttonGallery);
		// The gallery button starts hidden, so its listener below fires only if the button is made
		// visible.
		buttonGallery.setVisibility(View.GONE);

		titleScheda = (CustomTextView) findViewById(R.id.title);
		offlineMaps = (CustomTextView) findViewById(R.id.offline_maps);

		// Language 1 swaps the labels for the _eng strings; this must come before the appends
		// below, which add to these labels.
		if (General.getLanguage() == 1) {
			CustomTextView textGallery = (CustomTextView) findViewById(R.id.textGallery);
			textGallery.setText(getResources().getString(R.string.gallery_eng));
			CustomTextView textIndicazioni = (CustomTextView) findViewById(R.id.textIndicazioni);
			textIndicazioni.setText(getResources().getString(
					R.string.indicazioni_eng));
			offlineMaps
					.setText(getResources().getString(R.string.mappa_eng));
			indirizzo.setText(getResources()
					.getString(R.string.indirizzo_eng));
			localita.setText(getResources().getString(R.string.localita_eng));
			tipologia.setText(getResources().getString(R.string.tipologia_eng));
			telefono.setText(getResources().getString(R.string.telefono_eng));
			fax.setText(getResources().getString(R.string.fax_eng));
			sito.setText(getResources().getString(R.string.sito_eng));
			mail.setText(getResources().getString(R.string.mail_eng));
		}

		code = getIntent().getStringExtra("code");
		// The result is dereferenced straight away, so the code must match a known entry.
		iTurismo = General.getInfoTurismoByCode(code);
		Log.i("first coordinate", iTurismo.getLatitudine() + ","
				+ iTurismo.getLongitudine());
		titleScheda.setText(iTurismo.getNome());
		nomeElemento.setText(iTurismo.getNome());
		// A coordinate of 0 is treated as absent and leaves the field null.
		if (iTurismo.getLatitudine() != 0) {
			generalLatitude = iTurismo.getLatitudine();
		}
		if (iTurismo.getLongitudine() != 0) {
			generalLongitude = iTurismo.getLongitudine();
		}
		if (!iTurismo.getDescrizione().equalsIgnoreCase("")) {
			descrizione.setVisibility(View.VISIBLE);
			descrizione.setText(iTurismo.getDescrizione());
		}
		// The type row is always hidden, whatever the entry holds.
		tipologia.setVisibility(View.GONE);
		if (!iTurismo.getIndirizzo().equalsIgnoreCase("")) {
			indirizzo.setVisibility(View.VISIBLE);
			// append keeps the label and adds a space and the value, so a label "L" with "Via Roma
			// 1" reads "L Via Roma 1".
			indirizzo.append(" " + iTurismo.getIndirizzo());
		}
		if (!iTurismo.getFax().equalsIgnoreCase("")) {
			fax.setVisibility(View.VISIBLE);
			fax.append(" " + iTurismo.getFax());
		}
		if (!iTurismo.getTelefono().equalsIgnoreCase("")) {
			telefono.setVisibility(View.VISIBLE);
			tel.setVisibility(View.VISIBLE);
			generalTelefono = iTurismo.getTelefono();
			telefono.append(" " + iTurismo.getTelefono());
		}
		if (!iTurismo.getMail().equalsIgnoreCase("")) {
			mail.setVisibility(View.VISIBLE);
			sendMail.setVisibility(View.VISIBLE);
			generalMail = iTurismo.getMail();
			mail.append(" " + iTurismo.getMail());
		}
		if (!iTurismo.getLocalita().equalsIgnoreCase("")) {
			localita.setVisibility(View.VISIBLE);
			localita.append(" " + iTurismo.getLocalita());
		}
		// The web icon parses getSito() exactly as stored.
		if (!iTurismo.getSito().equalsIgnoreCase("")) {
			goWeb.setVisibility(View.VISIBLE);
			sito.setVisibility(View.VISIBLE);
			sito.append(" " + iTurismo.getSito());
		}

		buttonIndicazioni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with the device at 43.0,13.2 and the entry at 42.9,13.3, the URL
				// ends in saddr=43.0,13.2&daddr=42.9,13.3 and opens in the Google Maps app.
				if (General.isOnline(getApplicationContext())) {
					if ((generalLatitude != null) && (generalLongitude != null)
							&& (generalLatitude != 0) && (generalLongitude != 0)) {
						if ((GeneralGps.getMyLatitude() != 0)
								&& (GeneralGps.getMyLongitude() != 0)) {
							Intent i = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?saddr="
											+ GeneralGps.getMyLatitude()
											+ ","
											+ GeneralGps.getMyLongitude()
											+ "&daddr=" + generalLatitude + ","
											+ generalLongitude));
							i.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							startActivity(i);
						} else {
							// Avviso utente per attivare il GPS
							Alert.opzioneNoLoc(context);
						}
					}
				} else {
					// Avviso per connessione dati e/o wifi
					Alert.opzioneNoConnessione(context);
				}
			}
		});

		sendMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Fills in the recipient, subject and body and lets the user pick a mail app
					// through a chooser; if no activity can be started, the exception is caught
					// and nothing opens.
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { generalMail });
					emailIntent
							.putExtra(
									android.content.Intent.EXTRA_SUBJECT,
									"Richiesta Informazioni - App Sibillini");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							"Inserisci il testo");
					startActivity(Intent.createChooser(emailIntent,
							"Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
				}
			}
		});

		goWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The online check sits inside the try, so a Uri that no app can handle simply
					// opens nothing.
					if (General.isOnline(getApplicationContext())) {
						Intent i = new Intent(
								android.content.Intent.ACTION_VIEW, Uri
										.parse(iTurismo.getSito()));
						startActivity(i);
					} else {
						// Avviso per connessione dati e/o wifi
						Alert.opzioneNoConnessione(context);
					}
				} catch (android.content.ActivityNotFoundException ex) {
				}
			}
		});

		buttonGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("CODE", code);
				if (General.isOnline(getApplicationContext())) {
					new MyCheckGallery().execute();
				} else {
					Alert.opzioneNoConnessione(SchedaTurismo.this);
				}
			}
		});

		tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// needs the CALL_PHONE permission. Without its runtime grant the dialer opens.
					Intent callIntent = new Intent(ContextCompat.checkSelfPermission(context,
							android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
							? Intent.ACTION_CALL : Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + generalTelefono));
					startActivity(callIntent);
				} catch (android.content.ActivityNotFoundException activityException) {
					Log.e("Calling a Phone Number", "Call failed",
							activityException);
				}
			}
		});

		// These calls override any background the layout set on the header, the gallery button and
		// its icon.
		headerColor.setBackgroundColor(Color.parseColor("#32afc5"));
		buttonGallery.setBackgroundColor(Color.parseColor("#2b7885"));
		galleryIcon.setBackgroundColor(Color.parseColor("#1e555e"));

		// Without a connection the map is never touched and the offline placeholder text shows
		// instead.
		if (General.isOnline(getApplicationContext())) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// INVISIBLE hides the placeholder but keeps its space in the layout, unlike GONE.
			offlineMaps.setVisibility(View.INVISIBLE);

			// The catch also covers a coordinate left null when it was 0. Unboxing it for LatLng
			// throws, so no marker is added, and the offline placeholder shows as when offline.
			try {
				// Turns off the my-location layer, so the map shows only the entry's marker.
				mMap.setMyLocationEnabled(false);

				bdf = BitmapDescriptorFactory.fromResource(R.drawable.info_pin);

				Log.i("POSIZIONAMENTO", "lat: " + generalLatitude + " long: "
						+ generalLongitude);
				// Title and snippet both use the header text, which holds the entry's name.
				mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(generalLatitude, generalLongitude))
						.title(titleScheda.getText().toString())
						.snippet(titleScheda.getText().toString()).icon(bdf));

				// Centres on the entry at once and then animates; because zoomTo(10) is issued
				// after zoomIn, the camera ends at zoom level 10.
				mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
						generalLatitude, generalLongitude)));
				mMap.animateCamera(CameraUpdateFactory.zoomIn());
				mMap.animateCamera(CameraUpdateFactory.zoomTo(10));

			} catch (Exception e) {
				offlineMaps.setVisibility(View.VISIBLE);
			}
		} else {
			offlineMaps.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same gallery probe as on the excursion sheet, keyed by this entry's code.
	 */
	private class MyCheckGallery extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The URL is the url_foto resource followed by the code and "_1.jpg", probed over the
			// network by Utils.exists.
			exist = Utils.exists(getApplicationContext().getString(
					R.string.url_foto)
					+ code + "_1.jpg");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the probe; GalleryWeb receives the Intent code and the
			// displayed name as a CharSequence.
			if (exist) {
				Intent myIntent = new Intent(getApplicationContext(),
						GalleryWeb.class);
				myIntent.putExtra("code", code);
				myIntent.putExtra("name", nomeElemento.getText());
				startActivity(myIntent);
			} else {
				Alert.opzioneNoFoto(SchedaTurismo.this);
			}
		}
	}

}
