/* Stand-in for the maker's framework class com.ib.system.model.SystemAttribute (not available here). */
package com.ib.system.model;

import java.io.Serializable;

/** Атрибут на елемент от информационния модел и мястото на стойността му в базата. */
public class SystemAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer	attrType;
	private Integer	classifDataLevel;
	private Integer	codeClassif;
	private Integer	codeObject;
	private Integer	attrObject;
	private String	sysname;
	private String	tableName;
	private String	columnName;
	private String	addCondition;

	public SystemAttribute() {
	}

	SystemAttribute(SystemAttribute other) {
		attrType = other.attrType;
		classifDataLevel = other.classifDataLevel;
		codeClassif = other.codeClassif;
		codeObject = other.codeObject;
		attrObject = other.attrObject;
		sysname = other.sysname;
		tableName = other.tableName;
		columnName = other.columnName;
		addCondition = other.addCondition;
	}

	SystemAttribute(Integer attrType, Integer classifDataLevel, Integer codeClassif, Integer codeObject, Integer attrObject, String sysname,
		String tableName, String columnName, String addCondition) {
		this.attrType = attrType;
		this.classifDataLevel = classifDataLevel;
		this.codeClassif = codeClassif;
		this.codeObject = codeObject;
		this.attrObject = attrObject;
		this.sysname = sysname;
		this.tableName = tableName;
		this.columnName = columnName;
		this.addCondition = addCondition;
	}

	/** Вид на атрибута (класификация 11) */
	public Integer getAttrType() {
		return attrType;
	}

	/** Ниво на стойностите от класификацията */
	public Integer getClassifDataLevel() {
		return classifDataLevel;
	}

	public Integer getCodeClassif() {
		return codeClassif;
	}

	/** Кодът на елемента, на който е атрибутът */
	public Integer getCodeObject() {
		return codeObject;
	}

	/** Кодът на елемента, към който сочи атрибутът (за връзките) */
	public Integer getAttrObject() {
		return attrObject;
	}

	public String getSysname() {
		return sysname;
	}

	/** Таблицата със стойността; null, ако не е зададена */
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	/** Допълнително условие (SQL), записано спрямо името на таблицата */
	public String getAddCondition() {
		return addCondition;
	}

	/** Кодът на класификацията като SQL израз - с него стойността на колоната се разкодира при показване */
	public String getCodeDecode() {
		return String.valueOf(codeClassif);
	}
}
