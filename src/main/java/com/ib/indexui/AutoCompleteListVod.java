/*
 * A JSF component that suggests items from a list passed in the listVod attribute, matching the
 * typed text against each item's text without regard to case. Typing writes the text to the
 * selectedText binding, and without forced selection it also clears selectedCode. Picking an item
 * writes its code and text back, and clearing resets both. The remembered selection is kept in the
 * component state helper and is rebuilt from selectedCode through the system classification data
 * whenever nothing is stored. Any configured onComplete or onClear script runs through PrimeFaces
 * after these updates.
 */
package com.ib.indexui;

import com.ib.indexui.utils.JSFUtils;
import com.ib.system.BaseSystemData;
import com.ib.system.BaseUserData;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.SearchUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UINamingContainer;

import org.primefaces.PrimeFaces;
import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**Компонент за автоматично попълване с данни от подаден списък (listVod).
 */
@FacesComponent(value = "autoCompleteListVod", createTag = true)
public class AutoCompleteListVod extends UINamingContainer{
	
	
	/**
	 * Keys for values kept in the component state helper; only AUTOITEM is read or written here.
	 */
	private enum PropertyKeys{ 
		AUTOITEM,
		AUTOLIST,
	}
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AutoCompleteListVod.class);

	/**
	 * Both are looked up from managed beans on first use and then cached on this instance.
	 */
	private BaseSystemData systemData = null;
	private BaseUserData userData = null;
	
	public AutoCompleteListVod() {
		
	}
	
	
	/** Първоначално инициализиране на автоматичното попълване */
	public void initAutoCompl(){
		// Drops the stored item so that the next getAutoSelectItem call rebuilds it from the
		// selectedCode attribute.
		setAutoSelectItem(null);
		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug("initAutoCompl");
		}
	}
	
	
	/** извиква се от autocomplete - за попълване от зададен списък */
	public List<SystemClassif> actionComplete(String query) {
		List<SystemClassif> result =  new ArrayList<SystemClassif>();
		// With compType 2, an empty query lists every item instead of none.
		int compType = (int) getAttributes().get("compType");
		query = query.trim(); 
		// Example: with items "Sofia" and "Varna", the query " so " is trimmed to "so" and
		// upper-cased to "SO", so only "Sofia" matches; items with empty text are skipped.
		boolean hasQuery = query != null && !query.isEmpty();
		List<SystemClassif> vodList = getVodList();
		if (hasQuery && vodList !=null){
			String queryUpper = query.toUpperCase();
			for(SystemClassif item:vodList) {
				String text = item.getTekst();
				if (!SearchUtils.isEmpty(text) && text.toUpperCase().contains(queryUpper)){
					result.add(item);
				}
			}
			// The text as typed, not the upper-cased query, is what gets written back to
			// selectedText.
			resultAutoComplete(query);				
		} else if (compType == 2 && vodList !=null ){
			// With no query and compType 2, the whole list is offered and the empty text is still
			// written back.
			result.addAll(vodList);
			resultAutoComplete(query);
		}
		return result;
	}
	
	/**
	 * Runs after each lookup that returns suggestions; each binding is updated only when the page
	 * bound it as a value expression. The forceSelection attribute is unboxed without a default,
	 * so it must be present.
	 */
	private void resultAutoComplete(String query) {
		ValueExpression exprForText = getValueExpression(SELECTEDTEXT);
		ELContext ctx = getFacesContext().getELContext();
		if (exprForText != null){
			exprForText.setValue(ctx, query);
		}
		// without forced selection the typed text is kept and the code is cleared
		boolean forceSelection = (boolean) getAttributes().get("forceSelection");
		if (!forceSelection) {
			ValueExpression exprForCode = getValueExpression(SELECTEDCODE);
			if (exprForCode != null){
				exprForCode.setValue(ctx, null);
			}
			String remoteCommand = (String)getAttributes().get(ONCOMPLETE);
			if (remoteCommand !=null && !remoteCommand.equals("")){
				PrimeFaces.current().executeScript(remoteCommand);
			}
		}		
	}
	
	public void clearInput() {
		// When the text is hidden, it is cleared only if a code was also given, so a hidden text
		// on its own keeps its value.
		boolean hiddenTxt = (boolean) getAttributes().get("hiddenTxt");
		boolean hiddenWithCode = hiddenTxt && getAttributes().get(SELECTEDCODE) != null;
		if (!hiddenTxt ||hiddenWithCode  ){
			ValueExpression exprForText = getValueExpression(SELECTEDTEXT);
			ELContext ctxForText = getFacesContext().getELContext();
			if (exprForText != null){
				exprForText.setValue(ctxForText, null);
			}
		}
		
		ValueExpression exprForCode = getValueExpression(SELECTEDCODE);
		ELContext ctx = getFacesContext().getELContext();
		if (exprForCode != null){
			exprForCode.setValue(ctx, null);
		}
		
		// onClear runs only after both bindings are reset, and the stored item is dropped last.
		String remoteCommand = (String)getAttributes().get("onClear");
		if (remoteCommand !=null && !remoteCommand.equals("")){
			PrimeFaces.current().executeScript(remoteCommand);
		}
		
		setAutoSelectItem(null);
	}
	
	
	/**
	 * Returns the stored item, or builds one when nothing is stored and selectedCode is neither
	 * null nor 0. A normal code is decoded in the classification given by codeClassif, in the
	 * user's language, as of the current date. If the lite decode finds nothing, an item is built
	 * from the code and the fully decoded text. A database error leaves the result null and shows
	 * an error message.
	 */
	public SystemClassif getAutoSelectItem() {
		SystemClassif sc = (SystemClassif) getStateHelper().eval(PropertyKeys.AUTOITEM, null);
		Integer defaultCode = (Integer) getAttributes().get(SELECTEDCODE);
		if (sc == null && defaultCode !=null && defaultCode != 0){		
			if (defaultCode != DEFAULTCODE){
				BaseUserData ud = getUserData();
				try {
					sc = getSystemData().decodeItemLite(getCodeClassif(), defaultCode, ud.getCurrentLang(), new Date(), false);
					if (sc == null) {
						sc = new SystemClassif();
						sc.setCode(defaultCode);
						sc.setTekst(getSystemData().decodeItem(getCodeClassif(),defaultCode,ud.getCurrentLang(), new Date()));
					}
					// Storing the item means later calls return it without decoding again.
					setAutoSelectItem(sc);
				} catch (DbErrorException e) {
					JSFUtils.addErrorMessage("Грешка при работата! Грешка при инициализиране на autoComplete");
				}
				
				
			} else {
				// special code: the item is built from the given text
				sc = new SystemClassif();
				sc.setCode(defaultCode);
				sc.setCodeClassif(getCodeClassif());
				sc.setTekst((String) getAttributes().get(SELECTEDTEXT));
				setAutoSelectItem(sc);
			}
		}
		return sc;
	}
	
	private List<SystemClassif> getVodList(){
		// Unchecked cast: the attribute is expected to hold SystemClassif items.
		return (List<SystemClassif>)getAttributes().get("listVod");
	}
	
	private Integer getCodeClassif(){
		return (Integer)getAttributes().get("codeClassif");
	}
	
	public void onItemClearAutoComplete(){
		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug("onItemClearAutoComplete");
		}
		clearInput();
	}
	
	public void onItemSelectAutoComplete(SelectEvent<?> event) {
		// The selected object is the SystemClassif taken from the suggestion list; its code and
		// text reach the bindings before onComplete runs.
		SystemClassif item = (SystemClassif) event.getObject();
		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug("onItemSelectAutoComplete: {}", item);
		}
		ELContext ctx = getFacesContext().getELContext();
		ValueExpression exprForCode = getValueExpression(SELECTEDCODE);
		if (exprForCode != null){
			exprForCode.setValue(ctx, item.getCode());
		}
		
		ValueExpression exprForText = getValueExpression(SELECTEDTEXT);
		if (exprForText != null){
			exprForText.setValue(ctx, item.getTekst());
		}
		
		String remoteCommand = (String)getAttributes().get(ONCOMPLETE);
		if (remoteCommand !=null && !remoteCommand.equals("")){
			PrimeFaces.current().executeScript(remoteCommand);
		}
	}
		
	
	/** Запомня избрания елемент; елемент с код 0 се приема за липса на избор.
	 * @param autoSelectItem избраният елемент
	 */
	public void setAutoSelectItem(SystemClassif autoSelectItem) {
		if (autoSelectItem != null && autoSelectItem.getCode() == 0){

			autoSelectItem = null;
		}
		getStateHelper().put(PropertyKeys.AUTOITEM, autoSelectItem);
	}
	
	private BaseSystemData getSystemData() {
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

	public static final String SELECTEDTEXT = "selectedText";
	public static final String SELECTEDCODE = "selectedCode";
	public static final String ONCOMPLETE = "onComplete";
		
	/**
	 * Reserved selectedCode value for which getAutoSelectItem skips decoding.
	 */
	public static final int DEFAULTCODE = -999999999;
	
}
