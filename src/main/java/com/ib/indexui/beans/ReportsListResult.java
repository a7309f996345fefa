package com.ib.indexui.beans;

import com.ib.indexui.db.dao.StatTableDAO;
import com.ib.indexui.db.dto.StatTable;
import com.ib.indexui.pagination.UniSelectMetadata;
import com.ib.indexui.report.stat.InfoCell;
import com.ib.indexui.report.stat.SavedStatReport;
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
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.SysClassifUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.event.ActionEvent;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.primefaces.PrimeFaces;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Логика за страница за заявки към програма за статистически отчети.
 */
@ViewScoped
@Named("reportsListResult")
public class ReportsListResult extends IndexUIbean {

	private static final long  serialVersionUID = 2009497969088396512L;
	static final Logger LOGGER =			LoggerFactory.getLogger(ReportsListResult.class);
			//инициализиране н еlogger
	private SavedStatReport selectedReport;
	private Integer userId;
	private  boolean rateRoundBool= false;
	private  Integer     rateRound=2;
	private String insertType="0";
	private SprAttributes sprAttributes;
	private String connectionName =null;
	Integer codeClassif;
	private TreeNode            areaRootNode;
	private TreeNode            areaSelectedNode;

	private List<SystemClassif>	calendarClass	= new ArrayList<SystemClassif>();
	private List<SystemClassif>	typeLike	= new ArrayList<>();

	private String searchWordClass;	// String помощник за фильтрирането	
	

/** Дърво с критериите на заявката. */
	private TreeNode                rootNode;

	/**
	 * SimpleDateFormat keeps state and is not thread-safe; one instance per view-scoped bean is
	 * used from one request at a time.
	 */
	private SimpleDateFormat format =  new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	
	/**
	 * При първоначално зареждане извличаме избрания отчет.
	 */

	@PostConstruct
	public void initData() {
		LOGGER.debug("PostConstruct!!!");
			try {
				// The report id is passed from the previous page through flash scope, so it is
				// only there on the first load after navigation.
				Integer   reportID  = (Integer) JSFUtils.getFlashScopeValue("reportID");
				userId = getUserData().getUserId();
// намираме отчета по зададеното ID
				this.selectedReport =new SavedStatReport(getSystemData(),reportID,true);
// вземаме класификацията за календара
				calendarClass = getSystemData().getSysClassification(Constants.CODE_CLASSIF_PERIOD, getToday(), getCurrentLang());
				SysClassifUtils.doSortClassifPrev(calendarClass);
				
// Класификацията за видове
				typeLike = getSystemData().getSysClassification(Constants.CODE_CLASSIF_TYPE_LIKE, getToday(), getCurrentLang());
				SysClassifUtils.doSortClassifPrev(typeLike);
				
			} catch (Exception e) {
				// On failure selectedReport may stay null, and later actions that use it will
				// throw.
				LOGGER.error("Грешка при зареждане на обект заявка за справка! ", e);
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.exception"));
			} 	
		}
	
	/**
	 * Стартиране на заявка за статистическия отчет.
	 */

