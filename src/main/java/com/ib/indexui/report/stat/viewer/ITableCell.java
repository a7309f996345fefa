package com.ib.indexui.report.stat.viewer;

/**
 * Represents a cell from result table.
 *
 */
public interface ITableCell {

	/**
	 * Label of column
	 * @return
	 */
	public abstract String getLabelX();

	/**
	 * Label of row
	 * @return
	 */
	public abstract String getLabelY();

	/**
	 * Value of this cell
	 * @return
	 */
	public abstract String getValue();

}
