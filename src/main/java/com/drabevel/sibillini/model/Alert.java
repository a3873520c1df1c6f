package com.drabevel.sibillini.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.talvonex.gpstracker.GeneralGps;

/**
 * The app's message dialogs. Language 0 shows the Italian text, any other value the English one;
 * the Context must be an Activity, since a dialog needs a window.
 */
public class Alert {

	/**
	 * GPS is off: the positive button opens the location settings screen.
	 */
	public static void showSettingsAlert(final Context cnt) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(cnt);
		boolean ita = General.getLanguage() == 0;

		alertDialog.setTitle(ita ? "GPS non attivo" : "GPS disabled");
		alertDialog.setMessage(ita
				? "Il GPS non \u00e8 attivo. Vuoi attivarlo dalle impostazioni?"
				: "GPS is not enabled. Do you want to turn it on in the settings?");

		alertDialog.setPositiveButton(ita ? "Impostazioni" : "Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				cnt.startActivity(intent);
			}
		});
		alertDialog.setNegativeButton(ita ? "Annulla" : "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();
	}

	/**
	 * Why the offline map can't be downloaded: type 1 when there is no external storage, any other
	 * value when the storage can't hold it.
	 */
	public static void opzioneDownload(Context cnt, int type) {
		String msg;
		if (General.getLanguage() == 0) {
			if (type == 1)
				msg = "Memoria esterna non disponibile: non \u00e8 possibile scaricare la mappa offline.";
			else
				msg = "Spazio insufficiente nella memoria esterna: non \u00e8 possibile scaricare la mappa offline.";
			show(cnt, "Download Mappa", msg);
		} else {
			if (type == 1)
				msg = "No external storage found: the offline map cannot be downloaded.";
			else
				msg = "Not enough free space on the external storage: the offline map cannot be downloaded.";
			show(cnt, "Map Download", msg);
		}
	}

	public static void opzioneNoLoc(Context cnt) {
		if (General.getLanguage() == 0)
			show(cnt, "Attenzione!", "Posizione non ancora disponibile. Attendi il segnale GPS e riprova.");
		else
			show(cnt, "Attention!", "Your position is not available yet. Wait for the GPS signal and try again.");
	}

	public static void opzioneNoConnessione(Context cnt) {
		if (General.getLanguage() == 0)
			show(cnt, "Attenzione!", "Nessuna connessione a Internet. Controlla la rete e riprova.");
		else
			show(cnt, "Attention!", "No Internet connection. Check your network and try again.");
	}

	public static void opzioneNoFoto(Context cnt) {
		if (General.getLanguage() == 0)
			show(cnt, "Galleria", "Non ci sono foto per questo elemento.");
		else
			show(cnt, "Gallery", "There are no photos for this item.");
	}

	public static void opzioneNoMap(Context cnt) {
		if (General.getLanguage() == 0)
			show(cnt, "Mappa offline", "La mappa offline non \u00e8 presente nel dispositivo. Puoi scaricarla dalla schermata principale.");
		else
			show(cnt, "Offline map", "The offline map is not on this device. You can download it from the home screen.");
	}

	public static void opzioneMyPosition(Context cnt) {
		if (General.getLanguage() == 0)
			show(cnt, "Attenzione!", "La tua posizione \u00e8 fuori dalla mappa del parco.");
		else
			show(cnt, "Attention!", "Your position is outside the park's map.");
	}

	/**
	 * Asked when leaving the route map during a hike. Yes stops the hike and closes the activity;
	 * No keeps both going.
	 */
	public static void opzioneSeiSicuro(final Activity act, Context cnt) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(cnt);
		boolean ita = General.getLanguage() == 0;

		alertDialog.setTitle(ita ? "Attenzione!" : "Attention!");
		alertDialog.setMessage(ita
				? "Sei sicuro? L'escursione in corso verr\u00e0 interrotta."
				: "Are you sure? The hike in progress will be stopped.");

		alertDialog.setPositiveButton(ita ? "S\u00ec" : "Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GeneralGps.setStart(false);
				GeneralGps.setPause(false);
				dialog.dismiss();
				act.finish();
			}
		});
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();
	}

	/**
	 * A message with a single OK button that closes it.
	 */
	private static void show(Context cnt, String title, String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(cnt);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
