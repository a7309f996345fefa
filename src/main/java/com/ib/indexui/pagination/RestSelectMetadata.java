package com.ib.indexui.pagination;

import com.ib.system.db.SelectMetadata;

import java.io.Serializable;

/**
 * <p>
 * Search parameters sent to the REST search and count services.
 *
 */
public class RestSelectMetadata implements Serializable {

    private static final long serialVersionUID = -3045164193521788032L;

    /**
     * Holds the caller's metadata by reference.
     */
    private SelectMetadata query;
    private int first;
    private int pageSize;
    private String order;
    private String buildMethod;

    /**
     * Package-private, so only models in this package build it.
     */
    RestSelectMetadata(SelectMetadata query, String buildMethod) {
	this.query = query;
	this.buildMethod = buildMethod;
    }

    /**
     * @return the buildMethod
     */
    public String getBuildMethod() {
	return buildMethod;
    }

    /**
     * @return the first
     */
    public int getFirst() {
	return first;
    }

    /**
     * @return the order
     */
    public String getOrder() {
	return order;
    }

    /**
     * @return the pageSize
     */
    public int getPageSize() {
	return pageSize;
    }

    /**
     * @return the query
     */
    public SelectMetadata getQuery() {
	return query;
    }

    /**
     * @param first the first to set
     */
    public void setFirst(int first) {
	// first, pageSize and order stay 0, 0 and null until load sets them. The count request is sent
	// with those values.
	this.first = first;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(String order) {
	this.order = order;
    }

    /**
     * @param pageSize the pageSize to set
     */
    public void setPageSize(int pageSize) {
	this.pageSize = pageSize;
    }

}
