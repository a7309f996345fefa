package com.ib.indexui.beans;

import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.SystemOptionDAO;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.exceptions.BaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Бек бийн за системните настройки
 *
 */

@ViewScoped
@Named("systemOptionsEdit")
public class SystemOptionsEdit extends IndexUIbean {

	
	private static final long serialVersionUID = 2413573693113320893L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SystemOptionsEdit.class);

	private List<SystemOption> sysOptList;

	private transient SystemOptionDAO dao;

	private String opis;
	private String soCode;
	private String soValue;
	
	private boolean showCompObjAudit;

	/**
	 * Презарежда системните настройки
	 */
	public void actionRefresh() {
		try {
			getSystemData().reloadSystemOptions();
		} catch (Exception e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e);
		}
		// Reloads the list after the cache refresh, even if the refresh failed, so the screen
		// matches the database.
		initData();
	}

	/**
	 * Валидация и същинско запаметяване на промяната, свързана с актуализация на системна настройка
	 */
	public void actionSave() {
		if (!isOptionsValid()) {
			return;
		}
		try {
			JPA.getUtil().runInTransaction(() -> {
				for (SystemOption option : getSysOptList()) {
					// Only user-editable options whose value differs from the loaded value are
					// saved; Objects.equals treats two nulls as unchanged.
					if (option.isUserEditable() && !Objects.equals(option.getOptionValue(), option.getDbOptionValue())) {
						dao.save(option);
					}
				}
			});
			// The baselines are updated only after the commit, so a second click does not write
			// the same options again, and a retry after a rollback writes them all.
			for (SystemOption option : getSysOptList()) {
				option.setDbOptionValue(option.getOptionValue());
			}
			// Called after the transaction has finished, so the cache holds the committed values.
			getSystemData().reloadSystemOptions();
			JSFUtils.addInfoMessage(getMessageResourceString("ui_beanMessages", "general.succesSaveMsg"));
		} catch (BaseException e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e);
		}
	}

	/**
	 * Списък с системни настройки
	 * @return
	 */
	public List<SystemOption> getSysOptList() {
		if (sysOptList == null) {
			sysOptList = new ArrayList<>();
		}
		return sysOptList;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// INIT начало
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	@PostConstruct
	public void initData() {
		LOGGER.debug("!!! PostConstruct !!!");
		// дефиниране носи ли audit обекта и оттам какъв да е показан
		
		findAllSys();
	}

	/**
	 * Найти всички настройки на системата. Запомнения във временен спсък те да може да  сравнапт дали има промени
	 */
	private void findAllSys() {
		try {
			// The audit section is shown only when the setting is exactly "1"; a missing setting
			// hides it.
			showCompObjAudit = "1".equals(getSystemData().getSettingsValue("system.showCompObjAudit"));
			// The DAO is built here, so search and actionSave rely on findAllSys having run first.
			dao = new SystemOptionDAO(getUserData());

			JPA.getUtil().runWithClose(() -> sysOptList = dao.findAll());
			for (SystemOption opt : sysOptList) {
				// Keeps each option's loaded value for comparison, so actionSave can find which
				// ones changed.
				opt.setDbOptionValue(opt.getOptionValue());
			}
		} catch (BaseException e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// INIT - край
	// //////////////////////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Валидация
	 * 
	 * @return
	 */
	boolean isOptionsValid() {

		// Always true at present, so actionSave never stops at validation.
		boolean valid = true;

		return valid;
	}

	/**
	 * Нулира филтрите
	 */
	public void actionClear() {		
		opis = null;
		soCode = null;
		soValue = null;
		// Reloads every option from the database and discards any unsaved edits in the list.
		findAllSys();
	}

	public void search() {
		try {
			JPA.getUtil().runWithClose(() -> sysOptList = dao.filterSysOptions(opis, soCode, soValue));
			for (SystemOption opt : sysOptList) {
				// The baseline is reset here as well, so unsaved edits to options not in the new
				// result are not kept.
				opt.setDbOptionValue(opt.getOptionValue());
			}
		} catch (BaseException e) {
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.errDataBaseMsg"), e);
		}
	}

	/**
	 * @return the opis
	 */
	public String getOpis() {
		return opis;
	}

	/**
	 * @param opis
	 *            the opis to set
	 */
	public void setOpis(String opis) {
		this.opis = opis;
	}

	/**
	 * @return the soCode
	 */
	public String getSoCode() {
		return soCode;
	}

	/**
	 * @param soCode
	 *            the soCode to set
	 */
	public void setSoCode(String soCode) {
		this.soCode = soCode;
	}

	/**
	 * @return the soValue
	 */
	public String getSoValue() {
		return soValue;
	}

	/**
	 * @param soValue
	 *            the soValue to set
	 */
	public void setSoValue(String soValue) {
		this.soValue = soValue;
	}
	

	public boolean isShowCompObjAudit() {
		return showCompObjAudit;
	}

}
