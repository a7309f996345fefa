package com.ib.indexui;

import com.ib.indexui.utils.JSFUtils;
import com.ib.indexui.utils.TreeUtils;
import com.ib.system.BaseSystemData;
import com.ib.system.BaseUserData;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UINamingContainer;

import org.primefaces.PrimeFaces;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.event.SelectEvent;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Компонента за избиране на 1 елемент от класификация показан в дърво.<br>
 * <h3>Използвани атрибути</h3>
 * <ul>
 * <li><strong>codeClassif</strong> - код на класификация.</li>
 * <li><strong>isSelectNode</strong> - дали да се избира родителски елемент.</li>
 * <li><strong>selectedCode</strong> - входен параметър.Кода на текущия избран елемент.</li>
 * <li><strong>selectedClassif</strong> - изходен параметър.Цял обект на избрания елемент.</li>
 * <li><strong>selectedText</strong> - текст на избрания елемент.</li>
 * <li><strong>expanded</strong> - дали да е разпъната класификацията</li>
 * <li><strong>sortByName</strong> - дали да е сортирана по име.</li>
 * <li><strong>lang</strong> – език на класификацията. Незадължителен атрибут.</li>
 * <li><strong>onComplete</strong> - JavaScript,извиква се след всяка промяна в selectOneModal.</li>
 * <li><strong>onClear</strong> - JavaScript,извиква се след като кода е зачистен от autoComplete.</li>
 * <li><strong>dateClassif</strong> - Дата за класификацията.</li>
 * <li><strong>hiddenTxt</strong> - Да е скрито текста на autoCompl-а.</li>
 * <li><strong>compType</strong> - Тип на Контрола: при 4 се търси и при празен текст.</li>
 * <li><strong>specifics</strong> - обект (например Map)</li>
 * <li><strong>filtered</strong> - дали класификацията да се филтрира за потребителя</li>
 * <li><strong>saveStateTree</strong> - да не се генерира повторно дървото, ако Ajax-a е от друга компонента</li>
 * <li><strong>readOnlyCodes</strong> - кодовете на дървото, които са само за четене</li>
 * <li><strong>forceSelection</strong> - Ако не е зададен, кодът се изчиства при промяна на текста.</li>
 * </ul>
 */
