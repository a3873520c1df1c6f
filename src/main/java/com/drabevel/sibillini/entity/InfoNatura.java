package com.drabevel.sibillini.entity;

/**
 * A place of nature. itinerario holds the code of a linked excursion, or "" when there is none.
 */
public class InfoNatura {

	String codice = "", nome = "", itinerario = "", descrizione = "", indirizzo = "", tipologia = "";
	Double latitudine = 0.0, longitudine = 0.0;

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
	public String getItinerario() {
		return itinerario;
	}
	public void setItinerario(String itinerario) {
		this.itinerario = itinerario;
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
		this.longitudine = Double.valueOf(longitudine);
	}
}
