package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.report.stat.InfoCellHeader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Двумерна структура от хедъри за един резултат. Може да се разглежда и като ключ на този хедър в мапа или подобни
 * структури от данни. Съдържа наредена редица от хедъри.
 */
public class Header implements Comparable<Header> {

	public static final String EMPTY_CELL = "";
	private static final String HEADER_SEPARATOR = "@";
	private static final String HEADER_CELL_SEPARATOR = " - ";
	private InfoCellHeader[] headerCells;


	/**
	 * Build header cell keys from its objects. <br/>
	 * Key format : elemntId@ordering
	 *
	 * @param h
	 * @return
	 */
	public static String buildHKey(InfoCellHeader h) {
		// Returns "" for a null cell; a cell with no element still yields "@ordering", so keys of
		// different cells can coincide when both lack an element.
		StringBuilder builder = new StringBuilder();

		if (h != null) {
			if (h.getElement() != null)
				builder.append(h.getElement().getId());
			builder.append(HEADER_SEPARATOR);
			builder.append(h.getOrdering());
		}

		return builder.toString();
	}

	private String key = null;

	private String language;

	public Header(List<InfoCellHeader> headers, String language) {
		// The list is copied into an array, so later changes to the list do not affect this
		// header.
		this.headerCells = headers.toArray(new InfoCellHeader[headers.size()]);
		this.language = language;

		buildLabels(this.language);
		// The key is built once here; equals and hashCode rely on it, so it must be set before the
		// header goes into a map or set.
		buildKey();
	}

	/**
	 * Builds a label from the texts of the header cells, separated by " - ".
	 *
	 * @param lang
	 * @return
	 */
	public String buildLabels(String lang) {
		String lbl = "";
		StringBuilder lblBuilder = new StringBuilder();

		for (InfoCellHeader h : headerCells) {
			if ((h != null) && (h.getElement() != null)) {
				// Cells with a null element are skipped entirely, while cells with an empty text
				// still add an empty slot followed by the separator.
				lbl = h.getTekst();
				lblBuilder.append(StringUtils.isEmpty(lbl) ? EMPTY_CELL : lbl);
				lblBuilder.append(HEADER_CELL_SEPARATOR);
			}
		}

		String joinedLabels = lblBuilder.toString();
		// Drops the trailing " - " left by the loop, e.g. "A - B - " becomes "A - B"; with no
		// usable cells the result is "".
		return StringUtils.isNotEmpty(joinedLabels) ? joinedLabels.substring(0, joinedLabels.length() - HEADER_CELL_SEPARATOR.length()) : EMPTY_CELL;
	}

	@Override
	public int compareTo(Header other) {

		InfoCellHeader[] currHeaders = getHeaders();
		InfoCellHeader[] otherHeaders = other.getHeaders();

		// Only the identical array short-circuits; headers built from separate lists always go
		// through the cell-by-cell loop.
		if (currHeaders == otherHeaders) {
			return 0;
		}
		// The loop walks this header's length and indexes other by the same position, so both
		// headers are expected to have the same number of cells, none of them null.
		int headersCount = currHeaders.length;
		int count = 0;
		int equal = 0;

		while (count < headersCount) {
			equal = 0;
			// Cells are compared first by ordering, then by text; the first differing cell decides
			// the result.
			if (currHeaders[count].getOrdering() < otherHeaders[count].getOrdering()) {
				equal = -1;
			}
			else if (currHeaders[count].getOrdering() > otherHeaders[count].getOrdering()) {
				equal = 1;
			}

			String currText = currHeaders[count].getTekst();

			if (equal == 0) {
				// A null text sorts before any text and two null texts are equal, so ordering ties
				// with null texts on both sides fall through to the next cell.
				equal = StringUtils.compare(currText, otherHeaders[count].getTekst());
			}
			count++;
			if (equal != 0) {
				return equal;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object arg) {
		// Equality is by key only, which matches hashCode; compareTo uses ordering and text
		// instead, so a sorted set and a hash set can disagree on duplicates.
		if ((arg != null) && (arg instanceof Header))
			return key.equals(((Header) arg).getKey());
		else
			return false;
	}

	public InfoCellHeader[] getHeaders() {

		return headerCells;
	}

	/**
	 * Returns key field of this header. Key is unique and suitable for indexing maps/sets by this object.
	 *
	 * @return
	 */
	public String getKey() {
		return key;
	}

	public String getLabel() {
		return buildLabels(language);
	}

	public String getLanguage() {
		return language;
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	@Override
	public String toString() {
		return key;
	}

	public String toString(String cellDelimiter) {
		StringBuilder builder = new StringBuilder();

		for (InfoCellHeader h : headerCells) {
			// A null cell or null text still emits the delimiter, so every output has exactly one
			// delimiter per cell, including a trailing one.
			if ((h != null) && (h.getTekst() != null)) {
				builder.append(h.getTekst());
			}
			builder.append(cellDelimiter);
		}

		return builder.toString();
	}

	private void buildKey() {
		StringBuilder builder = new StringBuilder();

		// Key format is "id@ordering#" per cell, e.g. cells (7,1),(9,2) give "7@1#9@2#".
		for (InfoCellHeader h : headerCells) {
			builder.append(buildHKey(h));
			builder.append("#");
		}
		key = builder.toString();
	}
}
