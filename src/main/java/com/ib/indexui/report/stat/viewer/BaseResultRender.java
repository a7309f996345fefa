package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.system.IndexUIbean;
import com.ib.system.exceptions.UnexpectedResultException;

/**
 * Базов клас за визуализация или каквото е приложимо от изпълнен справочен модел
 * 
 * @param <M>
 *            Контекста с който е извикана фабриката за резултат
 * @param <R>
 *            Тип на изхода
 */
public abstract class BaseResultRender<M, R> extends IndexUIbean implements ResultRender<M, R> {

	/** */
	private static final long	serialVersionUID	= 2853369374541658362L;

	/** Модела, за който се задава да генерира изрисуван вариант от неговия резултат */
	private M					model;
	/** Езикът на изхода */
	private String				language			= null;
	/**Резултатно обект с изрисуваната таблица */
	private R					exportResult;

	@Override
	public String getLanguage() {
		// Stays null until setLanguage is called.
		return language;
	}

	@Override
	public M getModel() {
		return model;
	}

	/**
	 * Създава и възвръща визуална форма от резултата от изпълнен справочен модел
	 * 
	 * @param model
	 *            Справочният модел, за който се задава да генерира резултатен изгледи
	 * @throws UnexpectedResultException
	 * 
	 */
	public BaseResultRender(M model) throws UnexpectedResultException {
		// The model is assigned before init() runs, so an override of init() can already read it
		// through getModel().
		this.model = model;
		// init() is overridable and runs while the subclass constructor has not yet finished, so
		// subclass field initializers have not run at this point; an override must not depend on
		// them.
		init();
	}

	@Override
	public R getExportResult() {
		return exportResult;
	}

	/**
	 * Задава LANGUAGE
	 * 
	 * @param language
	 *            параметър със стойност
	 */
	protected void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Задава Model
	 * 
	 * @param model
	 *            параметър със стойност
	 */
	protected void setModel(M model) {
		this.model = model;
	}

	@Override
	public void setExportResult(R exportResult) {
		this.exportResult = exportResult;
	}

	/**
	 * Блока за изпълнителни дейности след конструктора
	 * 
	 * @throws UnexpectedResultException
	 */
	@Override
	public void init() throws UnexpectedResultException {
	}

}
