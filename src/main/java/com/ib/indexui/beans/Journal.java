/*
 * Backs a view-scoped JSF page that searches the SYSTEM_JOURNAL table and shows, for one entry, a
 * tree of data differences. The page fills the filter fields. actionSearch turns the multi-select
 * arrays into lists and calls jResult, whose SQL and count query feed a lazy paginated model
 * sorted newest first. actionShowDetails loads one entry and picks which records to compare from
 * its action code. It then asks the auditComparator bean for the differences, and loadTree turns
 * them into the rootEvent tree. changePeriodR and changeDate keep the period code and the two
 * dates in step, and the export hooks add the period to Excel and PDF headers.
 */
package com.ib.indexui.beans;

import com.ib.indexui.CompObjAuditSys;
import com.ib.indexui.customexporter.CustomExpPreProcess;
import com.ib.indexui.pagination.LazyDataModelSQL2Array;
import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.ObjectsDifference;
import com.ib.system.db.SelectMetadata;
import com.ib.system.db.dao.JournalDAO;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.SearchUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.primefaces.component.export.PDFOptions;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named(value = "Journal")
@ViewScoped
public class Journal extends IndexUIbean implements Serializable {
	private static final long serialVersionUID = 4120060969929938394L;
	private static final Logger LOGGER = LoggerFactory.getLogger(Journal.class);
	
	/**
	 * When set, jResult filters on this ID alone and ignores every other filter.
	 */
	private Integer journalId;
	/**
	 * Period code passed to DateUtils.calculatePeriod; null means the dates were entered by hand.
	 * It starts at 13 and is reset to 13.
	 */
	private Integer periodR;
	private Date dateFrom;
	private Date dateTo;
	private Integer userId;
	private Integer objectId;

	/**
	 * Filter lists built by actionSearch from selectedActions and selectedObj; null or empty adds
	 * no condition to the query.
	 */
	private List<Integer> codeActions;
	private List<Integer> codeObjects;
	

	private LazyDataModelSQL2Array resultList;
	private List<SelectItem> objList;
	/**
	 * Multi-select values bound to the page, copied into codeObjects on each search.
	 */
	private Integer selectedObj[];
    private List<SelectItem> actionsList ;
    /**
     * Multi-select values bound to the page, copied into codeActions on each search.
     */
    private Integer selectedActions[];
	
	private Integer selectedId;
	private String identObj;  
	
