package com.drabevel.sibillini.entity;

/**
 * A list row shared by tourism, history, nature and excursions: General.getGenericInfo copies the
 * code, name, place and coordinates of each item into one of these.
 */
public class GenericInfo {

	String codice = "", nome = "", localita = "";
	Double latitudine = 0.0, longitudine = 0.0;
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
	public String getLocalita() {
		return localita;
	}
	public void setLocalita(String localita) {
		this.localita = localita;
	}
	public Double getLatitudine() {
		return latitudine;
	}
	/**
	 * Takes the value already parsed by the source entity.
	 */
	public void setLatitudine(Double latitudine) {
		this.latitudine = latitudine;
	}
	public Double getLongitudine() {
		return longitudine;
	}
	public void setLongitudine(Double longitudine) {
		this.longitudine = longitudine;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double d) {
		distance = d;
	}
}
