/* Stand-in for the maker's framework class com.ib.system.model.SystemTable (not available here). */
package com.ib.system.model;

import java.io.Serializable;

/** Таблица от базата на информационен модел. */
public class SystemTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String	pkColName;
	private final String	langColName;
	private final String	dateOtColName;

	SystemTable(String pkColName, String langColName, String dateOtColName) {
		this.pkColName = pkColName;
		this.langColName = langColName;
		this.dateOtColName = dateOtColName;
	}

	public String getPkColName() {
		return pkColName;
	}

	/** Колоната с езика на реда; null, ако таблицата не е по езици */
	public String getLangColName() {
		return langColName;
	}

	/** Колоната с датата, към която се разкодират класификациите; null, ако няма */
	public String getDateOtColName() {
		return dateOtColName;
	}
}
