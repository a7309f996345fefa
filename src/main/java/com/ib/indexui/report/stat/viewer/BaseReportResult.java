package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.report.stat.LayoutElement;
import com.ib.indexui.system.IndexUIbean;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

import org.primefaces.model.StreamedContent;

/**
 * Базов клас за възможен резутат от изпълнен справочен модел
 * 
 * @param <M>
 *            Контекста с който е извикана фабриката за резултат
 * @param <T>
 *            Тип на резултата като таблица
 */
public abstract class BaseReportResult<M extends ResultModel, T extends UIComponent> extends IndexUIbean {

	/** */
	private static final long	serialVersionUID	= -3445910456660899417L;
	/** Тип на файла, за файловия изход */
	private String				fileType			= "";
	/** Видимост на бутон Back  */
	private boolean				isBackButtonVisible	= true;
	/** Дали има налични данни */
	private boolean				resultAvailable		= true;
	/** Изрисуваната таблица с резултата, ако се налага да се третира индивидуално */
	private T					table				= null;
	/** HTML изхода като обект с елементите, ако резултата е за онлайн визуализация */
	// TODO Какъв е типа и как в различните случаи има разлика между всички гети и сети
	private M					model				= null;

	/**
	 * Достъпва BackButtonVisible
	 * 
	 * @return boolean
	 */
	public boolean isBackButtonVisible() {
		// Defaults to true, so the Back button shows unless a subclass or caller turns it off.
		return isBackButtonVisible;
	}

	/**
	 * Задава BackButtonVisible
	 * 
	 * @param isBackButtonVisible
	 *            параметър със стойност
	 */
	public void setBackButtonVisible(boolean isBackButtonVisible) {
		this.isBackButtonVisible = isBackButtonVisible;
	}

	/**
	 * Задава Table
	 * 
	 * @param table
	 *            параметър със стойност
	 */
	public void setTable(T table) {
		this.table = table;
	}

	/**
	 * Достъпва FileType
	 * 
	 * @return String
	 */
	protected String getFileType() {
		return fileType;
	}

	/**
	 * Задава FileType
	 * 
	 * @param fileType
	 *            параметър със стойност
	 */
	protected void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * Проверява има ли резултат и ако е така дава менюто с изходи. Съответно ако няма пуска Info, че няма намерени резултати
	 * 
	 * @return boolean
	 */
	public boolean isResultAvailable() {
		// Defaults to true, so a result counts as available until setResultAvailable(false) is
		// called.
		return resultAvailable;
	}

	/**
	 * Задава ResultAvailable
	 * 
	 * @param resultAvailable
	 *            параметър със стойност
	 */
	protected void setResultAvailable(boolean resultAvailable) {
		this.resultAvailable = resultAvailable;
	}

	/**
	 * Чисти празните обекти
	 * 
	 * @param <G>
	 *            Параметъра, който се предава и връща
	 * @param list
	 *            Списък,който съдържа и реални и празни обекти
	 * @return Списъкът с премахнатите празни обекти
	 */
	protected <G> List<G> clearNulls(List<G> list) {
		// Builds a new list rather than removing in place, so a fixed-size or unmodifiable input
		// list works and the caller's list is left unchanged; an empty or all-null input gives an
		// empty list.
		List<G> nonNullItems = new ArrayList<>();
		for (G t : list) {
			if (t != null) {
				nonNullItems.add(t);
			}
		}
		return nonNullItems;
	}

	/**
	 * Достъпва Model
	 * 
	 * @return M
	 */
	protected M getModel() {
		return model;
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

	/**
	 * Достъпва Table
	 * 
	 * @return T
	 */
	public T getTable() {
		return table;
	}

	/**
	 * Сваляне на файл на резултата
	 * 
	 * @param fileType
	 * @return
	 */
	public abstract StreamedContent downloadResultFile(String fileType);

	/**
	 * Всички етикети на хедърите от модела
	 * 
	 * @return List<LayoutElement> списъка с етикетите
	 */
	public List<LayoutElement> getAllHeaderLabels() {
		List<LayoutElement> toBeDisplayed = new ArrayList<>();
		// With no model set, an empty list is returned, so callers get an empty header list rather
		// than null.
		if (model == null) { return toBeDisplayed; }
		// Copies into a fresh list, so the caller may change the result without touching the
		// model's own header list.
		for (LayoutElement e : getModel().getAllHeaderLabels()) {
			toBeDisplayed.add(e);
		}
		return toBeDisplayed;
	}

}
