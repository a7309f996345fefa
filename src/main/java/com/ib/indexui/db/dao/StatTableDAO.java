/*
 * Runs native SQL lookups for statistical tables against SPR_STAT_TABLES and UNIVERSAL_REPORT. It
 * lists table ids and titles, checks whether a title is already taken, and finds the saved reports
 * that point to a table. Each query failure is rethrown as DbErrorException.
 */
package com.ib.indexui.db.dao;

import com.ib.indexui.db.dto.StatTable;
import com.ib.system.ActiveUser;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.DialectConstructor;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.DbErrorException;

import java.util.List;

import javax.persistence.Query;

public class StatTableDAO extends AbstractDAO<StatTable>{

	
	public StatTableDAO(ActiveUser user){
		super(StatTable.class, user);
	}

	/** Извличане на налични таблици
	 * @return
	 * @throws DbErrorException
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> findExistTable() throws DbErrorException {

		try {
			Query query = createNativeQuery("SELECT TABLE_ID, TITLE FROM SPR_STAT_TABLES");
			return query.getResultList();
			
		} catch (Exception e) {
			throw new DbErrorException("Възникна грешка при извличане съществуващи таблици", e);
		}
	
	}
	
	@SuppressWarnings("unchecked")
	public boolean findForEqualsTableName(String tableName, Integer tableId, Integer idAIS) throws DbErrorException {

		try {
			if (tableName == null) {
				return false;
			}
			// The trim expression in the SQL depends on the database vendor, so an unknown vendor
			// name falls back to ORACLE before the SQL is built.
			String vendorName = JPA.getUtil().getDbVendorName();
			if (vendorName == null) {
				vendorName = "ORACLE";
			}
			String sql = "SELECT st.TABLE_ID FROM SPR_STAT_TABLES st WHERE UPPER(" + DialectConstructor.trim(vendorName, "st.TITLE") + ") = ?";
			// Excluding tableId lets an existing table keep its own title when saved. With idAIS
			// set, only titles in that AIS count, so the same title may exist in another AIS.
			if (tableId != null) {
				sql += " AND st.Table_ID <> " + tableId;
			}
			if (idAIS != null) {
				sql += " AND st.AIS_ID = " + idAIS;
			}
			
			Query query = createNativeQuery(sql);
			// Both sides are upper-cased and trimmed, so a title given as ' sales ' matches a
			// stored 'Sales'.
			query.setParameter(1, tableName.toUpperCase().trim());

			List<Object> result = query.getResultList();
		
			return result != null && !result.isEmpty();
		} catch (Exception e) {
			
			throw new DbErrorException(e.getMessage(), e);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public List<Object> getSavedReportsByIdStat(Integer idStat) throws DbErrorException {

		try {
			// Only report ids are returned, so a caller can tell whether any saved report still
			// refers to the table idStat.
			Query query = createNativeQuery("SELECT ID FROM UNIVERSAL_REPORT WHERE STAT_TABLE_ID = ?");
			query.setParameter(1, idStat);
			return query.getResultList();
			
		} catch (Exception e) {
			throw new DbErrorException("Възникна грешка при извличане на всички запазени справки към статистическа таблица!", e);
		}
	
	}
}
