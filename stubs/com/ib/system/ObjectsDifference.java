/* Stand-in for the maker's framework class com.ib.system.ObjectsDifference (not available here). */
package com.ib.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Разлика в едно поле между две състояния на обект; сложните полета имат вложени разлики. */
public class ObjectsDifference implements Serializable {

	private static final long serialVersionUID = 1L;

	private String					fieldName;
	private String					oldVal;
	private String					newVal;
	private List<ObjectsDifference>	coplexDif	= new ArrayList<>();

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getOldVal() {
		return oldVal;
	}

	public void setOldVal(String oldVal) {
		this.oldVal = oldVal;
	}

	public String getNewVal() {
		return newVal;
	}

	public void setNewVal(String newVal) {
		this.newVal = newVal;
	}

	public List<ObjectsDifference> getCoplexDif() {
		return coplexDif;
	}

	public void setCoplexDif(List<ObjectsDifference> coplexDif) {
		this.coplexDif = coplexDif;
	}
}
