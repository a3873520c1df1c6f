package com.drabevel.sibillini.entity;

/**
 * An emergency contact. info is a phone number, or a web address when type is "s".
 */
public class InfoEmergenze {

	String nome = "", info = "", type = "";

	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
