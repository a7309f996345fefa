/* Stand-in for the maker's framework class com.ib.system.utils.Multilang (not available here). */
package com.ib.system.utils;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** Текст на един език - напр. името на класификация. */
@Embeddable
public class Multilang implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "LANG")
	private int lang;

	@Column(name = "TEKST")
	private String tekst;

	public int getLang() {
		return lang;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	public String getTekst() {
		return tekst;
	}

	public void setTekst(String tekst) {
		this.tekst = tekst;
	}
}
