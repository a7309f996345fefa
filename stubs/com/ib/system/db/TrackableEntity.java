/* Stand-in for the maker's framework class com.ib.system.db.TrackableEntity (not available here). */
package com.ib.system.db;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/** Обект с данни кой и кога го е създал и променил; записът му се журналира. */
@MappedSuperclass
public abstract class TrackableEntity implements PersistentEntity {

	private static final long serialVersionUID = 1L;

	@Column(name = "USER_REG", updatable = false)
	private Integer userReg;

	@Column(name = "DATE_REG", updatable = false)
	private Date dateReg;

	@Column(name = "USER_LAST_MOD")
	private Integer userLastMod;

	@Column(name = "DATE_LAST_MOD")
	private Date dateLastMod;

	@Override
	public abstract Integer getCodeMainObject();

	@Override
	public boolean isAuditable() {
		return true;
	}

	public Integer getUserReg() {
		return userReg;
	}

	@Override
	public void setUserReg(Integer userReg) {
		this.userReg = userReg;
	}

	public Date getDateReg() {
		return dateReg;
	}

	@Override
	public void setDateReg(Date dateReg) {
		this.dateReg = dateReg;
	}

	public Integer getUserLastMod() {
		return userLastMod;
	}

	@Override
	public void setUserLastMod(Integer userLastMod) {
		this.userLastMod = userLastMod;
	}

	public Date getDateLastMod() {
		return dateLastMod;
	}

	@Override
	public void setDateLastMod(Date dateLastMod) {
		this.dateLastMod = dateLastMod;
	}
}
