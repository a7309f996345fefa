/* Stand-in for the maker's framework class com.ib.system.db.SelectMetadata (not available here). */
package com.ib.system.db;

import java.io.Serializable;
import java.util.Map;

/**
 * Заявка за страниращите таблици: SQL без ORDER BY (първата колона е ключът на реда), SQL за броя редове и
 * именуваните параметри на двете.
 */
public class SelectMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	private String				sql;
	private String				sqlCount;
	private Map<String, Object>	sqlParameters;

	/** Построява отново заявката по собствените си критерии; наследниците го предефинират. */
	public void buildQuery() {
		// няма собствени критерии
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSqlCount() {
		return sqlCount;
	}

	public void setSqlCount(String sqlCount) {
		this.sqlCount = sqlCount;
	}

	public Map<String, Object> getSqlParameters() {
		return sqlParameters;
	}

	public void setSqlParameters(Map<String, Object> sqlParameters) {
		this.sqlParameters = sqlParameters;
	}
}
