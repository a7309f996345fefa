/*
 * Composite key of a translation, pairing a language with a text key. Equality and hashing use
 * both values, so two keys with the same pair match, for example lang 1 and text key 10 against
 * another key with lang 1 and text key 10.
 */
package com.ib.indexui.db.dto;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * <p>
 * Ключ на превод - език и ключ на текста.
 */
@Embeddable
public class MultilangKey implements Serializable {

	private static final long serialVersionUID = -7217322603743302157L;

	@Column(name = "LANG")
	private int lang;

	@Column(name = "TEKST_KEY")
	private int tekstKey;

	public MultilangKey() {
		//
	}
	
	/**
	 * Constructor. 
	 * 
	 * @param lang
	 * @param tekstKey
	 */
	MultilangKey(int lang, int tekstKey) {
		this.lang = lang;
		this.tekstKey = tekstKey;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class check makes an instance of any subclass unequal to a MultilangKey even with
		// the same values, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		
		MultilangKey other = (MultilangKey) obj;
		return (this.lang == other.lang 
		        && this.tekstKey == other.tekstKey);
	}

	public int getLang() {
		return lang;
	}

	public int getTekstKey() {
		return tekstKey;
	}

	@Override
	public int hashCode() {
		return Objects.hash(lang, tekstKey);
	}
	
	public void setLang(int lang) {
		this.lang = lang;
	}

	public void setTekstKey(int tekstKey) {
		this.tekstKey = tekstKey;
	}

	
	@Override
	public String toString() {
		return "MultilangKey [lang=" + lang + ", tekstKey=" + tekstKey + "]";
	}
}
