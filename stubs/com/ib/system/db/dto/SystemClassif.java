/* Stand-in for the maker's framework class com.ib.system.db.dto.SystemClassif (not available here). */
package com.ib.system.db.dto;

import java.io.Serializable;
import java.util.Date;

/** Една стойност на класификация на даден език и за даден период. */
public class SystemClassif implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer	codeClassif;
	private int		code;
	private int		codeParent;
	private int		codePrev;
	private int		levelNumber	= 1;
	private String	codeExt;
	private String	tekst;
	private String	dopInfo;
	private Integer	lang;
	private Date	dateOt;
	private Date	dateDo;
	private Integer	pored;

	public SystemClassif() {
	}

	/** Копие - системните данни връщат копия на кешираните стойности */
	public SystemClassif(SystemClassif other) {
		codeClassif = other.codeClassif;
		code = other.code;
		codeParent = other.codeParent;
		codePrev = other.codePrev;
		levelNumber = other.levelNumber;
		codeExt = other.codeExt;
		tekst = other.tekst;
		dopInfo = other.dopInfo;
		lang = other.lang;
		dateOt = other.dateOt;
		dateDo = other.dateDo;
		pored = other.pored;
	}

	public Integer getCodeClassif() {
		return codeClassif;
	}

	public void setCodeClassif(Integer codeClassif) {
		this.codeClassif = codeClassif;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getCodeParent() {
		return codeParent;
	}

	public void setCodeParent(int codeParent) {
		this.codeParent = codeParent;
	}

	public int getCodePrev() {
		return codePrev;
	}

	public void setCodePrev(int codePrev) {
		this.codePrev = codePrev;
	}

	public int getLevelNumber() {
		return levelNumber;
	}

	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}

	public String getCodeExt() {
		return codeExt;
	}

	public void setCodeExt(String codeExt) {
		this.codeExt = codeExt;
	}

	public String getTekst() {
		return tekst;
	}

	public void setTekst(String tekst) {
		this.tekst = tekst;
	}

	public String getDopInfo() {
		return dopInfo;
	}

	public void setDopInfo(String dopInfo) {
		this.dopInfo = dopInfo;
	}

	public Integer getLang() {
		return lang;
	}

	public void setLang(Integer lang) {
		this.lang = lang;
	}

	public Date getDateOt() {
		return dateOt;
	}

	public void setDateOt(Date dateOt) {
		this.dateOt = dateOt;
	}

	public Date getDateDo() {
		return dateDo;
	}

	public void setDateDo(Date dateDo) {
		this.dateDo = dateDo;
	}

	public Integer getPored() {
		return pored;
	}

	public void setPored(Integer pored) {
		this.pored = pored;
	}
}