	public String actionCreateQuery() {
			//Статистическа таблица (заявка)
			try { 
				// взимаме към кой модел да бъде
					connectionName =getSystemData().getModel().getConnectionName(selectedReport.getAisId());
					if(connectionName==null) {

					}
				//проверка дали да журналира, прочита се и от системна настройка. 
					// ако е 1 журналира
					 boolean journalOn = "1".equals(getSystemData().getSettingsValue("system.journalUniSearch")); //"1"
					 // вземаме вида на базата данни
					 String vendorName = JPA.getUtil(connectionName).getDbVendorName();
				// достъп до таблицата за ststT
			 
					 StatTableDAO statTableDao = new StatTableDAO(getUserData());
					// намираме статистически таблици
					 StatTable tableS = statTableDao.findById(selectedReport.getStatTableId());
					 //взимаме наименованито и  шаблона
					 StatisticalReport report =new StatisticalReport(selectedReport.getAisId(), tableS, userId);
					 // вземаме squey Object
					 SprObject sprObject = selectedReport.mergeWithArguments();
					 // генерираме SQL заявката в UniSelectMetadata metadataResult
                     UniSearchBuilder usb = new UniSearchBuilder(selectedReport.getAisId(), getSystemData(),vendorName, 1); 
                     UniSelectMetadata  metadataResult  =usb.createSQL(sprObject, false, journalOn);
				    //записваме как да бъде намерен моделаl
                     metadataResult.setDbConnectionName(connectionName);
					 // rateRoundBool and rateRound (default 2) are passed through to the report
					 // unchanged.
					 report.execute(metadataResult, getSystemData(), getCurrentLang(), rateRoundBool, rateRound);			
// Журналиране ------------ журнал, ако е зададено и ако има нещо за журналиране 
							if (journalOn && metadataResult.getJournal() != null) {
								// вземаме кода на oбекта по таблицата на SprObject sprObject
								Integer codeMainObject = usb.getCodeObjectByTableName(connectionName, sprObject.getTableName().trim()); 
								metadataResult.getJournal().setCodeObject(codeMainObject);   
								metadataResult.getJournal().setIdUser(getUserId());
								metadataResult.getJournal().setIdentObject("Таблица: " + tableS.getTitle() + " (Id=" + tableS.getId() + ")");
										
								JPA.getUtil().begin();
								JPA.getUtil().getEntityManager().persist(metadataResult.getJournal());
								JPA.getUtil().commit();
							}
					 
					// заглавиена таблица
					 tableS.setTitle(selectedReport.getReportName());
					 
					List<List<InfoCell>> result = report.getResult();
					// Only the row count is logged, not the rows.
					LOGGER.info("{}",result.size());
					
					// The finished report is handed to the result page through flash scope, which
					// survives the redirect below.
					JSFUtils.addFlashScopeValue("statReport", report);				
					LOGGER.info("report in flashScope >>>>>>");
					return "statReportTableResult.xhtml?faces-redirect=true";
			} catch (Exception e) {
				// при грешка 
				 JPA.getUtil().rollback();
				JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg")); 
				LOGGER.error(e.getMessage(), e);
			} finally {
				//затваряме основните бази 
				JPA.getUtil().closeConnection();
				if (connectionName!=null) {
					JPA.getUtil(connectionName).closeConnection();
				}
			}
			// An empty outcome keeps the user on the same page with the error message shown.
			return "";
	} 
	/**
	 * зареждане на дърво тип статистика класификации
	 * 
	 * @param attr
	 */
	public void actionAreaValues(SprAttributes attr) {
		this.sprAttributes = attr;
		// A non-classification attribute with no values gets one empty value, so the form has a
		// field to fill in. Type 11 starts empty because its values come from tree selection.
		if (attr.getValues().isEmpty() && attr.getTipAttr() != Constants.CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN) { //11 -class
			actionNewValue();
		}
		// тип 11 е класификация
		this.setInsertType("0");
		// insertType is "0" for a normal value list, "1" for "attribute present" and "2" for
		// "attribute missing". If both flags are set, "1" wins.
		if (attr.isAttrIsNotMissing()) {
			this.setInsertType("1");
		} else if (attr.isAttrIsMissing()) {
			this.setInsertType("2");
		}
		
		//namirane na kodClassif
		List<SprValues> sprValues = attr.getValues();			
		// The last non-null value decides codeClassif. If there are no values, the tree load below
		// takes the attribute's own classification from the model.
		this.codeClassif = null;
		for (SprValues sprValues2 : sprValues) {
			if (sprValues2 != null) {
				this.codeClassif =sprValues2.getCodeClassif();

			}
		}
		// след като направим справката с намиране на _sys_classification викаме TreeUtils
		 if (Constants.CODE_ZNACHENIE_ATTRIB_CLASSIFIKACIONEN == attr.getTipAttr()){
			try {
				if (codeClassif == null) {
					codeClassif = getSystemData().getModel().getAttribute(attr.getCodeAttr(), getCurrentLang(), selectedReport.getAisId()).getCodeClassif();
				}
				List<SystemClassif> listItems = getSystemData().getSysClassification(codeClassif, new Date(), getCurrentLang());
				TreeUtils treeUtil = new TreeUtils();
				//подадена номенклатура
				areaRootNode = treeUtil.loadTreeData3(listItems, "", false, false, null,null);
				TreeUtils.setTypeNodesOnLeaf(areaRootNode, "leafTypeNode");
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
	 * вкарване на нова стойност
	 * 
	 */
	public void actionNewValue() {
		// Attributes of type 5 get a value built with argument 2; every other type gets a default
		// value.
		if(sprAttributes.getTipAttr() == Constants.CODE_ZNACHENIE_ATTRIB_TEKST){
			sprAttributes.getValues().add(new SprValues(Constants.CODE_ZNACHENIE_ANY));
		} else {
			sprAttributes.getValues().add(new SprValues());
		}
	}
	
	/**
	 * Изпълнява се при избиране на период от календар.
	 * 
	 * @param value
	 */
	
	public void actionChangeCalendar(SprValues value) { 
		if (value != null) {
			if (value.getPeriod() != null) {
				// The period code becomes a start and end date; without a period both dates are
				// cleared so no stale range stays in force.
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
	 * Търсене в дървото на класификацията.
	 * @throws DbErrorException 
	 */
	public void search() throws DbErrorException { 
		LOGGER.info("Searching for classif with: {}",getSearchWordClass());
		try {
			List<SystemClassif> classifList  = getSystemData().getSysClassification(codeClassif, new Date(), getCurrentLang()); // списъка с класификациите
			//set true - normal filter and setExpanded
			TreeNode root = new TreeUtils().fTree(classifList, getSearchWordClass(),true, true, null,null); // прочитаме дървото и го разпъваме
			this.setAreaRootNode(root);
			TreeUtils.setTypeNodesOnLeaf(areaRootNode, "leafTypeNode");
		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"));
		} finally {
			JPA.getUtil().closeConnection();
		}

	}

	
	/**
	 * рефреш на дървото
	 * @throws DbErrorException 
	 */

	public void refreshTree() throws DbErrorException { 
		// The search word is cleared first so the rebuilt tree shows the full classification, not
		// the filtered one.
		setSearchWordClass(null);
		try {
			List<SystemClassif> listItems  = getSystemData().getSysClassification(codeClassif, new Date(), getCurrentLang());
			TreeUtils treeUtil = new TreeUtils();
			areaRootNode = treeUtil.loadTreeData3(listItems, "", false, false, null,null);
			TreeUtils.setTypeNodesOnLeaf(areaRootNode, "leafTypeNode");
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
	 * изтриване на стойност
	 */
	public void removeValue(){
		if (JSFUtils.getRequestParameter("indexValues") != null) {
			// The index comes from the request as text; a non-numeric value or one outside the
			// list throws.
			int index = Integer.parseInt(JSFUtils.getRequestParameter("indexValues"));
			sprAttributes.getValues().remove(index);
		}
	}
	
	/**
	 * Записва избрана от класификацията стойност.
	 * 
	 * @param event
	 */
	public void processSelectionValue(NodeSelectEvent event) {				
 		if (this.areaSelectedNode != null) {
			SystemClassif scItem = (SystemClassif) areaSelectedNode.getData();		
							
			addSelectionValue(scItem);
		} 
	}
	
	/**
	 * Добавя избрана от класификацията стойност.
	 * 
	 * @param scItem
	 */
	private void addSelectionValue(SystemClassif scItem) {
// scItem дали е null

		if (scItem != null) {
			// ако не е null правим  елемента
			SprValues sprValues = new SprValues();
			sprValues.setCodeClassif(scItem.getCodeClassif());
			sprValues.setCodeItem(scItem.getCode());
			// премахваме маркерите <b> от текста
			sprValues.setTekst(scItem.getTekst().replace("<b>","").replace("</b>",""));
			
			if (!checkDuplicateData(sprValues)) {				
				sprAttributes.getValues().add(sprValues);	
			}					
		}
	}
	/**
	 * Проверка за дублиране на данни
	 * 
	 * @param sprValues
	 * @return
	 */
	private boolean checkDuplicateData(SprValues sprValues) {
		// обхождаме списъка
		if (sprAttributes!=null) {
			if(sprAttributes.getValues()!=null) {
				for (SprValues val : sprAttributes.getValues()) {
					// Two values count as the same when both the classification code and the item
					// code match. Both getters must return non-null for values already in the
					// list, or equals throws.
					if (val.getCodeClassif().equals(sprValues.getCodeClassif()) && val.getCodeItem().equals(sprValues.getCodeItem())) {
						return true;
					}
				}
			}
		}		
		return false;
	}

	/**
	 * Изпълнява се при бутоните в файнтри панела:
	 * <li>Само избраното
	 * <li>Всичко
	 * <li>Всичко под избраното.
	 * 
	 * @param event
	 */
		public void actionIzbDistp(ActionEvent event) {
			if (event != null) {
				// The component id of the clicked button selects the mode:
				// "izbranoto"/"izbranoto1" add only the selected node, "izbAll" adds the selected
				// node and every descendant, "podchineni" adds the descendants but not the node
				// itself. Any other id does nothing.
				String izbChoice = event.getComponent().getId();
				if (!izbChoice.equals("izbranoto") && !izbChoice.equals("izbranoto1")) {
					if (izbChoice.equals("izbAll")) { // имаме под него и има и саб
						allItems(areaSelectedNode, true);
					} else if (izbChoice.equals("podchineni")) {
						allItems(areaSelectedNode, false);
					}
				} else  {
					processSelectionValue(null);
				}
			}
		}
	
	/**
	 * Рекурсивно взима всички елементи чеда на вложено ниво.
	 * 
	 * @param item
	 * @param inbSubLevels
	 */
	private void allItems(TreeNode item, boolean inbSubLevels) {
		// без избран възел няма какво да се добави
		if (item == null) {
			return;
		}
		// потоцния ни елемент го добавяме в айтемите
		if (inbSubLevels) { addSelectionValue((SystemClassif) item.getData());
		}
		// The recursion always passes true, so only the top node obeys inbSubLevels; every child
		// and deeper level is added. Duplicates are dropped by checkDuplicateData, so a node
		// already in the list is not added twice.
		for (TreeNode tn : item.getChildren()) {
			allItems(tn,true);
		}
	}
	
	/**
	 * Добавя по зададеното от потребителя условие.
	 */
	public void actionAddValues() {
		boolean flag = true;
		
		// Choices "1" and "2" clear the value list, because presence and absence checks take no
		// values. Any other insertType leaves the flags and values unchanged.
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
		
		// Дървото се прави с потребителските полета.
		setRootNode(buildTreeQuery(selectedReport.mergeWithArguments()));
		// flag is always true, so the client callback always reports the values as valid.
		PrimeFaces.current().ajax().addCallbackParam("validAreaVelues", flag);
	
		
	}


	/**
	 * Генеринране на дървото с критериите за търсене.
	 * 
	 * @param object
	 * @return
	 */
	private TreeNode buildTreeQuery(SprObject object) {
		// A report object with no attributes yields no tree (null), not an empty root.
		if (object != null && !object.getAttributes().isEmpty()) {
			TreeNode root = new DefaultTreeNode(object, null);
			root.setExpanded(true);
			for (SprAttributes spa : object.getAttributes()) {
				if (spa.getObject() != null) {
					buildSubTreeQuery(root, spa.getObject());
				} else {
					// A leaf is marked as having a condition when it has values or a
					// presence/absence check, so the tree can show which attributes are
					// restricted.
					new DefaultTreeNode(new SprObject(spa.getNameAttr(), spa.getCustomNameAttr(), spa.isShowInResult(), (spa.getValues().size() > 0 || spa.isAttrIsMissing() || spa.isAttrIsNotMissing()), null, spa.getCodeAttr()), root);
				}
			}
			return root;
		}
		return null;
	}

	/**
	 * Генериране на поддърво.
	 * 
	 * @param root
	 * @param object
	 */

	private void buildSubTreeQuery(TreeNode root, SprObject object) {
		// Nested objects become expanded branch nodes; their attributes recurse the same way as at
		// the top level.
		TreeNode item = new DefaultTreeNode(object, root);
		item.setExpanded(true);
		for (SprAttributes spa : object.getAttributes()) {
			if (spa.getObject() != null) {
				buildSubTreeQuery(item, spa.getObject());
			} else {
				new DefaultTreeNode(new SprObject(spa.getNameAttr(), spa.getCustomNameAttr(), spa.isShowInResult(), (spa.getValues().size() > 0 || spa.isAttrIsMissing() || spa.isAttrIsNotMissing()), null, spa.getCodeAttr()), item);
			}
		}
	}

	/**
	 * Форматиране на дата.  
	 * 
	 * @param date
	 * @return
	 */
	public String formatDate(Date date) {
		if (date != null) {
			return format.format(date);
		}
		return "";
	}

	/**
	 * Изтриване на периода.
	 * 
	 * @param value
	 */
	public void actionClearPeriod(SprValues value) {
		if (value != null) {
			value.setPeriod(null);
		}
	}

	/**
	 * Изтрива всички стойности.
	 */
	public void removeAllValue() {
		sprAttributes.getValues().clear();
	}
	
	/**
	 * Връща текущата дата.
	 * 
	 * @return
	 */
	public Date getToday() {
		return new Date();
	}

	/**
	 * @return the selectedReport
	 */
	public SavedStatReport getSelectedReport() {
		return selectedReport;
	}

	/**
	 * @param selectedReport the selectedReport to set
	 */
	public void setSelectedReport(SavedStatReport selectedReport) {
		this.selectedReport = selectedReport;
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
	 * @return the rateRoundBool
	 */
	public boolean isRateRoundBool() {
		return rateRoundBool;
	}

	/**
	 * @param rateRoundBool the rateRoundBool to set
	 */
	public void setRateRoundBool(boolean rateRoundBool) {
		this.rateRoundBool = rateRoundBool;
	}

	/**
	 * @return the rateRound
	 */
	public Integer getRateRound() {
		return rateRound;
	}

	/**
	 * @param rateRound the rateRound to set
	 */
	public void setRateRound(Integer rateRound) {
		this.rateRound = rateRound;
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
	 * @return the searchWordClass
	 */
	public String getSearchWordClass() {
		return searchWordClass;
	}

	/**
	 * @param searchWordClass the searchWordClass to set
	 */
	public void setSearchWordClass(String searchWordClass) {
		this.searchWordClass = searchWordClass;
	}

	/**
	 * @return the rootNode
	 */
	public TreeNode getRootNode() {
		return rootNode;
	}

	/**
	 * @param rootNode the rootNode to set
	 */
	public void setRootNode(TreeNode rootNode) {
		this.rootNode = rootNode;
	}


	
}
