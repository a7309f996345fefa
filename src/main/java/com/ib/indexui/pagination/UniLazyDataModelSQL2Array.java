/*
 * Runs the parent's native-SQL paging against a named database connection instead of the default
 * one. The connection name comes from the UniSelectMetadata passed to the constructor, which the
 * parent stores and these overrides cast back. Because the parent constructor calls the overridden
 * count method, the initial count already uses the named connection. Page loading repeats the
 * parent's Informix or JPA-limit paging, parameter binding and result refill.
 */
package com.ib.indexui.pagination;

import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.db.JPA;
import com.ib.system.utils.SearchUtils;

import java.util.Map;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link LazyDataModel} implementaion uses name sql {@link String}.
 *
 */
public class UniLazyDataModelSQL2Array extends LazyDataModelSQL2Array {

    private static final long serialVersionUID = 48145156674206564L;

    private final static Logger LOGGER = LoggerFactory.getLogger(UniLazyDataModelSQL2Array.class);

    public UniLazyDataModelSQL2Array(final UniSelectMetadata query, final String defaultSortColumn) {
	super(query, defaultSortColumn);
    }

    /**
     * calculate row count
     */
    @Override
    public void loadCountSql() {

	// The cast holds because the only constructor accepts a UniSelectMetadata.
	String connName = ((UniSelectMetadata) getQuery()).getDbConnectionName();
	JPA jpa = JPA.getUtil(connName);

	try {
	    // Count errors are logged and shown to the user, and the row count stays as it was.
	    Query queryCount = jpa.getEntityManager().createNativeQuery(getQuery().getSqlCount());

	    if (getQuery().getSqlParameters() != null) {
		for (Map.Entry<String, Object> pair : getQuery().getSqlParameters().entrySet()) {
		    queryCount.setParameter(pair.getKey(), pair.getValue());
		}
	    }

	    setRowCount(SearchUtils.asInteger(queryCount.getSingleResult()));

	} catch (Exception e) {
	    LOGGER.error(e.getMessage(), e);
	    JSFUtils.addErrorMessage(
		    IndexUIbean.getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e);
	} finally {
	    // The connection obtained for this name is closed after the count, on success or failure.
	    jpa.closeConnection();
	}
    }

    /**
     * Помощен метод зареждащ данните
     * 
     * @param first    от кой запис
     * @param pageSize брой записи
     * @param sqlQueryString
     */
    @Override
    protected void loadSqlResults(int first, int pageSize, String sqlQueryString) {

	String connName = ((UniSelectMetadata) getQuery()).getDbConnectionName();
	JPA jpa = JPA.getUtil(connName);

	try {

	    String dialect = jpa.getDbVendorName();

	    Query querySelect = null;

	    // For example, first 20 and pageSize 10 give "SELECT skip 20 first 10" in place of the
	    // first upper-case SELECT.
	    if (dialect.indexOf("INFORMIX") != -1) { // ако е informix

		String quick = "SELECT skip " + first + " first " + pageSize;

		sqlQueryString = sqlQueryString.replaceFirst("SELECT", quick);

		querySelect = jpa.getEntityManager().createNativeQuery(sqlQueryString);
	    } else {
		querySelect = jpa.getEntityManager().createNativeQuery(sqlQueryString);
		querySelect.setFirstResult(first);
		querySelect.setMaxResults(pageSize);
	    }

	    if (getQuery().getSqlParameters() != null) {
		for (Map.Entry<String, Object> pair : getQuery().getSqlParameters().entrySet()) {
		    querySelect.setParameter(pair.getKey(), pair.getValue());
		}
	    }

	    if (LOGGER.isDebugEnabled()) {
		LOGGER.debug("SQL = FirstResult:{}; MaxResults:{}; Query:{}",
			new Object[] { first, pageSize, sqlQueryString });
	    }

	    // The inherited list is cleared before the fetch, so a failing query leaves the page
	    // empty.
	    getResult().clear();
	    getResult().addAll(querySelect.getResultList());
	} catch (Exception e) {
	    LOGGER.error(e.getMessage(), e);
	    JSFUtils.addErrorMessage(
		    IndexUIbean.getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e);
	} finally {
	    // The named connection is closed after every page load, whether it succeeded or not.
	    jpa.closeConnection();
	}

    }

}
