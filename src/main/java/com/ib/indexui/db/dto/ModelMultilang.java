/*
 * Holds the text and description of one translation row in MODEL_MULTILANG, identified by a
 * composite key of language and text key. ModelEntity keeps these in a map keyed by language and
 * creates them on demand when a language has no entry.
 */
package com.ib.indexui.db.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <p>
 * Превод на текст за даден език.
 */
@Entity
@Table(name = "MODEL_MULTILANG")
public class ModelMultilang implements Serializable {
	

	private static final long serialVersionUID = -8797650899539265427L;

	/**
	 * Състои се от LANG и TEKST_KEY.
	 */
	@EmbeddedId
    private MultilangKey key;

    @Column(name="TEKST")
    private String tekst;

    @Column(name="TEKSTOPI")
    private String tekstopi;
    
    /**
     * The key is created here so getKey never returns null for a freshly built translation; its
     * language and text key stay at their defaults until set.
     */
    public ModelMultilang() {
    	key = new MultilangKey();
	}
    
	public ModelMultilang(int lang, int tekstKey, String tekst, String tekstopi) {
		super();
		key = new MultilangKey(lang, tekstKey);
		this.tekst = tekst;
		this.tekstopi = tekstopi;
	}


	public MultilangKey getKey() {
		return key;
	}


	public String getTekst() {
		return tekst;
	}


	public String getTekstopi() {
		return tekstopi;
	}



	public void setKey(MultilangKey key) {
		this.key = key;
	}

	public void setTekst(String tekst) {
		this.tekst = tekst;
	}
	
	public void setTekstopi(String tekstopi) {
		this.tekstopi = tekstopi;
	}

	@Override
	public String toString() {
		return "ModelMultilang [key=" + key + ", tekst=" + tekst + ", tekstopi=" + tekstopi + "]";
	}
}
