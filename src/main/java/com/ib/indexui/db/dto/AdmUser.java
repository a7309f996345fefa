/*
 * JPA entity for a row of ADM_USERS. Its group ids and directly granted roles are kept in
 * collection tables keyed by USER_ID. As a TrackableEntity it reports its id and a fixed object
 * code of 8. accessValues is transient, so it is filled from outside and never stored. clone gives
 * a shallow copy.
 */
package com.ib.indexui.db.dto;

import com.ib.system.db.TrackableEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Потребител на системата. Журналира се като обект с код 8.
 */
@Entity(name = "AdmUser")
@Table(name = "ADM_USERS")
public class AdmUser extends TrackableEntity implements Cloneable {

	private static final long serialVersionUID = 4208419383419628437L;

	/**
	 * With allocationSize 1 the provider takes one sequence value for each new row, so generated
	 * ids follow SEQ_ADM_USERS directly.
	 */
	@SequenceGenerator(name = "AdmUser", sequenceName = "SEQ_ADM_USERS", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "AdmUser")
	@Column(name = "USER_ID")
	private Integer id;

	@Column(name = "USERNAME")
	private String username;

	@Column(name = "PASSWORD")
	private String password;

	/** 1 - вътрешен, 2 - външен */
	@Column(name = "USER_TYPE")
	private Integer userType;

	/** 2 - активен, 3 - блокиран, друг - неактивен */
	@Column(name = "STATUS")
	private Integer status;

	@Column(name = "STATUS_EXPLAIN")
	private String statusExplain;

	@Column(name = "LOGIN_ATTEMPTS")
	private Integer loginAttempts;

	@Column(name = "PASS_LAST_CHANGE")
	private Date passLastChange;

	@Column(name = "PASS_IS_NEW")
	private Boolean passIsNew;

	@Column(name = "CONFIRMED")
	private Boolean confirmed;

	/** Права: {код на класификация : {код на стойност : TRUE}} */
	@Transient
	private Map<Integer, Map<Integer, Boolean>> accessValues = new HashMap<>();

	/** Групите на потребителя (ADM_USER_GROUP); четат се при нужда */
	@ElementCollection
	@CollectionTable(name = "ADM_USER_GROUP", joinColumns = @JoinColumn(name = "USER_ID"))
	@Column(name = "GROUP_ID")
	private Set<Integer> userGroups;

	/** Правата, дадени пряко на потребителя (ADM_USER_ROLES); четат се при нужда */
	@ElementCollection
	@CollectionTable(name = "ADM_USER_ROLES", joinColumns = @JoinColumn(name = "USER_ID"))
	private Set<UserRole> userRoles;

	/** Право: стойност codeRole на класификацията codeClassif */
	@Embeddable
	public static class UserRole implements Serializable {

		private static final long serialVersionUID = 1L;

		@Column(name = "CODE_CLASSIF")
		private Integer codeClassif;

		@Column(name = "CODE_ROLE")
		private Integer codeRole;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public Integer getCodeMainObject() {
		return 8;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getUserType() {
		return userType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setStatusExplain(String statusExplain) {
		this.statusExplain = statusExplain;
	}

	public Integer getLoginAttempts() {
		return loginAttempts;
	}

	public void setLoginAttempts(Integer loginAttempts) {
		this.loginAttempts = loginAttempts;
	}

	public Date getPassLastChange() {
		return passLastChange;
	}

	public void setPassLastChange(Date passLastChange) {
		this.passLastChange = passLastChange;
	}

	public Boolean getPassIsNew() {
		return passIsNew;
	}

	public void setPassIsNew(Boolean passIsNew) {
		this.passIsNew = passIsNew;
	}

	public Boolean getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(Boolean confirmed) {
		this.confirmed = confirmed;
	}

	public Map<Integer, Map<Integer, Boolean>> getAccessValues() {
		return accessValues;
	}

	public void setAccessValues(Map<Integer, Map<Integer, Boolean>> accessValues) {
		this.accessValues = accessValues;
	}

	public void setUserGroups(Set<Integer> userGroups) {
		this.userGroups = userGroups;
	}

	public void setUserRoles(Set<UserRole> userRoles) {
		this.userRoles = userRoles;
	}

	/** Плитко копие (REST услугата праща копие без групите и правата) */
	@Override
	public AdmUser clone() {
		try {
			return (AdmUser) super.clone();
		} catch (CloneNotSupportedException e) {
			// This class implements Cloneable, so the checked exception is wrapped as unchecked.
			throw new IllegalStateException(e);
		}
	}
}