@FacesComponent (value = "selectOneModalA", createTag = true)
public class SelectOneModalA
	extends UINamingContainer {
	
	/**
	 * The Enum PropertyKeys.
	 */
	private static enum PropertyKeys {
		
		/** The root. */
		ROOT,
		/** The selectednode. */
		SELECTEDNODE,
		/** The searchword. */
		SEARCHWORD,
		/** The showme. */
		SHOWME,
		/** The autoitem. */
		AUTOITEM,
		/** The autolist. */
		AUTOLIST,
		
		LANG;
	}
	
	/** The Constant LOGGER. */
	private static final Logger	LOGGER			= LoggerFactory.getLogger(SelectOneModalA.class);
	/** кода по подразбиране */
	public static final int		DEFAULTCODE		= -999999999;
	
	private BaseSystemData			systemData	= null;
	private BaseUserData				userData		= null;

	private Date dateClassif = null;

	
	/** The Constant SELECTEDTEXT. */
	public static final String	SELECTEDTEXT	= "selectedText";
	
	/** The Constant SELECTEDCODE. */
	public static final String	SELECTEDCODE	= "selectedCode";
	
	/** The Constant SELECTEDCLASSIF. */
	public static final String	SELECTEDCLASSIF	= "selectedClassif";
	
	/** The Constant ONCOMPLETE. */
	public static final String	ONCOMPLETE		= "onComplete";
	

	
	/**
	 * Инициализира autoComplete-а: зачиства избрания елемент и задава езика.
	 */
	public void initAutoCompl(){
		
		// Занулявам избрания елемент.
		setAutoSelectItem(null);
		
		// Взимам езика
		Integer  attrLang = (Integer) getAttributes().get("lang");
		
		// The lang attribute takes precedence; without it the user's current language is stored,
		// so getLangC stays fixed after init.
		if(attrLang != null){
			this.setLangC( attrLang );
		} else {
			this.setLangC(getUserData().getCurrentLang());
		}
		
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("initAutoCompl");
		}
	}
	
	/**
	 * Autocomplete функция за избор на текст.
	 *
	 * @param query
	 *            the query
	 * @return the list
	 */
	public List<SystemClassif> actionComplete(String query) {
		
		List<SystemClassif> result = null;
		
		// The unboxing cast throws if compType is not set, so the tag must always supply it. With
		// type 4 an empty or null query still runs a search, which lets the list open on an empty
		// field.
		int compType = (int) getAttributes().get("compType"); // тип на контрола
		
		if((query == null || query.trim().isEmpty()) && compType != 4){
			// при празен текст не се търси
			return new ArrayList<>();
			
		} else {
			
			try {
				Integer codeClassif = this.getCodeClassif();
				if( codeClassif != null ) {
					result = loadClassifList( codeClassif, false, query );
				}
				
			} catch(Exception e) {
				LOGGER.error( e.getMessage(), e );
			}
			
			// This runs even when loading failed or codeClassif is missing, so typed text always
			// reaches selectedText and the code is cleared without forceSelection.
			resultAutoComplete(query);
		}
		
		return result !=  null ? result :  new ArrayList<>();
	}
	
	/**
	 * Записва въведения текст в selectedText и при нужда зачиства кода.
	 */
	private void resultAutoComplete(String query){
		
		ValueExpression exprForText = getValueExpression(SELECTEDTEXT);
		
		ELContext ctxForText = getFacesContext().getELContext();
		
		if(exprForText != null) { //ако има заложеност
			exprForText.setValue(ctxForText, query);
		}
		
		// Кодът се изчиства само ако forceSelection не е зададен.
		boolean forceSelection = (boolean) getAttributes().get("forceSelection"); //Дали да изчисти кода, ако текста е променен
				
		if(!forceSelection) {
					
			ValueExpression exprForCode = getValueExpression(SELECTEDCODE);
			if(exprForCode != null) { //ако има заложеност
				exprForCode.setValue(ctxForText, null);
			}
					
			String remoteCommand = (String) getAttributes().get(ONCOMPLETE);
					
			if(remoteCommand != null && !remoteCommand.equals("")){
				// ако е указан метод му викаме Java script-a
				PrimeFaces.current().executeScript(remoteCommand);
			}
					
		} 		
	}
	
	
	/**
	 * Зачиства търсенето и презарежда дървото.
	 */
	public void clear(){
		// The search word is cleared and the root dropped first, so loadRoot always rebuilds the
		// tree even when saveStateTree is set.
		setSearchWord("");
		setRoot(null);
		loadRoot();
	}
	

	/**
	 * Зачиства текстовото поле и избрания код.
	 */
	public void clearInput(){
		
		// Unboxing throws if hiddenTxt is absent. With hidden text, the text is cleared only while
		// a code is set; the code itself is always cleared.
		boolean hiddenTxt = (boolean)getAttributes().get("hiddenTxt"); // текста да е скрит
		boolean selectedCodePresent = (getAttributes().get(SELECTEDCODE) != null);  // има избран код
		
		boolean hiddenWithCode = hiddenTxt && selectedCodePresent;
		
		if (!hiddenTxt || hiddenWithCode ) {
				ValueExpression exprForText = getValueExpression(SELECTEDTEXT);
				ELContext ctxForText = getFacesContext().getELContext();
				
				if(exprForText != null){
					exprForText.setValue(ctxForText, null);
				}
			}

		ValueExpression exprForCode = getValueExpression(SELECTEDCODE);
		ELContext ctxForCode = getFacesContext().getELContext();
		if(exprForCode != null){ //ако има заложеност
			exprForCode.setValue(ctxForCode, null);
		}
		
		String remoteCommand = (String) getAttributes().get("onClear");
		
		if(remoteCommand != null && !remoteCommand.equals("")){
			// ако е указан метод му викаме Java script-a
			PrimeFaces.current().executeScript(remoteCommand);
		}
		
		
		// Занулявам  селекнатия елемент
		this.setAutoSelectItem(null);
	}
	
	/**
	 * Връща избрания елемент; при нужда го зарежда по selectedCode.
	 *
	 * @return the auto select item
	 */
	public SystemClassif getAutoSelectItem(){
		
		// The cached item is rebuilt from selectedCode only while no item is held; 0 and null mean
		// no selection, so nothing is loaded for them.
		SystemClassif sc = (SystemClassif) getStateHelper().eval(PropertyKeys.AUTOITEM, null);
		
		Integer defaultCode = (Integer) getAttributes().get(SELECTEDCODE);
		
		if(sc == null && defaultCode != null && defaultCode != 0) {
			
			// DEFAULTCODE is not looked up in the classification: the item is built from
			// selectedCode and selectedText as given, so the shown text comes from the page rather
			// than the database.
			if( defaultCode != DEFAULTCODE ) {
				try {
					BaseSystemData sd = getSystemData();
					
					sc = sd.decodeItemLite( this.getCodeClassif(), defaultCode , this.getLangC(), this.getDateClassif(), false);
					
					// When the lite decode finds nothing, a bare item is still built with the code
					// and the text from decodeItem, so the field keeps showing the code instead of
					// appearing empty.
					if( sc == null ) {
						sc = new SystemClassif();
						sc.setCode(defaultCode);
						String txt = sd.decodeItem(this.getCodeClassif(), defaultCode, this.getLangC(), this.getDateClassif());
						sc.setTekst( txt );
					}
					
					setAutoSelectItem(sc);

				} catch( DbErrorException e ) {
					JSFUtils.addErrorMessage("Грешка при работата! Грешка при инициализиране на autoComplete");
				}
			} else {
				sc = new SystemClassif();
				sc.setCode(defaultCode);
				sc.setCodeClassif(this.getCodeClassif());
				sc.setTekst((String) getAttributes().get(SELECTEDTEXT));
				setAutoSelectItem(sc);
			}
		}
		
		return sc;
	}
		
	/**
	 * Gets the code classif.
	 *
	 * @return the code classif
	 */
	private Integer getCodeClassif(){
		return (Integer) getAttributes().get("codeClassif");
	}
	
	/**
	 * Gets the checks if is selects the node.
	 *
	 * @return the checks if is selects the node
	 */
	private Boolean getIsSelectNode(){
		return (Boolean) getAttributes().get("isSelectNode");
	}
	
	/**
	 * Gets the root.
	 *
	 * @return the root
	 */
	public TreeNode getRoot() {
		return (TreeNode) getStateHelper().eval(PropertyKeys.ROOT, null);
	} 
	
	/**
	 * Gets the search word.
	 *
	 * @return the search word
	 */
	public String getSearchWord() {
		return (String) getStateHelper().eval(PropertyKeys.SEARCHWORD, "");
	}
		
	/**
	 * Gets the selected node.
	 *
	 * @return the selected node
	 */
	public TreeNode getSelectedNode() {
		return (TreeNode) getStateHelper().eval(PropertyKeys.SELECTEDNODE, null);
	}
	
	/**
	 * Checks if is show me.
	 *
	 * @return true, if is show me
	 */
	public boolean isShowMe() {
		return (Boolean) getStateHelper().eval(PropertyKeys.SHOWME, false);
	}

	/**
	 * Зарежда дърветo.
	 */
	public void loadRoot() {
		if(LOGGER.isDebugEnabled() ) {
			LOGGER.debug("loadRoot");
		}
		
		this.setSearchWord("");
		
		Integer codeClassif = getCodeClassif();
		Boolean saveStateTree = (Boolean) getAttributes().get("saveStateTree"); //Да не се генерира повторно дървото, ако Ajax-a е от друга компонента
					
		if(codeClassif != null){
			setShowMe(true);
			
			// With saveStateTree true the tree kept in state is reused, so Ajax from other
			// components does not rebuild it. A null saveStateTree makes the comparison with false
			// throw on unboxing unless the root already exists.
			if(getRoot() == null || saveStateTree == false){
				
				if(LOGGER.isDebugEnabled() ) {
					LOGGER.debug("Loading tree with classifCode:{}", codeClassif);
				}
				
				try {
					Boolean sortByName = (Boolean) getAttributes().get("sortByName"); // дали да е по име или по код, параметъра няма да е задължителен
					// The second argument, fixPrev, is true only when sortByName is explicitly
					// false; null or true both pass false.
					List<SystemClassif> classifList = loadClassifList(codeClassif, Boolean.FALSE.equals( sortByName), null);
					Boolean expanded = (Boolean) getAttributes().get("expanded"); // дали дървото да е разгънато, параметъра няма да е задължителен
					 
					@SuppressWarnings("unchecked")
					List<Integer> readOnlyCodes = (List<Integer>) getAttributes().get("readOnlyCodes");
					
					TreeNode rootNode = new TreeUtils().loadTreeData3(classifList, "", sortByName, expanded, readOnlyCodes, null );
					this.setRoot(rootNode);
					
				} catch(Exception e) {
					JSFUtils.addErrorMessage("Грешка при зареждане на класификация!");
					LOGGER.error(e.getMessage());
					// Hiding the dialog on a failed load keeps an empty or partial tree from being
					// shown.
					setShowMe(false);
				}
			}
		} else {
			JSFUtils.addErrorMessage("Грешка при работата! Не е подаден код на класификация.");
		}
	}
	
	public void onItemClearAutoComplete() {
		if(LOGGER.isDebugEnabled() ) {
			LOGGER.debug("onItemClearAutoComplete");
		}
		this.clearInput();
	}
	  
	/**
	 * При избор от autoComplete-a
	 *
	 * @param event
	 *            the event
	 */
	public void onItemSelectAutoComplete(SelectEvent<?> event) {
		
		SystemClassif item = (SystemClassif) event.getObject();
		
		if(LOGGER.isDebugEnabled() ) {
			LOGGER.debug("onItemSelectAutoComplete: {}",item);
		}
		
		ELContext ctx = getFacesContext().getELContext();
		
		ValueExpression exprForCode = getValueExpression(SELECTEDCODE);
		
		if(exprForCode != null) { //ако има заложеност
			exprForCode.setValue(ctx, item.getCode());
		}
		
		ValueExpression exprForClassif = getValueExpression(SELECTEDCLASSIF);
		
		if(exprForClassif != null) { //ако има заложеност
			exprForClassif.setValue(ctx, item);
		}
		
		ValueExpression exprForText = getValueExpression(SELECTEDTEXT);
		
		ELContext ctxForText = getFacesContext().getELContext();
		
		if(exprForText != null) { //ако има заложеност
			exprForText.setValue(ctxForText, item.getTekst());
		}
		
		String remoteCommand = (String) getAttributes().get(ONCOMPLETE);
		
		if(remoteCommand != null && !remoteCommand.equals("")){
			// ако е указан метод му викаме Java script-a
			PrimeFaces.current().executeScript(remoteCommand);
		}
	}
	
	/**
	 * Показва избрания елемент и скрива дървото.
	 */
	public void onNodeSelect(NodeSelectEvent event) {
		
		ELContext ctx = getFacesContext().getELContext();
		
		// Only leaves can be chosen unless isSelectNode is TRUE; clicking any other node just
		// toggles it open or closed and clears its selection.
		if(event.getTreeNode().isLeaf() || Boolean.TRUE.equals(getIsSelectNode())) {
			
			SystemClassif selectedClassif = (SystemClassif) event.getTreeNode().getData();
			
			if(LOGGER.isDebugEnabled() ) {
				LOGGER.debug("Selected node from tree: {}",selectedClassif.getTekst() );
			}
			
			//Махаме болд-а
			String selText = selectedClassif.getTekst();
			// Search results mark matches with bold tags; they are stripped so the stored text and
			// the object handed back hold plain text.
			selText = selText.replace("<b>","");
			selText = selText.replace("</b>","");
			
			//Текстът без болд се записва и в обекта
			selectedClassif.setTekst( selText );
			
			ValueExpression exprForText = getValueExpression(SELECTEDTEXT);
			if(exprForText != null) { //ако има заложеност
				exprForText.setValue(ctx, selText);
			}
			
			ValueExpression exprForCode = getValueExpression(SELECTEDCODE);
			if(exprForCode != null) { //ако има заложеност
				exprForCode.setValue(ctx, selectedClassif.getCode());
			}
			
			
			ValueExpression exprForClassif = getValueExpression(SELECTEDCLASSIF);
			if(exprForClassif != null) { //ако има заложеност
				exprForClassif.setValue(ctx, selectedClassif);
			}

			// The dialog widget name is "one" followed by the client id, so the page must declare
			// its widgetVar the same way for this hide call to find it.
			String dialogWidgetVar = "PF('one" + this.getClientId() + "').hide();";
			PrimeFaces.current().executeScript(dialogWidgetVar);
			
			String remoteCommand = (String) getAttributes().get(ONCOMPLETE);
			
			if(remoteCommand != null && !remoteCommand.equals("")) {
				// ако е указан метод му викаме Java script-a
				PrimeFaces.current().executeScript(remoteCommand);
			}
			
			// Remembering the node keeps the autoComplete showing the same item as the tree after
			// the dialog closes.
			setAutoSelectItem(selectedClassif); //Запомня избрания елемент за автокомплийта
			
		} else { //не е лист - само се разгъва/свива
			
			event.getTreeNode().setExpanded(!event.getTreeNode().isExpanded() );
			event.getTreeNode().setSelected( false );
			
		}
	}
	
	/**
	 * Search.
	 *
	 * @throws DbErrorException the db error exception
	 */
	public void search() throws DbErrorException {
		
		Integer codeClassif = getCodeClassif();
		if(codeClassif != null){
			if(LOGGER.isDebugEnabled() ) {
				LOGGER.debug("Searching for classif with: {}", this.getSearchWord());
			}
			
			try {
				List<SystemClassif> classifList = loadClassifList(codeClassif, false, null);
				// The search always rebuilds the root from the full list filtered by the search
				// word, replacing any saved tree; any error is rethrown as DbErrorException.
				TreeNode rootNode = new TreeUtils().fTree(classifList, this.getSearchWord(), true, true, null, null );
				this.setRoot(rootNode);
				
			} catch(Exception e) {
				throw new DbErrorException(e);
			}
		} else {
			JSFUtils.addErrorMessage("Грешка при работата! Не е подаден код на класификация.");
		}
	}
	
	/**
	 * Sets the auto select item.
	 *
	 * @param autoSelectItem
	 *            the new auto select item
	 */
	public void setAutoSelectItem(SystemClassif autoSelectItem) {
		// An item with code 0 is stored as null, so code 0 never survives as a selection and
		// getAutoSelectItem will try to reload from selectedCode on the next call.
		if(autoSelectItem != null  && autoSelectItem.getCode() == 0){
			autoSelectItem = null; // зачиства го за да не го пази
		}
		getStateHelper().put(PropertyKeys.AUTOITEM, autoSelectItem);
	}
	
	/**
	 * Sets the root.
	 *
	 * @param root
	 *            the new root
	 */
	public void setRoot(TreeNode root) {
		getStateHelper().put(PropertyKeys.ROOT, root);
	}
	
	/**
	 * Sets the search word.
	 *
	 * @param searchWord
	 *            the new search word
	 */
	public void setSearchWord(String searchWord) {
		// A null argument throws here; callers always pass a string, and leading or trailing
		// spaces are dropped before storing.
		getStateHelper().put(PropertyKeys.SEARCHWORD, searchWord.trim());
	}
		
	/**
	 * Sets the selected node.
	 *
	 * @param selectedNode
	 *            the new selected node
	 */
	public void setSelectedNode(TreeNode selectedNode) {
		getStateHelper().put(PropertyKeys.SELECTEDNODE, selectedNode);
	}
	
		/**
	 * Sets the show me.
	 *
	 * @param showMe
	 *            the new show me
	 */
	public void setShowMe(boolean showMe) {
		getStateHelper().put(PropertyKeys.SHOWME, showMe);
	}

	// --------------------------------------------------------

	/**
	 * Извиква зареждане/търсене на класификацията.
	 *
	 * @param codeClassif
	 *            the code classif
	 * @param fixPrev
	 *            the fix prev
	 * @param query
	 *            the query
	 * @return the list
	 * @throws DbErrorException
	 *             the db error exception
	 */
	List<SystemClassif> loadClassifList(Integer codeClassif, boolean fixPrev, String query) throws DbErrorException {
		
		List<SystemClassif> classifList ;
		
		@SuppressWarnings("unchecked") Map<Integer, Object> specifics = (Map<Integer, Object> )getAttributes().get("specifics");
		Boolean filtered = (Boolean) getAttributes().get("filtered"); //дали класификацията да се филтрира за потребителя
		
		BaseUserData ud = getUserData();
		
		// For a filtered classification the user is passed along. A query or non-empty specifics
		// run a search; otherwise the full list is read with fixPrev.
		if(Boolean.TRUE.equals(filtered)) { 
			if(query != null || ( specifics != null && specifics.size() > 0 ) ) 
				classifList = getSystemData().queryClassification(ud, codeClassif, query, getDateClassif(), getLangC(), specifics);
			else 
				classifList = getSystemData().getSysClassification(ud, codeClassif, getDateClassif(), getLangC(), fixPrev);
		} else {
			
			// Without filtering, specifics take precedence over the query. A plain query excludes
			// the readOnlyCodes, and a null query returns the whole classification.
			if( specifics != null && specifics.size() > 0 ) {
				classifList = getSystemData().queryClassification(codeClassif, query , getDateClassif() , getLangC(), specifics);
			} else if(query == null) {
				classifList = getSystemData().getSysClassification(codeClassif, getDateClassif(), getLangC());
			} else {
				@SuppressWarnings("unchecked")
				List<Integer> notInCodes = (List<Integer>) getAttributes().get("readOnlyCodes");
				classifList = getSystemData().queryClassification(codeClassif, query, getDateClassif(), getLangC(), notInCodes);
			}
		}
		
		return classifList;
	}
	
	/**
	 * Датата за класификацията от атрибута dateClassif или текущата дата.
	 * @return
	 */
	private Date getDateClassif() {

		// The date is read once per component instance and then cached; a later change to the
		// dateClassif attribute is not picked up, and without the attribute the time of first use
		// is kept.
		if (  dateClassif == null ) {
			dateClassif = (Date) getAttributes().get("dateClassif");

			if ( dateClassif == null ) {
				dateClassif = new Date();
			}
		}
		return dateClassif;
	}

	/**
	 * Lazy зареждане на systemData.
	 */
	private BaseSystemData getSystemData() {

		if ( systemData == null ) {
			systemData = (BaseSystemData) JSFUtils.getManagedBean("systemData");
		}
		
		return systemData;
	}
	
	private BaseUserData getUserData(){
		if ( userData == null ) {
			userData = (BaseUserData) JSFUtils.getManagedBean("userData");
		}
		return userData;
	}
	

	/**
	 * Езикът на класификацията; по подразбиране текущият език на потребителя.
	 */
	private Integer getLangC(){
		// An explicit language set by initAutoCompl takes precedence; otherwise the user's current
		// language is read on every call.
		return (Integer) getStateHelper().eval(PropertyKeys.LANG, getUserData().getCurrentLang());
	}
	
	public void setLangC(Integer langC){
		getStateHelper().put(PropertyKeys.LANG, langC);
	}
}
