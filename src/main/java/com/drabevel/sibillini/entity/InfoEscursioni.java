/*
 * Holds one excursion's data, mostly as display strings that keep placeholder defaults until set.
 * Coordinate and rating setters take strings and parse them into numbers, while distance is set
 * directly as a double.
 */
package com.drabevel.sibillini.entity;

import android.util.Log;

public class InfoEscursioni {

	/**
	 * Unset fields keep "--", or "" for the first four, so getters return a non-null string either
	 * way.
	 */
	String codice = "", nome = "", descrizione = "", tipologia = "", dislivello = "--", tempo_salita = "--", tempo_discesa = "--", difficolta = "--", segnaletica = "--", chilometri = "--";
	/**
	 * Boxed Doubles start at 0.0, so the getters return 0.0 rather than null before a setter runs.
	 */
	Double latitudine = 0.0, longitudine = 0.0;
	int valutazione = 0;
	double distance = 0.0;
	
	public String getCodice() {
		return codice;
	}
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public String getTipologia() {
		return tipologia;
	}
	public void setTipologia(String tipologia) {
		this.tipologia = tipologia;
	}
	
	public Double getLatitudine() {
		return latitudine;
	}
	public void setLatitudine(String latitudine) {
		// The log line already parses the string, so a non-numeric value throws
		// NumberFormatException there and the field keeps its old value; "42.85" stores 42.85.
		Log.i("latitudine", latitudine+", "+Double.valueOf(latitudine));
		this.latitudine = Double.valueOf(latitudine);
	}
	public Double getLongitudine() {
		return longitudine;
	}
	public void setLongitudine(String longitudine) {
		Log.i("longitude", longitudine+", "+Double.valueOf(longitudine));
		this.longitudine = Double.valueOf(longitudine);
	}
	public String getDislivello() {
		return dislivello;
	}
	public void setDislivello(String dislivello) {
		this.dislivello = dislivello;
	}
	public String getTempo_salita() {
		return tempo_salita;
	}
	public void setTempo_salita(String tempo_salita) {
		this.tempo_salita = tempo_salita;
	}
	public String getTempo_discesa() {
		return tempo_discesa;
	}
	public void setTempo_discesa(String tempo_discesa) {
		this.tempo_discesa = tempo_discesa;
	}
	public String getDifficolta() {
		return difficolta;
	}
	public void setDifficolta(String difficolta) {
		this.difficolta = difficolta;
	}
	public String getSegnaletica() {
		return segnaletica;
	}
	public void setSegnaletica(String segnaletica) {
		this.segnaletica = segnaletica;
	}
	public int getValutazione() {
		return valutazione;
	}
	public void setValutazione(String valutazione) {
		// parseInt accepts only whole numbers: "4" stores 4, while "4.5" or "" throws and leaves
		// the rating unchanged.
		this.valutazione = Integer.parseInt(valutazione);
	}
	public String getChilometri() {
		return chilometri;
	}
	public void setChilometri(String chilometri) {
		this.chilometri = chilometri;
	}
	public double getDistance() {
		return distance;
	}
	/**
	 * Stored as given, without the parsing the coordinate setters do.
	 */
	public void setDistance(double d) {
		distance = d;
	}
}
