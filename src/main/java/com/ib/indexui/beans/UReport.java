package com.ib.indexui.beans;

import com.ib.indexui.db.dao.StatTableDAO;
import com.ib.indexui.db.dao.UniversalReportDAO;
import com.ib.indexui.db.dto.StatTable;
import com.ib.indexui.db.dto.UniversalReport;
import com.ib.indexui.navigation.Navigation;
import com.ib.indexui.navigation.NavigationData;
import com.ib.indexui.navigation.NavigationDataHolder;
import com.ib.indexui.pagination.UniSelectMetadata;
import com.ib.indexui.report.stat.StatisticalReport;
import com.ib.indexui.report.uni.SprAttributes;
import com.ib.indexui.report.uni.SprObject;
import com.ib.indexui.report.uni.SprValues;
import com.ib.indexui.report.uni.UniSearchBuilder;
import com.ib.indexui.system.Constants;
import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.indexui.utils.TreeUtils;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.JAXBHelper;
import com.ib.system.utils.SysClassifUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.event.ActionEvent;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.primefaces.PrimeFaces;
import org.primefaces.event.NodeCollapseEvent;
import org.primefaces.event.NodeExpandEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * JSF View Bean for UReports. Used from uReport_* xhtml page
 *
 */
@Named("uReport")
@ViewScoped
public class UReport extends IndexUIbean {
	private static final long serialVersionUID = -7546628791034929610L;
	static final Logger LOGGER = LoggerFactory.getLogger(UReport.class);

	// index for NewSearch
	private Integer idShema; //id схема от моделите, по принцип първата, но може да се зададе друга от паренет
	/**
	 * The code also reads [5] as an optional name prefix and [6] as the classification code for
	 * classification attributes.
	 */
	private List<Object[]> list; //списък с обекти: [0]код, [1]name, [2]тип, [3]is_relation, [4]codeobjectattr

	private Object[] objectNow; //оббкта от от атрибуите на обекти, кко  се разгледа в момента
	private Integer userId; //id на потребителя, нужен при гледане на сактуваните справки 
	private List<SprObject> objectsNav; //навигационната пътека обекти и атрибути

	private Date currentDate; //текущ дата е за сравнения за валидността на данни от класифкации

	private String insertType = "0"; //0-нормален резим или insert else is_missing or is_not_missing
	private SprObject sprObject; //хииерархията обекти, атрибути, стойности

	private SprAttributes sprAttributes;
	private SprValues sprValues;
	//код на атрибут -> дали се показва в резултата
	private Map<Integer, Boolean> showInResultMap;

	// privat for getConnection
	private String connectionName = null;

	//tree util for area
	private TreeNode areaRootNode;
	private TreeNode areaSelectedNode; //единичния маркиран клон в Clasifier Tree

	//calendarClass from System tabale CLASS=12
	private List<SystemClassif> calendarClass = new ArrayList<>();

	private List<SystemClassif> typeLike = new ArrayList<>();

	private TreeNode rootNode; //for PrimeFaces Tree kato root
	private Integer idStat; //id of table from Stat_table for creating Statistical report
	private boolean defStat = false; //true when defining a statistical table
	private boolean statResult = false;
	private SprObject statSelect; //for button Nov dans otnov na report ili Nov Statisticki
	private Integer rateRound = 2; //to how round the rate in statistica;
	private boolean rateRoundBool = false; // determinate if rate will be round;

	private Map<Integer, Boolean> listOfEnabledTypes = new HashMap<>(); //types od elements, which it may be on

	//Load and save of UReports
	private UniversalReport uniReport;
	private List<UniversalReport> listSavedSpr;
	private String newNameAtrib; //ime на атрибута в справката, ако е невъзможно да се включи в резултата, а сакаме да бъде
	private String newNameTreeAtrib; //ли override-ато ime на атрибута от дървета
	private Integer codeAttrRename;

	//For dialog
	private boolean integrator = false;
	private Map<Integer, Boolean> systemsMap = new HashMap<Integer, Boolean>(); //map for check for what systems has rights the current user 

	private String searchWordClass; //for search in ib-tree
	private String searchWord; //for search in QueryReports title 
	private String nameReport;

