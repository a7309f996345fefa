/* Stand-in for the maker's framework entity com.ib.system.db.dto.SystemOption (not available here). */
package com.ib.system.db.dto;

import com.ib.system.db.PersistentEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/** Системна настройка (ключ - стойност). Промените се журналират като обект с код 10. */
@Entity
@Table(name = "SYSTEM_OPTIONS")
public class SystemOption extends BaseSystemOption implements PersistentEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "OPTION_ID")
	private Integer id;

	@Column(name = "OPIS", updatable = false)
	private String opis;

	@Column(name = "USER_EDITABLE", updatable = false)
	private boolean userEditable;

	@Column(name = "USER_LAST_MOD")
	private Integer userLastMod;

	@Column(name = "DATE_LAST_MOD")
	private Date dateLastMod;

	/** Стойността, прочетена от базата - за откриване на промените */
	@Transient
	private String dbOptionValue;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public boolean isAuditable() {
		return true;
	}

	@Override
	public Integer getCodeMainObject() {
		return 10;
	}

	@Override
	public void setUserLastMod(Integer userLastMod) {
		this.userLastMod = userLastMod;
	}

	@Override
	public void setDateLastMod(Date dateLastMod) {
		this.dateLastMod = dateLastMod;
	}

	public String getOpis() {
		return opis;
	}

	public boolean isUserEditable() {
		return userEditable;
	}

	public String getDbOptionValue() {
		return dbOptionValue;
	}

	public void setDbOptionValue(String dbOptionValue) {
		this.dbOptionValue = dbOptionValue;
	}
}
