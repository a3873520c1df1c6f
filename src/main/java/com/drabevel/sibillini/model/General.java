/*
 * Holds app-wide state in static fields: one list each for InfoNatura, InfoStoriaCultura,
 * InfoEscursioni, InfoTurismo and InfoEmergenze, plus captions, news, settings flags and the map
 * file name. Each list follows the same pattern: setX appends one entry, getX returns the live
 * list, cancelX swaps in a fresh empty list, and a ByCode method scans it. getInstance stores the
 * Context that the flag, asset and bitmap helpers read, so it must be called before them. Other
 * helpers copy a category into GenericInfo, sort by locality, and query language, network and
 * asset folders.
 */
package com.drabevel.sibillini.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.drabevel.sibillini.entity.Didascalia;
import com.drabevel.sibillini.entity.GenericInfo;
import com.drabevel.sibillini.entity.InfoEmergenze;
import com.drabevel.sibillini.entity.InfoEscursioni;
import com.drabevel.sibillini.entity.InfoNatura;
import com.drabevel.sibillini.entity.InfoStoriaCultura;
import com.drabevel.sibillini.entity.InfoTurismo;
import com.drabevel.sibillini.entity.News;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class General {
	/**
	 * This field is replaced on every getInstance call, so the most recent caller's Context is the
	 * one the helpers below use.
	 */
	public static Context context;
	private static General instance = null;
	private static List<InfoNatura> infoNatura = new ArrayList<InfoNatura>();
	private static List<InfoStoriaCultura> infoStoriaCultura = new ArrayList<InfoStoriaCultura>();
	private static List<InfoEscursioni> infoEscursioni = new ArrayList<InfoEscursioni>();
	private static List<InfoTurismo> infoTurismo = new ArrayList<InfoTurismo>();
	private static List<InfoEmergenze> infoEmergenze = new ArrayList<InfoEmergenze>();
	private static List<Didascalia> didascalie = new ArrayList<Didascalia>();
	private static List<News> feed = new ArrayList<News>();
	/**
	 * Stored and returned by reference through setListElement and getListElement.
	 */
	private static String[] listElement = null;
	private static String filename = "mappa.mbtiles";
	private static boolean gps = true;

	public static boolean mappaPresente = true;
	public static boolean mappaDaAggiornare = false;
	private static String mUrlMappa = "http://www.tilemaps.example/";

	public static boolean managePurchase = false;

	private General() {
	}

	/**
	 * The returned object carries no state of its own; the useful effect is storing cn in the
	 * static context.
	 */
	public static General getInstance(Context cn) {
		context = cn;

		if (instance == null) {
			instance = new General();
		}
		return instance;
	}

	public static boolean isGps() {
		return gps;
	}

	public static void setGps(boolean gps) {
		General.gps = gps;
	}

	/**
	 * Reads slot 0 through MyShared with the stored context. setFlagAlert writes the same slot,
	 * and the escursioni pair below uses slot 1.
	 */
	public static boolean isFlagAlert() {
		return MyShared.isPreferencesDataUnset(context, 0);
	}

	public static void setFlagAlert() {
		MyShared.savePreferencesData(context, 0);
	}

	public static boolean isFlagEscursioni() {
		return MyShared.isPreferencesDataUnset(context, 1);
	}

	public static void setFlagEscursioni() {
		MyShared.savePreferencesData(context, 1);
	}

	/**
	 * Plain concatenation with no separator added, so the base URL must end in a slash, as it
	 * does.
	 */
	public static String getUrlMapFilename() {
		return mUrlMappa + filename;
	}

	public static String getFilename() {
		return filename;
	}

	/**
	 * Assigns a new list instead of clearing the old one, so a list fetched earlier through
	 * getInfoNatura keeps its old entries. Every cancel method behaves this way.
	 */
	public static void cancelInfoNatura() {
		infoNatura = new ArrayList<InfoNatura>();
	}

	/**
	 * Returns the shared list itself, so changes made by the caller alter General's state.
	 */
	public static List<InfoNatura> getInfoNatura() {
		return infoNatura;
	}

	/**
	 * Appends without a duplicate check, so loading twice without cancelInfoNatura doubles the
	 * entries.
	 */
	public static void setInfoNatura(InfoNatura natura) {

		infoNatura.add(natura);
	}

	/**
	 * A case-insensitive linear scan that returns the first match, or null when none matches.
	 * Every stored entry needs a non-null code, because getCodice() is dereferenced.
	 */
	public static InfoNatura getInfoNaturaByCode(String code) {
		InfoNatura natura = null;
		for (int i = 0; i < infoNatura.size(); i++) {
			if (infoNatura.get(i).getCodice().equalsIgnoreCase(code)) {
				natura = infoNatura.get(i);
				break;
			}
		}
		return natura;

	}

	public static void cancelInfoStoriaCultura() {
		infoStoriaCultura = new ArrayList<InfoStoriaCultura>();
	}

	public static List<InfoStoriaCultura> getInfoStoriaCultura() {
		return infoStoriaCultura;
	}

	public static void setInfoStoriaCultura(InfoStoriaCultura infoStoriaCultura) {
		General.infoStoriaCultura.add(infoStoriaCultura);
	}

	public static InfoStoriaCultura getInfoStoriaCulturaByCode(String code) {
		InfoStoriaCultura cultura = null;
		for (int i = 0; i < infoStoriaCultura.size(); i++) {
			if (infoStoriaCultura.get(i).getCodice().equalsIgnoreCase(code)) {
				cultura = infoStoriaCultura.get(i);
				break;
			}
		}
		return cultura;

	}

	public static void cancelInfoEscursioni() {
		infoEscursioni = new ArrayList<InfoEscursioni>();
	}

	public static List<InfoEscursioni> getInfoEscursioni() {
		return infoEscursioni;
	}

	public static void setInfoEscursioni(InfoEscursioni infoEscursioni) {
		General.infoEscursioni.add(infoEscursioni);
	}

	public static InfoEscursioni getEscursioniByCode(String code) {
		InfoEscursioni escursioni = null;
		for (int i = 0; i < infoEscursioni.size(); i++) {
			if (infoEscursioni.get(i).getCodice().equalsIgnoreCase(code)) {
				escursioni = infoEscursioni.get(i);
				break;
			}
		}
		return escursioni;

	}

	public static void cancelInfoTurismo() {
		infoTurismo = new ArrayList<InfoTurismo>();
	}

	public static List<InfoTurismo> getInfoTurismo() {
		return infoTurismo;
	}

	public static void setInfoTurismo(InfoTurismo infoTurismo) {
		General.infoTurismo.add(infoTurismo);
	}

	public static InfoTurismo getInfoTurismoByCode(String code) {
		InfoTurismo turismo = null;
		for (int i = 0; i < infoTurismo.size(); i++) {
			if (infoTurismo.get(i).getCodice().equalsIgnoreCase(code)) {
				turismo = infoTurismo.get(i);
				break;
			}
		}
		return turismo;

	}

	public static void cancelInfoEmergenze() {
		infoEmergenze = new ArrayList<InfoEmergenze>();
	}

	public static List<InfoEmergenze> getInfoEmergenze() {
		return infoEmergenze;
	}

	public static void setInfoEmergenze(InfoEmergenze infoEmergenze) {
		General.infoEmergenze.add(infoEmergenze);
	}

	public static void cancelDidascalie() {
		didascalie = new ArrayList<Didascalia>();
	}

	public static boolean isLoadDidascalie() {
		boolean trovato = false;
		if (didascalie != null && didascalie.size() > 0)
			trovato = true;

		return trovato;
	}

	/**
	 * Returns an empty string when nothing matches. codice is the receiver of equalsIgnoreCase, so
	 * it must be non-null, while a stored caption with a null code simply fails to match.
	 */
	public static String getDidascalie(String codice) {

		String didascalia = "";
		for (int i = 0; i < didascalie.size(); i++) {
			Log.i("code", didascalie.get(i).getCodice() + " " + codice);
			if (codice.equalsIgnoreCase(didascalie.get(i).getCodice())) {
				didascalia = didascalie.get(i).getDidascalia();
				break;
			}
		}

		return didascalia;
	}

	public static void cancelFeed() {
		feed = new ArrayList<News>();
	}

	public static void setFeed(News feed) {
		General.feed.add(feed);
	}

	public static List<News> getFeed() {
		return feed;
	}

	public static void setDidascalia(Didascalia didascalie) {
		General.didascalie.add(didascalie);
	}

	/**
	 * Builds new GenericInfo copies from one category: 0 is InfoTurismo, 1 is InfoStoriaCultura, 2
	 * is InfoNatura and 6 is InfoEscursioni, and any other value gives an empty list. Localita
	 * comes from getLocalita for 0 and from getIndirizzo for 1 and 2; it is left unset for 6.
	 */
	public static List<GenericInfo> getGenericInfo(int type) {
		List<GenericInfo> generic = new ArrayList<GenericInfo>();
		if (type == 0) {
			for (int i = 0; i < infoTurismo.size(); i++) {
				GenericInfo tmp = new GenericInfo();
				tmp.setLatitudine(infoTurismo.get(i).getLatitudine());
				tmp.setLongitudine(infoTurismo.get(i).getLongitudine());
				tmp.setCodice(infoTurismo.get(i).getCodice());
				tmp.setNome(infoTurismo.get(i).getNome());
				tmp.setLocalita(infoTurismo.get(i).getLocalita());
				generic.add(tmp);
			}
		} else if (type == 1) {
			for (int i = 0; i < infoStoriaCultura.size(); i++) {
				GenericInfo tmp = new GenericInfo();
				tmp.setLatitudine(infoStoriaCultura.get(i).getLatitudine());
				tmp.setLongitudine(infoStoriaCultura.get(i).getLongitudine());
				tmp.setCodice(infoStoriaCultura.get(i).getCodice());
				tmp.setNome(infoStoriaCultura.get(i).getNome());
				tmp.setLocalita(infoStoriaCultura.get(i).getIndirizzo());
				generic.add(tmp);
			}
		} else if (type == 2) {
			for (int i = 0; i < infoNatura.size(); i++) {
				GenericInfo tmp = new GenericInfo();
				tmp.setLatitudine(infoNatura.get(i).getLatitudine());
				tmp.setLongitudine(infoNatura.get(i).getLongitudine());
				tmp.setCodice(infoNatura.get(i).getCodice());
				tmp.setNome(infoNatura.get(i).getNome());
				tmp.setLocalita(infoNatura.get(i).getIndirizzo());
				generic.add(tmp);
			}
		} else if (type == 6) {
			for (int i = 0; i < infoEscursioni.size(); i++) {
				GenericInfo tmp = new GenericInfo();
				tmp.setLatitudine(infoEscursioni.get(i).getLatitudine());
				tmp.setLongitudine(infoEscursioni.get(i).getLongitudine());
				tmp.setCodice(infoEscursioni.get(i).getCodice());
				tmp.setNome(infoEscursioni.get(i).getNome());
				generic.add(tmp);
			}
		}
		return generic;
	}

	/**
	 * Picks the list by the first of "e", "i", "n", "s" found in code, checked in that order, so
	 * "s1e" is searched among InfoEscursioni. The letter test is case-sensitive although the
	 * compare is not, so "N4" matches no branch. The loops have no break, so the last match wins.
	 * A miss returns 0, the same as a hit on the first entry.
	 */
	public static int getIndexByCode(String code) {
		int index = 0;
		Log.i("CODE RESULT", "" + code);
		if (code.contains("e")) {
			Log.i("CODE RESULT", "e " + code);
			for (int i = 0; i < infoEscursioni.size(); i++) {
				if (infoEscursioni.get(i).getCodice().equalsIgnoreCase(code))
					index = i;
			}
		} else if (code.contains("i")) {
			Log.i("CODE RESULT", "i " + code);
			for (int i = 0; i < infoTurismo.size(); i++) {
				if (infoTurismo.get(i).getCodice().equalsIgnoreCase(code))
					index = i;
			}
		} else if (code.contains("n")) {
			Log.i("CODE RESULT", "n " + code);
			for (int i = 0; i < infoNatura.size(); i++) {
				if (infoNatura.get(i).getCodice().equalsIgnoreCase(code))
					index = i;
			}
		} else if (code.contains("s")) {
			Log.i("CODE RESULT", "s " + code);
			for (int i = 0; i < infoStoriaCultura.size(); i++) {
				if (infoStoriaCultura.get(i).getCodice().equalsIgnoreCase(code))
					index = i;
			}
		}
		return index;
	}

	public static String[] getListElement() {
		return listElement;
	}

	public static void setListElement(String[] listElement) {
		General.listElement = listElement;
	}

	/*
	 * return 0 means Italian, return 1 means any other language
	 */
	public static int getLanguage() {
		// Compares the language name as displayed in the default locale itself, ignoring case,
		// with "italiano".
		return (Locale.getDefault().getDisplayLanguage()
				.equalsIgnoreCase("italiano")) ? 0 : 1;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// An active network that is still connecting already counts as online; with no active
		// network netInfo is null and the result is false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Tells whether the Wi-Fi radio is switched on, not whether it is connected.
		return wifiManager.isWifiEnabled();
	}

	public static int assetFilesAmount(String path) {
		int filesAmount = 0;
		String[] allFilesInPackage;
		try {
			// Each listed name is logged. On IOException the count stays 0, the same as for an
			// empty folder.
			allFilesInPackage = context.getAssets().list(path);
			filesAmount = allFilesInPackage.length;
			for (int i = 0; i < allFilesInPackage.length; i++) {

				Log.i("i", "nome " + allFilesInPackage[i]);
			}

		} catch (IOException ex) {
			Log.e("tag", "I/O Exception", ex);
		}
		return filesAmount;

	}

	public static String[] assetFilesListString(String path) {

		String[] allFilesInPackage = null;
		try {
			// On IOException this returns null, unlike assetFilesAmount, which falls back to 0, so
			// callers must check for null.
			allFilesInPackage = context.getAssets().list(path);
			for (int i = 0; i < allFilesInPackage.length; i++) {

				Log.i("i", "nome " + allFilesInPackage[i]);
			}

		} catch (IOException ex) {
			Log.e("tag", "I/O Exception", ex);
		}
		return allFilesInPackage;

	}

	public static Bitmap getBitmapFromAsset(String strName) {
		AssetManager assetManager = context.getAssets();

		InputStream istr = null;
		try {
			// Any failure to open is swallowed and leaves istr null. Decoding still runs with it,
			// and the stream is closed only when it was opened.
			istr = assetManager.open(strName);
		} catch (FileNotFoundException e) {

		} catch (Exception e) {

		}

		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		try {
			if (istr != null)
				istr.close();
		} catch (IOException e) {
		}

		return bitmap;

	}

	public static List<InfoTurismo> orderedByComune(List<InfoTurismo> lista) {
		// Resets every distance to 0, then sorts the given list in place by localita and returns
		// that same list. String.compareTo is case-sensitive, so "Visso", "arquata", "Amandola"
		// sort to "Amandola", "Visso", "arquata". A null localita throws.
		for (int i = 0; i < lista.size(); i++) {
			lista.get(i).setDistance(0);
		}

		Collections.sort(lista, new Comparator<InfoTurismo>() {
			@Override
			public int compare(InfoTurismo m1, InfoTurismo m2) {
				return m1.getLocalita().compareTo(m2.getLocalita());
			}
		});

		return lista;
	}

	/**
	 * Same ordering rule as orderedByComune, applied to GenericInfo.
	 */
	public static List<GenericInfo> genericOrderedByComune(List<GenericInfo> lista) {
		for (int i = 0; i < lista.size(); i++) {
			lista.get(i).setDistance(0);
		}

		Collections.sort(lista, new Comparator<GenericInfo>() {
			@Override
			public int compare(GenericInfo m1, GenericInfo m2) {
				return m1.getLocalita().compareTo(m2.getLocalita());
			}
		});

		return lista;
	}
}
