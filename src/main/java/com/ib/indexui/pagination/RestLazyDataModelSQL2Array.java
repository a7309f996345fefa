/*
 * Fetches the same Object[] pages from REST services instead of a local database. The search
 * metadata, page window and ORDER BY text are posted as a RestSelectMetadata to a count service
 * and to a search service. Sort text comes from the inherited builder, and rows land in the
 * inherited result list, so row keys and lookups behave as in the parent.
 */
package com.ib.indexui.pagination;

import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.db.SelectMetadata;
import com.ib.system.rest.SystemRestClient;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.primefaces.model.FilterMeta;
import org.primefaces.model.SortMeta;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link LazyDataModel} implementaion uses name REST services.
 *
 */
public class RestLazyDataModelSQL2Array extends LazyDataModelSQL2Array {

    private static final long serialVersionUID = 5838634705216355251L;

    private final static Logger LOGGER = LoggerFactory.getLogger(RestLazyDataModelSQL2Array.class);

    public static final String ERRDATABASEMSG = "general.errDataBaseMsg";

    private RestSelectMetadata restQuery;

    public RestLazyDataModelSQL2Array(final SelectMetadata query, final String defaultSortColumn,
	    final String buildMethod) {

	// Uses the protected constructor so the parent does not run its local SQL count. The caller's
	// query object is changed: its SQL and count SQL are set to null, so only its other metadata
	// and the build method name are sent.
	super(defaultSortColumn);
	query.setSql(null);
	query.setSqlCount(null);
	this.restQuery = new RestSelectMetadata(query, buildMethod);
	loadCountSql();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Object[]> load(int first, int pageSize, Map<String, SortMeta> multiSortMeta,
	    Map<String, FilterMeta> filters) {

	restQuery.setFirst(first);
	restQuery.setPageSize(pageSize);

	// The order text is the parent's ORDER BY fragment, for example " ORDER BY name ", or a single
	// space when there is neither a sort nor a default column.
	restQuery.setOrder(getSortColumnSql(multiSortMeta));

	try {
	    // The list is cleared before the post, so a failed request returns an empty page.
	    getResult().clear();
	    getResult().addAll((Collection<Object[]>) SystemRestClient.getInstance().postBinary("system/search", restQuery));

	} catch (Exception e) {
	    LOGGER.error(e.getMessage(), e);
	    JSFUtils.addErrorMessage(
		    IndexUIbean.getMessageResourceString("ui_beanMessages", ERRDATABASEMSG), e);
	}

	return getResult();
    }

    @Override
    public void loadCountSql() {

	try {
	    // The service response is cast to Integer. On failure the row count is left unchanged and
	    // an error message is shown.
	    setRowCount((Integer) SystemRestClient.getInstance().postBinary("system/count", restQuery));
	} catch (Exception e) {
	    LOGGER.error(e.getMessage(), e);
	    JSFUtils.addErrorMessage(
		    IndexUIbean.getMessageResourceString("ui_beanMessages", ERRDATABASEMSG), e);
	}

    }

}
