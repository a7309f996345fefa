/* Stand-in for the maker's framework class com.ib.system.model.SystemTableJoin (not available here). */
package com.ib.system.model;

import java.io.Serializable;

/** Връзка между две таблици на информационен модел: TABLE.JOIN_COLUMN = REL_TABLE.REL_JOIN_COLUMN. */
public class SystemTableJoin implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String	tableName;
	private final String	joinColumn;
	private final String	relTableName;
	private final String	relJoinColumn;

	SystemTableJoin(String tableName, String joinColumn, String relTableName, String relJoinColumn) {
		this.tableName = tableName;
		this.joinColumn = joinColumn;
		this.relTableName = relTableName;
		this.relJoinColumn = relJoinColumn;
	}

	public String getTableName() {
		return tableName;
	}

	public String getJoinColumn() {
		return joinColumn;
	}

	public String getRelTableName() {
		return relTableName;
	}

	public String getRelJoinColumn() {
		return relJoinColumn;
	}
}