	/**
	 * Tree of differences for the entry opened in actionShowDetails; a bare root with no children
	 * means there is nothing to show.
	 */
	private TreeNode rootEvent = new DefaultTreeNode();
	private SystemJournal selectedEvent;
	/**
	 * Starts true; actionShowDetails sets it false when an entry is shown on its own, with nothing
	 * on the current side to compare against.
	 */
	private boolean compareEvent=true;
	
	
	/**
	 * Sets the default period first so the dates are filled before the first search, then loads
	 * and sorts the object and action choice lists. The comparator field is initialised before
	 * this method runs, so sorting can use it. If loading fails the error is only logged and the
	 * lists stay null.
	 */
	@PostConstruct
	void initData(){
		periodR = 13;
		changePeriodR();
		
		try {
			objList = createItemsList(false, 2, new Date(), true);
			Collections.sort(objList,comparator);
			
			actionsList = createItemsList(false, 6, new Date(), true);
			Collections.sort(actionsList,comparator);
			
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * За избран запис да визуализира сравнение на данни
	 * 
	 * @param journalId
	 */
	public void actionShowDetails(Integer journalId ) {
		
		// For action codes 3, 11, 12 and 14 the entry becomes the previous side with a null
		// current side, and compareEvent is false. For 1 the entry stays the current side with no
		// previous one. For 2 the earlier entry of the same object is looked up first. Any other
		// code leaves an empty tree and compareEvent as it was.
		LOGGER.info("actionShowDetails:" + journalId);
		
		setSelectedId(journalId);
		
		JournalDAO journalDAO = new JournalDAO();
		SystemJournal currentEvent = journalDAO.FindByID(journalId);
		setSelectedEvent(currentEvent);
		
		SystemJournal previousEvent= null;

		// Drops any tree left from an earlier entry, so codes outside the compared set show
		// nothing.
		setRootEvent(new DefaultTreeNode());
		if (currentEvent.getCodeAction() == 3 || currentEvent.getCodeAction() == 1 || currentEvent.getCodeAction() == 2 || currentEvent.getCodeAction() == 11 || currentEvent.getCodeAction() == 12 || currentEvent.getCodeAction() == 14) {
			setCompareEvent(true);
			if (currentEvent.getCodeAction() == 3 || currentEvent.getCodeAction() == 11 || currentEvent.getCodeAction() == 12 || currentEvent.getCodeAction() == 14) {
				previousEvent = currentEvent;
				currentEvent = null;
				setCompareEvent(false);

			} else if (currentEvent.getCodeAction() == 1 || currentEvent.getCodeAction() == 12 || currentEvent.getCodeAction() == 14) {
				// Нищо не правим. Има само един запис, да се визуализира
			} else {
				// Търси се предишен запис
				try {
					// Looks up the earlier entry using this entry's ID, object code and object ID.
					previousEvent = journalDAO.findPreviousEvent(currentEvent.getId(), currentEvent.getCodeObject(), currentEvent.getIdObject());
				} catch (Exception e) {
					// If the lookup fails, no diff is built: against nothing every field would look
					// newly set.
					LOGGER.error(e.getMessage(), e);
					JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e);
					return;
				}
			}
			
		 
			// Fetches the diff bean from the JSF context by name, so it must be registered as
			// auditComparator.
			CompObjAuditSys compObjBean =  (CompObjAuditSys) JSFUtils.getManagedBean("auditComparator");
			List<ObjectsDifference> diffs = compObjBean.loadCurrentDiff(currentEvent, previousEvent);
			setRootEvent(new DefaultTreeNode());
			if (diffs.size() > 0) {
				// A root holding an empty ObjectsDifference serves as the parent, and the real
				// differences become its children. With no differences the root stays a bare node.
				setRootEvent(new DefaultTreeNode(new ObjectsDifference(), null));
				loadTree(diffs,getRootEvent());
				
			}
			
		} 
		 
	}

	/**
	 * Adds each difference as a child of treeNode in list order and recurses depth first into
	 * nested differences. Nodes that have nested differences are expanded so the page shows them
	 * open. Example: one difference with two nested ones gives one expanded node with two
	 * children.
	 */
	private void loadTree (List<ObjectsDifference> compared, TreeNode treeNode) {
		
		Iterator i = compared.iterator();
		while (i.hasNext()) {
			
			ObjectsDifference objectsDifference = (ObjectsDifference) i.next();
			DefaultTreeNode currentTreeNode=new DefaultTreeNode(objectsDifference,treeNode);
			// Съществуват ли подчинени елементи, търси се по-надолу в дървото
			if (objectsDifference.getCoplexDif() != null && !objectsDifference.getCoplexDif().isEmpty() && objectsDifference.getCoplexDif().size()> 0){
				currentTreeNode.setExpanded(true);
				loadTree(objectsDifference.getCoplexDif(), currentTreeNode); 
			}
		}
		
	}
	
 
    /**
     * Turns the period code into dateFrom and dateTo, taking element 0 as the start and element 1
     * as the end; a null code clears both dates.
     */
    public void changePeriodR(){
    	if(periodR != null){
    		Date []di = DateUtils.calculatePeriod(periodR);
    		setDateFrom(di[0]);
    		setDateTo(di[1]);
    	}else{
	   		setDateFrom(null);
	   		setDateTo(null);
    	}
    }
    
    /**
     * Called when a date is edited by hand: clearing the period code stops the page showing a
     * preset that no longer matches the dates.
     */
    public void changeDate(){
    	setPeriodR (null);
    }
    
 
	/**
	 * Resets every filter and the result list, then restores period 13 and recomputes its dates as
	 * initData does. The open entry and its diff tree are kept.
	 */
	public void actionClear() {
		journalId = null;
		dateFrom = null;
		dateTo = null;
		userId =null;
		objectId = null;
		codeActions = null;
		codeObjects =null;
		periodR = 13;
		changePeriodR();
		resultList = null;
		selectedObj = null;
		selectedActions = null;
		identObj = null;
				
	}
	
	
	//---------------------
	// ПРОЦЕДУРИ ЗА МОДЕЛ 
	//---------------------
	
	/**
	 * Подготовка на данните от търсачката.
	 */
	public SelectMetadata jResult() {
		
		// Builds the search SQL, a matching count query and the named parameters for the lazy
		// model. The model and page read columns by the aliases a0 to a6; a1 is the action date
		// used for sorting.
		SelectMetadata smd = new SelectMetadata();
		Map<String, Object> params = new HashMap<>();
		String select = " SELECT "
				+ "  j.ID a0, "
				+ " j.DATE_ACTION a1, "
				+ " j.ID_USER a2, "
				+ " j.CODE_ACTION a3, "
				+ " j.CODE_OBJECT a4, "
				+ " j.ID_OBJECT a5, "
				+ " CAST(j.IDENT_OBJECT AS VARCHAR(4000)) a6 ";
		String from = " FROM SYSTEM_JOURNAL j ";
		// The always-true condition lets each filter be appended with AND without tracking whether
		// it is the first.
		StringBuilder where = new StringBuilder(" where 1=1 ");
		
		// A journal ID decides the search alone: only that entry can match, so no other filter is
		// added.
		if (journalId!=null ) {
			where.append (" AND j.ID = :idArg ");
			params.put("idArg", journalId);
		} else {
			
			if(dateFrom != null){
				where.append(" AND j.DATE_ACTION >= :dateFrom ");
				params.put("dateFrom", DateUtils.startDate(dateFrom));
			}
	
			if(dateTo != null){
				where.append(" and j.DATE_ACTION <= :dateTo ");
				params.put("dateTo", DateUtils.endDate(dateTo));
			}
		
			if(userId != null){
				where.append(" and j.ID_USER = :userId ");
				params.put("userId", userId);
			}
			if(codeActions != null && !codeActions.isEmpty()){
				where.append(" and j.CODE_ACTION in (:codeActions) ");
				params.put("codeActions", codeActions);
			}
			if(codeObjects != null && !codeObjects.isEmpty()){
				where.append(" and j.CODE_OBJECT in (:codeObjects) ");
				params.put("codeObjects", codeObjects);
			}
			if(objectId != null){
				where.append(" and j.ID_OBJECT = :objectId ");
				params.put("objectId", objectId);
			}
			
			// When the value from SearchUtils.trimToNULL_Upper is neither null nor empty, it is
			// wrapped in % on both sides. It is then compared with LIKE against
			// upper(IDENT_OBJECT), so it matches anywhere inside the identifier.
			String identUpper = SearchUtils.trimToNULL_Upper(identObj)    ;
			if (identUpper !=null && !identUpper.isEmpty()) {
				where.append("and upper(j.IDENT_OBJECT) like :identObject ");
				params.put("identObject", "%" +identUpper +"%");
			}
			
		}
		
		smd.setSql(select + from + where);
		// The count query reuses the same FROM, WHERE and parameters, so the total agrees with the
		// rows the model pages through.
		smd.setSqlCount(" select count(j.ID) "+ from + where);
		smd.setSqlParameters(params);
		return smd;
	}
	
	/**
	 * Orders choice items by label, comparing upper-cased copies so case is ignored. It is
	 * transient, so it is left out of the serialized view state.
	 */
	transient Comparator<SelectItem> comparator = new Comparator<SelectItem>() {
	      @Override
	      public int compare(SelectItem s1, SelectItem s2) {
				return s1.getLabel().toUpperCase().compareTo(s2.getLabel().toUpperCase());
	      }
	   };

	/**
	 * Resets each filter list to null before copying the selected arrays. An empty selection
	 * therefore removes the filter instead of keeping the list from the last search. It then
	 * builds the query and a lazy model sorted by a1 descending, newest actions first.
	 */
	public void actionSearch() {
	
		setCodeObjects(null);
		if (selectedObj!=null && selectedObj.length>0) {
			List<Integer> tmp = new ArrayList<>();
			for (Integer i : selectedObj) {
				tmp.add(i);
			}
			setCodeObjects(tmp);
		}
		
		setCodeActions(null);
		if (selectedActions!=null && selectedActions.length>0) {
			List<Integer> tmp = new ArrayList<>();
			for (Integer i : selectedActions) {
				tmp.add(i);
			}
			setCodeActions(tmp);
		}
 
		SelectMetadata smdJournal = jResult();
		resultList = new LazyDataModelSQL2Array(smdJournal, "a1 desc");

	}
	
	/**
	 * При експорт в Excel се извиква този метод
	 * @param document
	 */
	public void postProcessXLS(Object document) {
		// Uses the journal.list label as the title and passes the period line from dopInfoReport.
		String title = getMessageResourceString("labels", "journal.list");  
	   	new CustomExpPreProcess().postProcessXLS(document,title,dopInfoReport(), null, null);
	}
	
	/**
	 * Returns two extra header lines for exports. Only the first is ever filled, and only when
	 * both dates are set, as 'период: ' followed by the two printed dates; otherwise both stay
	 * null.
	 */
	public Object[] dopInfoReport (){
		
		Object[] dopInf = null;
        dopInf = new Object[2];
        // Допълнителна информация
        if (getDateFrom() != null && getDateTo() != null) {
        	dopInf[0] ="период: "+ DateUtils.printDate(getDateFrom())+" - "+ DateUtils.printDate(getDateTo());
        }
 		return dopInf;
	}
	
	/**
	 * При експорт в PDF се извиква този метод
	 * @param document
	 */
	public void preProcessPDF(Object document) {
		// Encoding and I/O errors from the header step are logged and not rethrown.
		try {
			String title = getMessageResourceString("labels", "journal.list");  
		 	new CustomExpPreProcess().preProcessPDF(document,title,dopInfoReport(), null, null);
		 
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Задаване на опции и размери при изтегляне на pdf файл
	 * @return
	 */
	public PDFOptions pdfOptions() {
		return new CustomExpPreProcess().pdfOptions(null,null,null);
	}
	
	public Integer getJournalId() {
		return journalId;
	}

	public void setJournalId(Integer journalId) {
		this.journalId = journalId;
	}

	public Integer getPeriodR() {
		return periodR;
	}

	public void setPeriodR(Integer periodR) {
		this.periodR = periodR;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getObjectId() {
		return objectId;
	}

	public void setObjectId(Integer objectId) {
		this.objectId = objectId;
	}

	public List<Integer> getCodeActions() {
		return codeActions;
	}

	public void setCodeActions(List<Integer> codeActions) {
		this.codeActions = codeActions;
	}

	public List<Integer> getCodeObjects() {
		return codeObjects;
	}

	public void setCodeObjects(List<Integer> codeObjects) {
		this.codeObjects = codeObjects;
	}

	public LazyDataModelSQL2Array getResultList() {
		return resultList;
	}

	public void setResultList(LazyDataModelSQL2Array resultList) {
		this.resultList = resultList;
	}

	public List<SelectItem> getObjList() {
		return objList;
	}

	public void setObjList(List<SelectItem> objList) {
		this.objList = objList;
	}

	public Integer[] getSelectedObj() {
		return selectedObj;
	}

	public void setSelectedObj(Integer[] selectedObj) {
		this.selectedObj = selectedObj;
	}

	public List<SelectItem> getActionsList() {
		return actionsList;
	}

	public void setActionsList(List<SelectItem> actionsList) {
		this.actionsList = actionsList;
	}

	public Integer[] getSelectedActions() {
		return selectedActions;
	}

	public void setSelectedActions(Integer[] selectedActions) {
		this.selectedActions = selectedActions;
	}

	public static Logger getLogger() {
		return LOGGER;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public Integer getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(Integer selectedId) {
		this.selectedId = selectedId;
	}

	public TreeNode getRootEvent() {
		return rootEvent;
	}

	public void setRootEvent(TreeNode rootEvent) {
		this.rootEvent = rootEvent;
	}

	public SystemJournal getSelectedEvent() {
		return selectedEvent;
	}

	public void setSelectedEvent(SystemJournal selectedEvent) {
		this.selectedEvent = selectedEvent;
	}

	public String getIdentObj() {
		return identObj;
	}

	public void setIdentObj(String identObj) {
		this.identObj = identObj;
	}

	public boolean isCompareEvent() {
		return compareEvent;
	}

	public void setCompareEvent(boolean compareEvent) {
		this.compareEvent = compareEvent;
	}
	
}
