/*
 * Wraps a StatElement and reads most of its values from it, deriving the axis role from its axis
 * code. It adds its own mutable state: tekst, linear and total, which callers may set after
 * construction.
 */
package com.ib.indexui.report.stat;

import com.ib.indexui.db.dto.StatElement;
import com.ib.indexui.system.Constants;

import java.io.Serializable;

public class LayoutElement implements Serializable {

	private static final long serialVersionUID = 8967403025904204093L;

	private int displayMode; // начин за показване
	private String tekst; // текст за показване
	private boolean linear;
	private boolean total;
	private StatElement statElement;

	int getCodeAttr() {
		return statElement.getCodeAttr();
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public Integer getId() {
		return statElement.getId();
	}

	Integer getStatElementId() {
		return statElement.getId();
	}

	Integer getDateLevel() {
		return statElement.getDateLevel();
	}

	public int getOrdering() {
		return statElement.getOrdering();
	}

	/**
	 * A null axis code becomes -1, which is the value the three axis checks compare against the
	 * constants.
	 */
	private int getElementPosition() {
		return statElement.getCodeAxis() == null ? -1 : statElement.getCodeAxis().intValue();
	}

	String getNameAttr() {
		return statElement.getNameAttr();
	}

	Integer getTotalLevel() {
		return statElement.getTotalLevel();
	}

	public String getTekst() {
		return tekst;
	}

	boolean isByFunc() {
		return getElementPosition() == Constants.CODE_ZNACHENIE_STAT_HEADER_HARAC_FUNC;
	}

	boolean isByX() {
		return getElementPosition() == Constants.CODE_ZNACHENIE_STAT_HEADER_LEFT;
	}

	boolean isByY() {
		return getElementPosition() == Constants.CODE_ZNACHENIE_STAT_HEADER_TOP;
	}

	boolean isLinear() {
		return linear;
	}

	/**
	 * A subtotal needs both this element's own total flag and a non-null, true StatElement
	 * subtotal; for example, subtotal true with total false gives false, and a null subtotal gives
	 * false.
	 */
	boolean isSubTotal() {
		return statElement.getSubTotal() != null ? (total && statElement.getSubTotal()) : false;
	}

	boolean isTotal() {
		return total;
	}

	/**
	 * total starts as the StatElement's value, but setTotal can override it later; linear starts
	 * false and tekst starts null.
	 */
	LayoutElement(StatElement statElement) {
		this.statElement = statElement;
		total = statElement.isTotal();
	}

	void setLinear(boolean linear) {
		this.linear = linear;
	}

	void setTekst(String tekst) {
		this.tekst = tekst;
	}

	void setTotal(boolean total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return "LayoutElement [displayMode=" + displayMode + ", tekst=" + tekst + ", statElement=" + statElement + "]";
	}
}
