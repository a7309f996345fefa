/*
 * Keeps per-session UI state: the current locale, the list of information models the user may work
 * in and the list of supported languages. Right after construction, init takes the locale from the
 * userData bean or, failing that, the application default, then fills both lists from the
 * systemData bean. setLanguage changes the locale and rebuilds only the model list, and
 * resetSystemData reloads systemData and reruns init. Both beans are looked up by name through
 * JSFUtils on each call.
 */
package com.ib.indexui.system;

import com.ib.indexui.utils.JSFUtils;
import com.ib.system.BaseSystemData;
import com.ib.system.BaseUserData;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.model.ModelData;
import com.ib.system.utils.SearchUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Danni za sredata na potrebitelq (session scoped)
 *
 */
@Named("environment")
@SessionScoped
public class Environment implements Serializable {

	private static final long serialVersionUID = 1072496205905911099L;

	private static final Logger LOGGER = LoggerFactory.getLogger(Environment.class);

	/** Tekushta lokalizaciq */
	private Locale locale;

	/** Modeli, v koito ima pravo da raboti */
	private List<SelectItem> models;

	/** Spisyk ezicite */
	private List<SelectItem> langList;

	// Pokazvane na Primefaces log
	private boolean showPFLog  = false;

	public List<SelectItem> getLangList() {
		return langList;
	}

	public String getLanguage() {
		return locale.getLanguage();
	}

	public Locale getLocale() {
		return locale;
	}

	public List<SelectItem> getModels() {
		return models;
	}

	/** Prezarejda dannite v systemData i preinicializira sredata. */
	public void resetSystemData() {
		// ok ends true only when systemData.reset returns true and init throws nothing; any
		// exception shows its message as an error and suppresses the info message.
		boolean ok = false;
		try {
			BaseSystemData systemData = (BaseSystemData) JSFUtils.getManagedBean("systemData");
			ok= systemData.reset(true);
			if(ok)
				init();
		} catch (Exception e) {
			ok = false;
			JSFUtils.addErrorMessage(e.getMessage());
		}

		if(ok)
			JSFUtils.addInfoMessage("H2 reset succesfully");
	}

	/** Smenq ezika na interfeisa */
	public void setLanguage(String language) {
		this.locale = new Locale(language);
		FacesContext.getCurrentInstance().getViewRoot().setLocale(this.locale);

		// suzdavame nanovo list-a s modelite
		BaseUserData userData = (BaseUserData) JSFUtils.getManagedBean("userData");
		// Without a userData bean only the view locale changes; the model list is not rebuilt.
		if (userData != null) {
			userData.setLocale(this.locale);

			BaseSystemData systemData = (BaseSystemData) JSFUtils.getManagedBean("systemData");
			buildModels(systemData, userData);
		}
	}


	/**
	 * Inicializira locale-a i spiskovete s modelite i ezicite.
	 */
	@PostConstruct
	void init() {
		BaseUserData userData = (BaseUserData) JSFUtils.getManagedBean("userData");

		if(userData!= null) {
			// Vzimame locale-a ot userData
			this.locale = userData.getLocale();
		}

		// With no user locale the application default is taken without touching the view root; a
		// user locale is also set on the view root.
		if (locale == null) {
			// nqma locale - vzimame default-a na prilojenieto
			locale = FacesContext.getCurrentInstance().getApplication().getDefaultLocale();
		} else {
			FacesContext.getCurrentInstance().getViewRoot().setLocale(this.locale);
		}

		if(userData!= null) {
			// setvame locale-a i v userData
			userData.setLocale(locale);
		}

		// Inicializirame spiskovete
		models = new ArrayList<>();
		langList = new ArrayList<>();

		if(userData!= null) {
			BaseSystemData systemData = (BaseSystemData) JSFUtils.getManagedBean("systemData");
			buildModels(systemData, userData);
			buildLangList(systemData, userData);
		}
	}


	private void buildLangList(BaseSystemData systemData, BaseUserData userData) {
		langList.clear();

		// Postroenie na spiska ezici, koito podderja systemata
		try {
			List<SystemClassif> items = systemData.getSysClassification(1, null, userData.getCurrentLang());
			for (SystemClassif item : items) {
				// Each language item uses its external code as value and SearchUtils' upper-cased
				// form of it as label; a failure is logged and leaves the list as far as it got.
				langList.add(new SelectItem(item.getCodeExt(), SearchUtils.trimToNULL_Upper(item.getCodeExt())));
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/** Spisyk s modelite, vyrhu koito ima pravo da raboti.
	 * Stroi se samo ako system.infoModelsExist e 1 */
	private void buildModels(BaseSystemData systemData, BaseUserData userData) {

		try {
			String setting = systemData.getSettingsValue("system.infoModelsExist");
			// Unless the setting is exactly "1" the method returns before clearing, so an existing
			// model list stays as it was.
			if (setting == null || !setting.equals("1")) {
				return;
			}

			models.clear();

			Map<Integer, Boolean> modelsAccess = (Map<Integer, Boolean>) userData.getAccessValues().get(Constants.CODE_CLASSIF_INF_MODEL);
			if (modelsAccess != null) {

				boolean accessSystemModel = false;

				// Every accessible code becomes an item labeled through decodeItem; if the system
				// model is among them it becomes the user model, else the first item does, and
				// which item is first depends on the map's key order.
				for (Integer code: modelsAccess.keySet()) {
					if (Objects.equals(code, ModelData.getSystemModelId())) {
						userData.setUserModel(ModelData.getSystemModelId());
						accessSystemModel = true;
					}

					models.add(new SelectItem(code, systemData.decodeItem(Constants.CODE_CLASSIF_INF_MODEL, code, userData.getCurrentLang(), null)));
				}

				if (!accessSystemModel && !models.isEmpty()) {
					userData.setUserModel( (Integer) models.get(0).getValue() );
				}
			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}


	public boolean isShowPFLog() {
		return showPFLog;
	}

	public void setShowPFLog(boolean showPFLog) {
		this.showPFLog = showPFLog;
	}
}