	/**
	 * Initializes the bean from the request parameters and objects
	 */
	@PostConstruct
	public void initData() {
		currentDate = new Date();
		setUserId(getUserData().getUserId());
		objectsNav = new ArrayList<>();
		sprObject = new SprObject();
		sprAttributes = new SprAttributes();
		sprValues = new SprValues();
		searchWord = null;
		searchWordClass = null;
		showInResultMap = new HashMap<>(); //init
		uniReport = new UniversalReport();
		uniReport.setPrivateReport(false);
		nameReport = "";
		Integer codeObjStat = null;

		//от едно Статистич дефиниция трябва 1)отчета да е пускан на резултат със Стат, 2)отчета ски на база ксяма на Стат Дефиниция
		if (JSFUtils.getRequestParameter("idStat") != null) {
			idStat = Integer.valueOf(JSFUtils.getRequestParameter("idStat"));
			nameReport = JSFUtils.getRequestParameter("titleTable"); //само за именя не за друго!
			//t : statResult != null is result and create the Report; if statResult==null creating Stat definition 
			if (JSFUtils.getRequestParameter("statResult") == null) {
				defStat = true;
				statResult = false;
			} else {
				defStat = false;
				statResult = true;
			}
			codeObjStat = Integer.valueOf(JSFUtils.getRequestParameter("codeObjStat"));
		}
		//само с tip само подчинени, get Present са включени
		listOfEnabledTypes.put(Constants.CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN, Boolean.TRUE);
		listOfEnabledTypes.put(Constants.CODE_ZNACHENIE_ATTRIB_NUMBER, Boolean.TRUE);
		listOfEnabledTypes.put(Constants.CODE_ZNACHENIE_ATTRIB_DATE, Boolean.TRUE);
		listOfEnabledTypes.put(Constants.CODE_ZNACHENIE_ATTRIB_DATE_TIME, Boolean.TRUE);
		listOfEnabledTypes.put(Constants.CODE_ZNACHENIE_ATTRIB_TEKST, Boolean.TRUE);

		if (JSFUtils.getRequestObject("sprObject") != null) {
			// A clone is taken so edits here do not change the object held by the calling page.
			// statSelect is a second, separate clone kept as the reset point for actionNewReport.
			sprObject = ((SprObject) JSFUtils.getRequestObject("sprObject")).clone(); //clone
			statSelect = sprObject.clone(); //this is reserd from statResult
			if (JSFUtils.getRequestObject("systemsMap") != null) {
				systemsMap = (HashMap) JSFUtils.getRequestObject("systemsMap");
			}
		}

		try {
			if (JSFUtils.getRequestParameter("idIntegrator") != null) {
				// Both the literal text "null" and an empty value fall back to the user's own
				// model.
				if (JSFUtils.getRequestParameter("idIntegrator").trim().equals("null") || JSFUtils.getRequestParameter("idIntegrator").isEmpty()) { //if nopt selected go Main
					idShema = getUserData().getUserModel();
				} else {
					idShema = Integer.valueOf(JSFUtils.getRequestParameter("idIntegrator"));
				}
				integrator = true;
			} else {
				idShema = getUserData().getUserModel();
			}

			// With no codeObjStat this is a normal report. If a SprObject was passed in, the page
			// opens on it with its attributes listed.
			if (codeObjStat == null) {
				list = getSystemData().getModel().listObjects(getCurrentLang(), idShema, null); //for new Report
				//for NavigationPage
				if (sprObject.getCodeObject() != null) {
					objectsNav.add(sprObject);
					populateShowInResultMap(sprObject);
					rootNode = buildTreeQuery(sprObject);
					list = getSystemData().getModel().listAttributes(sprObject.getCodeObject(), getCurrentLang(), idShema, null, true);
				}
			} else {
				//for Stat
				list = getSystemData().getModel().listAttributes(codeObjStat, getCurrentLang(), idShema, null, true);
				String objName = getSystemData().getModel().decodeObject(codeObjStat, getCurrentLang(), idShema);
				if (sprObject.getCodeObject() == null) {
					objectsNav.add(new SprObject(codeObjStat, objName, codeObjStat, codeObjStat.toString())); // tmpCode maybe not use
				} else {
					objectsNav.add(sprObject);
				}
				populateShowInResultMap(sprObject);
				rootNode = buildTreeQuery(sprObject);
			}
			//calendarClass =CLASS=12 =>calendarClass
			calendarClass = getSystemData().getSysClassification(Constants.CODE_CLASSIF_PERIOD, getCurrentDate(), getCurrentLang());
			SysClassifUtils.doSortClassifPrev(calendarClass);
			//typeLike =CLASS= 27
			typeLike = getSystemData().getSysClassification(Constants.CODE_CLASSIF_TYPE_LIKE, getCurrentDate(), getCurrentLang());
			SysClassifUtils.doSortClassifPrev(typeLike);

			// A 10-slot placeholder lets the page read objectNow[1] before any attribute is
			// chosen.
			if (objectNow == null || (objectNow != null && objectNow.length == 0)) {
				objectNow = new Object[10];
				objectNow[1] = sprObject.getNameObject();
			}

			if (JSFUtils.getRequestParameter("fromEdit") != null) { //this is UniReport with Edit 	
				actionLoadReport();
			}
		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		} catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			LOGGER.error(e.getMessage(), e);
		} finally {
			// Runs on every path, including a report loaded through fromEdit.
			JPA.getUtil().closeConnection();
		}
	}

	/**
	 * Load Attributes from obj2attr
	 */
	public void loadAttrib() {
		try {
			list = getSystemData().getModel().listAttributes((Integer) objectNow[4], getCurrentLang(), idShema, (Integer) objectNow[0], true);

			// The prefix is added only when the array has a non-null sixth element. Example:
			// [5]="A1" and [1]="Name" give "(A1) Name".
			String objName = (objectNow.length > 5 && objectNow[5] != null ? "(" + objectNow[5] + ") " : "") + objectNow[1];

			String uKey = String.valueOf(objectNow[0]);
			if (objectsNav.size() > 0) {
				// The key is the parent's key plus this code, joined by ":". Example: parent
				// "12:7" and code 31 give "12:7:31". The same object reached by two different
				// paths therefore gets two distinct keys.
				uKey = objectsNav.get(objectsNav.size() - 1).getuKey() + ":" + uKey;
			}
			SprObject element = findObject(sprObject, uKey); //uniq by all path
			if (element != null) { //select a olready existing item in tree
				objectsNav.add(element);
				populateShowInResultMap(element);
			} else { // it is still not in Query
				objectsNav.add(new SprObject((Integer) objectNow[4], objName, (Integer) objectNow[0], uKey)); // if (switch atribut) (code object paren, objName, idObj/attr, uKey) else 	(code object paren, child name)
				showInResultMap.clear(); //for new objects clear selection 
			}
		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		} catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			LOGGER.error(e.getMessage(), e);
		} finally {
			JPA.getUtil().closeConnection();
		}

		// A level with exactly one entry that is a relation (item[3]) is skipped automatically by
		// recursing into it. Descent repeats for as long as each level has a single relation.
		if (list.size() == 1) { //move down by one level 
			Object[] item = list.get(0);
			if ((Boolean) item[3]) {
				objectNow = item;
				loadAttrib();
			}
		}
	}

	/**
	 * Nav Menu action
	 * @param codeObject
	 * @param code
	 * @param uKey
	 */
	public void actionNavPrime(int codeObject, int code, String uKey) {
		try {

			list = getSystemData().getModel().listAttributes(codeObject, getCurrentLang(), idShema, code, true);

			// Cuts the navigation path back to the entry with this uKey, removing everything after
			// it. If no entry matches, the list is emptied and the get below throws, which is
			// caught by the generic handler.
			for (int i = objectsNav.size() - 1; i >= 0; i--) {
				if (objectsNav.get(i).getuKey().equals(uKey)) { //you navigate -> put ib tree the same
					break;
				}
				objectsNav.remove(i);
			}
			// objectsNav must be non-empty here, otherwise get throws and the generic handler
			// reports it.
			populateShowInResultMap(objectsNav.get(objectsNav.size() - 1)); //just be sure
		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		} catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			LOGGER.error(e.getMessage(), e);
		} finally {
			JPA.getUtil().closeConnection();
		}
	}

	/**
	 * Load history for selected sprObject-atributes => showInResultMap
	 * @param element
	 */
	private void populateShowInResultMap(SprObject element) {
		// Cleared first, so a null element or one without attributes leaves the map empty. Only
		// direct attributes are recorded; links to child objects are skipped.
		showInResultMap.clear();
		if (element == null || element.getAttributes() == null) {
			return;
		}
		for (SprAttributes atr : element.getAttributes()) {
			if (atr.getObject() == null) {
				showInResultMap.put(atr.getCodeAttr(), atr.isShowInResult());
			}
		}
	}

	/**
	 * Action set show in result for on object/attribute
	 */
	public void actionAreaValues() {
		// The dialog edits a fresh SprAttributes with cloned values, so the stored attribute stays
		// unchanged until actionAddValues copies the edits back.
		SprAttributes existingAttributes = findSprAttributes((Integer) objectNow[0]); //if it is was set
		sprAttributes = new SprAttributes();
		if (existingAttributes != null) {
			sprAttributes.setAttrIsMissing(existingAttributes.isAttrIsMissing());
			sprAttributes.setAttrIsNotMissing(existingAttributes.isAttrIsNotMissing());
			sprAttributes.setShowInResult(existingAttributes.isShowInResult());
			for (SprValues sv : existingAttributes.getValues()) {
				sprAttributes.getValues().add(sv.clone());
			}
			// Classification attributes get no blank value row, because their values come from the
			// classifier tree.
			if (existingAttributes.getValues().isEmpty() && Constants.CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN != (Integer) objectNow[2]) { //selectedTypes
				actionNewValue();
			}
		} else {
			if (Constants.CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN != (Integer) objectNow[2]) {
				actionNewValue();
			}
			sprAttributes.setAttrIsMissing(false);
			sprAttributes.setAttrIsNotMissing(false);
		}
		// Derived from the flags: "1" for not-missing, "2" for missing, "0" otherwise. Not-missing
		// wins if both are set.
		insertType = "0";
		if (sprAttributes.isAttrIsNotMissing()) {
			insertType = "1";
		} else if (sprAttributes.isAttrIsMissing()) {
			insertType = "2";
		}

		// The classifier tree is loaded only for classification attributes that have a
		// classification code in [6].
		if (Constants.CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN == (Integer) objectNow[2] && objectNow[6] != null) {
			try {
				List<SystemClassif> listItems = getSystemData().getSysClassification((Integer) objectNow[6], new Date(), getCurrentLang());
				areaRootNode = new TreeUtils().loadTreeData3(listItems, "", false, false, null, null);
				TreeUtils.setTypeNodesOnLeaf(areaRootNode, "leafTypeNode"); //"doc"
			} catch (DbErrorException e) { // да се oбработи по точно
				LOGGER.error(e.getMessage(), e);
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			} catch (Exception e) {
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
				LOGGER.error(e.getMessage(), e);
			} finally {
				JPA.getUtil().closeConnection();
			}
		}
	}

	/**
	 * Searhing in tree Classifier
	 * @throws DbErrorException
	 */
	public void search() throws DbErrorException {
		LOGGER.info("Searching for classif with: {}", getSearchWordClass());

		try {
			List<SystemClassif> classifList = getSystemData().getSysClassification((Integer) objectNow[6], new Date(), getCurrentLang());
			TreeNode root = new TreeUtils().fTree(classifList, getSearchWordClass(), true, true, null, null);
			setAreaRootNode(root);
			TreeUtils.setTypeNodesOnLeaf(areaRootNode, "leafTypeNode");
		} catch (DbErrorException e) { // да се oбработи по точно
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		} finally {
			JPA.getUtil().closeConnection();
		}
	}

	/**
	 * refreshTree
	 * @throws DbErrorException
	 */
	public void refreshTree() throws DbErrorException {
		setSearchWordClass(null);
		try {
			List<SystemClassif> listItems = getSystemData().getSysClassification((Integer) objectNow[6], new Date(), getCurrentLang());
			areaRootNode = new TreeUtils().loadTreeData3(listItems, "", false, false, null, null);
			TreeUtils.setTypeNodesOnLeaf(areaRootNode, "leafTypeNode"); //"doc"
		} catch (DbErrorException e) { // да се oбработи по точно
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		} catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			LOGGER.error(e.getMessage(), e);
		} finally {
			JPA.getUtil().closeConnection();
		}
	}

	/**
	 * Action called when wants more then one value
	 */
	public void actionNewValue() {
		// Text and CLOB values start preset to CODE_ZNACHENIE_ANY; all other types start empty.
		if ((Integer) objectNow[2] != Constants.CODE_ZNACHENIE_ATTRIB_TEKST && (Integer) objectNow[2] != Constants.CODE_ZNACHENIE_ATTRIB_CLOB) {
			sprAttributes.getValues().add(new SprValues());
		} else {
			sprAttributes.getValues().add(new SprValues(Constants.CODE_ZNACHENIE_ANY));
		}
	}

	public void actionClearPeriod(SprValues value) {
		if (value != null) {
			value.setPeriod(null);
		}
	}

	/**
	 * action change Calendar temporary value
	 * @param value
	 */
	public void actionChangeCalendar(SprValues value) {
		if (value != null) {
			if (value.getPeriod() != null) {
				// The period code is expanded into a [from, to] date pair. Clearing the period
				// also clears both dates.
				Date[] datep = DateUtils.calculatePeriod(value.getPeriod());
				value.setDateOt(datep[0]);
				value.setDateDo(datep[1]);
			} else {
				value.setDateOt(null);
				value.setDateDo(null);
			}
		}
	}

	/**
	 * Check for a duplicate column name and activate the Rename window
	 * @param el attribute
	 */
	public void actionCheckSetInResult(Object[] el) {
		objectNow = el;
		Integer codeAttrib = (Integer) objectNow[0];
		// A duplicate-name check is needed only when ticking. The attributes of the current nav
		// object are excluded from the check. On a clash the rename dialog opens instead of adding
		// the attribute.
		if (Boolean.TRUE.equals(showInResultMap.get(codeAttrib))) {
			if (this.checkForNameAtribute(sprObject, (String) objectNow[1], objectsNav.get(objectsNav.size() - 1).getuKey())) {
				newNameAtrib = "";
				PrimeFaces.current().executeScript("PF('modalChangeName').show()");
			} else {
				actionSetInResult(null);
			}
		} else {
			actionSetInResult(null);
		}
	}

	/**
	 * Rename report for show in result
	 */
	public void actionChangeNameReport() {
		boolean flag = true;
		if (newNameAtrib == null || newNameAtrib.trim().isEmpty()) {
			JSFUtils.addMessage("uForm:newNameAtrib", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
			flag = false;
		} else if (this.checkForNameAtribute(sprObject, newNameAtrib, null)) {
			JSFUtils.addMessage("uForm:newNameAtrib", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_labels", "uReport.modalChangeName"));
			flag = false;
		} else {
			actionSetInResult(newNameAtrib);
		}
		// The page reads validNewNameAttr to decide whether to close the dialog.
		PrimeFaces.current().ajax().addCallbackParam("validNewNameAttr", flag);
	}

	public void actionChangeNameReportClose() {
		if (objectNow != null) {
			// Closing the rename dialog without a valid name leaves the checkbox unticked for this
			// attribute.
			showInResultMap.put((Integer) objectNow[0], false);
		}
	}

	/**
	 * Set override name in the report for the item in path tree <- renaming)
	 * @param code attribute code
	 */
	public void actionRenameItem(Integer code) {
		codeAttrRename = code;
		newNameTreeAtrib = "";
	}

	/**
	 * Set override name in the report for the item in path tree
	 */
	public void actionRenameItemInTree() {
		boolean flag = true;
		if (newNameTreeAtrib == null || newNameTreeAtrib.trim().isEmpty()) {
			JSFUtils.addMessage("uForm:newNameTreeAtrib", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
			flag = false;
		} else if (this.checkForNameAtribute(sprObject, newNameTreeAtrib, null)) {
			JSFUtils.addMessage("uForm:newNameTreeAtrib", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_labels", "uReport.modalChangeName"));
			flag = false;
		} else {
			SprAttributes existingAttributes = findSprAttributes(codeAttrRename); //if it is was set
			if (existingAttributes != null) {
				existingAttributes.setCustomNameAttr(newNameTreeAtrib);
				rootNode = buildTreeQuery(sprObject);
			} else {
				flag = false;
			}
		}
		PrimeFaces.current().ajax().addCallbackParam("validNewNameAttr", flag);
	}

	/**
	 * Action set show in result
	 * @param customNameAttr
	 */
	private void actionSetInResult(String customNameAttr) {
		// Reuses the stored attribute when the current nav object already has one with this code.
		Integer codeAttrib = (Integer) objectNow[0];
		sprAttributes = findSprAttributes(codeAttrib);
		boolean isNewAttr = false;
		if (sprAttributes == null) {
			sprAttributes = new SprAttributes();
			sprAttributes.setAttrIsMissing(false);
			sprAttributes.setAttrIsNotMissing(false);
			isNewAttr = true;
		}
		// When the attribute is ticked, a new attribute is added to the tree through addValues. An
		// existing one only needs the tree rebuilt.
		if (Boolean.TRUE.equals(showInResultMap.get(codeAttrib))) {
			sprAttributes.setShowInResult(true);
			if (isNewAttr) {
				addValues(customNameAttr);
			} else {
				rootNode = buildTreeQuery(sprObject);
			}
		} else {
			// When the attribute is unticked, it is kept, hidden, if it still carries values or a
			// missing/not-missing filter. Otherwise it is removed, and the path is pruned once the
			// object is left empty.
			if (!sprAttributes.getValues().isEmpty() || sprAttributes.isAttrIsMissing() || sprAttributes.isAttrIsNotMissing()) {
				sprAttributes.setShowInResult(false);
			} else {
				//remove
				SprObject element = objectsNav.get(objectsNav.size() - 1);
				element.getAttributes().remove(sprAttributes);
				if (element.getAttributes().isEmpty()) {
					clear();
				}
			}
			rootNode = buildTreeQuery(sprObject);
		}
	}

	/**
	 * 
	 * Add values for selected obect/atribute by action from xhtml page
	 */
	public void actionAddValues() {
		boolean flag = true;
		SprAttributes existingAttributes = findSprAttributes((Integer) objectNow[0]); //if it is was set
		//check insert type 

		if (insertType.equals("0")) {
			sprAttributes.setAttrIsMissing(false);
			sprAttributes.setAttrIsNotMissing(false);
		} else if (insertType.equals("1")) {
			sprAttributes.setAttrIsMissing(false);
			sprAttributes.setAttrIsNotMissing(true);
			sprAttributes.getValues().clear();
		} else if (insertType.equals("2")) {
			sprAttributes.setAttrIsMissing(true);
			sprAttributes.setAttrIsNotMissing(false);
			sprAttributes.getValues().clear();
		}
		if (existingAttributes == null) { //първият опит за маркиране
			addValues(null);
		} else { // refresh data or delete
			// With no values, no flags and not shown in the result, the attribute carries nothing
			// and is removed from the current object.
			if (sprAttributes.getValues().isEmpty() && !sprAttributes.isShowInResult() && !sprAttributes.isAttrIsMissing() && !sprAttributes.isAttrIsNotMissing()) { //all clear
				SprObject element = objectsNav.get(objectsNav.size() - 1);
				element.getAttributes().remove(existingAttributes);
				if (element.getAttributes().isEmpty()) {
					clear();
				}
			} else {
				existingAttributes.setAttrIsMissing(sprAttributes.isAttrIsMissing());
				existingAttributes.setAttrIsNotMissing(sprAttributes.isAttrIsNotMissing());
				// Clearing and then adding replaces the stored values with the dialog's copies
				// instead of merging them.
				existingAttributes.getValues().clear();
				existingAttributes.getValues().addAll(sprAttributes.getValues());
			}
			rootNode = buildTreeQuery(sprObject);
		}
		PrimeFaces.current().ajax().addCallbackParam("validAreaVelues", flag);
	}

	/**
	 * Auxiliary fuction addValues
	 * @param customNameAttr
	 */
	private void addValues(String customNameAttr) {
		// Type, code and display name come from objectNow, so objectNow must be the selected
		// attribute.
		sprAttributes.setTipAttr((Integer) objectNow[2]);
		sprAttributes.setCodeAttr((Integer) objectNow[0]);
		sprAttributes.setNameAttr((objectNow.length > 5 && objectNow[5] != null ? "(" + objectNow[5] + ") " : "") + objectNow[1]); //add (code Nomen) at the begin, if it is exist
		if (customNameAttr == null) {
			// Without a custom name, the plain name without the prefix is used, so custom names
			// are never null.
			sprAttributes.setCustomNameAttr((String) objectNow[1]); //default name other then null
		} else {
			sprAttributes.setCustomNameAttr(customNameAttr);
		}

		SprObject sproNav = objectsNav.get(objectsNav.size() - 1);
		sproNav.getAttributes().add(sprAttributes); //add to current / last object in nav

		// With no root yet, the first nav entry becomes the root and every later nav entry is
		// nested under the one before it. This turns the flat path into a chain of linked
		// attributes.
		if (sprObject.getCodeObject() == null) {
			sprObject = objectsNav.get(0);
			SprObject elm = sprObject;
			for (int i = 1; i < objectsNav.size(); i++) {
				elm = addSprObject(elm, objectsNav.get(i));
				LOGGER.debug("{}", elm);
			}
		} else {
			// Otherwise the current nav object is looked up in the tree. If it is absent, the nav
			// path is walked backwards to the deepest ancestor that is already in the tree, and
			// the missing objects are collected in path order. They are then chained under that
			// ancestor. Example: nav [A, B, C] with only A in the tree gives tmpNewElements [B,
			// C], so A gets B and B gets C. If no ancestor is found, nothing is attached.
			SprObject element = findObject(sprObject, sproNav.getuKey());
			if (element == null) {
				//attach the missing part of the navigation path to the deepest object already in the tree
				List<SprObject> tmpNewElements = new ArrayList<>();

				tmpNewElements.add(0, sproNav);
				for (int i = objectsNav.size() - 2; i >= 0; i--) {
					element = findObject(sprObject, objectsNav.get(i).getuKey());
					if (element != null) {
						break;
					}
					tmpNewElements.add(0, objectsNav.get(i));
				}
				if (element != null) {
					for (SprObject newEl : tmpNewElements) {
						element.getAttributes().add(new SprAttributes(newEl.getTmpCode(), newEl));
						element = newEl;
					}
				}
			}

		}

		rootNode = buildTreeQuery(sprObject);
	}

	/**
	 * find SprObject element in tree by key
	 * @param root
	 * @param uKey
	 * @return SprObject
	 */
	private SprObject findObject(SprObject root, String uKey) {
		// An object with a null uKey ends the search at that object, so its subtree is never
		// searched.
		if (root.getuKey() == null) {
			return null;
		}
		if (root.getuKey().equals(uKey)) {
			return root;
		}
		for (SprAttributes sprAttr : root.getAttributes()) {
			//if ne e stojnost
			if (sprAttr.getObject() != null && sprAttr.getObject().getuKey().equals(uKey)) {
				return sprAttr.getObject();
			}
			if (sprAttr.getObject() != null) {
				SprObject found = findObject(sprAttr.getObject(), uKey);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * find atribute in tree by custom name
	 * @param root
	 * @param nameAtribute
	 * @param uKeyObject key of the object whose attributes are skipped
	 * @return boolean
	 */
	private boolean checkForNameAtribute(SprObject root, String nameAtribute, String uKeyObject) {
		// The name match ignores case and counts only direct attributes shown in the result.
		// Attributes directly on the object whose uKey equals uKeyObject are skipped, but nested
		// objects are still searched. With uKeyObject null, every object is checked.
		for (SprAttributes sprAttr : root.getAttributes()) {
			if (sprAttr.getObject() == null && sprAttr.getCustomNameAttr().equalsIgnoreCase(nameAtribute) && sprAttr.isShowInResult()) {
				//for uKeyReplace
				if (uKeyObject != null && uKeyObject.equals(root.getuKey())) {
					continue;
				}
				return true;
			}
			if (sprAttr.getObject() != null) {
				boolean found = checkForNameAtribute(sprAttr.getObject(), nameAtribute, uKeyObject);
				if (found) {
					return found;
				}
			}
		}
		return false;
	}

	/**
	 * if have value for atribute in the object
	 * @param codeAttrib code from obj2attr
	 * @return SprAttributes
	 */
	private SprAttributes findSprAttributes(Integer codeAttrib) {
		// Only the last nav object is searched, not the whole tree. objectsNav must not be empty.
		// codeAttrib must not be null because it is unboxed.
		for (SprAttributes attr : objectsNav.get(objectsNav.size() - 1).getAttributes()) {
			if (attr.getCodeAttr().intValue() == codeAttrib.intValue()) {
				return attr;
			}
		}
		return null;
	}

	/**
	 * clear to last used attribute
	 */
	private void clear() {
		// Prunes empty links upwards from the parent of the last nav object. An ancestor whose
		// only attribute is the link to the emptied child loses that link, and the walk continues
		// upwards. At the first ancestor with several attributes, only one link to an object with
		// no attributes is removed and the walk stops. Returning right after remove() keeps the
		// for-each from iterating the changed list.
		for (int i = objectsNav.size() - 2; i >= 0; i--) {
			if (objectsNav.get(i).getAttributes().size() == 1) {
				objectsNav.get(i).getAttributes().remove(0);
			} else {
				for (SprAttributes sa : objectsNav.get(i).getAttributes()) {
					if (sa.getObject() == null) {
						continue;
					}
					if (sa.getObject().getAttributes().isEmpty()) {
						objectsNav.get(i).getAttributes().remove(sa);
						return;
					}

				}
				return;
			}
		}
	}

	/**
	 * Add SprOnjects to next ones
	 * @param root source
	 * @param element to add
	 * @return SprObject
	 */
	private SprObject addSprObject(SprObject root, SprObject element) {
		root.getAttributes().add(new SprAttributes(element.getTmpCode(), element)); // tmpCode maybe not use
		return element;
	}

	//********************************* PrimeFaces Tree  *****************************************
	/**
	 * Selection Tree inside for objects - UReport
	 * @param event
	 */
	public void processSelection(NodeSelectEvent event) { //just ib tree choise
		if (event != null) {
			// The navigation is rebuilt from the ancestors of the clicked node, root first. An
			// attribute node (no codeObject) is not added itself, so the last nav entry is its
			// owning object.
			SprObject el = (SprObject) event.getTreeNode().getData();

			List<TreeNode> parents = new ArrayList<>();
			TreeUtils.getParents(event.getTreeNode(), parents);
			objectsNav.clear();
			for (int i = parents.size() - 1; i >= 0; i--) {
				SprObject parent = (SprObject) parents.get(i).getData();
				objectsNav.add(parent);
			}

			if (el.getCodeObject() != null) {
				objectsNav.add(el);
			}
			populateShowInResultMap(objectsNav.get(objectsNav.size() - 1));

			//if an attribute it is not obj, so u have to switch obj and load list of attr from parent
			try {
				// For an attribute node, the attribute list is loaded from its parent object.
				if (el.getCodeObject() == null) {
					el = (SprObject) event.getTreeNode().getParent().getData();
				}
				list = getSystemData().getModel().listAttributes(el.getCodeObject(), getCurrentLang(), idShema, el.getTmpCode(), true);
			} catch (DbErrorException e) {
				LOGGER.error(e.getMessage(), e);
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			} catch (Exception e) {
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
				LOGGER.error(e.getMessage(), e);
			} finally {
				JPA.getUtil().closeConnection();
			}
		}
	}

	/**
	 * Build tree of SprObjects
	 * @param object
	 * @return
	 */
	private TreeNode buildTreeQuery(SprObject object) {
		// An object without attributes yields no tree at all.
		if (object == null || object.getAttributes().isEmpty()) {
			return null;
		}
		TreeNode root = new DefaultTreeNode(object, null);
		root.setExpanded(true);
		for (SprAttributes spa : object.getAttributes()) {
			if (spa.getObject() != null) {
				buildSubTreeQuery(root, spa.getObject());
			} else {
				// Leaf nodes wrap the attribute in a SprObject that flags whether it is shown and
				// whether it carries any condition.
				new DefaultTreeNode(new SprObject(spa.getNameAttr(), spa.getCustomNameAttr(), spa.isShowInResult(), spa.getValues().size() > 0 || spa.isAttrIsMissing() || spa.isAttrIsNotMissing(), null, spa.getCodeAttr()), root);
			}
		}
		return root;
	}

	/**
	 * Sub Tree of SprObjects tree
	 * @param root
	 * @param object
	 */
	private void buildSubTreeQuery(TreeNode root, SprObject object) {
		TreeNode item = new DefaultTreeNode(object, root);
		item.setExpanded(true);
		for (SprAttributes spa : object.getAttributes()) {
			if (spa.getObject() != null) {
				buildSubTreeQuery(item, spa.getObject());
			} else {
				new DefaultTreeNode(new SprObject(spa.getNameAttr(), spa.getCustomNameAttr(), spa.isShowInResult(), spa.getValues().size() > 0 || spa.isAttrIsMissing() || spa.isAttrIsNotMissing(), null, spa.getCodeAttr()), item);
			}
		}
	}

	/*
	 * for SplitButton for multiple othet deskiptors
	 */
	public void actionIzbDistp(ActionEvent event) {
		if (event != null) {
			String izbChoice = event.getComponent().getId();
			if (izbChoice.equals("izbranoto") || izbChoice.equals("izbranoto1")) {
				processSelectionValue(null);
			} else if (izbChoice.equals("izbAll")) {
				allItems(areaSelectedNode, true);
			} else if (izbChoice.equals("podchineni")) {
				allItems(areaSelectedNode, false);
			}
		}
	}

	/**
	 * allItems recursive
	 * @param item
	 * @param includeFirst
	 */
	private void allItems(TreeNode item, boolean includeFirst) {
		// With includeFirst false, only the descendants of the node are added, not the node
		// itself.
		if (includeFirst) { //it is first
			addSelectionValue((SystemClassif) item.getData());
		}
		for (TreeNode tn : item.getChildren()) {
			allItems(tn, true);
		}
	}

	/**
	 * add choise to atributes data
	 * @param scItem
	 */
	private void addSelectionValue(SystemClassif scItem) {
		if (scItem != null) {
			SprValues values = new SprValues();
			values.setCodeClassif(scItem.getCodeClassif());
			values.setCodeItem(scItem.getCode());
			// Bold markup is stripped so the stored text is plain. scItem.getTekst() must not be
			// null.
			values.setTekst(scItem.getTekst().replace("<b>", "").replace("</b>", ""));

			// A value counts as a duplicate when both codeClassif and codeItem match an existing
			// value.
			if (!checkDuplicateData(values)) {
				sprAttributes.getValues().add(values);
			}
		}

	}

	/**
	 * Select single term from Classifier Tree
	 * @param event
	 */
	public void processSelectionValue(NodeSelectEvent event) { //da ne predava nishto 
		if (areaSelectedNode != null) {
			addSelectionValue((SystemClassif) areaSelectedNode.getData());
		}
	}

	/**
	 * check for duplicated atribute value
	 * @param sprValues
	 * @return
	 */
	private boolean checkDuplicateData(SprValues sprValues) {
		if (sprAttributes == null || sprAttributes.getValues() == null) {
			return false;
		}
		for (SprValues val : sprAttributes.getValues()) {
			if (val.getCodeClassif().equals(sprValues.getCodeClassif()) && val.getCodeItem().equals(sprValues.getCodeItem())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Remove one row for value
	 */
	public void removeValue() {
		if (JSFUtils.getRequestParameter("indexValues") != null) {

			// The index comes from the request and refers to a position in the current
			// sprAttributes values.
			int index = Integer.parseInt(JSFUtils.getRequestParameter("indexValues"));
			sprAttributes.getValues().remove(index);
		}
	}

	/**
	 * Remove all values for atribute
	 */
	public void removeAllValue() {
		sprAttributes.getValues().clear();
	}

	/**
	 * Action New Report 
	 */
	public void actionNewReport() {
		uniReport = new UniversalReport();
		uniReport.setPrivateReport(false);
		showInResultMap = new HashMap<>(); //init
		// In stat-result mode a new report restarts from the stat selection snapshot instead of an
		// empty tree. The snapshot is cloned again so it stays reusable.
		if (statResult) {
			sprObject = statSelect.clone();
			rootNode = buildTreeQuery(sprObject);
			//load list for (Stat sprObject)
			populateShowInResultMap(sprObject);
		} else {
			sprObject.getAttributes().clear();
			rootNode = null;
		}
		objectsNav.clear();
		objectsNav.add(sprObject);
		// Reloads the attribute list for the root and trims the navigation back to it.
		this.actionNavPrime(sprObject.getCodeObject(), sprObject.getTmpCode(), sprObject.getuKey());
	}

	/**
	 * save report by action
	 */
	public void actionSaveReport() {
		boolean flag = true;//for set and validate Name not save if flag=false
		try {
			UniversalReportDAO ureportDao = new UniversalReportDAO(getUserData());
			if (uniReport.getName() == null || uniReport.getName().trim().isEmpty()) {
				JSFUtils.addMessage("uForm:nameUReport", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "general.pleaseInsert", getMessageResourceString("ui_labels", "general.name")));
				flag = false;
			} else if (ureportDao.findForEqualsNamesReport(uniReport.getName(), uniReport.getId(), idShema)) {
				JSFUtils.addMessage("uForm:nameUReport", FacesMessage.SEVERITY_ERROR, getMessageResourceString("ui_beanMessages", "uReport.nameIsUsed"));
				flag = false;
			}
			if (flag) {
				nameReport = uniReport.getName();
				uniReport.setObjectCode(sprObject.getCodeObject());
				uniReport.setAuthorId(getUserId());
				uniReport.setStatTableId(idStat);
				uniReport.setAisId(idShema);

				// The whole tree is stored as XML; actionLoadReport reads it back the same way.
				uniReport.setContentXml(JAXBHelper.objectToXml(sprObject, true));

				// The transaction is opened only after validation, so a rejected name never starts
				// one.
				JPA.getUtil().begin();
				ureportDao.save(uniReport);
				JPA.getUtil().commit();
				JSFUtils.addInfoMessage(getMessageResourceString("ui_beanMessages", "general.successMsg"));
			}
		} catch (DbErrorException e) {
			JPA.getUtil().rollback();
			flag = false;
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		} catch (Exception e) {
			JPA.getUtil().rollback();
			flag = false;
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
			LOGGER.error(e.getMessage(), e);
		} finally {
			JPA.getUtil().closeConnection();
		}
		PrimeFaces.current().ajax().addCallbackParam("validUReport", flag);

		//rebuild List
		Navigation navHolder = new Navigation();
		// The previous page sits at i - 2 in the session stack. Its report list is refreshed so
		// the saved report shows up there.
		int i = navHolder.getNavPath().size();

		if (i > 1) {
			NavigationDataHolder holder = (NavigationDataHolder) JSFUtils.getManagedBean("navigationSessionDataHolder");
			Stack<NavigationData> stackPath = holder.getPageList();
			NavigationData nd = stackPath.get(i - 2);
			if (nd != null) {
				Map<String, Object> mapV = nd.getViewMap();
				UReportList bean = (UReportList) mapV.get("uReportList");
				if (bean != null) {
					bean.actionSearchReports();
				}
			}
		}
	}

	/**
	 * delete reprt by id
	 */
	public void actionDeleteReport() {
		if (JSFUtils.getRequestParameter("idReport") != null) {
			boolean isOk = false;
			try {
				JPA.getUtil().begin();
				new UniversalReportDAO(getUserData()).deleteById(Integer.valueOf(JSFUtils.getRequestParameter("idReport")));
				JPA.getUtil().commit();
				isOk = true;
			} catch (DbErrorException e) {
				JPA.getUtil().rollback();
				LOGGER.error(e.getMessage(), e);
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			} catch (ObjectInUseException e) {
				JPA.getUtil().rollback();
				LOGGER.error(e.getMessage(), e);
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.objectInUse"));
			} catch (Exception e) {
				JPA.getUtil().rollback();
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
				LOGGER.error(e.getMessage(), e);
			} finally {
				JPA.getUtil().closeConnection();
			}

			if (isOk) {
				if (JSFUtils.getRequestParameter("indexRowReport") != null) {
					int index = Integer.parseInt(JSFUtils.getRequestParameter("indexRowReport"));
					// With a row index, the row is dropped locally instead of reloading. The index
					// must match listSavedSpr.
					listSavedSpr.remove(index); //that row
				} else {
					actionLoadReports();
				}
				nameReport = "";
			}

			//rebuild List
			Navigation navHolder = new Navigation();
			int i = navHolder.getNavPath().size();

			if (i > 1) {
				NavigationDataHolder holder = (NavigationDataHolder) JSFUtils.getManagedBean("navigationSessionDataHolder");
				Stack<NavigationData> stackPath = holder.getPageList();
				NavigationData nd = stackPath.get(i - 2);
				if (nd != null) {
					Map<String, Object> mapV = nd.getViewMap();
					UReportList bean = (UReportList) mapV.get("uReportList");
					if (bean != null) {
						bean.actionSearchReports();
					}
				}
			}
		}
	}

	public void actionOpenLoadReports() {
		searchWord = null;
		actionLoadReports();
	}

	/**
	 * Load saved reports by action and pupulate list in dialog from Load Report button 
	 */
	public void actionLoadReports() {
		try {
			// Saved reports are filtered by the root object code, or by none when the navigation
			// is empty.
			listSavedSpr = new UniversalReportDAO(getUserData()).getSavedReports(objectsNav.isEmpty() ? null : objectsNav.get(0).getCodeObject(), idStat, userId, true, idShema, searchWord);
		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		} finally {
			JPA.getUtil().closeConnection();
		}
	}

	public void actionLoadReport() {
		if (JSFUtils.getRequestParameter("idReport") != null) {
			try {
				uniReport = new UniversalReportDAO(getUserData()).findById(Integer.valueOf(JSFUtils.getRequestParameter("idReport")));
				nameReport = uniReport.getName();

				// The loaded tree replaces the current one, and navigation restarts at its root.
				sprObject = (SprObject) JAXBHelper.xmlToObject(SprObject.class, uniReport.getContentXml());
				//load tree
				objectsNav.clear();
				objectsNav.add(sprObject);
				populateShowInResultMap(sprObject);
				rootNode = buildTreeQuery(sprObject);
				list = getSystemData().getModel().listAttributes(sprObject.getCodeObject(), getCurrentLang(), idShema, null, true);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			} finally {
				JPA.getUtil().closeConnection();
			}
		}
	}

	public List<Object[]> getList() {
		return list;
	}

	public void setList(List<Object[]> list) {
		this.list = list;
	}

	/**
	 * @return the userId
	 */
	public Integer getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * @return the objectNow
	 */
	public Object[] getObjectNow() {
		return objectNow;
	}

	/**
	 * @param objectNow the objectNow to set
	 */
	public void setObjectNow(Object[] objectNow) {
		this.objectNow = objectNow;
	}

	/**
	 * @return the currentDate
	 */
	public Date getCurrentDate() {
		return currentDate;
	}

	/**
	 * @param currentDate the currentDate to set
	 */
	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	/**
	 * @return the sprObject
	 */
	public SprObject getSprObject() {
		return sprObject;
	}

	/**
	 * @param sprObject the sprObject to set
	 */
	public void setSprObject(SprObject sprObject) {
		this.sprObject = sprObject;
	}

	/**
	 * @return the sprAttributes
	 */
	public SprAttributes getSprAttributes() {
		return sprAttributes;
	}

	/**
	 * @param sprAttributes the sprAttributes to set
	 */
	public void setSprAttributes(SprAttributes sprAttributes) {
		this.sprAttributes = sprAttributes;
	}

	/**
	 * @return the sprValues
	 */
	public SprValues getSprValues() {
		return sprValues;
	}

	/**
	 * @param sprValues the sprValues to set
	 */
	public void setSprValues(SprValues sprValues) {
		this.sprValues = sprValues;
	}

	public TreeNode getRootNode() {
		return rootNode;
	}

	public void setRootNode(TreeNode rootNode) {
		this.rootNode = rootNode;
	}

	public void nodeExpand(NodeExpandEvent event) {
		event.getTreeNode().setExpanded(true);
	}

	public void nodeCollapse(NodeCollapseEvent event) {
		event.getTreeNode().setExpanded(false);
	}

	/**
	 * @return the objectsNav
	 */
	public List<SprObject> getObjectsNav() {
		return objectsNav;
	}

	/**
	 * @param objectsNav the objectsNav to set
	 */
	public void setObjectsNav(List<SprObject> objectsNav) {
		this.objectsNav = objectsNav;
	}

	/**
	 * Create Universal Search SQL and open the page 'uReportResult' to displays result 
	 * @return the page to which then navigates
	 */
	public String actionCreateQuery() {
		try {
			connectionName = getSystemData().getModel().getConnectionName(idShema);
			if (connectionName == null) {
			}
			// Journaling is on only when the setting equals "1".
			boolean journalOn = "1".equals(getSystemData().getSettingsValue("system.journalUniSearch"));
			// dbVendorName
			String vendorName = JPA.getUtil(connectionName).getDbVendorName();

			UniSearchBuilder usb = new UniSearchBuilder(idShema, getSystemData(), vendorName, 1);
			UniSelectMetadata metadataResult = usb.createSQL(sprObject, true, journalOn ); 
			metadataResult.setDbConnectionName(connectionName);
			
			//journal
			if (journalOn && metadataResult.getJournal() != null) { 
				// The journal entry gets the main object code and the user, and is persisted in
				// its own transaction after the SQL is built.
				Integer codeMainObject = usb.getCodeObjectByTableName(connectionName, sprObject.getTableName().trim());
				metadataResult.getJournal().setCodeObject(codeMainObject);
				metadataResult.getJournal().setIdUser(getUserId());
				JPA.getUtil().begin();
				JPA.getUtil().getEntityManager().persist(metadataResult.getJournal());
				JPA.getUtil().commit();
			} 
			JSFUtils.setRequestObject("mdResult", metadataResult);
			String nameRpt = "";
			if (uniReport != null && uniReport.getName() != null && !uniReport.getName().trim().isEmpty()) {
				nameRpt = uniReport.getName();
			} else {
				// Without a saved report name, the title is built from the root object's name.
				nameRpt = getMessageResourceString("ui_labels", "uReport.sprTitle") + " " + objectsNav.get(0).getNameObject();
			}

			JSFUtils.setRequestObject("nameReport", nameRpt); // for end user in title form!
			return "uReportResult";
		} catch (Exception e) {
			JPA.getUtil().rollback();
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			LOGGER.error(e.getMessage(), e);
			return "";
		} finally {
			// The default connection and the model's own connection are both closed.
			JPA.getUtil().closeConnection();
			if (connectionName != null) {
				JPA.getUtil(connectionName).closeConnection();
			}
		}
	}

	//статистики
	// отиваме да правим статистика / and open Bean with defined report
	public String actionGoToStats() {
		JSFUtils.setRequestObject("sprObject", sprObject);
		return "definitionStatTable@NO@";
	}

	// интегрираме сиситеми
	public String actionGoToIntegratePage() {
		JSFUtils.setRequestObject("sprObject", sprObject);
		JSFUtils.setRequestObject("systemsMap", systemsMap);
		return "integratedReports@NO@";
	}

	/**
	 * create statistical table result
	 * @return the page to which then navigates
	 */
	public String actionGoToStatsResult() {
		try {
			connectionName = getSystemData().getModel().getConnectionName(idShema);
			if (connectionName == null) {
			}
			String vendorName = JPA.getUtil(connectionName).getDbVendorName();
			boolean journalOn = "1".equals(getSystemData().getSettingsValue("system.journalUniSearch"));

			StatTableDAO statTableDao = new StatTableDAO(getUserData());
			StatTable tableS = statTableDao.findById(idStat);
			StatisticalReport report = new StatisticalReport(idShema, tableS, userId);

			//create Select from Statistical SPR_row
			UniSearchBuilder usb = new UniSearchBuilder(idShema, getSystemData(), vendorName, 1);
			// Unlike actionCreateQuery, this passes false as the second createSQL argument.
			UniSelectMetadata metadataResult = usb.createSQL(sprObject, false, journalOn );
			metadataResult.setDbConnectionName(connectionName);
			
			//execute Statistical SQLs
			report.execute(metadataResult, getSystemData(), getCurrentLang(), rateRoundBool, rateRound);
			
			//journal
			if (journalOn && metadataResult.getJournal() != null) { 
				Integer codeMainObject = usb.getCodeObjectByTableName(connectionName, sprObject.getTableName().trim());
				metadataResult.getJournal().setCodeObject(codeMainObject);
				metadataResult.getJournal().setIdUser(getUserId());
				// For stat results the journal also records the stat table title and id.
				metadataResult.getJournal().setIdentObject("Таблица: " + tableS.getTitle() + " (Id=" + tableS.getId() + ")");  //IdentObject
				JPA.getUtil().begin();
				JPA.getUtil().getEntityManager().persist(metadataResult.getJournal());
				JPA.getUtil().commit();
			}
			
			if (nameReport != null && !nameReport.trim().isEmpty()) {
				// A name from a saved or loaded report replaces the table title for printing.
				tableS.setTitle(nameReport); // override name from save load if isset (for printing)
			}
			LOGGER.info("{}", report.getResult().size());

			// Flash scope keeps the report across the redirect below.
			JSFUtils.addFlashScopeValue("statReport", report);
			LOGGER.info("report in flashScope >>>>>>");
			return "statReportTableResult.xhtml?faces-redirect=true";
		} catch (Exception e) {
			JPA.getUtil().rollback();
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
			LOGGER.error(e.getMessage(), e);
			return "";
		} finally {
			JPA.getUtil().closeConnection();
			if (connectionName != null) {
				JPA.getUtil(connectionName).closeConnection();
			}
		}
	}

	/**
	 * @return the idStat
	 */
	public Integer getIdStat() {
		return idStat;
	}

	/**
	 * @param idStat the idStat to set
	 */
	public void setIdStat(Integer idStat) {
		this.idStat = idStat;
	}

	/**
	 * @return the defStat
	 */
	public boolean isDefStat() {
		return defStat;
	}

	/**
	 * @param defStat the defStat to set
	 */
	public void setDefStat(boolean defStat) {
		this.defStat = defStat;
	}

	/**
	 * @return the showInResultMap
	 */
	public Map<Integer, Boolean> getShowInResultMap() {
		return showInResultMap;
	}

	/**
	 * @param showInResultMap the showInResultMap to set
	 */
	public void setShowInResultMap(Map<Integer, Boolean> showInResultMap) {
		this.showInResultMap = showInResultMap;
	}

	/**
	 * @return the uniReport
	 */
	public UniversalReport getUniReport() {
		return uniReport;
	}

	/**
	 * @param uniReport the uniReport to set
	 */
	public void setUniReport(UniversalReport uniReport) {
		this.uniReport = uniReport;
	}

	/**
	 * @return the listSavedSpr
	 */
	public List<UniversalReport> getListSavedSpr() {
		return listSavedSpr;
	}

	/**
	 * @param listSavedSpr the listSavedSpr to set
	 */
	public void setListSavedSpr(List<UniversalReport> listSavedSpr) {
		this.listSavedSpr = listSavedSpr;
	}

	/**
	 * @return the statResult
	 */
	public boolean isStatResult() {
		return statResult;
	}

	/**
	 * @param statResult the statResult to set
	 */
	public void setStatResult(boolean statResult) {
		this.statResult = statResult;
	}

	/**
	 * @return the statSelect
	 */
	public SprObject getStatSelect() {
		return statSelect;
	}

	/**
	 * @param statSelect the statSelect to set
	 */
	public void setStatSelect(SprObject statSelect) {
		this.statSelect = statSelect;
	}

	/**
	 * @return the areaRootNode
	 */
	public TreeNode getAreaRootNode() {
		return areaRootNode;
	}

	/**
	 * @param areaRootNode the areaRootNode to set
	 */
	public void setAreaRootNode(TreeNode areaRootNode) {
		this.areaRootNode = areaRootNode;
	}

	/**
	 * @return the areaSelectedNode
	 */
	public TreeNode getAreaSelectedNode() {
		return areaSelectedNode;
	}

	/**
	 * @param areaSelectedNode the areaSelectedNode to set
	 */
	public void setAreaSelectedNode(TreeNode areaSelectedNode) {
		this.areaSelectedNode = areaSelectedNode;
	}

	/**
	 * @return the newNameAtrib
	 */
	public String getNewNameAtrib() {
		return newNameAtrib;
	}

	/**
	 * @param newNameAtrib the newNameAtrib to set
	 */
	public void setNewNameAtrib(String newNameAtrib) {
		this.newNameAtrib = newNameAtrib;
	}

	/**
	 * @return the integrator
	 */
	public boolean isIntegrator() {
		return integrator;
	}

	/**
	 * @param integrator the integrator to set
	 */
	public void setIntegrator(boolean integrator) {
		this.integrator = integrator;
	}

	/**
	 * @return the systemsMap
	 */
	public Map<Integer, Boolean> getSystemsMap() {
		return systemsMap;
	}

	/**
	 * @param systemsMap the systemsMap to set
	 */
	public void setSystemsMap(Map<Integer, Boolean> systemsMap) {
		this.systemsMap = systemsMap;
	}

	/**
	 * @return the codeAttrRename
	 */
	public Integer getCodeAttrRename() {
		return codeAttrRename;
	}

	/**
	 * @param codeAttrRename the codeAttrRename to set
	 */
	public void setCodeAttrRename(Integer codeAttrRename) {
		this.codeAttrRename = codeAttrRename;
	}

	/**
	 * @return the newNameTreeAtrib
	 */
	public String getNewNameTreeAtrib() {
		return newNameTreeAtrib;
	}

	/**
	 * @param newNameTreeAtrib the newNameTreeAtrib to set
	 */
	public void setNewNameTreeAtrib(String newNameTreeAtrib) {
		this.newNameTreeAtrib = newNameTreeAtrib;
	}

	/**
	 * @return the if to round value
	 */
	public Integer getRateRound() {
		return rateRound;
	}

	/**
	 * @param rateRound to set in how to round
	 */
	public void setRateRound(Integer rateRound) {
		this.rateRound = rateRound;
	}

	/**
	 * @return boolean if to round
	 */
	public boolean isRateRoundBool() {
		return rateRoundBool;
	}

	/**
	 * @param rateRoundBool to set if round
	 */
	public void setRateRoundBool(boolean rateRoundBool) {
		this.rateRoundBool = rateRoundBool;
	}

	/**
	 * @return the insertType
	 */
	public String getInsertType() {
		return insertType;
	}

	/**
	 * @param insertType the insertType to set
	 */
	public void setInsertType(String insertType) {
		this.insertType = insertType;
	}

	/**
	 * @return the calendarClass
	 */
	public List<SystemClassif> getCalendarClass() {
		return calendarClass;
	}

	/**
	 * @param calendarClass the calendarClass to set
	 */
	public void setCalendarClass(List<SystemClassif> calendarClass) {
		this.calendarClass = calendarClass;
	}

	/**
	 * @return the typeLike
	 */
	public List<SystemClassif> getTypeLike() {
		return typeLike;
	}

	/**
	 * @param typeLike the typeLike to set
	 */
	public void setTypeLike(List<SystemClassif> typeLike) {
		this.typeLike = typeLike;
	}

	/**
	 * @return the searchWord
	 */
	public String getSearchWord() {
		return searchWord;
	}

	/**
	 * @param searchWord the searchWord to set
	 */
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}

	/**
	 * @return the listOfEnabledTypes
	 */
	public Map<Integer, Boolean> getListOfEnabledTypes() {
		return listOfEnabledTypes;
	}

	/**
	 * @param listOfEnabledTypes the listOfEnabledTypes to set
	 */
	public void setListOfEnabledTypes(Map<Integer, Boolean> listOfEnabledTypes) {
		this.listOfEnabledTypes = listOfEnabledTypes;
	}

	/**
	 * @return the nameReport
	 */
	public String getNameReport() {
		return nameReport;
	}

	/**
	 * @param nameReport the nameReport to set
	 */
	public void setNameReport(String nameReport) {
		this.nameReport = nameReport;
	}

	public String getSearchWordClass() {
		return searchWordClass;
	}

	public void setSearchWordClass(String searchWordClass) {
		this.searchWordClass = searchWordClass;
	}

	/**
	 * Get the last NavObjects name from the list
	 * @return name - title
	 */
	public String getLastObjectNameFromNav() {
		// Returns an empty string when there is no navigation yet.
		if (objectsNav != null && objectsNav.size() != 0) {
			SprObject lastel = objectsNav.get(objectsNav.size() - 1);
			return lastel.getNameObject();
		}
		return "";
	}
}
