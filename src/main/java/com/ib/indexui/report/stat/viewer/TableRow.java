/*
 * Groups the cells of one table row, all sharing one X header, in a map sorted by Y header, so
 * values come out in column order. The PDF renderer walks getCells().values() by position, so
 * addEmptyCells keeps later values from shifting into the wrong column when the row lacks some Y
 * headers.
 */
package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.report.stat.InfoCell;

import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

public class TableRow {
	private static final String			EMPTY			= "";
	public static final String			CELL_SEPARATOR	= "#";

	private Header						header;																				// row of Table
	private SortedMap<Header, TableCell>	cells;																				// cells sorted by Y (identical) headers

	public TableRow (List<TableCell> tCells) {
		// tCells must not be empty, or get(0) throws; the row header comes from the first cell
		// only.
		header = tCells.get(0).getXHeader(); // same row (same XHeader) for all cells

		cells = new TreeMap<Header, TableCell>();
		for (TableCell c : tCells) {
			// Two cells with the same Y header keep only the last one.
			cells.put(c.getYHeader(), c);
		}
	}
	
	public void addEmptyCells(SortedSet<Header> yHeaders) {
		// loop Y headers
		InfoCell empty = null;
		for (Header yH : yHeaders) {
			// Existing cells are kept; only missing Y headers get a placeholder with empty text.
			if (cells.get(yH) == null) {
				// create empty cell
				empty = new InfoCell(EMPTY);
				empty.getXHeaders().addAll(Arrays.asList(header.getHeaders())); // set X
				empty.getYHeaders().addAll(Arrays.asList(yH.getHeaders())); // set Y
				cells.put(yH, new TableCell(empty, header, yH));
			}
		}
	}

	public SortedMap<Header, TableCell> getCells () {
		return cells;
	}

	public Header getHeader () {
		return header;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(header.toString());
		for (TableCell cell : cells.values()) {
			builder.append(cell.getValue());
			builder.append(CELL_SEPARATOR);
		}
		return builder.toString();
	}
	
	/**
	 * Unlike toString(), a null header is skipped, and the delimiter follows every value,
	 * including the last.
	 */
	public String toString(String cellDelimiter) {
		StringBuilder builder = new StringBuilder();
		if(header != null) {
			builder.append(header.toString(cellDelimiter));
		}
		for (TableCell cell : cells.values()) {
			builder.append(cell.getValue());
			builder.append(cellDelimiter);
		}
		return builder.toString();
	}

}
