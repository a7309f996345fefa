/*
 * Backs a JSF scanner component: it keeps the scanning defaults and the current user's id as
 * properties for the page, and signals uploads to the page through the bound value. initScanner
 * loads the user id from the userData bean and clears any bound file. uploadFileListener then sets
 * the bound value to 1 when a scanned file has been uploaded.
 */
package com.ib.indexui.fileupload;

import com.ib.indexui.utils.JSFUtils;
import com.ib.system.BaseUserData;

import java.io.Serializable;
import java.util.List;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UINamingContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent(value = "scannerDs")
public class ScannerDs<T> extends UINamingContainer implements Serializable {

	private static final long serialVersionUID = -4374808903453485891L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ScannerDs.class);

	private Integer idUser;
	/**
	 * These defaults hold until a setter overrides them; defaultResolution starts as null.
	 */
	private String scanFileName="new file";
	private String defaultScanMode="RGB";
	private String defaultResolution;
	
	private BaseUserData userData = null;
	private List<Object> signsList;
    
	// инициализация
	public void initScanner() {
		// The userData bean is fetched once and cached in userData, so later calls reuse it.
		idUser = getUserData().getUserId();
		ValueExpression value = this.getValueExpression("file");
		ELContext ctx = getFacesContext().getELContext();
		// The file attribute is optional; when it is bound, it is reset to null so each
		// initialisation starts without a file.
		if (value != null)
			value.setValue(ctx, null);

	}

	// събитие при качване на файл
	public void uploadFileListener() {
		LOGGER.debug("scan file uploaded");
		ValueExpression value = this.getValueExpression("value");
		ELContext ctx = getFacesContext().getELContext();
		// Writes the flag value 1 to the bound value. The value attribute must be bound here,
		// since it is used without the null check made in initScanner.
		value.setValue(ctx, 1);
	}
	
	public String getScanFileName() {
		return scanFileName;
	}


	public void setScanFileName(String scanFileName) {
		this.scanFileName = scanFileName;
	}


	public String getDefaultScanMode() {
		return defaultScanMode;
	}


	public void setDefaultScanMode(String defaultScanMode) {
		this.defaultScanMode = defaultScanMode;
	}


	public String getDefaultResolution() {
		return defaultResolution;
	}


	public void setDefaultResolution(String defaultResolution) {
		this.defaultResolution = defaultResolution;
	}

	public Integer getIdUser() {
		return idUser;
	}

	public void setIdUser(Integer idUser) {
		this.idUser = idUser;
	}

	private BaseUserData getUserData() {
		if (userData == null) {
			userData = (BaseUserData) JSFUtils.getManagedBean("userData");

		}
		return userData;
	}
	public List<Object> getSignsList() {
		return signsList;
	}
	public void setSignsList(List<Object> signsList) {
		this.signsList = signsList;
	}
	
	
}
