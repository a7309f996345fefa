/*
 * Describes a database table used by the models: its name, its primary-key column, the columns for
 * the validity start and end dates and for language, and a description, stored in MODEL_TABLES.
 * Two transient fields, the list of the table's columns and an error flag, carry in-memory state
 * only and are reset on every load.
 */
package com.ib.indexui.db.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <p>
 * Описание на таблица от базата данни, използвана от моделите.
 * 
 */
@Entity
@Table(name="MODEL_TABLES")
public class ModelTable implements Serializable  {
	
	private static final long serialVersionUID = 273443452701857808L;

	@Id
	@Column(name="TABLE_ID")
	@SequenceGenerator(name="ModelTable", sequenceName="SEQ_MODEL_TABLES", allocationSize=1)
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ModelTable")
	private Integer id;
	
	/**
	 * Read-only mapping, so this entity never writes AIS_ID and setAisId affects only the loaded
	 * instance.
	 */
	@Column(name="AIS_ID", insertable=false, updatable = false)
	private Integer aisId;
	
	@Column(name="TABLE_NAME")
	private String tableName;
	
	@Column(name="PK_COL_NAME")
	private String pkColName;
	
	@Column(name="DATE_DO_COL_NAME")
	private String dateDoColName;
	
	@Column(name="DATE_OT_COL_NAME")
	private String dateOtColName;
	
	/** Колоната с данни за езика. */
	@Column(name="LANG_COL_NAME")
	private String langColName;
	
	@Column(name="TEKSTOPI")
	private String tekstopi;

	/**
	 * Transient, so it is not stored. After loading it is null, and the getter replaces it with an
	 * empty list that callers may fill directly.
	 */
	@Transient
	private List<String> tableColumnsList;
	
	/**
	 * Transient flag, false after construction or load; it changes only through setHaveErrors and
	 * is never persisted.
	 */
	@Transient
	private boolean haveErrors;
	
	
	public Integer getAisId() {
		return aisId;
	}

	public String getDateDoColName() {
		return dateDoColName;
	}

	public String getDateOtColName() {
		return dateOtColName;
	}

	public Integer getId() {
		return id;
	}

	public String getLangColName() {
		return langColName;
	}

	/**
	 * Името на колоната с първичния ключ на таблицата.
	 * @return
	 */
	public String getPkColName() {
		return pkColName;
	}
	
	/**
	 * Списък с колоните на таблицата. Ако е null, се създава празен.
	 * @return
	 */
	public List<String> getTableColumnsList() {
		if (tableColumnsList == null) {
			tableColumnsList = new ArrayList<>();
		}
		return tableColumnsList;
	}
	
	public String getTableName() {
		return tableName;
	}

	public String getTekstopi() {
		return tekstopi;
	}
	
	
	public boolean isHaveErrors() {
		return haveErrors;
	}

	public void setAisId(Integer aisId) {
		this.aisId = aisId;
	}

	public void setDateDoColName(String dateDoColName) {
		this.dateDoColName = dateDoColName;
	}	
	
	public void setDateOtColName(String dateOtColName) {
		this.dateOtColName = dateOtColName;
	}

	public void setHaveErrors(boolean haveErrors) {
		this.haveErrors = haveErrors;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLangColName(String langColName) {
		this.langColName = langColName;
	}

	public void setPkColName(String pkColName) {
		this.pkColName = pkColName;
	}
	
	/**
	 * Stores the given list as is, so later changes made through getTableColumnsList are visible
	 * to whoever passed it in.
	 */
	public void setTableColumnsList(List<String> tableColumnsList) {
		this.tableColumnsList = tableColumnsList;
	}
	
	

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}


	public void setTekstopi(String tekstopi) {
		this.tekstopi = tekstopi;
	}
	
}
