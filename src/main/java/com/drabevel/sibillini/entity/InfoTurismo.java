/*
 * Holds one tourist information point: ten text fields, two coordinates parsed from text into
 * Double, and a distance that starts at 0.0 and changes through setDistance. Each getter returns
 * the field as stored, with no formatting.
 */
package com.drabevel.sibillini.entity;

/**
 * A tourist information point. Text fields default to empty, so the detail screens can test them
 * with equalsIgnoreCase("").
 */
public class InfoTurismo {

	String codice = "", nome = "", descrizione = "", indirizzo = "", telefono = "", mail = "", sito = "", fax = "", localita = "", tipologia = "";
	/**
	 * Both start at 0.0, so a point whose coordinate setters were never called reads as 0,0 rather
	 * than null.
	 */
	Double latitudine = 0.0, longitudine = 0.0;
	/**
	 * Nothing here computes it; it stays 0.0 until a caller passes a value to setDistance.
	 */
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
	public String getIndirizzo() {
		return indirizzo;
	}
	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getSito() {
		return sito;
	}
	public void setSito(String sito) {
		this.sito = sito;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getLocalita() {
		return localita;
	}
	public void setLocalita(String localita) {
		this.localita = localita;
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
	/**
	 * The text must be a number with a dot, e.g. "42.85"; Double.valueOf throws otherwise.
	 */
	public void setLatitudine(String latitudine) {
		this.latitudine = Double.valueOf(latitudine);
	}
	public Double getLongitudine() {
		return longitudine;
	}
	public void setLongitudine(String longitudine) {
		// Same rule as the latitude: "13.25" gives 13.25, while text Double.valueOf rejects throws
		// before the assignment and leaves the old value in place.
		this.longitudine = Double.valueOf(longitudine);
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double d) {
		distance = d;
	}
}
