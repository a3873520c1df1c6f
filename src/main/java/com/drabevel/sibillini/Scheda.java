/*
 * Shows a detail card for one point of interest, chosen by the intent extras "type" and "code":
 * type 0 looks up an InfoTurismo record, type 1 an InfoStoriaCultura record, and any other value
 * an InfoNatura record, each through a General lookup. onCreate binds the views, fills in only the
 * non-empty fields, wires the directions, mail, phone and gallery buttons, tints the header by
 * type and, when online with known coordinates, drops a marker on the embedded map. The fields
 * code, generalLatitude, generalLongitude, generalTelefono and generalMail are set during onCreate
 * and read later by the click handlers. MyCheckGallery writes exist on a worker thread and reads
 * it back on the UI thread to open the gallery or show an alert.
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
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

public class Scheda extends FragmentActivity {

	CustomTextView titleScheda;

	// DRAWABLE
	RelativeLayout buttonIndicazioni, buttonGallery;
	ImageView back;

	/**
	 * Read from the "type" extra, defaulting to 0 when the extra is absent; the colour switch and
	 * the map pin handle only 0, 1 and 2, while the record lookup sends every value other than 0
	 * and 1 to the InfoNatura branch.
	 */
	int type = 0;

	// ELEMENTI
	CustomTextView nomeElemento, descrizione, indirizzo, localita, tipologia,
			telefono, fax, sito, mail, offlineMaps;

	InfoTurismo iTurismo;
	InfoStoriaCultura iStoria;
	InfoNatura iNatura;

	// VARIABILI GENERALI
	String code = "";
	/**
	 * 0.0 acts as "no position": a record coordinate replaces it only when nonzero, and both the
	 * directions button and the map need both values nonzero.
	 */
	Double generalLatitude = 0.0, generalLongitude = 0.0;
	/**
	 * Written by MyCheckGallery.doInBackground and read in its onPostExecute; each gallery tap
	 * overwrites it before it is read.
	 */
	boolean exist = false;

	/**
	 * Assigned only in the type 0 branch, which is also the only place that makes the tel and
	 * sendMail icons visible.
	 */
	String generalTelefono, generalMail;

	// FOTO
	ProgressDialog progressDialog;

	// STATUS
	ImageView tel, sendMail, galleryIcon;
	FrameLayout headerColor;
	Context context;

	GoogleMap mMap;
	BitmapDescriptor bdf;

	/**
	 * overridePendingTransition must follow finish() immediately, so every close of this screen,
	 * including the back button, slides out to the right.
	 */
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(R.anim.no_animation,
				R.anim.slide_out_to_right);

	}

	@Override
	public void onBackPressed() {

		// With no fragment back stack entries this finishes the activity, so the overridden finish
		// plays the slide-out animation.
		super.onBackPressed();
		Log.i("BACK", "PRESSED");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.scheda);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the pressed state on the icon before the screen closes.
				back.setPressed(true);
				onBackPressed();
			}
		});

		// Kept so that listener bodies, where this is the listener, can pass an Activity context
		// to the alerts and the permission check.
		context = this;

		// LISTA
		buttonIndicazioni = (RelativeLayout) findViewById(R.id.buttonIndicazioni);
		tel = (ImageView) findViewById(R.id.tel);
		sendMail = (ImageView) findViewById(R.id.sendMail);

		// ELEMENTI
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

		// RIFERIMENTI ALLE RELATIVELAYOUT
		buttonGallery = (RelativeLayout) findViewById(R.id.buttonGallery);

		// RIFERIMENTI AL TITOLO NELL'ACTION BAR
		titleScheda = (CustomTextView) findViewById(R.id.title);
		offlineMaps = (CustomTextView) findViewById(R.id.offline_maps);

		// Language 1 swaps the static labels for the _eng strings; this must run before the record
		// values are appended, because each field shows its label text followed by the value.
		if (General.getLanguage() == 1) {

			CustomTextView textGallery = (CustomTextView) findViewById(R.id.textGallery);
			textGallery.setText(getResources().getString(R.string.gallery_eng));

			CustomTextView textIndicazioni = (CustomTextView) findViewById(R.id.textIndicazioni);
			textIndicazioni.setText(getResources().getString(
					R.string.indicazioni_eng));

			offlineMaps.setText(getResources().getString(R.string.mappa_eng));

			indirizzo.setText(getResources().getString(R.string.indirizzo_eng));
			localita.setText(getResources().getString(R.string.localita_eng));
			tipologia
					.setText(getResources().getString(R.string.tipologia_eng));
			telefono.setText(getResources().getString(R.string.telefono_eng));
			fax.setText(getResources().getString(R.string.fax_eng));
			sito.setText(getResources().getString(R.string.sito_eng));
			mail.setText(getResources().getString(R.string.mail_eng));

		}

		// PRENDE INTENT
		Intent i = getIntent();

		// ATTRIBUISCO TYPE
		type = i.getIntExtra("type", 0);

		// ATTRIBUISCO CODICE
		code = i.getStringExtra("code");
		Log.i("CODICE", "indice");

		// Each branch copies the name into both the title bar and the body, then reveals a field
		// only when its value is non-empty; fields use append so the value lands after the label,
		// and the description uses setText because it has no label.
		if (type == 0) {
			iTurismo = General.getInfoTurismoByCode(code);

			// Only this branch fills fax, telefono, mail, localita and sito; the other two types
			// leave those views as the layout sets them.
			titleScheda.setText(iTurismo.getNome());
			nomeElemento.setText(iTurismo.getNome());
			if (iTurismo.getLatitudine() != 0.0) {
				generalLatitude = iTurismo.getLatitudine();
			}
			if (iTurismo.getLongitudine() != 0.0) {
				generalLongitude = iTurismo.getLongitudine();
			}

			// SOLO SE VALORIZZATI
			if (!iTurismo.getDescrizione().equalsIgnoreCase("")) {
				descrizione.setVisibility(View.VISIBLE);
				descrizione.setText(iTurismo.getDescrizione());
			}

			if (!iTurismo.getTipologia().equalsIgnoreCase("")) {
				tipologia.setVisibility(View.VISIBLE);
				tipologia.append(iTurismo.getTipologia());
			}

			if (!iTurismo.getIndirizzo().equalsIgnoreCase("")) {
				indirizzo.setVisibility(View.VISIBLE);
				indirizzo.append(iTurismo.getIndirizzo());
			}

			if (!iTurismo.getFax().equalsIgnoreCase("")) {
				fax.setVisibility(View.VISIBLE);
				fax.append(iTurismo.getFax());
			}

			if (!iTurismo.getTelefono().equalsIgnoreCase("")) {
				telefono.setVisibility(View.VISIBLE);
				tel.setVisibility(View.VISIBLE);
				generalTelefono = iTurismo.getTelefono();
				telefono.append(iTurismo.getTelefono());
			}

			if (!iTurismo.getMail().equalsIgnoreCase("")) {
				mail.setVisibility(View.VISIBLE);
				sendMail.setVisibility(View.VISIBLE);
				generalMail = iTurismo.getMail();
				mail.append(iTurismo.getMail());
			}

			if (!iTurismo.getLocalita().equalsIgnoreCase("")) {
				localita.setVisibility(View.VISIBLE);
				localita.append(iTurismo.getLocalita());
			}

			if (!iTurismo.getSito().equalsIgnoreCase("")) {
				sito.setVisibility(View.VISIBLE);
				sito.append(iTurismo.getSito());
			}

		} else if (type == 1) {
			// Types 1 and 2 can also show the goEscursione button when itinerario is non-empty,
			// opening SchedaEscursione with the itinerary string passed as its "code" extra.
			iStoria = General.getInfoStoriaCulturaByCode(code);

			nomeElemento.setText(iStoria.getNome());
			if (iStoria.getLatitudine() != 0.0) {
				generalLatitude = iStoria.getLatitudine();
			}
			if (iStoria.getLongitudine() != 0.0) {
				generalLongitude = iStoria.getLongitudine();
			}
			titleScheda.setText(iStoria.getNome());

			// SOLO SE VALORIZZATI
			if (!iStoria.getDescrizione().equalsIgnoreCase("")) {
				descrizione.setVisibility(View.VISIBLE);
				descrizione.setText(iStoria.getDescrizione());
			}

			if (!iStoria.getTipologia().equalsIgnoreCase("")) {
				tipologia.setVisibility(View.VISIBLE);
				tipologia.append(iStoria.getTipologia());
			}

			if (!iStoria.getIndirizzo().equalsIgnoreCase("")) {
				indirizzo.setVisibility(View.VISIBLE);
				indirizzo.append(iStoria.getIndirizzo());
			}

			if (!iStoria.getItinerario().equalsIgnoreCase("")) {

				ImageView goEscursione = (ImageView) findViewById(R.id.goEscursione);
				goEscursione.setVisibility(View.VISIBLE);

				goEscursione.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent myIntent = new Intent(getApplicationContext(),
								SchedaEscursione.class);
						String indexCode = iStoria.getItinerario();
						myIntent.putExtra("code", indexCode);

						startActivityForResult(myIntent, 1);

					}
				});

			}

		} else {
			// Reached for type 2 and for any other value besides 0 and 1.
			iNatura = General.getInfoNaturaByCode(code);

			nomeElemento.setText(iNatura.getNome());
			if (iNatura.getLatitudine() != 0.0) {
				generalLatitude = iNatura.getLatitudine();
			}
			if (iNatura.getLongitudine() != 0.0) {
				generalLongitude = iNatura.getLongitudine();
			}
			titleScheda.setText(iNatura.getNome());

			// SOLO SE VALORIZZATI
			if (!iNatura.getDescrizione().equalsIgnoreCase("")) {
				descrizione.setVisibility(View.VISIBLE);
				descrizione.setText(iNatura.getDescrizione());
			}

			if (!iNatura.getTipologia().equalsIgnoreCase("")) {
				tipologia.setVisibility(View.VISIBLE);
				tipologia.append(iNatura.getTipologia());
			}

			if (!iNatura.getIndirizzo().equalsIgnoreCase("")) {
				indirizzo.setVisibility(View.VISIBLE);
				indirizzo.append(iNatura.getIndirizzo());
			}

			if (!iNatura.getItinerario().equalsIgnoreCase("")) {

				ImageView goEscursione = (ImageView) findViewById(R.id.goEscursione);
				goEscursione.setVisibility(View.VISIBLE);

				goEscursione.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent myIntent = new Intent(getApplicationContext(),
								SchedaEscursione.class);
						String indexCode = iNatura.getItinerario();
						myIntent.putExtra("code", indexCode);

						startActivityForResult(myIntent, 1);

					}
				});

			}

		}

		buttonIndicazioni.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Three checks run in order: no connection shows the no-connection alert; a
				// destination with a zero coordinate does nothing at all; a missing current
				// position (either coordinate 0 in GeneralGps) shows the no-location alert.
				if (General.isOnline(getApplicationContext())) {
					if (generalLatitude != 0 && generalLongitude != 0) {
						if (GeneralGps.getMyLatitude() != 0
								&& GeneralGps.getMyLongitude() != 0) {
							// Builds a route URL from the current position to the card's position,
							// for example saddr=42.9,13.2&daddr=42.8,13.3, and setClassName routes
							// it to the Maps app activity rather than letting the system choose.
							Intent i = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?saddr="
											+ GeneralGps.getMyLatitude()
											+ ","
											+ GeneralGps.getMyLongitude()
											+ "&daddr="
											+ generalLatitude
											+ ","
											+ generalLongitude));
							i.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							startActivity(i);

						} else {
							// NO LOCALIZZAZIONE

							Alert.opzioneNoLoc(context);

						}
					}

				} else {
					Alert.opzioneNoConnessione(context);
				}
			}
		});

		sendMail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// EXTRA_EMAIL expects a String array, so the single address is wrapped; the
					// chooser lets the user pick a mail app, and the toast covers the case where
					// no app can handle the intent.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { generalMail });
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"Richiesta Informazioni - App Sibillini");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "Inserisci il testo");
					startActivity(Intent.createChooser(emailIntent,
							"Send mail..."));
				} catch (ActivityNotFoundException anfe) {
					// nessun client di posta disponibile
					Toast.makeText(getApplicationContext(),
							"Non è impostata nessuna mail sul dispositivo.", Toast.LENGTH_SHORT)
							.show();

				}
			}
		});

		buttonGallery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("CODE", code);
				// The photo check needs the network, so offline taps show the alert and never
				// start the task.
				if (General.isOnline(getApplicationContext())) {
					new MyCheckGallery().execute();
				}else{
					Alert.opzioneNoConnessione(Scheda.this);
				}

			}
		});

		tel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// With CALL_PHONE granted, ACTION_CALL dials straight away; without it,
					// ACTION_DIAL only opens the dialer with the number filled in, which needs no
					// permission.
					Intent callIntent = new Intent(ContextCompat.checkSelfPermission(context,
							android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
							? Intent.ACTION_CALL : Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + generalTelefono));
					startActivity(callIntent);
				} catch (ActivityNotFoundException activityException) {
					Log.e("Calling a Phone Number", "Call failed",
							activityException);
				}
			}
		});

		// Each type gets three shades, with the header lightest and the gallery icon darkest;
		// types outside 0 to 2 keep the layout's colours.
		switch (type) {

		case 0:

			headerColor.setBackgroundColor(Color.parseColor("#32afc5"));
			buttonGallery.setBackgroundColor(Color.parseColor("#2b7885"));
			galleryIcon.setBackgroundColor(Color.parseColor("#1e555e"));

			break;

		case 1:

			headerColor.setBackgroundColor(Color.parseColor("#9cb225"));
			buttonGallery.setBackgroundColor(Color.parseColor("#879923"));
			galleryIcon.setBackgroundColor(Color.parseColor("#59641c"));

			break;

		case 2:

			headerColor.setBackgroundColor(Color.parseColor("#f86049"));
			buttonGallery.setBackgroundColor(Color.parseColor("#cd4f3c"));
			galleryIcon.setBackgroundColor(Color.parseColor("#9c392a"));

			break;
			
		}

		// CONTROLLO INTERNET PER MAPPA
		if (General.isOnline(getApplicationContext())
				&& generalLatitude != 0.0 && generalLongitude != 0.0) {

			// The map is only set up when online with both coordinates nonzero; the placeholder is
			// hidden first and shown again by the catch below if any step throws.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			offlineMaps.setVisibility(View.INVISIBLE);
			try {

				mMap.setMyLocationEnabled(false);

				// The pin image follows the type; a type outside 0 to 2 leaves bdf unset.
				if (type == 0) {

					bdf = BitmapDescriptorFactory
							.fromResource(R.drawable.info_pin);

				} else if (type == 1) {

					bdf = BitmapDescriptorFactory
							.fromResource(R.drawable.storia_pin);

				} else if (type == 2) {

					bdf = BitmapDescriptorFactory
							.fromResource(R.drawable.natura_pin);

				}

				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				Log.i("POSIZIONAMENTO", "lat: " + generalLatitude + " long: "
						+ generalLongitude);

				// Title and snippet both use the title bar text, which holds the record's name.
				mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(generalLatitude, generalLongitude))
						.title(titleScheda.getText().toString())
						.snippet(titleScheda.getText().toString()).icon(bdf));

				// moveCamera centres on the point instantly; the second animateCamera call
				// interrupts the zoomIn animation, so the view settles at zoom level 10.
				mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
						generalLatitude, generalLongitude)));
				mMap.animateCamera(CameraUpdateFactory.zoomIn());

				mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
			} catch (Exception e) {
				// A map that fails shows the offline placeholder instead of a blank area.
				offlineMaps.setVisibility(View.VISIBLE);
			}

		} else {
			offlineMaps.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Checks off the UI thread whether the first photo for code exists, then opens GalleryWeb or
	 * the no-photo alert on the UI thread.
	 */
	private class MyCheckGallery extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// The URL is the url_foto string followed by code and "_1.jpg", so code A12 checks
			// A12_1.jpg; only the first photo is tested before the gallery opens.
			exist = Utils.exists(getApplicationContext().getString(
					R.string.url_foto)
					+ code + "_1.jpg");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread after doInBackground, so exist already holds this tap's
			// result.
			if (exist) {
				// ESISTE

				Intent myIntent = new Intent(getApplicationContext(),
						GalleryWeb.class);
				myIntent.putExtra("code", code);
				// Passes the displayed name, a CharSequence taken from the view, rather than
				// re-reading it from the record.
				myIntent.putExtra("name", nomeElemento.getText());
				startActivity(myIntent);

			} else {
				// NON ESISTE
				Alert.opzioneNoFoto(Scheda.this);
			}

		}
	}

}
