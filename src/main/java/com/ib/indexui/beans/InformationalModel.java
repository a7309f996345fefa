/*
 * Backs a view-scoped JSF page that edits one information model (a ModelAis), with its tables,
 * table joins and connection settings, plus the model elements listed under it. init finds the
 * model id, loads the model through ModelAisDAO and splits its elements by type code into four
 * lists: 1 objects, 2 structures, 3 events and 4 relations. It then builds the select-item lists
 * and per-table column lists the page shows from those lists and from modelAis. Removed elements
 * are kept in deletedItemsList and are deleted from the database only inside the transaction of
 * the next saveAIS or save. infoObject holds the element open in the editor; the isNew* flags
 * choose its panel, and clearAllPanels runs before one of them is set. Writes go through
 * JPA.getUtil() begin/commit with rollback on the caught exceptions, and database actions end in
 * finally blocks that close connections.
 */
package com.ib.indexui.beans;

import com.ib.indexui.db.dao.ModelAisDAO;
import com.ib.indexui.db.dao.ModelObjectDAO;
import com.ib.indexui.db.dto.ModelAis;
import com.ib.indexui.db.dto.ModelAttribute;
import com.ib.indexui.db.dto.ModelObject;
import com.ib.indexui.db.dto.ModelPersistence;
import com.ib.indexui.db.dto.ModelTable;
import com.ib.indexui.db.dto.ModelTableJoin;
import com.ib.indexui.navigation.Navigation;
import com.ib.indexui.navigation.NavigationData;
import com.ib.indexui.navigation.NavigationDataHolder;
import com.ib.indexui.system.Constants;
import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.model.ModelData;
import com.ib.system.model.SystemAttribute;
import com.ib.system.model.SystemObject;
import com.ib.system.utils.SearchUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import javax.xml.bind.JAXBException;

import org.primefaces.PrimeFaces;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;
import org.primefaces.util.SerializableSupplier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View-scoped, so the loaded model, the element lists and the pending deletions persist across the
 * page's ajax requests for as long as the user stays on this view.
 */
@SuppressWarnings("unchecked")
@Named("informationalModel")
@ViewScoped
public class InformationalModel extends IndexUIbean {

	private static final long serialVersionUID = 6012071896516111973L;
	
	static final Logger LOGGER = LoggerFactory.getLogger(InformationalModel.class);
	

	/**
	 * Model being edited. saveAIS and handleFileUpload replace it with the instance the DAO
	 * returns, so other code should read it through this field and not keep its own reference.
	 */
	private ModelAis modelAis = new ModelAis();
	private List<ModelObject> moList = new ArrayList<>();
	
	/**
	 * Both DAOs are created in init with the user data and language, so they are null until init
	 * has run.
	 */
	private ModelObjectDAO moDAO;
	private ModelAisDAO mAisDAO;
	
	/**
	 * Element open in the editor panel. Each addNew* method replaces it with a blank InfoObject,
	 * editModelObject with one built from the loaded element, and save with one built from the
	 * saved element.
	 */
	private InfoObject infoObject = new InfoObject();
	
	/**
	 * Attribute shown in the attribute dialog. It is either a fresh instance from newAttribute or
	 * the list's own row from editModelAttrib.
	 */
	private ModelAttribute ma = new ModelAttribute();
	/**
	 * Null while adding a new attribute; 1 when editing a stored attribute (one with an id); 2
	 * when editing one that exists only in memory. modelAttrib appends ma only when this is null.
	 */
	private Integer maEditNewRow;
	
	/**
	 * Filled by fillLists from the type code of each model element: 1 goes here, 2 to
	 * modelStructuraList, 3 to modelEventList and 4 to modelRelationList.
	 */
	private List<ModelObject> modelObjectList = new ArrayList<>();
	private List<ModelObject> modelEventList = new ArrayList<>();
	private List<ModelObject> modelRelationList = new ArrayList<>();
	private List<ModelObject> modelStructuraList = new ArrayList<>();
	/**
	 * Elements removed on the page but still in the database. saveAIS and save delete each of them
	 * by id inside their transaction and then clear this list. clearFiveLists also empties it, so
	 * a reload discards pending deletions.
	 */
	private List<ModelObject> deletedItemsList = new ArrayList<>();
	
	private List<ModelAttribute> maStrucutriList = new ArrayList<>();
	private List<ModelAttribute> maList = new ArrayList<>();
	private List<ModelAttribute> maIdenObjList = new ArrayList<>();
	
	/**
	 * showAis opens the model form and each isNew* flag opens one element editor.
	 * defineObjectTypeOnEdit also sets the isNew* flags when an existing element is edited, so
	 * they mean "editor open", not only "new".
	 */
	private boolean showAis = false;
	private boolean isNewObject = false;
	private boolean isNewEvent = false;
	private boolean isNewRelation = false;
	private boolean isNewStructure = false;
	private boolean showTableObjInRel = true;
	
	
	/**
	 * objectsList, eventsList and strucutreList use the element code as value and its text as
	 * label. tablesList uses the table id as value, and tablesAisList uses the table name as both
	 * value and label.
	 */
	private List<SelectItem> objectsList = new ArrayList<>();
	/**
	 * Concatenation of objectsList and eventsList built by createListObjectsEvents. It is stale
	 * until that method runs again after either source list changes.
	 */
	private List<SelectItem> objectsEventsList = new ArrayList<>();
	private List<SelectItem> tablesList = new ArrayList<>();
	private List<SelectItem> tablesAisList = new ArrayList<>();
	private List<SelectItem> strucutreList = new ArrayList<>();
	private List<SelectItem> eventsList = new ArrayList<>();
	private List<ModelAttribute> maStructList = new ArrayList<>();
	
	/**
	 * Compiled in init from the two regex constants. validate dereferences them, so it can only
	 * work after init.
	 */
	private Pattern patternObj;
	private Pattern patternAttrTable;
	

	/**
	 * Holds the last export built by getFile, which is returned again when a later export attempt
	 * fails.
	 */
	private StreamedContent file;
	
	/**
	 * Both expressions accept an identifier that starts with a letter, underscore or dollar sign,
	 * followed by any letters, digits, underscores or dollar signs. For example "_tbl1" and "$x"
	 * match, while "1tbl" and "my-name" do not.
	 */
	private static final String sysNameObj = "^[a-zA-Z_$][a-zA-Z_$0-9]*$";
	private static final String sysNameAttrAndTables = "^[a-zA-Z_$][a-zA-Z_$0-9]*$";
	
	/**
	 * Language id for classification lookups and for both DAOs. init sets it from the current
	 * language only when it is still null, so a value already set through setLang survives a
	 * re-init from actionChangeLang.
	 */
	private Integer lang;
	
	/**
	 * Attribute type choices, sorted by their text in init.
	 */
	private List<SystemClassif> attribTypeList = new ArrayList<>();
	
	private Integer userID = -1;
	
	private List<SystemClassif> sysLangs;
	
	private List<SelectItem> logicList = new ArrayList<>();
	private List<SelectItem> attribObjList = new ArrayList<>();
	
	private ModelAis selectedVM = new ModelAis();
	
	private List<SelectItem> objectsListIdentsIntg = new ArrayList<>();
	private List<SelectItem> objectsListStrucIntg = new ArrayList<>();
	private SystemAttribute sAttr = new SystemAttribute();
	
	/**
	 * Column names of the table chosen in the attribute dialog. fillColumnsMa fills it and
	 * newAttribute clears it.
	 */
	private List<String> tablesMaList = new ArrayList<>();
	
	private String shablonSettings;
	
	/**
	 * Copied from ModelData.isUseAttrSpec() in init.
	 */
	private boolean willShowAttrSpec = false;
	
