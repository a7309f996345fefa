/*
 * Builds the SQL text, the count SQL and the named parameters for two searches and stores them
 * through the inherited setSql, setSqlCount and setSqlParameters. One search lists universal
 * reports that are not private, each with its stat table; the other lists stat tables. The AIS id
 * is fixed by the constructor, while the filter fields are set through setters and read only when
 * a build method runs. So the setters must be called first, and a build must be rerun after any
 * change. Each build overwrites what the previous one stored.
 */
package com.ib.indexui.search;

import com.ib.system.db.DialectConstructor;
import com.ib.system.db.JPA;
import com.ib.system.db.SelectMetadata;
import com.ib.system.utils.SearchUtils;

import java.util.HashMap;
import java.util.Map;

public class StatTableSearch extends SelectMetadata {

	private static final long serialVersionUID = -7011424573768747192L;

	/**
	 * Has no setter; buildQueryReportList drops the AIS filter when it is null, while
	 * buildQueryStatisticsList always binds it, null included.
	 */
	private Integer aisId;

	private String reportName;
	/**
	 * Read only by buildQueryStatisticsList, and only when savedRequests is true, to admit the
	 * private reports of this author.
	 */
	private Integer userId;

	private String nameTable;
	private String description;
	private Integer codeObject;
	private Integer userReg;
	private Integer userMod;
	private boolean savedRequests;

	public StatTableSearch(Integer aisId) {
		this.aisId = aisId;
	}

	public void buildQueryReportList() {

		String dialect = JPA.getUtil().getDbVendorName();

		StringBuilder select = new StringBuilder();
		StringBuilder from = new StringBuilder();
		StringBuilder where = new StringBuilder();
		Map<String, Object> params = new HashMap<>();

		// - SELECT --

		select
				.append(" select u.id as report_id, u.name as report_name, u.stat_table_id, t.title as stat_table_name, t.code_object, t.code_funct ");

		// - FROM --

		from
			.append(" from universal_report u inner join spr_stat_tables t on t.table_id = u.stat_table_id and t.ais_id = u.AIS_ID ");

		// --WHERE --
		where
			.append(" where u.private_report = :privateReport ");
		if (aisId != null) where.append(" and t.ais_id = :aisId ");
		params.put("privateReport", Boolean.FALSE);
		if (aisId != null) params.put("aisId", aisId);

		// reportName
		String value = SearchUtils.trimToNULL_Upper(reportName);
		// A null result from SearchUtils skips the name filter; otherwise the value is wrapped in
		// % so it matches anywhere in the trimmed, upper-cased report name.
		if (value != null) {
			where
				.append(" and ")
				.append(" upper(" + DialectConstructor.trim(dialect, "u.name") + ") like :reportName ");
			params.put("reportName", "%" + value + "%");
		}

		setSql(select.toString() + from.toString() + where.toString());
		// The count shares the FROM and WHERE text and the parameter map with the main query, so
		// both apply the same filters.
		setSqlCount(" select count(distinct u.id) " + from.toString() + where.toString());

		setSqlParameters(params);
	}

	public void buildQueryStatisticsList() {

		String vendorName = JPA.getUtil().getDbVendorName();

		HashMap<String, Object> params = new HashMap<>();

		String sql = " SELECT DISTINCT ST.TABLE_ID AS A0_ID, "
		+ " ST.TITLE AS A1_TITLE, "
		+ " ST.DESCRIPTION AS A2_DESC, "
		+ " ST.CODE_OBJECT AS A3_CODE, "
		+ " ST.USER_REG AS A4_USER_REG, "
		+ " ST.USER_LAST_MOD AS A5_USER_LAST_MOD ";

		// The first filter that applies writes WHERE and clears it, and later ones get AND; with
		// nameTable "ab" and codeObject 5 the clause becomes WHERE UPPER(...) LIKE :nameTable AND
		// ST.CODE_OBJECT = :codeObject AND ST.AIS_ID = :idAIS, and with no filter it is just WHERE
		// ST.AIS_ID = :idAIS.
		String where = " WHERE ";
		String and = " ";

		String tablici = " FROM SPR_STAT_TABLES ST ";
		String whereClause = " ";

		// Only null and "" are skipped; a string of spaces passes and, once trimmed, binds "%%".
		if(nameTable != null && !"".equals(nameTable)){
			whereClause += where + " UPPER(" + DialectConstructor.trim(vendorName, "ST.TITLE") + ") LIKE :nameTable ";
			params.put("nameTable", "%" + nameTable.toUpperCase().trim() + "%");
			where = "";
			and = " AND ";
		}

		if(description != null && !"".equals(description)){
			whereClause += where + and + " UPPER(" + DialectConstructor.trim(vendorName, "ST.DESCRIPTION") + ") LIKE :desription ";
			params.put("desription", "%" + description.toUpperCase().trim() + "%");
			where = "";
			and = " AND ";
		}

		if(codeObject != null){
			whereClause += where + and + " ST.CODE_OBJECT = :codeObject ";
			params.put("codeObject", codeObject);
			where = "";
			and = " AND ";
		}

		if(userReg != null){
			whereClause += where + and + " ST.USER_REG = :userReg ";
			params.put("userReg", userReg);
			where = "";
			and = " AND ";
		}

		if(userMod != null){
			whereClause += where + and + " ST.USER_LAST_MOD = :userMod ";
			params.put("userMod", userMod);
			where = "";
			and = " AND ";
		}

		// The AIS condition always comes last, so the WHERE clause is never empty.
		whereClause += where + and +" ST.AIS_ID = :idAIS ";
		params.put("idAIS", aisId);

		if(savedRequests){
			// The join keeps tables with a public report or a private report of userId; DISTINCT
			// lists such a table once, whatever the number of its reports.
			tablici += " JOIN UNIVERSAL_REPORT UR ON ST.TABLE_ID = UR.STAT_TABLE_ID AND (UR.PRIVATE_REPORT = 0 OR UR.PRIVATE_REPORT = 1 AND UR.AUTHOR_ID = " + userId + ") ";
		}

		setSql(sql + tablici + whereClause);
		// The count SQL uses the same tables, the saved-reports join included, so it counts the
		// rows of the main query.
		setSqlCount("SELECT COUNT(distinct ST.TABLE_ID) as counter " + tablici + whereClause);

		setSqlParameters(params);
	}

	public Integer getAisId() {
		return aisId;
	}

	public Integer getCodeObject() {
		return codeObject;
	}

	public String getDescription() {
		return description;
	}

	public String getNameTable() {
		return nameTable;
	}

	public String getReportName() {
		return reportName;
	}

	public Integer getUserId() {
		return userId;
	}

	public Integer getUserMod() {
		return userMod;
	}

	public Integer getUserReg() {
		return userReg;
	}

	public boolean isSavedRequests() {
		return savedRequests;
	}

	public void setCodeObject(Integer codeObject) {
		this.codeObject = codeObject;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNameTable(String nameTable) {
		this.nameTable = nameTable;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public void setSavedRequests(boolean savedRequests) {
		this.savedRequests = savedRequests;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setUserMod(Integer userMod) {
		this.userMod = userMod;
	}

	public void setUserReg(Integer userReg) {
		this.userReg = userReg;
	}
}
