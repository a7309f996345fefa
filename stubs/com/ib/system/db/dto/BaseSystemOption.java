/* Stand-in for the maker's framework class com.ib.system.db.dto.BaseSystemOption (not available here). */
package com.ib.system.db.dto;

import com.ib.system.db.JournalAttr;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/** Системна настройка - ключ, стойност и допълнителна информация (това, което чете кешът и REST услугата). */
@MappedSuperclass
public class BaseSystemOption implements Serializable {

	private static final long serialVersionUID = 1L;

	@JournalAttr(label = "optionCode", defaultText = "Код")
	@Column(name = "OPTION_CODE", updatable = false)
	private String optionCode;

	@JournalAttr(label = "optionValue", defaultText = "Стойност")
	@Column(name = "OPTION_VALUE")
	private String optionValue;

	@Column(name = "DOP_INFO", updatable = false)
	private String dopInfo;

	public String getOptionCode() {
		return optionCode;
	}

	public String getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}

	public String getDopInfo() {
		return dopInfo;
	}
}
