/* Stand-in for the maker's framework class com.ib.system.db.dto.SystemClassifContainer (not available here). */
package com.ib.system.db.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/** Класификации със стойностите им - съдържанието на XML файла за експорт и импорт. */
@XmlRootElement
public class SystemClassifContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<SystemClassifOpis>	classifications	= new ArrayList<>();
	private List<SystemClassif>		values			= new ArrayList<>();

	public List<SystemClassifOpis> getClassifications() {
		return classifications;
	}

	public void setClassifications(List<SystemClassifOpis> classifications) {
		this.classifications = classifications;
	}

	public List<SystemClassif> getValues() {
		return values;
	}

	public void setValues(List<SystemClassif> values) {
		this.values = values;
	}
}
