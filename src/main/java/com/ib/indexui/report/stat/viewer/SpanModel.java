/*
 * Computes merged-cell spans for two header grids: left headers merge down each column, top
 * headers merge along each row. Call init first, then fill every cell with addLeftKey or
 * addTopKey, then calculate spans before reading leftSpan or topSpan; a 0 means the cell is
 * covered by an earlier span.
 */
package com.ib.indexui.report.stat.viewer;

public class SpanModel {

	/**
	 * A null key never matches, not even another null, so empty header cells are never merged.
	 */
	private static boolean same(String s1, String s2) {
		return (s1 == null) ? false : s1.equals(s2);
	}

	private String leftHeader[][] = null;
	private String topHeader[][] = null;

	private int[][] topHeaderSpanModel = null;
	private int[][] leftHeaderSpanModel = null;

	/**
	 * Each key is prefixed with the previous column's key in the row, so column col-1 must be
	 * filled first, and rows merge only when their whole path matches.
	 */
	public void addLeftKey(int row, int col, String key) {
		if (col > 0)
			leftHeader[row][col] = leftHeader[row][col - 1].concat(key);
		else
			leftHeader[row][col] = key;

	}

	/**
	 * Keys build up down the column, so row-1 must be filled first, and equal texts under
	 * different parents stay apart.
	 */
	public void addTopKey(int row, int col, String key) {
		if (row > 0)
			topHeader[row][col] = topHeader[row - 1][col].concat(key);
		else
			topHeader[row][col] = key;
	}

	public void calculateLeftSpans() {
		int cols = 0,
				span = 1,
				position = -1,
				rows = leftHeader.length;

		if (rows > 0)
			cols = leftHeader[0].length;

		for (int col = 0; col < cols; col++) {

			span = 1;

			// При един ред спанът на всяка колона е 1
			if (rows == 1)
				leftHeaderSpanModel[0][col] = span;
			else
				for (int row = 1; row < rows; row++) {

					if (same(leftHeader[row - 1][col], leftHeader[row][col]))
						span++;
					else {
						// The run ended at row-1. For keys A,A,B the span reaches 2, position
						// 2-1-1=0 gets 2, and the last-row check gives position 2 a span of 1,
						// leaving 2,0,1.
						position = row - 1 - (span - 1);
						leftHeaderSpanModel[position][col] = span;
						span = 1;
					}

					if (row + 1 == rows) {
						position = row - (span - 1);
						leftHeaderSpanModel[position][col] = span;
					}
				}
		}
	}

	public void calculateTopSpans() {
		String[] cols = null;
		int span = 1,
				position = -1;

		for (int row = 0; row < topHeader.length; row++) {
			span = 1;

			cols = topHeader[row];

			if (cols.length == 1)
				topHeaderSpanModel[row][0] = span;
			else
				for (int col = 1; col < cols.length; col++) {

					if (same(cols[col - 1], cols[col]))
						span++;
					else {
						position = col - 1 - (span - 1);
						topHeaderSpanModel[row][position] = span;
						span = 1;
					}

					// Проверяваме дали сме стигнали до последния елемент
					if (col + 1 == cols.length) {
						position = col - (span - 1);
						topHeaderSpanModel[row][position] = span;
					}
				}
		}
	}

	public void initLeftHeader(int rows, int cols) {
		leftHeader = new String[rows][cols];
		leftHeaderSpanModel = new int[rows][cols];
	}

	public void initTopHeader(int rows, int cols) {
		topHeader = new String[rows][cols];
		topHeaderSpanModel = new int[rows][cols];
	}

	/***
	 *
	 * @param row
	 * @param col
	 * @return
	 *         0 - клетката не е начало на спан (покрита е от друга клетка)
	 *         > 0 - клетката е начало и обхваща толкова съседни клетки
	 */
	public int leftSpan(int row, int col) {
		return leftHeaderSpanModel[row][col];
	}

	public int topSpan(int row, int col) {
		return topHeaderSpanModel[row][col];
	}

}
