package com.ib.indexui.system;

import com.ib.indexui.utils.JSFUtils;
import com.ib.system.BaseBean;
import com.ib.system.BaseSystemData;
import com.ib.system.BaseUserData;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.UnexpectedResultException;
import com.ib.system.utils.SysClassifUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexUIbean extends BaseBean {

	static final Logger			LOGGER						= LoggerFactory.getLogger(IndexUIbean.class);
	private static final long	serialVersionUID			= 8338633242637401202L;

	/**
	 * Константи за bundle-те
	 */
	public static final String	UI_beanMessages				= "ui_beanMessages";
	public static final String	UI_LABELS					= "ui_labels";

	public static final String	beanMessages				= "beanMessages";
	public static final String	LABELS						= "labels";
	public static final String	navTexts					= "navTexts";

	public static final String	MSGPLSINS					= "general.pleaseInsert";
	public static final String	ERRDATABASEMSG				= "general.errDataBaseMsg";
	public static final String	SUCCESSAVEMSG				= "general.succesSaveMsg";

	// data - системни данни и данни за потребителя

	/**
	 * System Data, съдържаща системна информация - списък с номенклатури, списък с роли, преводи и тн.<br> Взема се при първо използване от managed bean-а
	 * "systemData".
	 */
	private transient BaseSystemData systemData;

	/**
	 * Данни за текущия потребител.<br> Взема се при първо използване от managed bean-а "userData".
	 */
	private transient BaseUserData userData;

	/**
	 * Връща текст от ResourceBundle от default локала на текущото JSF view. Използва се за взимане на текстове от ресурсни файлове.
	 * При липсващ bundle или ключ се връща текст с описание на проблема.
	 * 
	 * @param bundleName
	 * @param key
	 * @param params
	 * @return
	 */
	public static String getMessageResourceString(
			String bundleName,
			String key,
			Object... params) {
		// Needs a current JSF request; outside one FacesContext is null.
		FacesContext context = FacesContext.getCurrentInstance();
		ResourceBundle bundle = context.getApplication().getResourceBundle(context, bundleName);
		// Missing bundles and keys return a visible marker text instead of throwing, so a bad key
		// shows up on the page.
		if (bundle == null) {
			return "Unknown ResourceBundle !" + bundleName + "!";
		}
		
		String pattern = null;
		try {
			pattern = bundle.getString(key);
		} catch (MissingResourceException e) {
			return "Unknown ResourceKey !" + key + "! ResourceBundle=" + bundleName;
		}
		// Placeholders follow MessageFormat, e.g. pattern "User {0} is locked" with "ivan" gives
		// "User ivan is locked"; single quotes in a pattern must be doubled.
		return MessageFormat.format(pattern, params);
	}


	/**
	 * Създаване на списък от елементи на номенклатура взета от базата.
	 *
	 * @param filtered - дали да вземе само разрешените за потребителя стойности. 
	 * @param codeClassif - код на номенклатура
	 * @param date - дата за която се търсят стойностите на номенклатурата. 
	 * @param sortByName - дали резултата от метода да е сортиран по тест/код или null ако не е нужно да се сортира.
	 * @return
	 * @throws DbErrorException
	 * @throws UnexpectedResultException
	 */
	public List<SelectItem> createItemsList(boolean filtered, Integer codeClassif, Date date, Boolean sortByName) throws DbErrorException, UnexpectedResultException {
		List<SystemClassif> list;
		if (filtered) {
			// The last argument is true only for an explicit FALSE (sort by code); null and TRUE
			// both pass false.
			list = getSystemData().getSysClassification(getUserData(), codeClassif, date, getCurrentLang(), Boolean.FALSE.equals(sortByName));
		} else {
			list = getSystemData().getSysClassification(codeClassif, date, getCurrentLang());
		}
		// A null sortByName keeps the order returned by system data.
		if (sortByName != null) {
			if (sortByName) {
				SysClassifUtils.doSortClassifTekst(list);
			} else {// сортиране по код
				SysClassifUtils.doSortClassifPrev(list);
			}
		}
		List<SelectItem> items = new ArrayList<>(list.size());
		for (SystemClassif item : list) {
			// Blank or whitespace-only extra info is left out of the item description.
			if (item.getDopInfo() != null && !item.getDopInfo().trim().isEmpty()) {
				items.add(new SelectItem(item.getCode(), item.getTekst(), item.getDopInfo()));

			} else {
				items.add(new SelectItem(item.getCode(), item.getTekst()));
			}
		}
		return items;
	}
	

	
	/**
	 * Създаване на списък от елементи на номенклатура взета от базата,
	 * като могат да се отчетат родителите на записите.
	 * 
	 * @param filtered - дали да вземе само разрешените за потребителя стойности. 
	 * @param codeClassif - код на номенклатура
	 * @param date - дата за която се търсят стойностите на номенклатурата. 
	 * @param sortByName - дали резултата от метода да е сортиран по тест/код или null ако не е нужно да се сортира.
	 * @param selectOption - начин на селектиране:
	 * 		0 - нормален (всички от номенклатурата)
	 * 		1 - 1 само листата
	 * 		2 - всички (дори родителите, но без да ги отличава от нормалните елементи)
	 * 		3 - всички и родителите се отличава с 'disabled' програмно
	 * @param offset - "отстъп" на текста според нивото на елемента (брой &amp;nbsp; на ниво). Ако <1, няма отстъп.
	 * 
	 * @return
	 * @throws DbErrorException
	 * @throws UnexpectedResultException
	 */
	public List<SelectItem> createItemsList(boolean filtered, Integer codeClassif, Date date, Boolean sortByName, int selectOption, int offset)
			throws DbErrorException, UnexpectedResultException {
		List<SystemClassif> list;
		if (filtered) {
			// Unlike the four-argument variant, null here passes true, same as FALSE.
			list = getSystemData().getSysClassification(getUserData(), codeClassif, date, getCurrentLang(), !Boolean.TRUE.equals(sortByName));
		} else {
			list = getSystemData().getSysClassification(codeClassif, date, getCurrentLang());
		}
		// Определяне на всички родители.
		final Set<Integer> parents = new HashSet<>();
		for (final SystemClassif item : list) {
			parents.add(item.getCodeParent());
		}
		// Code 0 stands for "no parent", so it must not mark any element as a parent.
		parents.remove(0);
		// With no parents, or leaves only, all items are at one level or shown flat, so no indent
		// is used.
		if (parents.isEmpty() || Constants.SELECT_OPTIONS_ONLY_LEAFS == selectOption) {// Без отстъп
			offset = 0;
		}
		// Indenting needs sorting so children follow their parents; with indent but null
		// sortByName, sort is by code.
		if ((sortByName != null) || (offset > 0)) {// сортиране само ако е определено или се иска отстъп
			if (Boolean.TRUE.equals(sortByName)) {
				SysClassifUtils.doSortClassifTekst(list);
			} else {// сортиране по код
				SysClassifUtils.doSortClassifPrev(list);
			}
		}
		final List<SelectItem> items = new ArrayList<>();
		for (final SystemClassif item : list) {
			boolean escape = true;
			final boolean parent = parents.contains(item.getCode());
			final String tekst;
			if ((offset > 0) && (item.getLevelNumber() > 1)) {
				// Отстъп според нивото; текстът не се escape-ва заради &nbsp;
				final StringBuilder builder = new StringBuilder();
				// Gives levelNumber*offset-1 spaces, e.g. level 2 with offset 3 gives 5 &nbsp;.
				for (int i = 1; i < item.getLevelNumber() * offset; i++) {
					builder.append("&nbsp;");
				}
				// The text is not escaped so &nbsp; renders as spaces, which means the item text
				// itself is not escaped either.
				escape = false;
				tekst = builder + item.getTekst();
			} else {
				tekst = item.getTekst();
			}
			if (Constants.SELECT_OPTIONS_ONLY_LEAFS == selectOption) { // само лист
				if (!parent) {
					items.add(new SelectItem(item.getCode(), tekst));
				}
			} else if (Constants.SELECT_OPTIONS_WITH_PARENTS_DISABLED == selectOption) { // всички, родителите са disabled
				// Parents are shown but cannot be selected.
				items.add(new SelectItem(item.getCode(), tekst, null, parent, escape));
			} else {
				items.add(new SelectItem(item.getCode(), tekst, null, false, escape));
			}
		}
		return items;
	}
	
	/**
	 * Създаване на списък от елементи на номенклатура по лист и ВОД.
	 * @param codeList номер на лист
	 * @param codeVod  код на ВОД-а
	 * @param date дата за валидност
	 * @param sortByName дали да се сортира по име
	 * @return
	 * @throws DbErrorException
	 * @throws UnexpectedResultException
	 */
	public List<SelectItem> createItemsListLogicalVod (Integer codeList, Integer codeVod, Date date, Boolean sortByName) throws DbErrorException, UnexpectedResultException {
		
		List<SystemClassif> list = getSystemData().getClassifByListVod(codeList, codeVod, getCurrentLang() , date);

		// Without a true sortByName the list keeps the order returned by system data.
		if (sortByName != null && sortByName) {
			SysClassifUtils.doSortClassifTekst(list); // сортиране по име
		}

		List<SelectItem> items = new ArrayList<>(list.size());
		for (SystemClassif item : list) {
			items.add(new SelectItem(item.getCode(), item.getTekst()));
		}
		return items;
	}

	public BaseSystemData getSystemData() {
		// Looked up lazily and transient, so after deserialization it is fetched again on first
		// use.
		if (systemData == null) {
			systemData = (BaseSystemData) JSFUtils.getManagedBean("systemData");
		}
		return systemData;
	}

	public BaseUserData getUserData() {
		if (userData == null) {
			userData = (BaseUserData) JSFUtils.getManagedBean("userData");
		}
		return userData;
	}

	public boolean hasMessages(String clientId) {
		// Дали има съобщения за дадения клиентски компонент
		return FacesContext.getCurrentInstance().getMessages(clientId).hasNext();
	}

	/**
	 * Проверява за съобщения на компонента с идентификатор prefixId:numRow:clientId.
	 * 
	 * @param prefixId
	 * @param numRow
	 * @param clientId
	 * @return
	 */
	public boolean hasMessages(String prefixId, String numRow, String clientId) {
		return hasMessages(prefixId + ":" + numRow + ":" + clientId);
	}

	/**
	 * Връща SystemData с правилна декларация
	 * 
	 * @param clazz
	 * @return
	 */
	protected <T extends BaseSystemData> T getSystemData(Class<T> clazz) {
		// Unchecked cast; a wrong class fails only where the result is used as that type.
		return (T) getSystemData();
	}

	/**
	 * Връща UserData с правилна декларация
	 * 
	 * @param clazz
	 * @return
	 */
	protected <T extends BaseUserData> T getUserData(Class<T> clazz) {
		return (T) getUserData();
	}
}
