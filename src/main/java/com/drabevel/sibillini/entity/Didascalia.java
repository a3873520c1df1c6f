/*
 * A plain holder that pairs a code with its caption text, with a getter and setter for each.
 */
package com.drabevel.sibillini.entity;

public class Didascalia {

	String codice, didascalia;

	public String getCodice() {
		return codice;
	}
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public String getDidascalia() {
		return didascalia;
	}
	public void setDidascalia(String didascalia) {
		this.didascalia = didascalia;
	}
}
