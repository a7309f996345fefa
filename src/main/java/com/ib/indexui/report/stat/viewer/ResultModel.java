package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.report.stat.LayoutElement;

import java.util.List;

/**
 * Row-column model of the table to show (export).
 *
 */
public interface ResultModel {

	/**
	 * Returns all available column headers (collection of single-cell headers) ordered by the
	 * tree hierarchy.
	 *
	 * @return
	 */
	public abstract List<LayoutElement> getAllHeaderLabels();

	/**
	 * Number of columns in the result table. </br>
	 * <b style="color: #ff0000;">Not the real number of displayed columns/headers!!!</b>
	 *
	 * @return The number of columns in the result table
	 */
	public abstract int getColumnsCount();

	public abstract String getName();

}
