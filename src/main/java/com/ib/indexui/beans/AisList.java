/*
 * View-scoped bean behind the AIS model list page: it loads all models and validates and saves the
 * one being edited. init calls searchAis, which creates the DAO with the current user and
 * language, keeps it in a field and fills the list in a closed JPA unit. saveAIS reuses that DAO,
 * so it depends on a search having run first. It validates the form fields, saves in a transaction
 * and swaps the saved object into the in-memory list. It then reloads the information-model
 * classification. actionChangeLang repeats the search so a DAO with the new language is created.
 */
package com.ib.indexui.beans;

import com.ib.indexui.db.dao.ModelAisDAO;
import com.ib.indexui.db.dto.ModelAis;
import com.ib.indexui.system.Constants;
import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.BaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.primefaces.PrimeFaces;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Бийн за списъка с модели AIS.
 *
 */
@Named("aisList")
@ViewScoped
public class AisList extends IndexUIbean {

	private static final long serialVersionUID = -3471830194503834252L;
	private static final Logger LOGGER = LoggerFactory.getLogger(AisList.class);

	/**
	 * A system name must start with a letter, underscore or dollar sign, followed only by letters,
	 * digits, underscores or dollar signs; for example "ais_1" matches, while "1ais" and "my-ais"
	 * do not.
	 */
	private static final Pattern PATTERN_SYSNAME;

	private List<ModelAis> mAisList;

	private ModelAisDAO dao;

	private ModelAis mAis;

	static {
		PATTERN_SYSNAME = Pattern.compile("^[a-zA-Z_$][a-zA-Z_$0-9]*$");
	}

	/**
	 * mAis starts as an empty model so the form bindings have a target before actionNew is called.
	 */
	public AisList() {
		mAis = new ModelAis();
	}

	public void actionChangeLang() {
		init();
	}

	/**
	 * При натискане на бутона за нов дeйствие ,
	 * се създава нов моделен обект.
	 *
	 */
	public void actionNew() {
		mAis = new ModelAis();
	}

	public ModelAis getmAis() {
		return mAis;
	}

	/**
	 * This never returns null, so the page gets an empty list when the search failed before the
	 * list was assigned.
	 */
	public List<ModelAis> getmAisList() {
		if (mAisList == null) {
			mAisList = new ArrayList<>();
		}

		return mAisList;
	}

	/**
	 * The redirect passes the selected model's id to the next page as the idAIS query parameter.
	 */
	public String gotoNextPage(ModelAis mAisEdit) {
		return "informationalModel.xhtml?faces-redirect=true&idAIS=" + mAisEdit.getId();
	}

	@PostConstruct
	public void init() {

		LOGGER.debug("!!! PostConstruct !!!");

		searchAis();

	}

	/**
	 * Намира всички модели ais
	 */
	public void searchAis() {
		try {
			dao = new ModelAisDAO(getUserData(), getCurrentLang());

			JPA.getUtil().runWithClose(() -> mAisList = dao.findAll());
		} catch (BaseException e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e);
			LOGGER.error("Грешка при зареждането на всички модели ais от базата!", e);
		}
	}

	public void saveAIS() {
		if (!checkFields()) {
			return;
		}
		try {
			// The pre-save instance is kept because save may return a different object; removal
			// relies on ModelAis equality, and the saved model is appended, so it moves to the end
			// of the list.
			ModelAis edited = mAis;
			JPA.getUtil().runInTransaction(() -> mAis = dao.save(mAis, getSystemData()));
			mAisList.remove(edited);
			mAisList.add(mAis);

			JSFUtils.addInfoMessage(getMessageResourceString("ui_beanMessages", "general.succesSaveMsg"));

			// The classification is reloaded so other screens that read it see the added or
			// renamed model.
			getSystemData().reloadClassif(Constants.CODE_CLASSIF_INF_MODEL, false, false);
		} catch (BaseException e) {
			LOGGER.error("Грешка при зареждането на модел обект от базата при редакция!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e);
		}
	}

	/**
	 * All three fields are checked without stopping at the first failure, so every error message
	 * is shown at once. The result also reaches the client as the validAttribsAIS callback
	 * parameter.
	 */
	private boolean checkFields() {
		boolean willAdd = true;

		if (mAis.getTekst() != null && !mAis.getTekst().isEmpty()) {

		} else {
			willAdd = false;
			JSFUtils.addMessage("formAisList:name", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
		}

		if (mAis.getSysname() != null && !mAis.getSysname().isEmpty()) {
			boolean doesMatch = validate(mAis.getSysname(), true);

			if (!doesMatch) {
				willAdd = false;
				JSFUtils.addMessage("formAisList:sysName", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.sysNameObjRegEx"));
			}
		} else {
			willAdd = false;
			JSFUtils.addMessage("formAisList:sysName", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.sysName")));
		}

		if (mAis.getUnitName() != null && !mAis.getUnitName().isEmpty()) {

		} else {
			willAdd = false;
			JSFUtils.addMessage("formAisList:dbStr", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.connectionString")));
		}

		PrimeFaces.current().ajax().addCallbackParam("validAttribsAIS", willAdd);

		return willAdd;
	}

	/**
	 * The matcher checks the whole string against PATTERN_SYSNAME, not just a prefix.
	 */
	private boolean validate(String sysName, boolean sysNameObj) {
		Matcher matcher = PATTERN_SYSNAME.matcher(sysName);

		return matcher.matches();
	}
}
