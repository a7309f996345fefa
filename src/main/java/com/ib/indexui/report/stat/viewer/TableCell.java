package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.report.stat.InfoCell;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a cell in the result table (matrix). Defines methods to read value and labels of the cell.
 *
 */
public class TableCell implements ITableCell {

	private Header YHeader = null;
	private Header XHeader = null;
	private InfoCell cell = null;

	/**
	 * @param cell
	 * @param xHeader
	 * @param yHeader
	 */
	public TableCell(InfoCell cell, Header xHeader, Header yHeader) {
		super();
		this.cell = cell;
		XHeader = xHeader;
		YHeader = yHeader;
	}

	@Override
	public String getLabelX() {
		return (XHeader != null) ? XHeader.getLabel() : "";
	}

	@Override
	public String getLabelY() {
		return (YHeader != null) ? YHeader.getLabel() : "";
	}

	public java.lang.Double getNumberValue() {
		String val = getValue();
		if (StringUtils.isNotEmpty(val)) {
			try {
				// A non-numeric value yields null instead of an exception; null or empty also
				// gives null.
				return Double.valueOf(val);
			}
			catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	@Override
	public String getValue() {
		return (cell != null) ? cell.getValue() : null;
	}

	public Header getXHeader() {
		return XHeader;
	}

	public Header getYHeader() {
		return YHeader;
	}

}
