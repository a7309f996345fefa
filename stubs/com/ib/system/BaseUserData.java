/* Stand-in for the maker's framework class com.ib.system.BaseUserData (not available here). */
package com.ib.system;

import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Данни за влезлия потребител: идентификация, език, права и модел, в който работи. */
public abstract class BaseUserData implements ActiveUser {

	private static final long	serialVersionUID	= 1L;
	private static final Logger	LOGGER				= LoggerFactory.getLogger(BaseUserData.class);

	private final Integer								userId;
	private final String								loginName;
	private final Map<Integer, Map<Integer, Boolean>>	accessValues;
	private Integer										currentLang	= 1;
	private Locale										locale;
	private Integer										userModel;

	protected BaseUserData(Integer userId, String loginName, Map<Integer, Map<Integer, Boolean>> accessValues) {
		this.userId = userId;
		this.loginName = loginName;
		this.accessValues = accessValues != null ? accessValues : new HashMap<>();
	}

	@Override
	public Integer getUserId() {
		return userId;
	}

	public String getLoginName() {
		return loginName;
	}

	/** Права: {код на класификация : {код на стойност : TRUE}} */
	public Map<Integer, Map<Integer, Boolean>> getAccessValues() {
		return accessValues;
	}

	public Integer getCurrentLang() {
		return currentLang;
	}

	public Locale getLocale() {
		return locale;
	}

	/** Сменя и текущия език - стойността от класификацията на езиците (1) с външен код езика на locale-а. */
	public void setLocale(Locale locale) {
		this.locale = locale;
		FacesContext context = FacesContext.getCurrentInstance();
		Object systemData = context == null ? null : context.getExternalContext().getApplicationMap().get("systemData");
		if (locale == null || !(systemData instanceof BaseSystemData)) {
			return;
		}
		try {
			for (SystemClassif lang : ((BaseSystemData) systemData).getSysClassification(1, null, currentLang)) {
				if (locale.getLanguage().equalsIgnoreCase(lang.getCodeExt())) {
					currentLang = lang.getCode();
				}
			}
		} catch (DbErrorException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	public Integer getUserModel() {
		return userModel;
	}

	public void setUserModel(Integer userModel) {
		this.userModel = userModel;
	}
}
