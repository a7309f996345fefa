/*
 * Backs the page that lists saved universal reports and sends the user on to the report editor.
 * initData sets defaults, copies any report definition passed in the request under "sprObject",
 * and loads the object choices for the filter. actionSearchReports fills listSavedSpr from the DAO
 * using the filter fields, and actionClearReports resets those fields; listSavedSpr stays null
 * until one of the two runs. actionGoToUReport and actionNewReport both return the "uReport"
 * outcome, the first after parsing a saved report's XML and placing it in the request.
 */
package com.ib.indexui.beans;

import com.ib.indexui.db.dao.UniversalReportDAO;
import com.ib.indexui.db.dto.UniversalReport;
import com.ib.indexui.report.uni.SprObject;
import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.JAXBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>uReportList.xhtml</b>.<br>
 * Титулна страница за универсални справки
 * 
 */
@Named("uReportList")
@ViewScoped
public class UReportList extends IndexUIbean {

	private static final long serialVersionUID = -8331065314500771474L;

	static final Logger LOGGER = LoggerFactory.getLogger(UReportList.class);
	
	/**
	 * Schema that scopes the saved-report search, taken from the user's model in initData.
	 */
	private Integer idShema; 

	private Integer userId;

	private SprObject sprObject;
	private Date currentDate;

	/**
	 * Search results shown in the table; null until the first search or clear.
	 */
	private List<UniversalReport> listSavedSpr;

	private String searchWord;
	
	private Integer codeObject;
	private Integer idUserLastMod;
	private String userLastModTxt;
	
	private List<SelectItem> codeObjList;
	
	@PostConstruct
	public void initData() {
		try {
			// inicializacia
			currentDate = new Date();
			setUserId(getUserData().getUserId());
			
			searchWord = null;
			// A fresh definition is the default; it is replaced by the clone() of the request
			// object when one was passed in.
			sprObject = new SprObject();

			idShema = getUserData().getUserModel();
			
			if (JSFUtils.getRequestObject("sprObject") != null) {
				sprObject = ((SprObject) JSFUtils.getRequestObject("sprObject")).clone();
			}

			codeObjList = new ArrayList<>();
			// Each row from listObjects gives the option value in column 0 and its label, via
			// toString, in column 1; for example a row {5, X} becomes an option with value 5 and
			// label X.
			for(Object[] row : getSystemData().getModel().listObjects(getCurrentLang(), getUserData().getUserModel(), null)) {
				codeObjList.add(new SelectItem(row[0], row[1].toString()));
			}
			
		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			return;
		} catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			LOGGER.error(e.getMessage(), e);
			return;
		} finally {
			// Runs on success and on both error paths, so the connection is released however
			// initData ends.
			JPA.getUtil().closeConnection();
		}

	}

	
	/**
	 * Resets every filter field and replaces the results with an empty list, so the table shows no
	 * rows rather than the previous ones.
	 */
	public void actionClearReports(){
		searchWord = null;
		codeObject = null;
		idUserLastMod = null;
		userLastModTxt = "";
		listSavedSpr = new ArrayList<UniversalReport>();
	}
	public void actionSearchReports(){
		try {
			// Passes the current filter fields as they stand, with idShema limiting results to the
			// user's model. Only DbErrorException is handled here, so any other exception reaches
			// JSF after the finally block closes the connection.
			listSavedSpr = new UniversalReportDAO(getUserData()).getSavedReports(codeObject, null, idUserLastMod, true, idShema, searchWord);
  		}catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			return;
		} finally {
			JPA.getUtil().closeConnection();
		}
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public SprObject getSprObject() {
		return sprObject;
	}

	public void setSprObject(SprObject sprObject) {
		this.sprObject = sprObject;
	}

	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	/**
	 * Reads the report id from the "idReport" request parameter, loads that record, parses its
	 * contentXml into an SprObject with JAXB and puts it in the request under "sprObject", the
	 * same key initData reads. Any failure, including a non-numeric id, is logged and shown as a
	 * database error. The outcome is "uReport" in every case; without the parameter it navigates
	 * with nothing placed in the request.
	 */
	public String actionGoToUReport() {

		if (JSFUtils.getRequestParameter("idReport") != null) {
			try {
				UniversalReport uniReport=new UniversalReportDAO(getUserData()).findById(
						Integer.valueOf(JSFUtils.getRequestParameter("idReport")));

				sprObject = (SprObject) JAXBHelper.xmlToObject(SprObject.class, uniReport.getContentXml());

				JSFUtils.setRequestObject("sprObject", sprObject);

			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
				return "uReport";
			} finally {
				JPA.getUtil().closeConnection();
			}
		}
		
		return "uReport";
	}

	/**
	 * Navigates to the editor without putting "sprObject" in the request.
	 */
	public String actionNewReport() {
		
		return "uReport";
	}
	public List<UniversalReport> getListSavedSpr() {
		return listSavedSpr;
	}

	public void setListSavedSpr(List<UniversalReport> listSavedSpr) {
		this.listSavedSpr = listSavedSpr;
	}

	public String getSearchWord() {
		return searchWord;
	}

	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}

	public Integer getCodeObject() {
		return codeObject;
	}


	public void setCodeObject(Integer codeObject) {
		this.codeObject = codeObject;
	}


	public Integer getIdUserLastMod() {
		return idUserLastMod;
	}


	public void setIdUserLastMod(Integer idUserLastMod) {
		this.idUserLastMod = idUserLastMod;
	}


	public String getUserLastModTxt() {
		return userLastModTxt;
	}


	public void setUserLastModTxt(String userLastModTxt) {
		this.userLastModTxt = userLastModTxt;
	}


	public List<SelectItem> getCodeObjList() {
		return codeObjList;
	}


	public void setCodeObjList(List<SelectItem> codeObjList) {
		this.codeObjList = codeObjList;
	}

}
