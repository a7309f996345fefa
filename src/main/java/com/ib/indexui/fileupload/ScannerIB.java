/*
 * Backs a JSF scanner component like ScannerDs, but its settings are filled at initialisation.
 * initScannerIB takes the user id from the cached userData bean and the file name from the
 * fileName attribute, sets scan mode Gray and resolution 150, and clears any bound file.
 * uploadFileListenerIB writes 1 to the bound value after an upload.
 */
package com.ib.indexui.fileupload;

import com.ib.indexui.utils.JSFUtils;
import com.ib.system.BaseUserData;

import java.io.Serializable;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UINamingContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FacesComponent(value = "scannerIB")
public class ScannerIB<T> extends UINamingContainer implements Serializable {

	private static final long serialVersionUID = -4374808903453485891L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ScannerIB.class);

	private Integer idUser;
	private String scanFileName;
	private String defaultScanMode;
	private String defaultResolution;
	
	private BaseUserData userData = null;

	// инициализация
	public void initScannerIB() {
		
		idUser = getUserData().getUserId();
		// If the fileName attribute is absent, scanFileName becomes null.
		scanFileName = (String) this.getAttributes().get("fileName");
		
		// These defaults are reassigned on every call, replacing any values set through the
		// setters before initialisation.
		defaultScanMode="Gray";
		defaultResolution="150";
		
		ValueExpression value = this.getValueExpression("file");
		ELContext ctx = getFacesContext().getELContext();
		if (value != null)
			value.setValue(ctx, null);

	}
	
	// събитие при качване на файл
	public void uploadFileListenerIB() {
		LOGGER.debug("scan file uploaded");
		ValueExpression value = this.getValueExpression("value");
		ELContext ctx = getFacesContext().getELContext();
		// The value attribute must be bound, since it is written without the null check used for
		// file.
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
	
}
