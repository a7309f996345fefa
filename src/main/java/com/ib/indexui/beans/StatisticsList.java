/*
 * Backs a view-scoped JSF page that lists statistical tables, creates copies of them and opens
 * report pages for them. initData builds the search parameters, the DAO and the object select
 * list, and every later action relies on these. actionSearch turns the parameters into a query
 * wrapped in a lazy data model, and actionClear resets them. The copy flow comes in two steps:
 * actionOpenModalForNewTable resets the form and loads the candidate tables, then
 * actionSaveNewTable validates the input and saves the copy in one transaction.
 * actionGoToNewRequest turns a table's stored XML definition into an SprObject and hands it to the
 * report view.
 */
package com.ib.indexui.beans;

import com.ib.indexui.db.dao.StatTableDAO;
import com.ib.indexui.db.dto.StatElement;
import com.ib.indexui.db.dto.StatTable;
import com.ib.indexui.pagination.LazyDataModelSQL2Array;
import com.ib.indexui.report.uni.SprObject;
import com.ib.indexui.search.StatTableSearch;
import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.BaseException;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.JAXBHelper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.primefaces.PrimeFaces;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Контролер за списък със статистически таблици.
 *
 */
@ViewScoped
@Named
public class StatisticsList extends IndexUIbean {

	/** Сериен номер на версията за съвместимост. */
	private static final long serialVersionUID = -7554901783082259654L;
	
	/** логър. */
	static final Logger LOGGER = LoggerFactory.getLogger(StatisticsList.class);
	
	/** DAO */
	private StatTableDAO dao;
	
	/** Списък със статистически таблици. */
	private LazyDataModelSQL2Array statsList;
	
	/** Параметри за търсене. */
	private StatTableSearch params;
	
	/** Списък с обекти от системата. */
	private List<SelectItem> objSabList;
	
	/** Име потребител регистрирал. */
	private String userRegTxt;
	/** Име потребител последна промяна. */
	private String userModTxt;
	
	/** ID избрана таблица */
	private Integer selIdTable;
	/** Списък съществуваши таблици */
	private List<SelectItem> existTableList;
	/** Ново описание */
	private StatTable newStatTable = new StatTable();
	
	
	/**
	 * Clear бутон на клиента.
	 */
	public void actionClear() {
		// The parameters are rebuilt rather than edited, so every criterion returns to its default
		// for the user's model. Nulling statsList hides the results until actionSearch runs again.
		params = new StatTableSearch(getUserData().getUserModel());
		params.setUserId(getUserData().getUserId());
		userRegTxt = null;
		userModTxt = null;
		statsList = null;
	}
	