	@PostConstruct
	public void init(){		
		// The model form is the panel open by default. clearAllPanels closes it when an element
		// editor opens.
		showAis = true;
		try {
			if (lang == null) setLang(getCurrentLang());
			
			// Classification 1 is loaded for today's date in the current language and kept as the
			// language list.
			sysLangs = getSystemData().getSysClassification(1, new Date(), getLang());
			
			patternObj = Pattern.compile(sysNameObj);
			patternAttrTable = Pattern.compile(sysNameAttrAndTables);
			
			attribTypeList.clear();
			attribTypeList = getSystemData().getSysClassification(Constants.CODE_CLASSIFF_TYPE_ATTRIB, new Date(), getLang());
			// Orders attribute types alphabetically by their text for the drop-down.
			Comparator<SystemClassif> comparator = (SystemClassif s1, SystemClassif s2)->s1.getTekst().compareTo(s2.getTekst());
			Collections.sort(attribTypeList,comparator);
			
			// The DAOs need lang, which is why they are created after lang is resolved above.
			mAisDAO = new ModelAisDAO(getUserData(), lang);
			moDAO = new ModelObjectDAO(getUserData(), lang);
			
			// Id lookup order: first the idAIS request parameter, then an idAIS request attribute
			// (the one actionChangeLang sets), and last the main AIS id of the system model. A
			// parameter therefore wins over the attribute when both are present.
			String aID = JSFUtils.getRequestParameter("idAIS"); 
			if (aID == null){				
				aID = (String) JSFUtils.getRequestObject("idAIS");
				if (aID == null){					
					aID = String.valueOf(getSystemData().getModel().getMainAisId());
					if (aID!=null){
						modelAis = mAisDAO.findById(Integer.valueOf(aID));
					}
				}else
					modelAis = mAisDAO.findById(Integer.valueOf(aID));
			} else
				modelAis = mAisDAO.findById(Integer.valueOf(aID));
			
			// fillLists must run first because the createList* methods build their select items
			// from the four element lists it fills. createListTables rebuilds the table choices
			// from modelAis.
			fillLists(modelAis.getId());			
			createListStructure();
			createListObjects();
			
			createListTables();
			createListEvents();
			
			// Loads the database columns for every table and for both sides of every join, passing
			// false as willCloseEManager. closeConnections in the finally block then runs once
			// after the loops.
			for (int i = 0; i < modelAis.getTables().size(); i++)
				fillTableColList(i, false);
			for (int i = 0; i < modelAis.getJoins().size(); i++){				
				fillJoinColumn(i, false);
				fillRelJoinColumn(i, false);
			}
			willShowAttrSpec = ModelData.isUseAttrSpec();
		} catch (DbErrorException e) {
			LOGGER.error("Грешка при зареждането на всички модели обекти от базата!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"),e);
			return;
		} finally {
			closeConnections();
		}
	}
	
	/**
	 * JPA.checkConnection returns null on success or an error text, which is appended to the
	 * failure message. Without a unit name, the connection string field is flagged instead and no
	 * connection is attempted.
	 */
	public void checkConnection(){
		if (modelAis.getUnitName() != null){			
			String error = JPA.checkConnection(modelAis.getUnitName());
			if (error == null){
				JSFUtils.addInfoMessage( getMessageResourceString("ui_beanMessages", "im.dbConnectionSuccesfull"));
			}else
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "im.dbConnectionNOTSuccesfull") + "-->" + error);
		}
		else
			JSFUtils.addMessage("formIM:dbStr", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.connectionString")));
	}
	
	public List<String> getConnectionProfiles() {
		return ModelAisDAO.getConnectionProfiles();
	}
	
	public void loadConnectionSettings() {
		
	}
	
	/**
	 * Empties the current connection settings in place, so the list object held by modelAis stays
	 * the same, then adds the defaults for the chosen profile. A null or empty profile leaves the
	 * list empty. If prepareDefaultSettings throws, the list also stays empty because the removal
	 * has already happened.
	 */
	public void actionChangeSettings(String connectionProfile) {
		try {
			List<ModelPersistence> tmpMP = new ArrayList<>();
			tmpMP.addAll(modelAis.getConnectionSettings());
			modelAis.getConnectionSettings().removeAll(tmpMP);
			
			if (connectionProfile != null && !connectionProfile.equals(""))
				modelAis.getConnectionSettings().addAll(mAisDAO.prepareDefaultSettings(connectionProfile));					
		} catch (CloneNotSupportedException e) {
			LOGGER.error("Грешка при зареждането на настройки за връзка с базата!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "im.loadSettingsError"),e);
		}
	}
	
	public void addNewRowModelSettings() {
		// Adds a blank settings row for the user to fill in on the page.
		modelAis.getConnectionSettings().add(new ModelPersistence());
	}
	
	public void removeRowModelSettings(ModelPersistence mAisSettings) {
		modelAis.getConnectionSettings().remove(mAisSettings);
	}
	
	/**
	 * Метода запълва пет листа с елементите на модела.
	 * @param aisID - id-то на ais, на който търсим елементите.
	 * @throws DbErrorException - Грешка при работа с данни.
	 */
	private void fillLists(Integer aisID) throws DbErrorException {
		clearFiveLists();
		// Each row is read by position: [0] id, [1] name (used for both text and sysname), [2]
		// type code, [4] code, [5] table id. Index 3 is not read.
		List<Object[]> allObjects = mAisDAO.selectModelElements(aisID);
		
		for (Iterator<Object[]> iterator = allObjects.iterator(); iterator.hasNext();) {
			Object[] mObject = iterator.next();
			ModelObject modelObjectTmp = new ModelObject();
			modelObjectTmp.setId(SearchUtils.asInteger(mObject[0]));
			// aisId comes from the loaded model, not from the row, so every element is tied to the
			// model being edited.
			modelObjectTmp.setAisId(modelAis.getId());
			modelObjectTmp.setTekst(SearchUtils.asString(mObject[1]));
			modelObjectTmp.setSysname(SearchUtils.asString(mObject[1]));
			modelObjectTmp.setCode(SearchUtils.asInteger(mObject[4]));
			modelObjectTmp.setTableId(SearchUtils.asInteger(mObject[5]));	
			
			// Type codes 1 to 4 route the element to objects, structures, events or relations. Any
			// other code shows an error with the element's id, and that element is left out of
			// every list.
			switch (SearchUtils.asInteger(mObject[2])) {
				case 1:
					modelObjectTmp.setObjectType(1);
					getModelObjectList().add(modelObjectTmp);
					break;
				case 2:
					modelObjectTmp.setObjectType(2);
					getModelStructuraList().add(modelObjectTmp);
					break;
				case 3:
					modelObjectTmp.setObjectType(3);
					getModelEventList().add(modelObjectTmp);
					break;
				case 4:
					modelObjectTmp.setObjectType(4);
					getModelRelationList().add(modelObjectTmp);
					break;
				default:
					JSFUtils.addErrorMessage("Намерен е обект с ид= " + modelObjectTmp.getId() + " , който не е от тип Обект, Връзка, Събитие или Структура!");
					break;
			}
		}
	}
	
	/**
	 * Clears the four element lists and the pending deletions, but not the select-item lists, so
	 * callers rebuild those afterwards.
	 */
	private void clearFiveLists() {
		getModelObjectList().clear();
		getModelRelationList().clear();
		getModelEventList().clear();
		getModelStructuraList().clear();
		deletedItemsList.clear();
	}
	
	/**
	 * Each addNew* method closes every panel, opens one editor and starts a blank InfoObject with
	 * the matching type code (here 1, an object).
	 */
	public void addNewObj() {
		clearAllPanels();
		setNewObject(true);
		setInfoObject(new InfoObject());
		getInfoObject().getModelObject().setObjectType(1);
	}
	
	public void addNewEvent() {
		clearAllPanels();
		setNewEvent(true);
		setInfoObject(new InfoObject());
		getInfoObject().getModelObject().setObjectType(3);
	}
	
	/**
	 * actionChangeTypeRel seeds the two participant rows before the type is forced to 1. The rows
	 * therefore take the fresh InfoObject's relObjectType, or 1 when that is 0.
	 * createListObjectsEvents refreshes the participant choices.
	 */
	public void addNewRelation() {
		clearAllPanels();
		setNewRelation(true);
		setInfoObject(new InfoObject());
		getInfoObject().getModelObject().setObjectType(4);
		actionChangeTypeRel();
		getInfoObject().setRelObjectType(1);
		createListObjectsEvents();
	}
	
	public void addNewStructure() {
		clearAllPanels();
		setNewStructure(true);
		setInfoObject(new InfoObject());
		getInfoObject().getModelObject().setObjectType(2);
	}
	
	/**
	 * Turns every panel off. Callers then switch on exactly the one they need.
	 */
	public void clearAllPanels() {
		showAis = false;
		isNewObject = false;
		isNewEvent = false;
		isNewRelation = false;
		isNewStructure = false;
	}
	
	/**
	 * Removal is refused when findReferences returns a message. Otherwise the row moves from the
	 * list to deletedItemsList and is deleted from the database only by the next save. If the
	 * lookup throws, the error is shown and the code after the finally block still removes the
	 * row.
	 */
	public void remoRowObject(ModelObject mo){
		try {
			String mess = moDAO.findReferences(mo.getId());
			if (mess != null){
				JSFUtils.addErrorMessage(mess);
				return;
			}
		} catch (DbErrorException e) {
			LOGGER.error("Възникна грешка при търсене на референции на обект при изтриване на ред от Обекти.", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"),e);
		} finally {
			closeConnections();
		}
	
		getModelObjectList().remove(mo);
		deletedItemsList.add(mo);
		// objectsList is rebuilt first because createListObjectsEvents copies its current
		// contents.
		createListObjects();
		createListObjectsEvents();
	}
	
	
	public void remoDataTableRowMOAttributes(ModelAttribute ma) {
		getInfoObject().getAttributes().remove(ma);
	}
	
	/**
	 * Same flow as remoRowObject for events. The events select list is rebuilt before the combined
	 * list, which copies it.
	 */
	public void remoRowEvent(ModelObject mo){
		try {
			String mess = moDAO.findReferences(mo.getId());
			if (mess != null){
				JSFUtils.addErrorMessage(mess);
				return;
			}
		} catch (DbErrorException e) {
			LOGGER.error("Възникна грешка при търсене на референции на обект при изтриване на ред от Обекти.", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"),e);
		} finally {
			closeConnections();
		}
		
		getModelEventList().remove(mo);
		deletedItemsList.add(mo);
		createListEvents();
		createListObjectsEvents();
	}
	
	/**
	 * Relations are moved to the pending deletions without any reference check.
	 */
	public void remoRowRelation(ModelObject mo){
		getModelRelationList().remove(mo);
		deletedItemsList.add(mo);
	}
	
	/**
	 * Same reference check as for objects. Only the structure choices are rebuilt afterwards.
	 */
	public void remoRowStructura(ModelObject mo) {
		try {
			String mess = moDAO.findReferences(mo.getId());
			if (mess != null){
				JSFUtils.addErrorMessage(mess);
				return;
			}
		}catch (DbErrorException e) {
			LOGGER.error("Възникна грешка при търсене на референции на обект при изтриване на ред от Обекти.", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"),e);
		} finally {
			closeConnections();
		}
		
		getModelStructuraList().remove(mo);
		deletedItemsList.add(mo);
		createListStructure();
	}
	
	/**
	 * Tables are checked for references through mAisDAO by table id. When none are found, the
	 * table is dropped from the in-memory model straight away rather than queued in
	 * deletedItemsList.
	 */
	public void remoDataTableRowAIS(ModelTable mt){
		try {
			String mess = mAisDAO.findReferences(mt.getId());
			if (mess != null){
				JSFUtils.addMessage("", FacesMessage.SEVERITY_ERROR, mess);
				return;
			}
		} catch (DbErrorException e) {
			LOGGER.error("Възникна грешка при търсене на референции на таблица при изтриване на ред от таблици с данни.", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"),e);
		} finally {
			closeConnections();
		}
		
		modelAis.getTables().remove(mt);
		// Rebuilds the table choices so the removed table no longer appears in any select.
		createListTables();
	}
	
	public void addNewRowTableAIS(){
		modelAis.getTables().add(new ModelTable());
	}
	
	public void editModeAIS(){
		clearAllPanels();
		showAis = true;
	}
	
	public void addNewAISConnection(){
		modelAis.getJoins().add(new ModelTableJoin());
	}
	
	public void remoDataTableRowAISConnections(ModelTableJoin mtj){
		modelAis.getJoins().remove(mtj);
	}
	
	/**
	 * Validates with checkFieldsAis, then saves the model and deletes every pending element in one
	 * transaction. A DbErrorException or ObjectInUseException from either step triggers rollback.
	 * After commit it refreshes table choices and columns, clears pending deletions and resets the
	 * cached system model and the model classification.
	 */
	public void saveAIS(boolean reconnect){
		if (!checkFieldsAis()) return;
		try {
			JPA.getUtil().begin();
			// The DAO's returned model replaces the field, so ids assigned on save are visible to
			// createListTables below.
			modelAis = mAisDAO.save(modelAis, getSystemData());
			for (int i = 0; i < deletedItemsList.size(); i++)
				moDAO.deleteById(deletedItemsList.get(i).getId());
			
			JPA.getUtil().commit();
			JSFUtils.addInfoMessage( getMessageResourceString("ui_beanMessages", "general.succesSaveMsg"));
			createListTables();
			
			// Reloads every table's columns with willCloseEManager false; the finally block closes
			// connections afterwards.
			for (int i = 0; i < modelAis.getTables().size(); i++){
				fillTableColList(i, false); //зареждаме колоните на таблицата по име
			}
			
			deletedItemsList.clear();
			
			// Resets the shared system model and reloads the model classification so other screens
			// read the saved state.
			getSystemData().getModel().reset();
			getSystemData().reloadClassif(Constants.CODE_CLASSIF_INF_MODEL, false, false);
		} catch (DbErrorException e) {
			JPA.getUtil().rollback();
			LOGGER.error("Грешка при изтриването на модел обект от базата!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"),e);
		} catch (ObjectInUseException e) {
			JPA.getUtil().rollback();
			LOGGER.error("Грешка при изтриването на модел от базата - обекта се използва!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.objectInUse"),e);
		} finally {
			closeConnections();
		}
		
		// With reconnect true and a unit name that SearchUtils.equalsCI does not equate with
		// "hibernate", the unit's JPA setup is shut down and its connection retested. This block
		// runs after the try, so it also runs when the save failed.
		if (reconnect && !SearchUtils.equalsCI(modelAis.getUnitName(), "hibernate"))
		{
			JPA.shutdown(modelAis.getUnitName());
			String error = JPA.checkConnection(modelAis.getUnitName());
			if (error != null)
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "im.dbConnectionNOTSuccesfull") + "-->" + error);
			else
				JSFUtils.addInfoMessage( getMessageResourceString("ui_beanMessages", "im.dbConnectionSuccesfull"));
		}
		
	}
	
	/**
	 * Deletes the model in its own transaction. When the navigation path has more than one page,
	 * it refreshes the aisList bean in the previous page's view map and navigates back.
	 */
	public void removeAis(){
		try {
			JPA.getUtil().begin();
			mAisDAO.deleteById(modelAis.getId());
			JPA.getUtil().commit();
			
			Navigation navHolder = new Navigation();
			
			int i = navHolder.getNavPath().size();
			if(i>1){
				
				NavigationDataHolder holder = (NavigationDataHolder) JSFUtils.getManagedBean("navigationSessionDataHolder");					
				Stack<NavigationData> stackPath = holder.getPageList(); 
				// The previous page sits at index size-2 of the page stack. For example, with a
				// path of 3 pages, the entry at index 1 is read.
				NavigationData nd=stackPath.get(i-2); 
				if (nd!=null) {
					Map<String, Object> mapV = nd.getViewMap();
					AisList bean = (AisList) mapV.get("aisList");
					if (bean!=null) bean.searchAis();
				}
				navHolder.goBack();
			}
			
			JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_INFO, getMessageResourceString("ui_beanMessages", "general.successDeleteMsg"));
		} catch (DbErrorException | ObjectInUseException e) {
			JPA.getUtil().rollback();
			LOGGER.error("Грешка при зареждането на модел обект от базата при редакция!", e);
			JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e.getMessage());
			return;
		} finally {
			// Only the default connection is closed here, unlike closeConnections, which also
			// closes the model unit's connection.
			JPA.getUtil().closeConnection();
		}
	}

	/**
	 * Runs every check instead of stopping at the first failure, so each faulty field gets its own
	 * message, and returns false if any check failed. Row messages put the row index into the
	 * client id; for example, the third table's missing name is reported on
	 * formIM:dataTableAIS:2:tableNameAis.
	 */
	private boolean checkFieldsAis(){
		boolean willAdd = true;
		if (modelAis.getTekst() == null || modelAis.getTekst().isEmpty()){
			willAdd = false;
			JSFUtils.addMessage("formIM:aisName", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
		}
		
		if (modelAis.getSysname() != null && !modelAis.getSysname().isEmpty()){
			boolean doesMatch = validate(modelAis.getSysname(), true);
			if (!doesMatch){
				willAdd = false;
				JSFUtils.addMessage("formIM:aisSysname", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.sysNameObjRegEx"));
			}
		}else{
			willAdd = false;
			JSFUtils.addMessage("formIM:aisSysname", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.sysName")));
		}
		
		if (modelAis.getUnitName() == null || modelAis.getUnitName().isEmpty()){
			willAdd = false;
			JSFUtils.addMessage("formIM:dbStr", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.connectionString")));
		}
		for (int i = 0; i < modelAis.getTables().size(); i++) {
			ModelTable mtTemp = modelAis.getTables().get(i);
			if (mtTemp.getPkColName() == null || mtTemp.getPkColName().isEmpty()){
				willAdd = false;
				// Marks the table row as erroneous for the page. createListTables resets the mark
				// to false.
				mtTemp.setHaveErrors(true);
				JSFUtils.addMessage("formIM:dataTableAIS:" + i + ":pkTablesAis", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.dataTableNameInModel")));
			}
			if (mtTemp.getTableName() == null || mtTemp.getTableName().isEmpty()){
				willAdd = false;
				mtTemp.setHaveErrors(true);
				JSFUtils.addMessage("formIM:dataTableAIS:" + i + ":tableNameAis", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.dataTableNameInDB")));
			}
		}
		for (int i = 0; i < modelAis.getJoins().size(); i++) {
			ModelTableJoin mtjTemp = modelAis.getJoins().get(i);
			if (mtjTemp.getTableName() == null || mtjTemp.getTableName().isEmpty()){
				willAdd = false;
				JSFUtils.addMessage("formIM:connDataTableAIS:" + i + ":mtjTableName", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.table")));
			}
			if (mtjTemp.getJoinColumn() == null || mtjTemp.getJoinColumn().isEmpty()){
				willAdd = false;
				JSFUtils.addMessage("formIM:connDataTableAIS:" + i + ":mtjJoinColumn", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.joinColumn")));
			}
			if (mtjTemp.getRelTableName() == null || mtjTemp.getRelTableName().isEmpty()){
				willAdd = false;
				JSFUtils.addMessage("formIM:connDataTableAIS:" + i + ":mtjRelTableName", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.connectedTable")));
			}
			if (mtjTemp.getRelJoinColumn() == null || mtjTemp.getRelJoinColumn().isEmpty()){
				willAdd = false;
				JSFUtils.addMessage("formIM:connDataTableAIS:" + i + ":mtjRelJoinColumn", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.joinColumn")));
			}
		}
		// Two joins count as duplicates when all four values of the later join are among the four
		// values of the earlier one, so a join with its sides swapped also counts. For example,
		// A.id to B.a_id and B.a_id to A.id share the set {A, id, B, a_id}. The message gives the
		// later row's 1-based number q+1.
		if (modelAis.getJoins().size() > 1){
			for (int i = 0; i < modelAis.getJoins().size(); i++) {
				Set<Object> setJoins = new HashSet<>();
				setJoins.add(modelAis.getJoins().get(i).getTableName());
				setJoins.add(modelAis.getJoins().get(i).getJoinColumn());
				setJoins.add(modelAis.getJoins().get(i).getRelTableName());
				setJoins.add(modelAis.getJoins().get(i).getRelJoinColumn());
				for (int q = i+1; q < modelAis.getJoins().size(); q++)
					if (setJoins.contains(modelAis.getJoins().get(q).getTableName()) && setJoins.contains(modelAis.getJoins().get(q).getJoinColumn()) &&
						setJoins.contains(modelAis.getJoins().get(q).getRelTableName()) && setJoins.contains(modelAis.getJoins().get(q).getRelJoinColumn())	){
						willAdd = false;
						JSFUtils.addMessage("formIM:connDataTableAIS", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.duplicateRowMAisJoins") + (q+1) + " !");
					}
			}
		}
		return willAdd;
	}
	
	/**
	 * Rebuilds both table select lists from modelAis and clears each table's error mark. The
	 * comparator returns 0 for a null item or a null value and otherwise orders by label, so a
	 * table with a null id is not ordered by name in tablesList.
	 */
	public void createListTables(){
		getTablesList().clear();
		getTablesAisList().clear();
		for (int i = 0; i < modelAis.getTables().size(); i++) {
			ModelTable modelTable = modelAis.getTables().get(i);
			SelectItem sc = new SelectItem(modelTable.getId(), modelTable.getTableName());
			getTablesList().add(sc);
			getTablesAisList().add(new SelectItem(modelTable.getTableName(), modelTable.getTableName()));
			modelTable.setHaveErrors(false);
		}
		Comparator<SelectItem> comparator = new Comparator<SelectItem>() {
			
			@Override
			public int compare(SelectItem s1, SelectItem s2) {
				if (s1 == null || s2 == null || s1.getValue()==null || s2.getValue() == null)
					return 0;
				
				return s1.getLabel().compareTo(s2.getLabel());
			}
		};
		
		Collections.sort(getTablesList(), comparator);
		Collections.sort(getTablesAisList(), comparator);
	}
	
	/**
	 * Метода определя вида на обекта при редакция.
	 * @throws DbErrorException - грешка при работа с данни.
	 */
	private void defineObjectTypeOnEdit(Integer objectType) throws DbErrorException{
		
		// Opens the editor for the given type code. A relation also shows its object table and
		// rebuilds the object and event choices. Any other code leaves every panel closed, since
		// callers have just cleared them.
		switch (objectType) {
			case 1:
				isNewObject = true;
				break;
			case 2:
				isNewStructure = true;
				break;
			case 3:
				isNewEvent = true;
				break;
			case 4:
				isNewRelation = true;
				showTableObjInRel = true;
				createListObjectsEvents();
				break;
	
			default:
				break;
		}
	}
	
	/**
	 * Resets the relation's participants to exactly two fresh rows whose attrType is the relation
	 * object type, defaulting that type to 1 when it is 0. checkFieldsRelation compares the rows
	 * at index 0 and 1 of this list.
	 */
	public void actionChangeTypeRel(){
		getInfoObject().getEventObjects().clear();
	
		if (getInfoObject().getRelObjectType() == 0)
			getInfoObject().setRelObjectType(1);
		
		setShowTableObjInRel(true);
		
		
		for (int i = 0; i < 2; i++) {
			ModelAttribute attr = new ModelAttribute();
			attr.setAttrType(getInfoObject().getRelObjectType());
			getInfoObject().getEventObjects().add(attr);
		}
	}
	
	/**
	 * Loads the element by id into a new InfoObject and opens the panel for objectType, a value
	 * passed by the caller rather than read from the loaded element. It then loads column lists
	 * for each row, keeping the entity manager open and closing connections once in the finally
	 * block.
	 */
	public void editModelObject(Integer idMO, int objectType) {
		clearAllPanels();
		try {
			setInfoObject(new InfoObject(moDAO.findById(idMO)));
			defineObjectTypeOnEdit(objectType);
			
			if (getInfoObject().getModelObject().getObjectType() == 4){
			}
			
			// Structure rows get columns from the table of the object they refer to; ident and
			// participant rows get columns through their table id via tablesList.
			for (int i = 0; i < getInfoObject().getStructs().size(); i++)
				fillTableColumnsIdentsStructs(getInfoObject().getStructs().get(i), false);
			
			for (int i = 0; i < getInfoObject().getIdents().size(); i++)
				fillTableColumnsEventRels(getInfoObject().getIdents().get(i), false);
			
			for (int i = 0; i < getInfoObject().getEventObjects().size(); i++)
				fillTableColumnsEventRels(getInfoObject().getEventObjects().get(i), false);
			
		} catch (DbErrorException e) {
			LOGGER.error("Грешка при зареждането на модел обект от базата при редакция!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"),e);
			return;
		} finally {
			closeConnections();
		}
	}
	
	/**
	 * Validates first, then saves the open element and deletes all pending elements in one
	 * transaction. The three typed catches each roll back, show a message and return, and the
	 * finally block always closes connections.
	 */
	public void save(){
		if (!checkFields()) {
			return;
		}
		
		// Newness is decided before saving from a null id, because the saved element carries an id
		// afterwards.
		boolean isNew = false;
		if (getInfoObject().getModelObject().getId() == null)
			isNew = true;
		try {
			JPA.getUtil().begin();
			getInfoObject().getModelObject().setAisId(modelAis.getId());
			// allInOne is called on the InfoObject before its ModelObject is passed to the DAO.
			infoObject.allInOne();
			setInfoObject(new InfoObject(moDAO.save(getInfoObject().getModelObject(), getSystemData())));
			for (int i = 0; i < deletedItemsList.size(); i++)
				moDAO.deleteById(deletedItemsList.get(i).getId());
			JPA.getUtil().commit();
			// Only new elements are appended to their list. Existing ones are updated in place by
			// findModifiedListAndUpdate below.
			if (isNew){
				addNewRowIntoTable(getInfoObject().getModelObject());
			}
			
			JSFUtils.addInfoMessage( getMessageResourceString("ui_beanMessages", "general.succesSaveMsg"));
			
			findModifiedListAndUpdate(getInfoObject().getModelObject());
			// Select lists are rebuilt for types 1, 2 and 3 only; relations have no select list of
			// their own.
			if (getInfoObject().getModelObject().getObjectType() == 2)
				createListStructure();
			if (getInfoObject().getModelObject().getObjectType() == 1)
				createListObjects();
			if (getInfoObject().getModelObject().getObjectType() == 3)
				createListEvents();
			
			// The InfoObject was rebuilt from the saved element, so column lists are fetched again
			// for its rows in the same way editModelObject does.
			for (int i = 0; i < getInfoObject().getStructs().size(); i++)
				fillTableColumnsIdentsStructs(getInfoObject().getStructs().get(i), false);
			
			for (int i = 0; i < getInfoObject().getIdents().size(); i++)
				fillTableColumnsEventRels(getInfoObject().getIdents().get(i), false);
			
			for (int i = 0; i < getInfoObject().getEventObjects().size(); i++)
				fillTableColumnsEventRels(getInfoObject().getEventObjects().get(i), false);
			
			deletedItemsList.clear();
			
			getSystemData().getModel().reset();
		
		} catch (DbErrorException e) {
			JPA.getUtil().rollback();
			LOGGER.error("Грешка при запис на модел обект обект в базата!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"),e);
			return;
		} catch (ObjectInUseException e) {
			JPA.getUtil().rollback();
			LOGGER.error("Грешка при изтриването на модел обект от базата - обекта се използва!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.objectInUse"),e);
			return;
		} catch (Exception e) {
			JPA.getUtil().rollback();
			LOGGER.error("Грешка при запис на модел!", e);
			JSFUtils.addErrorMessage("Грешка при запис на модел " + e);
			return;
		} finally {
			closeConnections();
		}
	}
	
	/**
	 * Runs the type-specific check, then checkStruct for empty structure names. The pattern and
	 * duplicate checks run only when everything so far has passed, because they call methods on
	 * each sysname and Pattern.matcher throws NullPointerException on null. A duplicate is
	 * reported on the later row q.
	 */
	private boolean checkFields(){
		boolean willAdd = true;
		
		ModelObject tmpMO = getInfoObject().getModelObject();
		switch (tmpMO.getObjectType()) {
			case 1:
				willAdd = checkFieldsMO(tmpMO);
				break;
			case 2:
				willAdd = checkFieldsStruct(tmpMO);
				break;
			case 3:
				willAdd = checkFieldsEvent(tmpMO);
				break;
			case 4:
				willAdd = checkFieldsRelation(tmpMO);
				break;
			default:
				break;
		}
		
		willAdd = checkStruct(willAdd);
		if (!willAdd){
			return willAdd;
		}
		for (int i = 0; i < getInfoObject().getStructs().size(); i++) {
			ModelAttribute maStructTmp = getInfoObject().getStructs().get(i);
			
			boolean doesMatch = validate(maStructTmp.getSysname(), false);
			if (!doesMatch){
				willAdd = false;
				JSFUtils.addMessage("formIM:moStructuri:" + i + ":moStructSysName", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.sysNameAttrTableRegEx"));
			}
			for (int q = i+1; q < getInfoObject().getStructs().size(); q++){
				ModelAttribute maStructTmp2 = getInfoObject().getStructs().get(q);
				if (q!=i && maStructTmp.getSysname().equals(maStructTmp2.getSysname())){
					willAdd = false;
					JSFUtils.addMessage("formIM:moStructuri:" + q + ":moStructSysName", FacesMessage.SEVERITY_ERROR, "Колона 'Системно наименование' трябва да съдържа уникално име спрямо редовете в таблица 'Структури'!");
				}
			}
		}
		return willAdd;
	}
	
	/**
	 * Passes the incoming result through and only ever turns it false, flagging each structure row
	 * whose sysname or name is empty.
	 */
	private boolean checkStruct(boolean willAddParam){
		for (int i = 0; i < getInfoObject().getStructs().size(); i++) {
			ModelAttribute maStructTmp = getInfoObject().getStructs().get(i);
			
			if (maStructTmp.getSysname() == null || maStructTmp.getSysname().isEmpty()){
				willAddParam = false;
				JSFUtils.addMessage("formIM:moStructuri:" + i + ":moStructSysName", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.sysName")));
			}
			if (maStructTmp.getTekst() == null || maStructTmp.getTekst().isEmpty()){
				willAddParam = false;
				JSFUtils.addMessage("formIM:moStructuri:" + i + ":moStructName", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
			}
		}
		return willAddParam;
	}
	
	/**
	 * Checks the object's name and sysname, then each identifying-attribute row. Each ident is
	 * compared with the later idents and with every structure row, on both sysname and text. The
	 * loop after the idents requires a database column on every structure row, whether or not any
	 * idents exist.
	 */
	private boolean checkFieldsMO(ModelObject mo){
		boolean willAdd = true;
		
		if (mo.getTekst() == null || mo.getTekst().isEmpty()){
			willAdd = false;
			JSFUtils.addMessage("formIM:nameObj", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
		}	
		if (mo.getSysname() != null && !mo.getSysname().isEmpty()){	
			boolean doesMatch = validate(mo.getSysname(), true);
			if (!doesMatch){
				willAdd = false;
				JSFUtils.addMessage("formIM:sysNameObj", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.sysNameObjRegEx"));
			}
			
		}else{
			willAdd = false;
			JSFUtils.addMessage("formIM:sysNameObj", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.sysName")));
		}	
		
		for (int i = 0; i < getInfoObject().getIdents().size(); i++) {
			ModelAttribute maIdentsTmp = getInfoObject().getIdents().get(i);
			if (maIdentsTmp.getTekst() == null || maIdentsTmp.getTekst().isEmpty()){
				willAdd = false;
				JSFUtils.addMessage("formIM:modelIdentObjTable:" + i + ":nameAttrIdentObj", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.inFormOF")));
			}
			if (maIdentsTmp.getSysname() == null || maIdentsTmp.getSysname().isEmpty()){
				willAdd = false;
				JSFUtils.addMessage("formIM:modelIdentObjTable:" + i + ":sysNameAttrIdentObj", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.sysName")));
			}
			// willAdd also carries the object's own name checks, so a missing object name stops
			// the method at the first ident row. In every case it returns before the pattern and
			// equality checks that dereference this row's fields.
			if(!willAdd)	return willAdd;
			
			boolean doesMatch = validate(maIdentsTmp.getSysname(), false);
			if (!doesMatch){
				willAdd = false;
				JSFUtils.addMessage("formIM:modelIdentObjTable:" + i + ":sysNameAttrIdentObj", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.sysNameAttrTableRegEx"));
			}
			
			// Starting at i+1 compares each pair once, and the error lands on the later row q.
			for (int q = i+1; q < getInfoObject().getIdents().size(); q++){
				ModelAttribute maIdentsTmp2 = getInfoObject().getIdents().get(q);
				if (q!=i && maIdentsTmp.getSysname().equals(maIdentsTmp2.getSysname())){
					willAdd = false;
					JSFUtils.addMessage("formIM:modelIdentObjTable:" + q + ":sysNameAttrIdentObj", FacesMessage.SEVERITY_ERROR, "Колона 'Системно наименование' трябва да съдържа уникално име спрямо редовете в таблица 'Добавяне на идентификационни атрибути от друг обект'!");
				}
				
				if (q!=i && maIdentsTmp.getTekst().equals(maIdentsTmp2.getTekst())){
					willAdd = false;
					JSFUtils.addMessage("formIM:modelIdentObjTable:" + q + ":nameAttrIdentObj", FacesMessage.SEVERITY_ERROR, "Колона 'В качеството му на' трябва да съдържа уникално име спрямо редовете в таблица 'Добавяне на идентификационни атрибути от друг обект'!");
				}
			}
			
			// An ident's sysname or text must not equal that of any structure row of the same
			// element.
			for (int w = 0; w < getInfoObject().getStructs().size(); w++) {
				ModelAttribute maStruct = getInfoObject().getStructs().get(w);
				
				if (maIdentsTmp.getSysname().equals(maStruct.getSysname())){
					willAdd = false;
					JSFUtils.addMessage("formIM:modelIdentObjTable:" + w + ":sysNameAttrIdentObj", FacesMessage.SEVERITY_ERROR, "Колона 'Системно наименование' трябва да съдържа уникално име спрямо редовете в таблица 'Добавяне на идентификационни атрибути от друг обект' и таблица 'Структури'!");
				}
				
				if (maIdentsTmp.getTekst().equals(maStruct.getTekst())){
					willAdd = false;
					JSFUtils.addMessage("formIM:modelIdentObjTable:" + w + ":nameAttrIdentObj", FacesMessage.SEVERITY_ERROR, "Колона 'В качеството му на' трябва да съдържа уникално име спрямо редовете в таблица 'Добавяне на идентификационни атрибути от друг обект' и таблица 'Структури'!");
				}
				
				if (maStruct.getColumnName() == null) { 
					willAdd = false;
					JSFUtils.addMessage("formIM:moStructuri:" + w + ":structColDB", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.columnInDB")) + "  " + getMessageResourceString("ui_labels", "general.in") + "  " + getMessageResourceString("ui_labels", "im.structure") + "  " + maStruct.getTekst());
				}
			}
		}
		
		// With no idents this is the only place structure rows are checked for a database column.
		for (int w = 0; w < getInfoObject().getStructs().size(); w++) {
			ModelAttribute maStruct = getInfoObject().getStructs().get(w);
			
			if (maStruct.getColumnName() == null) { 
				willAdd = false;
				JSFUtils.addMessage("formIM:moStructuri:" + w + ":structColDB", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.columnInDB")) + "  " + getMessageResourceString("ui_labels", "general.in") + "  " + getMessageResourceString("ui_labels", "im.structura") + "  " + maStruct.getTekst());
			}
		}
		return willAdd;
	}
	
	/**
	 * Checks the event's name and sysname, then each participant row. As in checkFieldsMO, any
	 * failure so far returns before the pattern and comparison checks that dereference the row's
	 * fields.
	 */
	private boolean checkFieldsEvent(ModelObject mo){
		boolean willAdd = true;
		boolean haveTimeAttrib = false;
		if (mo.getTekst() == null || mo.getTekst().isEmpty()){
			willAdd = false;
			JSFUtils.addMessage("formIM:nameEvent", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
		}
		if (mo.getSysname() != null && !mo.getSysname().isEmpty()){	
			boolean doesMatch = validate(mo.getSysname(), true);
			if (!doesMatch){
				willAdd = false;
				JSFUtils.addMessage("formIM:sysNameEvent", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.sysNameObjRegEx"));
			}	
		}else{
			willAdd = false;
			JSFUtils.addMessage("formIM:sysNameEvent", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.sysName")));
		}
		if (haveTimeAttrib){
			willAdd = false;
			JSFUtils.addMessage("formIM:modelAttribTable", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.notimeAttrib"));
		}
		
		for (int i = 0; i < getInfoObject().getEventObjects().size(); i++) {
			ModelAttribute maEventsObjTmp = getInfoObject().getEventObjects().get(i);
			if (maEventsObjTmp.getTekst() == null || maEventsObjTmp.getTekst().isEmpty()){
				willAdd = false;
				JSFUtils.addMessage("formIM:modelObjInEventTable:" + i + ":nameObjInEventTable", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.role")));
			}
			if (maEventsObjTmp.getSysname() == null || maEventsObjTmp.getSysname().isEmpty()){
				willAdd = false;
				JSFUtils.addMessage("formIM:modelObjInEventTable:" + i + ":sysNameObjInEventTable", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.sysName")));
			}
			if (!willAdd)	return willAdd;
			
			boolean doesMatch = validate(maEventsObjTmp.getSysname(), false);
			if (!doesMatch){
				willAdd = false;
				JSFUtils.addMessage("formIM:modelObjInEventTable:" + i + ":sysNameObjInEventTable", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.sysNameAttrTableRegEx"));
			}
			
			// Roles and sysnames must be unique among the participants, and each is also compared
			// with every structure row's text and sysname.
			for (int q = i+1; q < getInfoObject().getEventObjects().size(); q++){
				ModelAttribute maEventsObjTmp2 = getInfoObject().getEventObjects().get(q);
				if (q!=i && maEventsObjTmp.getSysname().equals(maEventsObjTmp2.getSysname())){
					willAdd = false;
					JSFUtils.addMessage("formIM:modelObjInEventTable:" + q + ":sysNameObjInEventTable", FacesMessage.SEVERITY_ERROR, "Колона 'Системно наименование' трябва да съдържа уникално име спрямо редовете в таблица 'Добавяне на идентификационни атрибути от друг обект'!");
				}
				
				if (q!=i && maEventsObjTmp.getTekst().equals(maEventsObjTmp2.getTekst())){
					willAdd = false;
					JSFUtils.addMessage("formIM:modelObjInEventTable:" + q + ":nameObjInEventTable", FacesMessage.SEVERITY_ERROR, "Колона 'Роля' трябва да съдържа уникално име спрямо редовете в таблица 'Добавяне на идентификационни атрибути от друг обект'!");
				}
			}
			
			for (int w = 0; w < getInfoObject().getStructs().size(); w++) {
				ModelAttribute maStruct = getInfoObject().getStructs().get(w);
				
				if (maEventsObjTmp.getSysname().equals(maStruct.getSysname())){
					willAdd = false;
					JSFUtils.addMessage("formIM:modelObjInEventTable:" + w + ":sysNameObjInEventTable", FacesMessage.SEVERITY_ERROR, "Колона 'Системно наименование' трябва да съдържа уникално име спрямо редовете в таблица 'Обекти, участващи във връзката' и таблица 'Структури'!");
				}
				
				if (maEventsObjTmp.getTekst().equals(maStruct.getTekst())){
					willAdd = false;
					JSFUtils.addMessage("formIM:modelObjInEventTable:" + w + ":nameObjInEventTable", FacesMessage.SEVERITY_ERROR, "Колона 'Роля' трябва да съдържа уникално име спрямо редовете в таблица 'Обекти, участващи във връзката' и таблица 'Структури'!");
				}
			}
		}
		return willAdd;
	}
	
	/**
	 * Participant checks run only when relObjectType is not 0, and an empty participant list is
	 * itself an error. Each row needs a role and a role sysname. Rows 0 and 1 are then compared:
	 * equal non-empty roles or equal non-null sysnames flag row 1.
	 */
	private boolean checkFieldsRelation(ModelObject mo){
		boolean willAdd = true;
		
		if (mo.getTekst() == null || mo.getTekst().isEmpty()){
			willAdd = false;
			JSFUtils.addMessage("formIM:nameRel", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
		}
		if (mo.getSysname() != null && !mo.getSysname().isEmpty()){
			boolean doesMatch = validate(mo.getSysname(), true);
			if(!doesMatch){
				willAdd = false;
				JSFUtils.addMessage("formIM:sysNameRel", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.sysNameObjRegEx"));
			}
		}else{
			willAdd = false;
			JSFUtils.addMessage("formIM:sysNameRel", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.sysName")));
		}
		
		if(getInfoObject().getRelObjectType() != 0){
			if (getInfoObject().getEventObjects() != null && !getInfoObject().getEventObjects().isEmpty()){
				for (int i = 0; i < getInfoObject().getEventObjects().size(); i++) {
					ModelAttribute tmpEventObj = getInfoObject().getEventObjects().get(i);
					if (tmpEventObj.getTekst() == null || tmpEventObj.getTekst().isEmpty()){
						willAdd = false;
						JSFUtils.addMessage("formIM:modelObjInRelTable:" + i + ":roleRel", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.role")));
					}
					if (tmpEventObj.getSysname() == null || tmpEventObj.getSysname().isEmpty()){
						willAdd = false;
						JSFUtils.addMessage("formIM:modelObjInRelTable:" + i + ":modelObjInRelSysName", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.sysNameRole")));
					}
				}
				if ((getInfoObject().getEventObjects().get(0).getTekst() != null && !getInfoObject().getEventObjects().get(0).getTekst().isEmpty()) && (getInfoObject().getEventObjects().get(1).getTekst() != null && !getInfoObject().getEventObjects().get(1).getTekst().isEmpty()) && getInfoObject().getEventObjects().get(0).getTekst().equals(getInfoObject().getEventObjects().get(1).getTekst())){
					willAdd = false;
					JSFUtils.addMessage("formIM:modelObjInRelTable:1:roleRel", FacesMessage.SEVERITY_ERROR, "Колона 'Роля' трябва да съдържа уникално име спрямо редовете в таблица 'Обекти, участващи във връзката'!");
				}
				if (getInfoObject().getEventObjects().get(0).getSysname() != null && getInfoObject().getEventObjects().get(1).getSysname() != null && getInfoObject().getEventObjects().get(0).getSysname().equals(getInfoObject().getEventObjects().get(1).getSysname())){
					willAdd = false;
					JSFUtils.addMessage("formIM:modelObjInRelTable:1:modelObjInRelSysName", FacesMessage.SEVERITY_ERROR, "Колона 'Системно име на ролята' трябва да съдържа уникално име спрямо редовете в таблица 'Обекти, участващи във връзката'!");
				}	
			}else{
				willAdd = false;
				JSFUtils.addMessage("formIM:modelObjInRelTable", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.objInEvent")));
			}
		}
		return willAdd;
	}
	
	/**
	 * Only the structure element's own name and sysname are checked here; its structure rows are
	 * checked by checkStruct and checkFields.
	 */
	public boolean checkFieldsStruct(ModelObject mo){
		boolean willAdd = true;
		if (mo.getTekst() == null || mo.getTekst().isEmpty()){
			willAdd = false;
			JSFUtils.addMessage("formIM:nameStruct", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
		}
		if (mo.getSysname() != null && !mo.getSysname().isEmpty()){
			boolean doesMatch = validate(mo.getSysname(), true);
			if (!doesMatch){
				willAdd = false;
				JSFUtils.addMessage("formIM:sysNameStruct", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.sysNameObjRegEx"));
			}
		}else{
			willAdd = false;
			JSFUtils.addMessage("formIM:sysNameStruct", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.sysName")));
		}
		return willAdd;
	}
	
	/**
	 * Appends a newly saved element to the list for its type and re-sorts that list by
	 * ModelObject's natural ordering.
	 */
	private void addNewRowIntoTable(ModelObject mo){
		switch (mo.getObjectType()) {
			case 1:
				getModelObjectList().add(mo);
				Collections.sort(getModelObjectList());
				break;
			case 2:
				getModelStructuraList().add(mo);
				Collections.sort(getModelStructuraList());
				break;
			case 3:
				getModelEventList().add(mo);
				Collections.sort(getModelEventList());
				break;
			case 4:
				getModelRelationList().add(mo);
				Collections.sort(getModelRelationList());
				break;
			default:
				break;
		}
	}
	
	/**
	 * Copies the saved text onto the row with the same id in the list for the element's type. Only
	 * the text is copied into the list row.
	 */
	private void findModifiedListAndUpdate(ModelObject mo){
		switch (mo.getObjectType()) {
			case 1:
				for (int i = 0; i < getModelObjectList().size(); i++) {
					ModelObject tmpMO = getModelObjectList().get(i);
					if (tmpMO.getId().equals(mo.getId())){
						tmpMO.setTekst(mo.getTekst());
					}
				}
				break;
				
			case 2:
				for (int i = 0; i < getModelStructuraList().size(); i++) {
					ModelObject tmpMO = getModelStructuraList().get(i);
					if (tmpMO.getId().equals(mo.getId())){
						tmpMO.setTekst(mo.getTekst());
					}
				}
				break;
				
			case 3:
				for (int i = 0; i < getModelEventList().size(); i++) {
					ModelObject tmpMO = getModelEventList().get(i);
					if (tmpMO.getId().equals(mo.getId())){
						tmpMO.setTekst(mo.getTekst());
					}
				}
				break;
				
			case 4:
				for (int i = 0; i < getModelRelationList().size(); i++) {
					ModelObject tmpMO = getModelRelationList().get(i);
					if (tmpMO.getId().equals(mo.getId())){
						tmpMO.setTekst(mo.getTekst());
					}
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * Метода подготвя нов атрибут за въвеждане.
	 */
	public void newAttribute(){
		ma = new ModelAttribute();
		// A null marks the dialog as adding, so modelAttrib will append ma.
		maEditNewRow = null;
		tablesMaList.clear();
	}
	
	/**
	 * Метода извиква при редакция на елемент в листа 'Атрибути'
	 * @param maFromList - модел атрибут.
	 */
	public void editModelAttrib(ModelAttribute maFromList){
		// Either way ma becomes the list's own instance, so dialog edits change the row directly
		// and modelAttrib does not append it again.
		if(maFromList.getId() != null)
			maEditNewRow = 1;
		else
			maEditNewRow = 2;
		
		ma = maFromList;
		// Loads the column choices for the attribute's table before the dialog shows.
		fillColumnsMa();
	}
	
	/**
	 * Appends only when adding; an edited attribute is already the list element.
	 */
	public void modelAttrib(){
		if (!checkFieldsMAPanel()) return;
		if(maEditNewRow == null)
			getInfoObject().getAttributes().add(ma);
	}
	
	/**
	 * Returns false if any field is invalid and sends the same value to the client as the ajax
	 * callback parameter validAttribs.
	 */
	private boolean checkFieldsMAPanel(){
		boolean willAdd = true;
		if (ma.getTekst() == null || ma.getTekst().isEmpty()){
			willAdd = false;
			JSFUtils.addMessage("formIM:nameAttr", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
		}
		if (ma.getSysname() != null && !ma.getSysname().isEmpty()){
			boolean doesMatch = validate(ma.getSysname(), false);
			if(!doesMatch){
				willAdd = false;
				JSFUtils.addMessage("formIM:sysNameAttr", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "im.sysNameAttrTableRegEx"));
			}
			// The duplicate check runs only when adding, because while editing, ma is itself in
			// the list and would match its own sysname.
			for (int q = 0; q < getInfoObject().getAttributes().size(); q++){
				ModelAttribute maTmp2 = getInfoObject().getAttributes().get(q);
				if (maEditNewRow == null && ma.getSysname().equals(maTmp2.getSysname())){
					willAdd = false;
					JSFUtils.addMessage("formIM:sysNameAttr:", FacesMessage.SEVERITY_ERROR, "Поле 'Системно наименование' трябва да съдържа уникално име спрямо всички останали системни наименования на атрибути от списък Атрибути!");
				}
			}
		}
		else{
			willAdd = false;
			JSFUtils.addMessage("formIM:sysNameAttr", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.sysName")));
		}
		// An attrType of 0 means no type was chosen.
		if (ma.getAttrType() == 0){
			willAdd = false;
			JSFUtils.addMessage("formIM:maTypeAttrib", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "im.typeAttribute")));
		}
		// A classification code is required only for the type
		// Constants.CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN, and it is cleared for every other
		// type, so switching the type drops a stale code.
		if (ma.getAttrType() != 0 && ma.getAttrType() == Constants.CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN){
			if(ma.getCodeClassif() == null){
				willAdd = false;
				JSFUtils.addMessage("formIM:classiffMA", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.classif")));
			}
		}else
			ma.setCodeClassif(null);
		
		PrimeFaces.current().ajax().addCallbackParam("validAttribs", willAdd);
		return willAdd;
	}
	
	/**
	 * New structure rows get attrType 2.
	 */
	public void addNewObjStructura(){
		ModelAttribute attr = new ModelAttribute();
		attr.setAttrType(2);
		infoObject.getStructs().add(attr);
	}
	
	public void removeObjStrucutra(ModelAttribute maObjStruct){
		infoObject.getStructs().remove(maObjStruct);
	}
	
	/**
	 * Values are element codes and labels are element texts, in the same order as
	 * modelStructuraList.
	 */
	public void createListStructure(){
		getStrucutreList().clear();
		for (int i = 0; i < modelStructuraList.size(); i++) {
			ModelObject modelObjStructura = modelStructuraList.get(i);
			SelectItem sc = new SelectItem(modelObjStructura.getCode(), modelObjStructura.getTekst());
			getStrucutreList().add(sc);
		}
	}
	
	public void remoDataTableRowMOIdents(ModelAttribute maIdent) {
		infoObject.getIdents().remove(maIdent);
	}
	
	public void createListObjects(){
		objectsList.clear();
		for (int i = 0; i < modelObjectList.size(); i++) {
			ModelObject modelObj = modelObjectList.get(i);
			SelectItem sc = new SelectItem(modelObj.getCode(), modelObj.getTekst());
			objectsList.add(sc);
		}
	}
	
	/**
	 * Must run after createListObjects and createListEvents because it copies their current
	 * contents. The SelectItem instances are shared with those lists, not duplicated.
	 */
	public void createListObjectsEvents(){
		objectsEventsList.clear();
		
		objectsEventsList.addAll(objectsList);
		objectsEventsList.addAll(eventsList);
	}
	
	public void remoDataTableRowObjInEvent(ModelAttribute maObjInEvent) {
		infoObject.getEventObjects().remove(maObjInEvent);
	}
	
	/**
	 * New participant rows get attrType 1.
	 */
	public void addNewObjInEvent(){
		ModelAttribute attr = new ModelAttribute();
		attr.setAttrType(1);
		infoObject.getEventObjects().add(attr);
	}
	
	public void createListEvents(){
		getEventsList().clear();
		for (int i = 0; i < modelEventList.size(); i++) {
			ModelObject modelObj = modelEventList.get(i);
			SelectItem sc = new SelectItem(modelObj.getCode(), modelObj.getTekst());
			getEventsList().add(sc);
		}
	}
	
	/**
	 * When a structure row picks an object, the object is looked up in the system model, its table
	 * name is mapped to a model table id and that table's columns are loaded for the row. If no
	 * model table has that name, the row's table id becomes null.
	 */
	public void loadObjStruct(Integer attrObjectSelect, int rowIndex) {
		try {
			SystemObject soTmp = getSystemData().getModel().getObject(attrObjectSelect, getLang(), modelAis.getId());
			ModelAttribute maTmpStruct = getInfoObject().getStructs().get(rowIndex);
			maTmpStruct.setTableId(getTableIdByName(soTmp.getTableName()));
			fillTableColumnsIdentsStructs(maTmpStruct, false);
		} catch (DbErrorException e) {
			LOGGER.error("Грешка при зареждането на модел обект от базата при мапване на структура  към интегратор в таблиците на екрана(Структури)!", e);
			JSFUtils.addGlobalMessage(FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e.getMessage());
			return;
		} finally {
			closeConnections();
		}
	}
	
	/**
	 * Linear search comparing trimmed names; it returns the first match's id, or null when nothing
	 * matches or tableName is null. For example, " orders " matches a table named "orders".
	 */
	private Integer getTableIdByName(String tableName){
		Integer tableId = null;
		for (Iterator iterator = modelAis.getTables().iterator(); iterator.hasNext();) {
			ModelTable modelTObject = (ModelTable) iterator.next();
			if (modelTObject.getTableName() != null && tableName != null && modelTObject.getTableName().trim().equals(tableName.trim())) {
				tableId = modelTObject.getId();
				break;
			}
		}
		return tableId;
	}
	
	public List<ModelObject> getMoList() {
		return moList;
	}

	public void setMoList(List<ModelObject> moList) {
		this.moList = moList;
	}

	public ModelAis getModelAis() {
		return modelAis;
	}

	public void setModelAis(ModelAis modelAis) {
		this.modelAis = modelAis;
	}

	public boolean isShowAis() {
		return showAis;
	}

	public void setShowAis(boolean showAis) {
		this.showAis = showAis;
	}

	public boolean isNewObject() {
		return isNewObject;
	}

	public void setNewObject(boolean isNewObject) {
		this.isNewObject = isNewObject;
	}

	public boolean isNewEvent() {
		return isNewEvent;
	}

	public void setNewEvent(boolean isNewEvent) {
		this.isNewEvent = isNewEvent;
	}

	public boolean isNewRelation() {
		return isNewRelation;
	}

	public void setNewRelation(boolean isNewRelation) {
		this.isNewRelation = isNewRelation;
	}
	
	public boolean isNewStructure() {
		return isNewStructure;
	}

	public void setNewStructure(boolean isNewStructure) {
		this.isNewStructure = isNewStructure;
	}

	public List<ModelObject> getModelObjectList() {
		return modelObjectList;
	}

	public void setModelObjectList(List<ModelObject> modelObjectList) {
		this.modelObjectList = modelObjectList;
	}

	public List<ModelObject> getModelEventList() {
		return modelEventList;
	}

	public void setModelEventList(List<ModelObject> modelEventList) {
		this.modelEventList = modelEventList;
	}

	public List<ModelObject> getModelRelationList() {
		return modelRelationList;
	}

	public void setModelRelationList(List<ModelObject> modelRelationList) {
		this.modelRelationList = modelRelationList;
	}

	public List<ModelObject> getModelStructuraList() {
		return modelStructuraList;
	}

	public void setModelStructuraList(List<ModelObject> modelStructuraList) {
		this.modelStructuraList = modelStructuraList;
	}
	
	public ModelAttribute getMa() {
		return ma;
	}

	public void setMa(ModelAttribute ma) {
		this.ma = ma;
	}

	public List<ModelAttribute> getMaStrucutriList() {
		return maStrucutriList;
	}

	public void setMaStrucutriList(List<ModelAttribute> maStrucutriList) {
		this.maStrucutriList = maStrucutriList;
	}

	public List<ModelAttribute> getMaList() {
		return maList;
	}

	public void setMaList(List<ModelAttribute> maList) {
		this.maList = maList;
	}

	public List<ModelAttribute> getMaIdenObjList() {
		return maIdenObjList;
	}

	public void setMaIdenObjList(List<ModelAttribute> maIdenObjList) {
		this.maIdenObjList = maIdenObjList;
	}

	public List<SelectItem> getStrucutreList() {
		return strucutreList;
	}

	public void setStrucutreList(List<SelectItem> strucutreList) {
		this.strucutreList = strucutreList;
	}

	public Integer getLang() {
		return lang;
	}

	public void setLang(Integer lang) {
		this.lang = lang;
	}
	
	public List<ModelAttribute> getMaStructList() {
		return maStructList;
	}

	public void setMaStructList(List<ModelAttribute> maStructList) {
		this.maStructList = maStructList;
	}
	
	public InfoObject getInfoObject() {
		return infoObject;
	}

	public void setInfoObject(InfoObject infoObject) {
		this.infoObject = infoObject;
	}

	public Date getCurrDate(){
		return new Date();
	}
	
	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public List<SystemClassif> getAttribTypeList() {
		return attribTypeList;
	}

	public void setAttribTypeList(List<SystemClassif> attribTypeList) {
		this.attribTypeList = attribTypeList;
	}

	public List<SelectItem> getObjectsList() {
		return objectsList;
	}

	public void setObjectsList(List<SelectItem> objectsList) {
		this.objectsList = objectsList;
	}

	public List<SelectItem> getTablesList() {
		return tablesList;
	}

	public void setTablesList(List<SelectItem> tablesList) {
		this.tablesList = tablesList;
	}

	public List<SelectItem> getEventsList() {
		return eventsList;
	}

	public void setEventsList(List<SelectItem> eventsList) {
		this.eventsList = eventsList;
	}
	public List<SelectItem> getTablesAisList() {
		return tablesAisList;
	}

	public void setTablesAisList(List<SelectItem> tablesAisList) {
		this.tablesAisList = tablesAisList;
	}
	
	public boolean isShowTableObjInRel() {
		return showTableObjInRel;
	}

	public void setShowTableObjInRel(boolean showTableObjInRel) {
		this.showTableObjInRel = showTableObjInRel;
	}
	
	/**
	 * Uses a whole-string match (Matcher.matches), picking the object pattern when sysNameObj is
	 * true and the attribute/table pattern otherwise. Both constants hold the same expression, so
	 * the flag does not change the result. Callers must pass a non-null name.
	 */
	private boolean validate(String sysName, boolean sysNameObj){
		Matcher matcher;
		if (sysNameObj)
			matcher = patternObj.matcher(sysName);
		else
			matcher = patternAttrTable.matcher(sysName);
		return matcher.matches();
	}
	
	/**
	 * Builds the export on every call. The model's XML string is exported, its bytes are wrapped
	 * in a stream, and the download is named Model_, then the sysname, then today's date as
	 * year.month.day with .xml. On a failure the message is shown and the previously built file,
	 * or null on the first call, is returned.
	 */
	public StreamedContent getFile() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");	
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(mAisDAO.exportModel(modelAis.getId()).getBytes());
			
			String fn = "Model_" + modelAis.getSysname() + "_" + sdf.format(new Date()) + ".xml";
			file = DefaultStreamedContent.builder()
						.contentType("application/xml")
						.contentEncoding("UTF-8")
						.name(fn)
						.stream((SerializableSupplier & Serializable) () -> inputStream)
						.build();
			
			JSFUtils.addInfoMessage( getMessageResourceString("ui_labels", "general.export", getMessageResourceString("ui_beanMessages", "im.exportImport")));
		} catch (DbErrorException e) {
			LOGGER.error("Грешка при зареждането на файл за експорт от базата!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"),e);
		} catch (Exception e) {
			LOGGER.error("Грешка при формирането на XML file за експорт!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.JAXBException"),e);
		}
		return file;
	}
	
	/**
	 * Imports the uploaded XML into the current model in one transaction. It then rebuilds the
	 * element lists, the select lists and the model panel from the returned model and resets the
	 * cached system model. new String(bytes) decodes the upload with the platform default charset.
	 */
	public void handleFileUpload(FileUploadEvent event) {
		try {			
			byte[] fileBytesArray = event.getFile().getContent();
			JPA.getUtil().begin();
			modelAis = mAisDAO.importModel(modelAis.getId(), new String(fileBytesArray), getSystemData());
			JPA.getUtil().commit();
			clearFiveLists();
			fillLists(modelAis.getId());
			createListStructure();
			createListObjects();
			createListTables();
			createListEvents();
			
			// After an import the model form is shown, not an element editor.
			clearAllPanels();
			showAis = true;
			
			JSFUtils.addInfoMessage( getMessageResourceString("ui_labels", "general.import", getMessageResourceString("ui_beanMessages", "im.exportImport")));
			
			getSystemData().getModel().reset();
			getSystemData().reloadClassif(Constants.CODE_CLASSIF_INF_MODEL, false, false);
		} catch (DbErrorException | ObjectInUseException e) {
			JPA.getUtil().rollback();
			LOGGER.error("Грешка при зареждането на модели обекти от XML file!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"),e);
		} catch (JAXBException | IOException e) {
			JPA.getUtil().rollback();
			LOGGER.error("Грешка при прочитане на XML file!", e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.JAXBException"),e);
		} finally {
			closeConnections();
		}
	}
	
	/**
	 * Re-runs init for the given model by storing its id as the idAIS request attribute, which
	 * init reads only when no idAIS request parameter is present.
	 */
	public void actionChangeLang(Integer idAis) {
		clearAllPanels();
		JSFUtils.setRequestObject("idAIS", idAis.toString());
		init();
	}
	
	/**
	 * Called after a table's name changes. When any joins exist, the table choices are rebuilt and
	 * an info message is shown; the changed table's columns are then reloaded with
	 * willCloseEManager true.
	 */
	public void replaceColumnNameInJoins(int index){
		if (modelAis.getJoins().size() > 0){
			createListTables();
			JSFUtils.addInfoMessage(getMessageResourceString("ui_beanMessages", "im.changedTableName"));
		}
		fillTableColList(index, true);
	}
	
	//метода попълва таблицата с колоните
	private void fillTableColList(int index, boolean willCloseEManager){
		ModelTable mtTmp = modelAis.getTables().get(index);
		mtTmp.getTableColumnsList().clear();
		try {
			mtTmp.setTableColumnsList(moDAO.getTableColumns(modelAis.getUnitName(), mtTmp.getTableName(), willCloseEManager));
		}catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "im.couldntLoadTableNameColumns"));
		}
	}
	
	/**
	 * Loads the columns of the join's left table. As above, a failure leaves the list cleared and
	 * shows an error.
	 */
	public void fillJoinColumn(int index, boolean willCloseEManager) {
		ModelTableJoin mtTmp = modelAis.getJoins().get(index);
		mtTmp.getTableColsListJoins().clear();
		try {
			mtTmp.setTableColsListJoins(moDAO.getTableColumns(modelAis.getUnitName(), mtTmp.getTableName(), willCloseEManager));
		}catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "im.couldntLoadTableNameColumns"));
		}
	}
	
	/**
	 * Loads the columns of the join's related table, with the same clear-then-load behaviour on
	 * failure.
	 */
	public void fillRelJoinColumn(int index, boolean willCloseEManager) {
		ModelTableJoin mtTmp = modelAis.getJoins().get(index);
		mtTmp.getTableColsListRelJoinCol().clear();
		try {
			mtTmp.setTableColsListRelJoinCol(moDAO.getTableColumns(modelAis.getUnitName(), mtTmp.getRelTableName(), willCloseEManager));
		}catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "im.couldntLoadTableNameColumns"));
		}
	}
	
	/**
	 * Finds the label of the tablesList item whose value equals ma's table id and loads that
	 * table's columns into a new list. When ma has no table id, the list stays empty.
	 */
	public void fillColumnsMa() {
		getTablesMaList().clear();
		try {
			if (ma.getTableId() != null) {
				String searchedTableName = "";
				for (int i = 0; i < getTablesList().size(); i++) {
					SelectItem siTmp = getTablesList().get(i);
					if (ma.getTableId().equals(siTmp.getValue())) {
						searchedTableName = siTmp.getLabel();
						break;
					}
				}
				tablesMaList = moDAO.getTableColumns(modelAis.getUnitName(), searchedTableName, true);
				
			}
		} catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "im.couldntLoadTableNameColumns"));
		}
	}
	
	/**
	 * The table comes from the system model's object referenced by the row's attrObject, not from
	 * the row's own table id.
	 */
	public void fillTableColumnsIdentsStructs(ModelAttribute tmpMA, boolean willCloseEManager) {
		try {
			String tableName = getSystemData().getModel().getObject(tmpMA.getAttrObject(), getLang(), modelAis.getId()).getTableName();
			tmpMA.setTableCols(moDAO.getTableColumns(modelAis.getUnitName(), tableName, willCloseEManager));
		} catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "im.couldntLoadTableNameColumns"));
		}
	}
	
	/**
	 * Maps the row's table id to a table name through tablesList, so createListTables must have
	 * run for the current tables. Any exception, including an unmatched lookup, ends in the error
	 * message.
	 */
	public void fillTableColumnsEventRels(ModelAttribute tmpMA, boolean willCloseEManager) {
		try {
			String tableName = "";
			for (int i = 0; i < getTablesList().size(); i++) {
				SelectItem tmp = getTablesList().get(i);
				if (tmp.getValue().equals(tmpMA.getTableId())){
					tableName = tmp.getLabel();
					break;
				}
			}
			tmpMA.setTableCols(moDAO.getTableColumns(modelAis.getUnitName(), tableName, willCloseEManager));
		} catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "im.couldntLoadTableNameColumns"));
		}
	}
	
	public List<SystemClassif> getSysLangs() {
		return sysLangs;
	}

	public void setSysLangs(List<SystemClassif> sysLangs) {
		this.sysLangs = sysLangs;
	}

	public List<SelectItem> getLogicList() {
		return logicList;
	}

	public void setLogicList(List<SelectItem> logicList) {
		this.logicList = logicList;
	}
	
	public List<SelectItem> getAttribObjList() {
		return attribObjList;
	}

	public void setAttribObjList(List<SelectItem> attribObjList) {
		this.attribObjList = attribObjList;
	}

	public ModelAis getSelectedVM() {
		return selectedVM;
	}

	public void setSelectedVM(ModelAis selectedVM) {
		this.selectedVM = selectedVM;
	}
	
	public List<SelectItem> getObjectsListIdentsIntg() {
		return objectsListIdentsIntg;
	}

	public void setObjectsListIdentsIntg(List<SelectItem> objectsListIdentsIntg) {
		this.objectsListIdentsIntg = objectsListIdentsIntg;
	}

	public List<SelectItem> getObjectsListStrucIntg() {
		return objectsListStrucIntg;
	}

	public void setObjectsListStrucIntg(List<SelectItem> objectsListStrucIntg) {
		this.objectsListStrucIntg = objectsListStrucIntg;
	}

	public SystemAttribute getsAttr() {
		return sAttr;
	}

	public void setsAttr(SystemAttribute sAttr) {
		this.sAttr = sAttr;
	}
	
	public List<String> getTablesMaList() {
		return tablesMaList;
	}

	public void setTablesMaList(List<String> tablesMaList) {
		this.tablesMaList = tablesMaList;
	}

	/**
	 * Closes both the default JPA connection and the one for the model's unit name. Database
	 * actions call it from their finally blocks.
	 */
	private void closeConnections() {
		JPA.getUtil().closeConnection();
		JPA.getUtil(modelAis.getUnitName()).closeConnection();
	}
	
	public String getShablonSettings() {
		return shablonSettings;
	}

	public void setShablonSettings(String shablonSettings) {
		this.shablonSettings = shablonSettings;
	}

	public List<SelectItem> getObjectsEventsList() {
		return objectsEventsList;
	}

	public void setObjectsEventsList(List<SelectItem> objectsEventsList) {
		this.objectsEventsList = objectsEventsList;
	}

	public boolean isWillShowAttrSpec() {
		return willShowAttrSpec;
	}

	public void setWillShowAttrSpec(boolean willShowAttrSpec) {
		this.willShowAttrSpec = willShowAttrSpec;
	}
}
