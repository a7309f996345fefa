/*
 * Serves one page at a time of a native SQL query to a PrimeFaces lazy table, as raw Object[]
 * rows. The SelectMetadata supplies the select text, a separate count query and named parameters.
 * The public constructor runs the count once to set the row count; each load appends an ORDER BY
 * built from the table's sort state or the default column, then fetches only the requested rows.
 * Rows are keyed by the text of their first column. Paging rewrites the SELECT as SKIP/FIRST when
 * the database vendor name contains INFORMIX and uses JPA first/max result limits otherwise.
 */
package com.ib.indexui.pagination;

import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.db.JPA;
import com.ib.system.db.SelectMetadata;
import com.ib.system.utils.SearchUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.primefaces.model.FilterMeta;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link LazyDataModel} implementaion uses name sql {@link String}.
 *
 */
public class LazyDataModelSQL2Array extends LazyDataModel<Object[]> implements Serializable {

	private static final long serialVersionUID = -4898138900633086641L;
				
	private final static Logger LOGGER = LoggerFactory.getLogger(LazyDataModelSQL2Array.class);
	
	private SelectMetadata query;
	
	private String defaultSortColumn;

	/**
	 * The same list instance is cleared and refilled by each page load, and subclasses reach it
	 * through getResult.
	 */
	private transient List<Object[]> result = new ArrayList<Object []>();

    public LazyDataModelSQL2Array(final SelectMetadata query, final String defaultSortColumn) {
		this.query = query;
		this.defaultSortColumn = defaultSortColumn;
    	loadCountSql();
	}

    /**
     * Leaves query null and runs no count, so subclasses that take their data from elsewhere can
     * set the row count themselves.
     */
    protected LazyDataModelSQL2Array(final String defaultSortColumn) {
		this.defaultSortColumn = defaultSortColumn;
	}
    
    public List<Object[]> getResult() {
		return result;
	}

	@Override
    public Object[] getRowData(String rowKey) {
        // In a real app, a more efficient way like a query by rowKey should be implemented to deal with huge data
         
        for(Object[] el : result) {
        	// The scan stops at the first row whose key column is null. An empty array, not null,
        	// signals that no row matched.
        	if (el[0]==null) return new Object[0];
        	if(el[0].toString().equals(rowKey))
                return el;
        }
         
        return new Object[0];
    }
     
    @Override
    public String getRowKey(Object[] row) {
    	if (row==null || row.length==0) return null;
    	if (row[0]==null) return null;
        return row[0].toString();
    }

    public List<Object[]> load(int first, int pageSize, Map<String, SortMeta> multiSortMeta, Map<String, FilterMeta> filters) {
		// A missing or empty select string yields an empty page without touching the database.
		if (checkQueryString()) { 
			LOGGER.error(INVALIDSQL);
			return new ArrayList<Object[]>();
		}
		// The sort clause is appended directly to the SQL, so the statement must end where an
		// ORDER BY may follow.
		String sqlQueryString = query.getSql() + getSortColumnSql(multiSortMeta);
		// load data
		loadSqlResults(first, pageSize, sqlQueryString);

		return result;
	}

	/**
	 * Генерира sql за Sort Колоните
	 * @param multiSortMeta
	 * @return
	 */
	protected String getSortColumnSql(Map<String, SortMeta> multiSortMeta) {
		// Add Order params to nameSQLQueryString
		StringBuilder sortSql = new StringBuilder(" ORDER BY ");
		// The default column applies only when the table sends no sort. For example, a default of
		// "name" gives " ORDER BY  name ".
		if ((multiSortMeta == null || multiSortMeta.isEmpty()) && defaultSortColumn != null) {
			sortSql.append (" " + defaultSortColumn + " ");
		} else if(multiSortMeta == null || multiSortMeta.isEmpty()) {
			// With neither a sort nor a default column, only a space is appended and the SQL stays
			// unsorted.
			return " ";
		} else {
			int i = 0;
			for (Map.Entry<String, SortMeta> sortMeta : multiSortMeta.entrySet()) {
				// add sort column
				sortSql.append(i > 0 ? ", " : "");
				// Field names go into the SQL verbatim, in the map's iteration order. For example,
				// a ascending and then b descending gives " ORDER BY a asc , b desc ".
				sortSql.append(sortMeta.getValue().getField());
				if (sortMeta.getValue().getOrder().equals(SortOrder.DESCENDING)) {				
					sortSql.append(" desc ");
				} else {
					sortSql.append(" asc ");
				}
				i++;
			}
		}
		return sortSql.toString();
	}

    /**
     * calculate row count
     */
    public void loadCountSql() {

    	if (checkQueryString()) {
			LOGGER.error(INVALIDSQL);
			return;
		}

		try {

			// The count query binds the same named parameters as the select, and its single result
			// is converted with SearchUtils.asInteger.
			Query queryCount = JPA.getUtil().getEntityManager().createNativeQuery(query.getSqlCount());

			if (query.getSqlParameters() != null) {
				for (Map.Entry<String, Object> pair : query.getSqlParameters().entrySet()) {
					queryCount.setParameter(pair.getKey(), pair.getValue());
				}
			}
			
			setRowCount(SearchUtils.asInteger(queryCount.getSingleResult()));

		} catch (Exception e) {
			// On failure the row count is left as it was, and a database error message is shown to
			// the user.
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(IndexUIbean.getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e);
			return;
		} finally {
			JPA.getUtil().closeConnection();
		}
    }
    
    
	/**
	 * Помощен метод зареждащ данните
	 * 
	 * @param first
	 *            от кой запис
	 * @param pageSize
	 *            брой записи
	 * @param sqlQueryString
	 */
	protected void loadSqlResults(int first, int pageSize, String sqlQueryString) {

		try {
			
			String dialect = JPA.getUtil().getDbVendorName();
			
			Query querySelect = null;
			
			// For example, first 20 and pageSize 10 turn the leading "SELECT" into "SELECT skip 20
			// first 10". Only the first upper-case SELECT is rewritten.
			if (dialect.indexOf("INFORMIX") != -1) { // ако е informix
				
				String quick = "SELECT skip " + first + " first " + pageSize;
				
				sqlQueryString = sqlQueryString.replaceFirst("SELECT", quick);
				
				querySelect = JPA.getUtil().getEntityManager().createNativeQuery(sqlQueryString);
			}
			else { 
				querySelect = JPA.getUtil().getEntityManager().createNativeQuery(sqlQueryString);
				querySelect.setFirstResult(first);
				querySelect.setMaxResults(pageSize);
			}
			
			if (query.getSqlParameters() != null) {
				for (Map.Entry<String, Object> pair : query.getSqlParameters().entrySet()) {
					querySelect.setParameter(pair.getKey(), pair.getValue());
				}
			}
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("SQL = FirstResult:{}; MaxResults:{}; Query:{}", new Object[] { first, pageSize, sqlQueryString });
			}
			
			// The list is cleared before getResultList runs, so a failing query leaves the page
			// empty.
			result.clear();
			result.addAll(querySelect.getResultList());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(IndexUIbean.getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e);
			return;
		} finally {
			// The shared JPA connection is closed after every page load, whether it succeeded or
			// not.
			JPA.getUtil().closeConnection();
		}

	}
	
	protected SelectMetadata getQuery() {
		return query;
	}
	
    public static final String INVALIDSQL = "Invalid SQL query";

    private boolean checkQueryString() {
    	return query == null || query.getSql() == null || query.getSql().isEmpty();
    }
    
}
