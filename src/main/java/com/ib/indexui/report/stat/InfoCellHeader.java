package com.ib.indexui.report.stat;

import com.ib.system.utils.SearchUtils;

import java.io.Serializable;

/**
 * Описание на елемент от статистическият отчет.<br>
 * Представлява данни за един елемент от статистическия отчет.
 */
public class InfoCellHeader implements Serializable, Comparable<InfoCellHeader> {

	private static final long	serialVersionUID	= -5314390828495626301L;

	/** Код. В случай, че е нередимо ще е константата: NO_DATA. */
	private String				code;

	/** Елемент. */
	private LayoutElement		element;

	/** Ниво(йерархия). */
	private Integer				level;

	/** Пореден номер. */
	private int					ordering;

	/** X или Y. */
	private String				position;

	/** Кратък превод на описанието. */
	private String				tekst;

	/**
	 * Instantiates a new info cell header.
	 *
	 * @param row
	 *            the row
	 * @param key
	 *            the key
	 */
	InfoCellHeader(Object[] row, KeyElement key) {
		this.element = key.getElement();
		// The code is read from the query row at the key's index. It is null when the row holds no
		// value there, and "NO_DATA" when it is unassigned.
		this.code = SearchUtils.asString(row[key.getIndex()]);
	}

	@Override
	public int compareTo(InfoCellHeader o) {
		// Plain subtraction can overflow for orders near Integer.MAX_VALUE against negative ones
		// (for example -1 against MAX_VALUE), which flips the sign of the result.
		return this.ordering - o.ordering;
	}

	/**
	 * Gets the code.
	 *
	 * @return the code
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * Gets the element.
	 *
	 * @return the element
	 */
	public LayoutElement getElement() {
		return this.element;
	}

	/**
	 * Gets the level.
	 *
	 * @return the level
	 */
	public Integer getLevel() {
		return this.level;
	}

	/**
	 * Gets the ordering.
	 *
	 * @return the ordering
	 */
	public int getOrdering() {
		return this.ordering;
	}

	/**
	 * Gets the tekst.
	 *
	 * @return the tekst
	 */
	public String getTekst() {
		return this.tekst;
	}

	/**
	 * Sets the level.
	 *
	 * @param level
	 *            the new level
	 */
	void setLevel(Integer level) {
		this.level = level;
	}

	/**
	 * Sets the ordering.
	 *
	 * @param ordering
	 *            the new ordering
	 */
	void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	/**
	 * Sets the tekst.
	 *
	 * @param tekst
	 *            the new tekst
	 */
	void setTekst(String tekst) {
		this.tekst = tekst;
	}
}
