package com.ib.indexui.report.uni;

import com.ib.system.model.SystemTableJoin;

/**
 * Помощен клас, който съхранява информация за таблица от маршрута при построяване на заявки.
 * 
 */
public class SprRouteItem {

	// Името на таблицата
	private String tableName;
	// Връзката към свързаната таблица
	private SystemTableJoin join;

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return the join
	 */
	public SystemTableJoin getJoin() {
		return join;
	}

	/**
	 * @param join the join to set
	 */
	public void setJoin(SystemTableJoin join) {
		this.join = join;
	}

	@Override
	public String toString() {
		// A null tableName prints as "null"; the join part is added only when a join is set.
		String tekst = tableName;
		if (join != null) {
			tekst += " (" + join.getTableName() + "." + join.getJoinColumn() + " = " + join.getRelTableName() + "." + join.getRelJoinColumn() +")";
		}		
		
		return tekst;
	}	
	
}
