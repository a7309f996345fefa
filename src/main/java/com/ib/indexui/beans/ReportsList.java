/*
 * Searches the report list for the current user and opens a chosen report. initData builds the
 * search object from the user's model, and search turns its report-list query into a lazy model
 * sorted by report_name. request passes the chosen report ID through flash scope to the result
 * page.
 */
package com.ib.indexui.beans;

import com.ib.indexui.pagination.LazyDataModelSQL2Array;
import com.ib.indexui.search.StatTableSearch;
import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.utils.SearchUtils;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ViewScoped
@Named
public class ReportsList extends IndexUIbean {
	private static final long serialVersionUID = 304715145559381153L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ReportsList.class);

	private LazyDataModelSQL2Array requestList;
	private StatTableSearch params;
	
	public StatTableSearch getParams() {
		return params;
	}
	
	public LazyDataModelSQL2Array getRequestList() {
		return requestList;
	}
	
	@PostConstruct
	public void initData() {
		LOGGER.debug("!!! PostConstruct !!!");
		params = new StatTableSearch(getUserData().getUserModel()); 
	}
	
	/**
	 * Returns null, staying on the page, when the row has no ID. Otherwise it stores the ID as an
	 * Integer under reportID in flash scope, which lasts across the redirect, and navigates to the
	 * result page.
	 */
	public String request(Object [] row) {
		if (row[0] == null)
			return null;
		JSFUtils.addFlashScopeValue("reportID", SearchUtils.asInteger(row[0]));
		return "reportListResult.xhtml?faces-redirect=true";
	}
	
	public void search() {
		// On failure the error is logged and shown, and the previous result list is kept.
		try {
			params.buildQueryReportList();
			requestList = new LazyDataModelSQL2Array(params, "report_name");
		} catch (Exception e) {
			LOGGER.error("Грешка при работа със системата!!!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.exception"));
		}
	}
}
