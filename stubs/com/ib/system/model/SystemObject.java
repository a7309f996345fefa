/* Stand-in for the maker's framework class com.ib.system.model.SystemObject (not available here). */
package com.ib.system.model;

import java.io.Serializable;

/** Елемент на информационния модел (обект, структура, събитие, връзка) с основната си таблица. */
public class SystemObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String	sysname;
	private final String	tableName;
	private final String	pkColName;
	private final String	addCondition;

	SystemObject(String sysname, String tableName, String pkColName, String addCondition) {
		this.sysname = sysname;
		this.tableName = tableName;
		this.pkColName = pkColName;
		this.addCondition = addCondition;
	}

	public String getSysname() {
		return sysname;
	}

	/** Основната таблица на елемента; null, ако няма */
	public String getTableName() {
		return tableName;
	}

	/** Колоната с първичния ключ на основната таблица */
	public String getPkColName() {
		return pkColName;
	}

	/** Допълнително условие (SQL), записано спрямо името на таблицата */
	public String getAddCondition() {
		return addCondition;
	}
}
