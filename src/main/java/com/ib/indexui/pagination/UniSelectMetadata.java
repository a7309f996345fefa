package com.ib.indexui.pagination;

import com.ib.system.db.SelectMetadata;
import com.ib.system.db.dto.SystemJournal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Select metadata plus column headers, column types, a connection name and a journal.
 */
public class UniSelectMetadata extends SelectMetadata {

    private static final long serialVersionUID = -6446638132754199549L;
    private Map<String, String> tableHeaders;
    private Map<String, Integer> columnTypes;
    private String dbConnectionName;

    private SystemJournal journal;

    /**
     * @return the columnTypes
     */
    public Map<String, Integer> getColumnTypes() {
	// Created on first access, so the getter never returns null even after setColumnTypes(null).
	// LinkedHashMap keeps insertion order.
	if (columnTypes == null) {
	    columnTypes = new LinkedHashMap<String, Integer>();
	}
	return columnTypes;
    }

    /**
     * @return the dbConnectionName
     */
    public String getDbConnectionName() {
	// Can be null if never set. It is passed as is to JPA.getUtil.
	return dbConnectionName;
    }

    /**
     * @return the tableHeaders
     */
    public Map<String, String> getTableHeaders() {
	// Created on first access, so the getter never returns null. Insertion order is kept.
	if (tableHeaders == null) {
	    tableHeaders = new LinkedHashMap<String, String>();
	}
	return tableHeaders;
    }

    /**
     * @param columnTypes the columnTypes to set
     */
    public void setColumnTypes(Map<String, Integer> columnTypes) {
	this.columnTypes = columnTypes;
    }

    /**
     * @param dbConnectionName the dbConnectionName to set
     */
    public void setDbConnectionName(String dbConnectionName) {
	this.dbConnectionName = dbConnectionName;
    }

    /**
     * @param tableHeaders the tableHeaders to set
     */
    public void setTableHeaders(Map<String, String> tableHeaders) {
	this.tableHeaders = tableHeaders;
    }

    /**
     * @return the journal
     */
    public SystemJournal getJournal() {
	return journal;
    }

    /**
     * @param journal the journal to set
     */
    public void setJournal(SystemJournal journal) {
	this.journal = journal;
    }

}
