/*
 * Holds one news item as plain text fields plus an int code; each field starts empty or 0 and each
 * getter returns it as set.
 */
package com.drabevel.sibillini.entity;

/**
 * One item of the news feed. codice is its position in the feed, set by ParserXml.parseFeed.
 */
public class News {

	int codice = 0;
	String title = "", link = "", data = "", descrizione = "", category = "";

	public int getCodice() {
		return codice;
	}
	public void setCodice(int codice) {
		this.codice = codice;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	/**
	 * The date is kept as the text given; nothing here parses or checks it.
	 */
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
}