	/**
	 * Отваряне страница за изготвяне на нов отчет.
	 * @return String
	 */
	public String actionGoToNewRequest() {
		// If idStat is missing or not numeric, Integer.valueOf throws NumberFormatException, which
		// the generic catch below turns into the general.exception message.
		String idStat = JSFUtils.getRequestParameter("idStat");
		try {
			StatTable stTable = dao.findById(Integer.valueOf(idStat));
			SprObject sprObject = null;
			// Both checks must pass before unmarshalling: a table with no elements or no XML
			// definition leaves sprObject null, so the user gets the "no definition" message
			// instead of navigation.
			if (stTable.getElements().size() > 0 && stTable.getXmlDef() != null)
				sprObject = (SprObject) JAXBHelper.xmlToObject(SprObject.class, stTable.getXmlDef());
			// The object is stored in request scope and the outcome "uReport" has no
			// faces-redirect, so the forwarded view can read it within the same request.
			if (sprObject != null) {
				JSFUtils.setRequestObject("sprObject", sprObject);
				return "uReport";
			} else 
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "stat.noDefiniton"));
		} catch (DbErrorException e) {
			LOGGER.error("Грешка при изтриване на група! ", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			
		} catch (Exception e) {
			LOGGER.error("Грешка при работа със системата!!!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.exception"));
			
		} finally {
			// The connection is closed on every path, including the successful return of
			// "uReport".
			JPA.getUtil().closeConnection();
		}
		// An empty outcome keeps the user on the current page, where the queued error messages are
		// shown.
		return "";
	}

	/**
	 * Отваряне страница за дефиниране на нов справочен обект.
	 * @return String
	 */
	public String actionGoToNewDefinition() {
		String idObj = JSFUtils.getRequestParameter("idObj");
		String result = "";
		// Any idObj value is appended unchanged. For example, idObj=5 gives
		// "definitionStatTable.jsf?faces-redirect=true&idObj=5", and the redirect starts a fresh
		// request.
		if (idObj!=null) {
			result = "definitionStatTable.jsf?faces-redirect=true&idObj="+idObj;
		} else {
			result = "definitionStatTable.jsf?faces-redirect=true";
		}
		return result;
	}

	/**
	 * Зареждане на списък със съществуващи таблици за копиране.
	 */
	public void actionOpenModalForNewTable() {
		// Resetting the selection and the form object means input from an earlier opening of the
		// modal does not carry over.
		selIdTable = null;
		newStatTable = new StatTable();
		existTableList = new ArrayList<SelectItem>(); 
		try {
			JPA.getUtil().runWithClose(() -> {
				List<Object[]> tmpExistTable = dao.findExistTable();
				for (Object[] objects : tmpExistTable) {
					// Each row is read as [id, label], and the id becomes the value submitted into
					// selIdTable.
					existTableList.add(new SelectItem(objects[0], objects[1].toString()));
				}
			});
		} catch (BaseException e) {
			LOGGER.error("Грешка при зареждане на обектите и събитията към АИС! ", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		}
	}
	
	/**
	 * Запис на нова статистическа таблица
	 */
	public void actionSaveNewTable() {

		// All three checks run before the early return, so the user sees every missing field at
		// once, each message attached to its own component id.
		boolean save = true;
		if (newStatTable.getTitle() == null || newStatTable.getTitle().isEmpty()) {
			JSFUtils.addMessage("formStatisticsList:titleNewTable", FacesMessage.SEVERITY_ERROR,	getMessageResourceString("ui_beanMessages", "general.pleaseInsert", 
					getMessageResourceString("ui_labels", "statisticsList.nameNewTable")));
			save = false;
		}
		if (newStatTable.getDescription() == null || newStatTable.getDescription().isEmpty()) {
			JSFUtils.addMessage("formStatisticsList:descNewTable", FacesMessage.SEVERITY_ERROR,	getMessageResourceString("ui_beanMessages", "general.pleaseInsert", 
					getMessageResourceString("ui_labels", "statisticsList.opisanie")));
			save = false;
		}
		if (selIdTable == null) {
			JSFUtils.addMessage("formStatisticsList:selTdNewTable", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", 
					getMessageResourceString("ui_labels", "statisticsList.fromTableCopy")));
			save = false;
		}
		if (!save)
			return;
		try {
			//Започване на транзакция
			JPA.getUtil().begin();
			// The source table is read inside the same transaction that saves the copy.
			StatTable tmpTable  = dao.findById(selIdTable);
			newStatTable.setCodeObject(tmpTable.getCodeObject());
			newStatTable.setCodeFunct(tmpTable.getCodeFunct());
			for (StatElement statElement : tmpTable.getElements()) {
				StatElement tmpElem = statElement.clone();
				// Clearing the id makes each cloned element persist as a new row rather than
				// pointing back at an element of the source table.
				tmpElem.setId(null);
				newStatTable.getElements().add(tmpElem);
			}
			newStatTable.setXmlDef(tmpTable.getXmlDef());
			newStatTable.setAisId(getUserData().getUserModel());
			// The result of save is kept, so newStatTable holds the instance that save returned.
			newStatTable = dao.save(newStatTable);
			//Край на транзакция
			JPA.getUtil().commit();
			// The modal is hidden only after the commit, so on an error it stays open with the
			// message shown.
			PrimeFaces.current().executeScript("PF('modalCopyDefTable').hide();");
			JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_INFO, getMessageResourceString("ui_beanMessages", "general.succesSaveMsg"));
			// actionClear also drops statsList, so the new table appears in the list only after
			// the next search.
			actionClear();
		} catch (DbErrorException e) {
			// A rollback on either kind of failure means no partial copy of the elements is kept.
			JPA.getUtil().rollback();
			LOGGER.error("Грешка при запис на нова статистическа таблица! ", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));

		} catch (Exception e) {
			JPA.getUtil().rollback();
			LOGGER.error("Грешка при работа със системата!!!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.exception"));

		} finally {
			JPA.getUtil().closeConnection();
		}

	}

	/**
	 * Търсене.
	 */
	public void actionSearch() {
		try {
			params.buildQueryStatisticsList();
			// "A0_ID" is the column name passed with the built parameters when the lazy model is
			// created.
			statsList = new LazyDataModelSQL2Array(params, "A0_ID");
		} catch (Exception e) {
			LOGGER.error("Грешка при работа със системата!!!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.exception"));
		}
	}
	
	public List<SelectItem> getExistTableList() {
		return existTableList;
	}

	public StatTable getNewStatTable() {
		return newStatTable;
	}

	/**
	 * @return objSabList
	 */
	public List<SelectItem> getObjSabList() {
		return objSabList;
	}

	/**
	 * @return params
	 */
	public StatTableSearch getParams() {
		return params;
	}

	public Integer getSelIdTable() {
		return selIdTable;
	}

	/**
	 * Взима статистическите таблици
	 * 
	 * @return списък с статистически таблици
	 */
	public LazyDataModelSQL2Array getStatsList() {
		return statsList;
	}

	/**
	 * Име потребител последна промяна.
	 * @return String.
	 */
	public String getUserModTxt() {
		return userModTxt;
	}

	/**
	 * Име потребител регистрирал.
	 * @return String.
	 */
	public String getUserRegTxt() {
		return userRegTxt;
	}
	
	@PostConstruct
	public void initData() {

		LOGGER.debug("!!! PostConstruct !!!");
		
		// This must run before any action because dao is created only here. The parameters are
		// built the same way as in actionClear.
		params = new StatTableSearch(getUserData().getUserModel());
		params.setUserId(getUserData().getUserId());
		dao = new StatTableDAO(getUserData());

		objSabList = new ArrayList<>();
		try {
			// Each returned row is read as [code, label] for the object select list.
			List<Object[]> tmpObjSab = getSystemData().getModel().listObjects(getCurrentLang(),getUserData().getUserModel(), null);
			for (Object[] objects : tmpObjSab) {
				objSabList.add(new SelectItem(objects[0], objects[1].toString()));
			}
		} catch (DbErrorException e) {
			// On a database error objSabList stays empty, but the page still loads with the error
			// message.
			LOGGER.error("Грешка при зареждане на обектите и събитията към АИС! ", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		}			
	}

	/**
	 * ID избрана таблица.
	 * @param selIdTable
	 */
	public void setSelIdTable(Integer selIdTable) {
		this.selIdTable = selIdTable;
	}

	/**
	 * Име на потребителя последна промяна.
	 * 
	 * @param userModTxt стринг за име потребител
	 */
	public void setUserModTxt(String userModTxt) {
		this.userModTxt = userModTxt;
	}
	
	/**
	 * Име на потребил регистрирал.
	 * 
	 * @param userRegTxt стринг за име потребител
	 */
	public void setUserRegTxt(String userRegTxt) {
		this.userRegTxt = userRegTxt;
	}
}
