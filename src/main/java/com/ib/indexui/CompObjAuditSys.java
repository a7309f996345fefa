/*
 * Shows an object's audit-journal history and, for a selected journal row, a tree of field
 * differences. initObjAudit loads the events for the idObj and codeObj attributes through
 * JournalDAO and resets the tree and the selection. onRowSelect then picks which events to
 * compare, asks loadCurrentDiff for their differences and builds a PrimeFaces tree from the
 * result. The history, tree root, selected event and compare flag all live in the component state
 * helper. Subclasses supply the differences, and convertSprObjectToDifferences turns a report
 * object tree into such a list.
 */
package com.ib.indexui;

import com.ib.indexui.report.uni.SprAttributes;
import com.ib.indexui.report.uni.SprObject;
import com.ib.indexui.report.uni.SprValues;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.BaseSystemData;
import com.ib.system.BaseUserData;
import com.ib.system.ObjectsDifference;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.JournalDAO;
import com.ib.system.db.dto.SystemJournal;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.faces.component.UINamingContainer;

import org.primefaces.event.SelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CompObjAuditSys extends UINamingContainer {

	private enum PropertyKeys {
		DOCHISTORY,
		ROOTEVENT,
		SELECTEDEVENT,
		COMPAREEVENT
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(CompObjAuditSys.class);
	private BaseUserData userData = null;
	private BaseSystemData systemData = null;
	
	
	/**
	 * Starts as the server's default time zone and is exposed through a getter and setter.
	 */
	private TimeZone timeZone = TimeZone.getDefault();
	
	/** Първоначално инициализиране */
	public void initObjAudit(){
		LOGGER.debug(">>>> initObjAudit");
		try {
			Integer idObj = (Integer)getAttributes().get("idObj");
			Integer codeObj = (Integer)getAttributes().get("codeObj");
			

			// If anything here throws, the error is logged and the previous history stays in
			// place; the finally block closes the JPA connection either way.
			List<SystemJournal> docHistory = new JournalDAO().getEvents(idObj, codeObj);
			
			LOGGER.info("Found " + docHistory.size() + " rows");
			
			setDocHistory(docHistory);
			
			setRootEvent(new DefaultTreeNode());
			
			setSelectedEvent(null);
			
		} catch (Exception e) {
			LOGGER.error("Грешка при извличане на данни от журнала", e);
			return;
		} finally {
			JPA.getUtil().closeConnection();
		}
		
	}
	
	public void onRowSelect(SelectEvent<SystemJournal> event) {
		LOGGER.debug(">>>> onRowSelect");
		
		setSelectedEvent(event.getObject());
		SystemJournal currentEvent = getSelectedEvent();
		SystemJournal previousEvent = null;
		
		// The tree is reset first, so a row with an ignored action shows an empty tree rather than
		// the previous row's differences.
		setRootEvent(new DefaultTreeNode());
		
		// ako ne e izbran validen rekord -> izhod
		if (currentEvent.getCodeAction() != 3 
				&& currentEvent.getCodeAction() != 1
				&& currentEvent.getCodeAction() != 2
				&& currentEvent.getCodeAction() != 11
				&& currentEvent.getCodeAction() != 12
				&& currentEvent.getCodeAction() != 14	
				) {
			return;
		}
		
		// Only actions 1, 2, 3, 11, 12 and 14 reach this point; comparison stays on unless the
		// next branch turns it off.
		setCompareEvent(true);
		
		// for these actions the selected event is shown alone, without a comparison
		if (currentEvent.getCodeAction() == 3
				|| currentEvent.getCodeAction() == 11
				|| currentEvent.getCodeAction() == 12) {
			// The single event is passed on the previous side, with currentEvent null.
			previousEvent = currentEvent;
			currentEvent = null;
			setCompareEvent(false);
		} else {
			// Action 1 keeps previousEvent null, while actions 2 and 14 look up the nearest
			// earlier event of the same object that has XML.
			if (currentEvent.getCodeAction() != 1) {
				previousEvent = findPreviousEvent(currentEvent.getId(), currentEvent.getCodeObject(), currentEvent.getIdObject());
			}			
		}
		
		List<ObjectsDifference> diffs = loadCurrentDiff(currentEvent, previousEvent);
		
		setRootEvent(new DefaultTreeNode());
		
		if (diffs.size() > 0) {
			// A root holding an empty ObjectsDifference with no parent; the top-level differences
			// become its children.
			setRootEvent(new DefaultTreeNode(new ObjectsDifference(), null));
			loadTree(diffs, getRootEvent());
		}
	}
	
	/**
	 * Returns an empty list here, so no tree is built unless a subclass overrides this; as
	 * onRowSelect calls it, either argument may be null.
	 */
	public List<ObjectsDifference> loadCurrentDiff(SystemJournal currentEvent, SystemJournal previousEvent){
		return new ArrayList<>();
	}
	
	
	/**
	 * Adds one child node per difference under treeNode and recurses into each non-empty nested
	 * list, expanding every node that gets children, so the tree depth follows the nesting of the
	 * differences.
	 */
	private void loadTree(List<ObjectsDifference> compared, TreeNode treeNode) {
		DefaultTreeNode currentTreeNode;
		List<ObjectsDifference> childNodeList;
		
		Iterator<ObjectsDifference> iterator = compared.iterator(); 
			while (iterator.hasNext()) { 
				ObjectsDifference objectsDifference = iterator.next();
				currentTreeNode = new DefaultTreeNode(objectsDifference, treeNode);
				if(objectsDifference.getCoplexDif() != null && !objectsDifference.getCoplexDif().isEmpty()) {
					childNodeList = objectsDifference.getCoplexDif();
					if(childNodeList != null && childNodeList.size() > 0) {
						currentTreeNode.setExpanded(true);
						loadTree(objectsDifference.getCoplexDif(), currentTreeNode);
					}
				}
			} 	
	}
	
	/**
	 * Walks the stored history in list order and keeps a clone of the last entry that has a
	 * smaller id, the same object code and object id, and non-empty XML. The walk stops at the
	 * first id not below the given one, so it relies on the history being sorted by ascending id.
	 * Example: with ids 5, 7 and 9 and id 9 given, it returns 7 if 7 qualifies, otherwise 5.
	 */
	private SystemJournal findPreviousEvent(Integer id, Integer codeObject, Integer idObject){
		SystemJournal previousEvent = null;
		
		try {
			for (int i = 0; i < getDocHistory().size(); i++) {
				SystemJournal systemJournal = getDocHistory().get(i);
				
				if(systemJournal.getId() < id && systemJournal.getCodeObject().equals(codeObject) && systemJournal.getIdObject().equals(idObject) 
						&& systemJournal.getObjectXml() != null && !systemJournal.getObjectXml().isEmpty() ){
					previousEvent = (SystemJournal) systemJournal.clone();
				} else if(systemJournal.getId() >=id) {
					break;
				}
			}
		} catch (CloneNotSupportedException e) {
			LOGGER.error("", e);
			e.printStackTrace();
		}
		
		return previousEvent;
	}
	
	public List<SystemJournal> getDocHistory() {
		return (List<SystemJournal>) getStateHelper().eval(PropertyKeys.DOCHISTORY, null);
	}

	public void setDocHistory(List<SystemJournal> docHistory) {
		getStateHelper().put(PropertyKeys.DOCHISTORY, docHistory);
	}

	public TreeNode getRootEvent() {
		return (TreeNode) getStateHelper().eval(PropertyKeys.ROOTEVENT, null);
	}

	public void setRootEvent(TreeNode rootEvent) {
		getStateHelper().put(PropertyKeys.ROOTEVENT, rootEvent);
	}
	
	public void setSelectedEvent(SystemJournal selectedEvent) {
		getStateHelper().put(PropertyKeys.SELECTEDEVENT, selectedEvent);
	}

	public SystemJournal getSelectedEvent() {
		return (SystemJournal) getStateHelper().eval(PropertyKeys.SELECTEDEVENT, null);
	}
	
	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	protected BaseSystemData getSystemData() {
		if (systemData == null) {
			systemData = (BaseSystemData) JSFUtils.getManagedBean("systemData");
		}
		return systemData;
	}
	
	private BaseUserData getUserData() {
		if (userData == null) {
			userData = (BaseUserData) JSFUtils.getManagedBean("userData");
		}
		return userData;
	}
	
	public Integer getLang() {
		return getUserData().getCurrentLang();
	}
	
	
	/** Дали избраното събитие се сравнява с предходно */
	public boolean isCompareEvent() {
		// Defaults to false when the flag was never set.
		return (boolean) getStateHelper().eval(PropertyKeys.COMPAREEVENT, false);
	}
	
	public void setCompareEvent(boolean compareEvent){
		getStateHelper().put(PropertyKeys.COMPAREEVENT, compareEvent);
	}
	
	
	/** Преобразува дървото от обекти в лист от ObjectsDifference.
	 * @param spr Дървото от обекти
	 * @param sd BaseSystemData - за да се извика SprValues.toString
	 * @param dat Дата, подавана на SprValues.toString
	 * @return Лист от ObjectsDifference
	 */
	protected List<ObjectsDifference> convertSprObjectToDifferences(SprObject spr, BaseSystemData sd, Date dat){
		// An attribute without a name stands for a nested object: it becomes one difference named
		// after that object, with the object's converted attributes as children. A nameless
		// attribute with no object is skipped.
		List<ObjectsDifference> diffs = new ArrayList<>();
		
		for (SprAttributes attr: spr.getAttributes()){
			// ako sadyrja smislov obekt
			if (attr.getNameAttr() == null){
				if (attr.getObject() != null){
					ObjectsDifference odiff = new ObjectsDifference();
					odiff.setFieldName(attr.getObject().getNameObject());
					odiff.setCoplexDif(convertSprObjectToDifferences(attr.getObject(), sd, dat));
					diffs.add(odiff);
				}
				continue;
			}
			ObjectsDifference diff = new ObjectsDifference();
			diff.setFieldName(attr.getNameAttr());
			
			// A single value fills oldVal directly; several values each become a child difference
			// holding only oldVal; zero values add neither a value nor children.
			if (attr.getValues().size() == 1)
				diff.setOldVal(attr.getValues().get(0).toString(sd, dat));
			else 
				for (SprValues val : attr.getValues()){
					ObjectsDifference diffVal = new ObjectsDifference();
					diffVal.setOldVal(val.toString(sd, dat));
					diff.getCoplexDif().add(diffVal);
				}
			diffs.add(diff);
		}
		
		return diffs;
	}
}
