/*
 * Builds the SQL, the count SQL and the named parameters for a user list and stores them through
 * the inherited setters of SelectMetadata. Each filter field that is set adds one condition and
 * one parameter. A subclass can add its own columns, joins, conditions and parameters through
 * extendQueryUserList before the statements are finished.
 */
package com.ib.indexui.search;

import com.ib.system.db.DialectConstructor;
import com.ib.system.db.JPA;
import com.ib.system.db.SelectMetadata;
import com.ib.system.utils.SearchUtils;

import java.util.HashMap;
import java.util.Map;

public class UserSearch extends SelectMetadata {

	private static final long serialVersionUID = 9057491725405840519L;

	private String username;
	/**
	 * When true the username must match exactly; when false it matches as an upper-cased
	 * substring.
	 */
	private boolean usernameEQ;
	private String names;

	private Integer status;
	private Integer type;
	private Integer groupId;	
				
	private String email;

	public void buildQueryUserList() {

		String dialect = JPA.getUtil().getDbVendorName();

		Map<String, Object> params = new HashMap<>();

		// - SELECT --

		StringBuilder select = new StringBuilder(" select distinct u.user_id, u.username, u.names, u.user_type, u.status, u.date_reg ");

		// -- FROM --

		StringBuilder from = new StringBuilder(" from adm_users u ");
		// Starting with 1=1 lets every filter begin with and, whichever filters apply.
		StringBuilder where = new StringBuilder(" where 1=1 ");

		if (groupId != null) {
			// The group join is added only when a group is given, so without one, users in no
			// group still appear.
			from.append(" inner join adm_user_group gr on gr.user_id = u.user_id ");
			where.append(" and gr.group_id = :groupId ");
			params.put("groupId", groupId);
		}

		if (status != null) {
			where.append(" and u.status = :status ");
			params.put("status", status);
		}

		if (type != null) {
			where.append(" and u.user_type = :user\u0422ype ");
			params.put("user\u0422ype", type);
		}

		// username
		String value = SearchUtils.trimToNULL(username);
		if (value != null) {

			if (usernameEQ) {
				where.append(" and u.username = :username ");
				params.put("username", value);
			} else {
				where.append(" and upper(u.username) like :usernameArg ");
				params.put("usernameArg", "%" + value.toUpperCase() + "%");
			}

		}

		// names
		value = SearchUtils.trimToNULL_Upper(names);
		if (value != null) {
			where.append(" and upper(" + DialectConstructor.trim(dialect, "u.names") + ") like :namesArg ");
			params.put("namesArg", "%" + value + "%");
		}
		
		// email
		value = SearchUtils.trimToNULL_Upper(email);
		if (value != null) {
			where.append(" and upper(u.email) like :emailArg ");
			params.put("emailArg", "%" + value + "%");
		}

		// The hook runs after the built-in filters and before u.email is added, so columns a
		// subclass appends to select come before email, which always ends the column list.
		extendQueryUserList(select, from, where, params);

		select.append(", u.email ");

		setSql(select.toString() + from.toString() + where.toString());
		// The count shares FROM and WHERE, subclass additions included, and counts distinct user
		// ids to match the distinct main query.
		setSqlCount(" select count(distinct u.user_id) " + from.toString() + where.toString());

		setSqlParameters(params);
	}

	/**
	 * Does nothing here; all four builders are passed while still open, so an override can add to
	 * any of them.
	 */
	protected void extendQueryUserList(StringBuilder select, StringBuilder from, StringBuilder where, Map<String, Object> params) {

	}

	public Integer getGroupId() {
		return groupId;
	}

	public String getNames() {
		return names;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}

	public boolean isUsernameEQ() {
		return usernameEQ;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUsernameEQ(boolean usernameEQ) {
		this.usernameEQ = usernameEQ;
	}
	
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
