/*
 * Queries UNIVERSAL_REPORT for saved reports. One method tells whether a report name is already
 * used, and the other builds a filtered list of reports from whichever criteria are given. The SQL
 * is built as text, and name comparisons use a vendor-specific trim, with ORACLE assumed when the
 * vendor is unknown. Failures are rethrown as DbErrorException carrying the original message.
 */
package com.ib.indexui.db.dao;

import com.ib.indexui.db.dto.UniversalReport;
import com.ib.system.ActiveUser;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.DialectConstructor;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.DbErrorException;

import java.util.List;

import javax.persistence.Query;

/**DAO за таблицата Универсални отчети*/
public class UniversalReportDAO extends AbstractDAO<UniversalReport> {

	public UniversalReportDAO(ActiveUser user) {
		super(UniversalReport.class, user);
	}

	/**
	 * Returns true when another report has the same name, ignoring case and surrounding spaces. id
	 * leaves out the report being edited, and idScheme limits the check to one AIS. A null name
	 * returns false without running a query.
	 */
	public boolean findForEqualsNamesReport(String name, Integer id, Integer idScheme) throws DbErrorException {

		try {
			if (name == null) {
				return false;
			}
			String vendorName = JPA.getUtil().getDbVendorName();
			if (vendorName == null) {
				vendorName = "ORACLE";
			}
			String sql = "SELECT ID FROM UNIVERSAL_REPORT WHERE UPPER(" + DialectConstructor.trim(vendorName, "NAME") + ") = ?";
			if (id != null) {
				sql += " AND ID <> " + id;
			}
			StringBuilder where = new StringBuilder("");
			if (idScheme != null) {
				where.append(" AND AIS_ID =" + idScheme);
			}
			
			Query query = createNativeQuery(sql + where.toString());
			query.setParameter(1, name.toUpperCase().trim());

			List<Object> rez = query.getResultList();
			return rez != null && !rez.isEmpty();
		} catch (Exception e) {

			throw new DbErrorException(e.getMessage(), e);
		}

	}

	/**
	 * Each non-null argument adds one condition, joined with AND, and rows come back sorted by
	 * OBJECT_CODE.
	 */
	@SuppressWarnings("unchecked")
	public List<UniversalReport> getSavedReports(Integer codeObject, Integer idStat, Integer idAuthor, boolean andPublic, Integer idScheme, String partName) throws DbErrorException {

		try {
			String vendorName = JPA.getUtil().getDbVendorName();
			if (vendorName == null) {
				vendorName = "ORACLE";
			}
			String sql = "SELECT ID, NAME, AUTHOR_ID, OBJECT_CODE, PRIVATE_REPORT FROM UNIVERSAL_REPORT ";
			StringBuilder where = new StringBuilder("");

			// The first condition appended opens the clause with WHERE, and each later one starts
			// with AND. The STAT_TABLE_ID condition is always added, so the query always has a
			// WHERE clause.
			if (codeObject != null) {
				where.append(where.toString().equals("") ? " WHERE " : " AND ");
				where.append(" OBJECT_CODE =:OBJECT_CODE ");
			}
			// A null idStat does not remove the filter. It limits results to reports with no
			// statistical table.
			if (idStat != null) {
				where.append(where.toString().equals("") ? " WHERE " : " AND ");
				where.append(" STAT_TABLE_ID =:STAT_TABLE_ID ");
			} else {
				where.append(where.toString().equals("") ? " WHERE " : " AND ");
				where.append(" STAT_TABLE_ID IS NULL ");
			}
			if (idAuthor != null) {
				where.append(where.toString().equals("") ? " WHERE " : " AND ");
				// With andPublic, the author filter widens to the author's own reports plus any
				// report whose PRIVATE_REPORT is false.
				if (andPublic) {
					where.append("( AUTHOR_ID =:AUTHOR_ID OR PRIVATE_REPORT =:PRIVATE_REPORT )");
				} else {
					where.append(" AUTHOR_ID =:AUTHOR_ID ");
				}
			}
			if (idScheme != null) {
				where.append(where.toString().equals("") ? " WHERE " : " AND ");
				where.append(" AIS_ID =:ID_SCHEME ");
			}
			
			// A name part made only of spaces counts as absent, so no LIKE condition is added.
			boolean hasPartName = partName != null && !partName.trim().equals("");
			if(hasPartName){
				where.append(where.toString().equals("") ? " WHERE " : " AND ");
				where.append(" UPPER("+DialectConstructor.trim(vendorName ,"NAME")+") LIKE :PART_NAME");
				
			}
			
			
			Query query = createNativeQuery(sql + where.toString() + " ORDER BY OBJECT_CODE", "filterUniversalReport");

			// Parameters are bound under the same checks that added their placeholders, so the two
			// sets of conditions must stay in step.
			if (codeObject != null) {
				query.setParameter("OBJECT_CODE", codeObject);
			}
			if (idStat != null) {
				query.setParameter("STAT_TABLE_ID", idStat);
			}
			if (idAuthor != null) {
				query.setParameter("AUTHOR_ID", idAuthor);
				if (andPublic) {
					query.setParameter("PRIVATE_REPORT", false);
				}
			}
			if (idScheme != null) {
				query.setParameter("ID_SCHEME", idScheme);
			}
			if (hasPartName) {
				// For a partName of ' tax ' the pattern becomes '%TAX%', which matches any
				// trimmed, upper-cased name that contains TAX.
				query.setParameter("PART_NAME", "%" + partName.toUpperCase().trim() + "%");
			}

			return query.getResultList();
		} catch (Exception e) {

			throw new DbErrorException(e.getMessage(), e);
		}

	}
	
}
