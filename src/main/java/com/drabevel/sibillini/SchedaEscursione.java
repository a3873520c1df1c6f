/*
 * Shows the detail sheet of one excursion, found by the "code" Intent extra, and offers three
 * actions: an offline route map, a photo gallery and driving directions. onCreate fills the
 * labels, switching them to English strings first when General.getLanguage() returns 1. It then
 * copies the excursion's nonzero coordinates into generalLatitude and generalLongitude, which the
 * map and directions handlers read later. Both of those handlers first check whether the excursion
 * code is a DonationEntry sku not yet bought through DonationManager, and if so they show the
 * donate dialog instead. DonationManager is set up in onCreate, its dialog is dismissed in
 * onPause, and it is stopped on back and in onDestroy.
 */
package com.drabevel.sibillini;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvonex.gpstracker.GeneralGps;
import com.talvonex.maps.RouteMapActivity;
import com.drabevel.imageloader.Utils;
import com.drabevel.sibillini.entity.InfoEscursioni;
import com.drabevel.sibillini.model.Alert;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;

import java.io.File;

public class SchedaEscursione extends FragmentActivity implements
		DonationManager.DonationManagerListener {

	/**
	 * Record for the code passed in the Intent; onCreate reads its text getters without null
	 * checks, so they must return non-null strings.
	 */
	InfoEscursioni iEscursioni;
	Context context;
	ImageView back;
	/**
	 * These stay null when the record's coordinate is 0, so null means no usable position; the
	 * handlers test for both null and 0 before using them.
	 */
	Double generalLatitude, generalLongitude;
	/**
	 * Code from the launching Intent; MyCheckGallery builds the first photo URL from it.
	 */
	String code = "";
	RelativeLayout buttonNavigazione, buttonGallery, buttonIndicazioni;
	CustomTextView nomeElemento, dislivello, salita, discesa, difficolta,
			segnaletica, descrizione, chilometri;
	CustomTextView titleScheda;
	ProgressDialog progressDialog;
	/**
	 * Written by MyCheckGallery in the background and read once it finishes, on the main thread.
	 */
	boolean exist = false;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_animation,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes the activity, and DonationManager is stopped after
		// that; the back icon also comes through here.
		super.onBackPressed();
		DonationManager.stop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.escursione);
		// Initialised before any listener can call isPurchased or showDonateDialog.
		DonationManager.init(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the icon's pressed state before the screen closes.
				back.setPressed(true);
				onBackPressed();
			}
		});

		context = this;

		buttonNavigazione = (RelativeLayout) findViewById(R.id.buttonNavigazione);
		buttonGallery = (RelativeLayout) findViewById(R.id.buttonGallery);
		buttonIndicazioni = (RelativeLayout) findViewById(R.id.buttonIndicazioni);

		nomeElemento = (CustomTextView) findViewById(R.id.nomeElemento);
		titleScheda = (CustomTextView) findViewById(R.id.title);
		dislivello = (CustomTextView) findViewById(R.id.dislivello);
		salita = (CustomTextView) findViewById(R.id.salita);
		discesa = (CustomTextView) findViewById(R.id.discesa);
		difficolta = (CustomTextView) findViewById(R.id.difficolta);
		segnaletica = (CustomTextView) findViewById(R.id.segnaletica);
		descrizione = (CustomTextView) findViewById(R.id.descrizione);
		chilometri = (CustomTextView) findViewById(R.id.chilometri);

		// Language 1 swaps the layout labels for the _eng strings; this has to come before the
		// appends below, because setText would otherwise erase the appended values.
		if (General.getLanguage() == 1) {
			CustomTextView textNavigazione = (CustomTextView) findViewById(R.id.textNavigazione);
			textNavigazione.setText(getResources().getString(
					R.string.navigazione_eng));
			CustomTextView textGallery = (CustomTextView) findViewById(R.id.textGallery);
			textGallery.setText(getResources().getString(R.string.gallery_eng));
			CustomTextView textIndicazioni = (CustomTextView) findViewById(R.id.textIndicazioni);
			textIndicazioni.setText(getResources().getString(
					R.string.indicazioni_eng));

			dislivello.setText(getResources().getString(
					R.string.dislivello_eng));
			salita.setText(getResources().getString(R.string.salita_eng));
			discesa.setText(getResources().getString(R.string.discesa_eng));
			difficolta.setText(getResources().getString(
					R.string.difficolta_eng));
			segnaletica.setText(getResources().getString(
					R.string.segnaletica_eng));
			chilometri.setText(getResources().getString(
					R.string.chilometri_eng));
		}

		code = getIntent().getStringExtra("code");
		System.out.println("CODE " + code);
		// The result is dereferenced straight away, so the code must match a known excursion.
		iEscursioni = General.getEscursioniByCode(code);

		titleScheda.setText(iEscursioni.getNome());
		nomeElemento.setText(iEscursioni.getNome());
		// A coordinate of 0 is treated as absent and leaves the field null.
		if (iEscursioni.getLatitudine() != 0) {
			generalLatitude = iEscursioni.getLatitudine();
		}
		if (iEscursioni.getLongitudine() != 0) {
			generalLongitude = iEscursioni.getLongitudine();
		}
		// Each optional row becomes visible only when its value is non-empty; otherwise the view
		// keeps the layout's visibility.
		if (!iEscursioni.getDescrizione().equalsIgnoreCase("")) {
			descrizione.setVisibility(View.VISIBLE);
			descrizione.setText(iEscursioni.getDescrizione());
		}

		if (!iEscursioni.getDislivello().equalsIgnoreCase("")) {
			dislivello.setVisibility(View.VISIBLE);
			// append keeps the label and adds a space and the value, so a label "L" with the value
			// "900 m" reads "L 900 m".
			dislivello.append(" " + iEscursioni.getDislivello());
		}
		if (!iEscursioni.getTempo_salita().equalsIgnoreCase("")) {
			salita.setVisibility(View.VISIBLE);
			salita.append(" " + iEscursioni.getTempo_salita());
		}
		if (!iEscursioni.getTempo_discesa().equalsIgnoreCase("")) {
			discesa.setVisibility(View.VISIBLE);
			discesa.append(" " + iEscursioni.getTempo_discesa());
		}
		if (!iEscursioni.getDifficolta().equalsIgnoreCase("")) {
			difficolta.setVisibility(View.VISIBLE);
			difficolta.append(" " + iEscursioni.getDifficolta());
		}
		if (!iEscursioni.getSegnaletica().equalsIgnoreCase("")) {
			segnaletica.setVisibility(View.VISIBLE);
			segnaletica.append(" " + iEscursioni.getSegnaletica());
		}
		if (!iEscursioni.getChilometri().equalsIgnoreCase("")) {
			chilometri.setVisibility(View.VISIBLE);
			chilometri.append(" " + iEscursioni.getChilometri());
		}

		// Opens the offline route map when the excursion needs no purchase or has already been
		// bought.
		buttonNavigazione.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the DONATIONS_LIST entries whose sku equals the excursion code, ignoring
				// case; when General.managePurchase is false the count stays 0 and the action is
				// free.
				int billing = 0;
				
				if(General.managePurchase) {
					for (int i = 0; i < DonationEntry.DONATIONS_LIST.length; i++) {
						if (DonationEntry.DONATIONS_LIST[i].sku.equalsIgnoreCase(iEscursioni.getCodice().toString())) {
							++billing;
						}
					}
				}

				// For example, a code matching one sku gives billing 1, and if DonationManager
				// reports it as unbought, the donate dialog opens and navigation is skipped.
				if ((billing > 0) && (!DonationManager.isPurchased(iEscursioni.getCodice().toString()))) {
					Log.i("CODICE ACQUISTO", iEscursioni.getCodice().toString());
					DonationManager
							.showDonateDialog(iEscursioni.getCodice().toString());
				} else {
					// Without a usable destination the tap does nothing.
					if ((generalLatitude != null) && (generalLongitude != null)
							&& (generalLatitude != 0) && (generalLongitude != 0)) {
						// The offline map file sits in an osmdroid folder on external storage and
						// is named by General.getFilename(); when it is missing, the user is told
						// no map is available.
						File f = new File(Environment
								.getExternalStorageDirectory()
								+ "/osmdroid/"
								+ General.getFilename());
						if (f.exists()) {
							Intent myIntent = new Intent(
									getApplicationContext(),
									RouteMapActivity.class);
							myIntent.putExtra("code", iEscursioni.getCodice());
							myIntent.putExtra("nome", iEscursioni.getNome());
							startActivity(myIntent);
						} else {
							Alert.opzioneNoMap(SchedaEscursione.this);
						}
					}
				}
			}
		});

		buttonGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery check needs the network, so a tap while offline shows the
				// no-connection alert instead.
				if (General.isOnline(getApplicationContext())) {
					new MyCheckGallery().execute();
				} else {
					Alert.opzioneNoConnessione(SchedaEscursione.this);
				}
			}
		});

		buttonIndicazioni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same purchase gate as navigation, followed by external directions.
				int billing = 0;
				
				if(General.managePurchase) {
					for (int i = 0; i < DonationEntry.DONATIONS_LIST.length; i++) {
						if (DonationEntry.DONATIONS_LIST[i].sku.equalsIgnoreCase(iEscursioni.getCodice().toString())) {
							++billing;
						}
					}
				}

				if ((billing > 0) && (!DonationManager.isPurchased(iEscursioni.getCodice().toString()))) {
					Log.i("CODICE ACQUISTO", iEscursioni.getCodice().toString());
					DonationManager
							.showDonateDialog(iEscursioni.getCodice().toString());
				} else {
					// Directions need a connection, a destination and a device fix from
					// GeneralGps; a device latitude or longitude of exactly 0 counts as no fix and
					// asks the user to turn on GPS.
					if (General.isOnline(getApplicationContext())) {
						if ((generalLatitude != null) && (generalLongitude != null)
								&& (generalLatitude != 0) && (generalLongitude != 0)) {
							if ((GeneralGps.getMyLatitude() != 0)
									&& (GeneralGps.getMyLongitude() != 0)) {
								// The URL carries the device position as saddr and the excursion
								// as daddr, and setClassName sends it straight to the Google Maps
								// app instead of letting the system choose.
								Intent i = new Intent(
										android.content.Intent.ACTION_VIEW,
										Uri.parse("http://maps.google.com/maps?saddr="
												+ GeneralGps.getMyLatitude()
												+ ","
												+ GeneralGps.getMyLongitude()
												+ "&daddr=" + generalLatitude
												+ "," + generalLongitude));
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
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Stops DonationManager before the activity is torn down.
		DonationManager.stop();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Dismisses the donate dialog so it does not stay attached once the activity leaves the
		// foreground.
		DonationManager.dismissDonateDialog();
		super.onPause();
	}
	
	@Override
	public void onHasDonate(boolean bought) {
		
	}

	/**
	 * Checks off the main thread whether the first gallery photo exists online, then opens
	 * GalleryWeb or reports that there are no photos.
	 */
	private class MyCheckGallery extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The URL is the url_foto resource followed by the code and "_1.jpg"; Utils.exists
			// probes it over the network, which is why this runs in doInBackground.
			exist = Utils.exists(getApplicationContext().getString(
					R.string.url_foto)
					+ code + "_1.jpg");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground returns, so exist holds this check's
			// result.
			if (exist) {
				Intent myIntent = new Intent(getApplicationContext(),
						GalleryWeb.class);
				myIntent.putExtra("code", iEscursioni.getCodice());
				myIntent.putExtra("name", iEscursioni.getNome());
				startActivity(myIntent);
			} else {
				Alert.opzioneNoFoto(SchedaEscursione.this);
			}
		}
	}

}
