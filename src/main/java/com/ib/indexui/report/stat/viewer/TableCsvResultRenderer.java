package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.report.stat.InfoCellHeader;
import com.ib.system.exceptions.UnexpectedResultException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.SortedSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableCsvResultRenderer extends BaseResultRender<TableModel, byte[]> {

	/**
	 * Constant containing BOM.
	 */
	static final String BOM_CHAR = "\uFEFF";

	/**
	 * Constant containing field delimiter ";".
	 */
	static final String CELL_DELIMITER = ";";

	/**
	 * Constant containing row delimiter "\r\n".
	 */
	static final String ROW_DELIMITER = "\r\n";

	private static final Logger LOGGER = LoggerFactory.getLogger(TableCsvResultRenderer.class);

	private static final long serialVersionUID = -6515548746404645532L;

	/**
	 * Ctor horizontal table model. First row of headers determines the number of columns building the table.
	 *
	 * @param model
	 * @throws UnexpectedResultException
	 */
	public TableCsvResultRenderer(TableModel model) throws UnexpectedResultException {
		super(model);
		// The export is built right in the constructor, so the model must be complete before this
		// render is created.
		setExportResult(buildExportedObject());
	}

	@Override
	public byte[] buildExportedObject() {
		long start = System.currentTimeMillis();
		StringBuilder builder = new StringBuilder();
		// The BOM helps spreadsheet programs detect Unicode; the text is always encoded as UTF-8,
		// whatever the platform charset.
		builder.append(BOM_CHAR);
		builder.append(createHeaderRows().toString());
		builder.append(createContentRows());
		LOGGER.info("DefID=" + getModel().getName() + ": CSV is exported for " + (System.currentTimeMillis() - start) + "ms.");
		return builder.toString().getBytes(StandardCharsets.UTF_8);
	}

	private String createContentRows() {
		StringBuilder content = new StringBuilder();
		List<TableRow> contentRows = getModel().getRows();
		for (TableRow t : contentRows) {
			content.append(t.toString(CELL_DELIMITER));
			content.append(ROW_DELIMITER);
		}
		return content.toString();
	}

	private String createCornerCell() {
		StringBuilder builder = new StringBuilder();
		// One empty cell per row-header level; this throws if the model has no rows.
		int emptyCellColSpan = getModel().getRows().get(0).getHeader().getHeaders().length;
		for (; emptyCellColSpan > 0; emptyCellColSpan--) {
			builder.append(CELL_DELIMITER);
		}
		return builder.toString();
	}

	private String createHeaderCell(InfoCellHeader hCell) {
		if (hCell == null) {
			return CELL_DELIMITER;
		}
		String val = hCell.getTekst();
		val = (val == null) ? Header.EMPTY_CELL : val;

		return val.concat(CELL_DELIMITER);
	}

	/**
	 * First row of headers determines the number of columns building the table
	 *
	 * @return
	 */
	private StringBuilder createHeaderRows() {
		StringBuilder headerRows = new StringBuilder();

		SortedSet<Header> headerColumns = getModel().getAllYHeaders();
		// No column headers
		if (headerColumns.size() == 0) {
			return headerRows;
		}
		// number of header rows
		int headerRowsCount = headerColumns.first().getHeaders().length;
		// for every header row
		for (int rowIdx = 0; rowIdx < headerRowsCount; rowIdx++) {
			headerRows.append(createCornerCell());
			// create row for every header level
			for (Header h : headerColumns) {
				headerRows.append(createHeaderCell(h.getHeaders()[rowIdx]));
			}
			headerRows.append(ROW_DELIMITER);
		}

		return headerRows;
	}

}
