/* Stand-in for the maker's framework class com.ib.system.model.SysAttrSpec (not available here). */
package com.ib.system.model;

import java.io.Serializable;

/** Спецификация на атрибут от информационния модел (ред от MODEL_ATTR_SPEC). */
public class SysAttrSpec implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean	ident;
	private boolean	required;
	private String	format;
	private String	minValue;
	private String	maxValue;
	private String	defaultValue;
	private String	validMethod;

	public boolean isIdent() {
		return ident;
	}

	public void setIdent(boolean ident) {
		this.ident = ident;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getValidMethod() {
		return validMethod;
	}

	public void setValidMethod(String validMethod) {
		this.validMethod = validMethod;
	}
}
