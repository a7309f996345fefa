package com.ib.indexui.report.stat.viewer;

import com.ib.system.exceptions.UnexpectedResultException;
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.FileUtils;
import com.itextpdf.io.font.PdfEncodings;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Text;
import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.DocumentException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is abstract.<br/>
 * PDF renderer for the different types {@link ResultModel}.
 *
 */
abstract class PdfResultRender<M extends ResultModel> extends BaseResultRender<M, byte[]> {

	private static final Logger LOGGER = LoggerFactory.getLogger(PdfResultRender.class);
	private static final long serialVersionUID = -461031746082796453L;
	private static final int MARGIN_BOTTOM = 40;
	private static final int MARGIN_TOP = 50;

	/**
	 * When the number of columns is more than PORTRAIT_MAX_COLUMNS set page orientation Landscape
	 */
	private static final int PORTRAIT_MAX_COLUMNS = 5;

	private float[] colWidths = new float[] {};

	/**
	 * Indicates page orientation - Portrait or Landscape
	 */
	private boolean portrait = false;

	private transient SpanModel spanModel = null;

	/**
	 * The color for each even row of data
	 */
	public static final Color CONTENT_COLOR_EVEN = new DeviceRgb(251, 251, 251);

	/**
	 * The color for each odd row of data
	 */
	public static final Color CONTENT_COLOR_ODD = new DeviceRgb(238, 249, 254);

	protected static final String EMPTY = "";
	protected static final int MARGIN_LEFT = 30;
	protected static final int MARGIN_RIGHT = 25;

	/**
	 * How many columns do I render on a single page
	 */
	protected static final int MAX_COLUMNS_PER_TABLE = 10;

	/**
	 * New line is '\n'
	 *
	 */
	protected static final String NEW_LINE = "\n";

	/**
	 * Space as String {@value}
	 */
	private static final String SPACE = " ";

	/**
	 * Byte array for fonts
	 */
	protected static byte[] bytes;

	@Override
	public void init() throws UnexpectedResultException {
		LOGGER.info(" >> init PdfResultRender!!!");

		try {
			// Font loading failures are only logged, so bytes can stay null and the later
			// createFont calls then fail.
			initFonts();
		}
		catch (IOException e) {
			LOGGER.info(e.getMessage());
		}

	}

	/**
	 * Constructs a render for the given model.
	 *
	 * @param model
	 * @throws UnexpectedResultException
	 */
	public PdfResultRender(M model) throws UnexpectedResultException {
		super(model);
		// Up to 5 columns gives portrait; 6 or more switches to a landscape Letter page.
		portrait = getModel().getColumnsCount() <= PORTRAIT_MAX_COLUMNS;
		spanModel = new SpanModel();
		LOGGER.info("PdfResultRender>>>>>>");
	}

	@Override
	public byte[] buildExportedObject() throws UnexpectedResultException {
		long start = System.currentTimeMillis();
		LOGGER.info(" >> buildExportedObject start!!!");
		ByteArrayOutputStream bos = null;
		Document document = null;
		byte[] output = null;

		try {

			bos = new ByteArrayOutputStream();
			// The stream is in memory, so the PDF exists only as the byte array returned at the
			// end.
			PdfDocument pdfDoc = new PdfDocument(new PdfWriter(bos));

			if (portrait) {

				document = new Document(pdfDoc, new PageSize(PageSize.LETTER));

				PdfHeaderFooterPortrait portrait = new PdfHeaderFooterPortrait();

				// The handler is registered before addNewPage so that the first page also gets its
				// Rotate entry.
				document.getPdfDocument().addEventHandler(PdfDocumentEvent.START_PAGE, portrait);
			}
			else {

				// The rotated size is already landscape, so the pages keep Rotate 0 (upright); a Rotate of
				// 90 on top of it would turn them back to portrait with the content sideways.
				document = new Document(pdfDoc, new PageSize(PageSize.LETTER.rotate()));

				PdfHeaderFooterPortrait landscape = new PdfHeaderFooterPortrait();

				document.getPdfDocument().addEventHandler(PdfDocumentEvent.START_PAGE, landscape);
			}

			document.getPdfDocument().addNewPage();

			// Margins are set after the first page is added; the values are passed in the order
			// left, right, top, bottom.
			document.setMargins(MARGIN_LEFT, MARGIN_RIGHT, MARGIN_TOP, MARGIN_BOTTOM);

			LOGGER.info(" >> writeTitle!!!");
			try {
				writeTitle(document);
			}
			catch (IOException e) {
				LOGGER.info(e.getMessage());
				// A PDF without this part is not a result: the export fails
				throw new UnexpectedResultException(e);
			}

			writeEmptyLines(document, 1);

			LOGGER.info(" >> writeTables!!!");
			try {
				writeTables(document);
			}
			catch (IOException e) {
				LOGGER.info(e.getMessage());
				throw new UnexpectedResultException(e);
			}

			writeEmptyLines(document, 1);

			// This log line says legend, but the step written here is the date; writeLegend is not
			// called in this method.
			LOGGER.info(" >> writeLegend!!!");

			try {
				writeDate(document, new Date());
			}
			catch (IOException e) {
				LOGGER.info(e.getMessage());
				throw new UnexpectedResultException(e);
			}

			// The PdfDocument is closed before the layout Document; bytes are read from the stream
			// only after both are closed.
			pdfDoc.close();
			document.close();

			output = bos.toByteArray();
		}
		catch (DocumentException | RuntimeException e) {
			throw new UnexpectedResultException(e);
		}
		LOGGER.info("DefID=" + getModel().getName() + ": PDF is exported for " + (System.currentTimeMillis() - start) + "ms.");
		return output;
	}

	/**
	 * Writes the report's title.
	 *
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void writeTitle(Document document) throws DocumentException, IOException {

		// The font is created from the shared static bytes on each call; IDENTITY_H with embedding
		// allows non-Latin text.
		PdfFont FONT = PdfFontFactory.createFont(bytes, PdfEncodings.IDENTITY_H, true);

		Text title = new Text(getModel().getName()).setFont(FONT).setItalic().setBold().setFontSize(11);

		Paragraph p = new Paragraph().add(title).setTextAlignment(TextAlignment.CENTER);

		document.add(p);
	}

	/**
	 * Currently adds nothing to the paragraph.
	 *
	 * @param p
	 * @param note - superscript to add
	 * @throws IOException
	 */
	protected static void createSuperScript(Paragraph p, String note, PdfFont font) throws IOException {
	}

	/**
	 * Writes empty lines
	 *
	 * @param document
	 * @param linesCount
	 * @throws DocumentException
	 */
	private static void writeEmptyLines(Document document, int linesCount) throws DocumentException {

		for (int cnt = linesCount; cnt > 0; cnt--) {
			document.add(new Paragraph(NEW_LINE));
		}
	}

	/**
	 * Adds one space to the <code>paragraph</code>
	 *
	 * @param paragraph
	 */
	protected static void addSpacing(Paragraph paragraph) {
		paragraph.add(new Text(SPACE));
	}

	/**
	 * Writes the <code>table</code>
	 *
	 * @param document
	 * @throws DocumentException
	 * @throws IOException
	 */
	protected abstract void writeTables(Document document) throws DocumentException, IOException;

	/**
	 * @param paragraph - Paragraph to append to
	 * @param text - text to append
	 * @param font - font to use
	 * @throws IOException
	 */
	protected static void createText(Paragraph paragraph, String text, PdfFont font) throws IOException {
		// Throws NullPointerException for null text; an empty text adds nothing. The font argument
		// is not applied.
		if (!text.isEmpty()) {
			Text superScript = new Text(text).setFontSize(9);
			paragraph.add(new Paragraph(superScript));
		}
	}

	/**
	 * Determines whether to write the current <code>col</code>
	 *
	 * @param startColumn
	 * @param totalColumns
	 * @param col
	 * @param columnToStartBuild
	 * @return <code><b>true</b></code> if the current <code>col</code> is within the range.
	 *         <code><b>false</b></code> if the current <code>col</code> is outside the range
	 */
	protected static boolean writeCol(int totalColumns, int columnToStartBuild, int startColumn, int col) {

		// Start and end use different bases: e.g. startColumn 10, columnToStartBuild 10,
		// totalColumns 10 covers columns 10..19.
		return ((col >= startColumn) && (col < (columnToStartBuild + totalColumns)));

	}

	/**
	 * Calculates the widths for all columns and sets them to the {@link #colWidths} array
	 *
	 * @param document
	 * @param columnsCount
	 */
	protected void calculateColumnWidths(Document document, int columnsCount) {

		for (int i = 1; i <= document.getPdfDocument().getNumberOfPages(); i++) {

			try {

				// 55 equals MARGIN_LEFT + MARGIN_RIGHT, so widths fill the space between the side
				// margins.
				float pageWidth = document.getPdfDocument().getPage(i).getPageSize().getWidth() - 55;

				// The first column gets a double share, e.g. width 700 and 4 columns gives 140
				// each, first 280.
				float width = pageWidth / (columnsCount + 1);

				// Recomputed for every page, so the last page's size wins; 0 columns makes the
				// next line throw, which is caught and only logged.
				colWidths = new float[columnsCount];

				colWidths[0] = 2 * width;

				for (int idx = 1; idx < columnsCount; idx++)
					colWidths[idx] = width;

			}
			catch (Exception e) {

				LOGGER.info(e.getMessage());

			}

		}

	}

	/**
	 * Writes the date for the report's creation
	 *
	 * @param document
	 * @param date
	 * @throws DocumentException
	 * @throws IOException
	 */
	protected void writeDate(Document document, Date date) throws DocumentException, IOException {
		String dateReport = getMessageResourceString(UI_LABELS, "statReport.dateRep").concat(": ");

		PdfFont FONT = PdfFontFactory.createFont(bytes, PdfEncodings.IDENTITY_H, true);
		Paragraph paragraph = new Paragraph().add(dateReport).setFont(FONT).setFontSize(9);

		createText(paragraph, DateUtils.printDate(date), FONT);

		document.add(paragraph);
	}

	/**
	 * Writes the legend for this report.
	 *
	 * @param document
	 * @throws DocumentException
	 * @throws IOException
	 */
	protected abstract void writeLegend(Document document) throws DocumentException, IOException;

	/**
	 * Writes the subtitle of the report.
	 *
	 * @param document
	 * @throws DocumentException
	 */
	protected void writeSubTitle(Document document) throws DocumentException {
	}

	private static void initFonts() throws UnexpectedResultException, IOException {

		try {
			// A class-loader lookup takes the path without a leading "/".
			bytes = FileUtils.InputStreamToByteArray(Thread.currentThread().getContextClassLoader().getResourceAsStream("META-INF/resources/fonts/arialuni.ttf"));

		}
		catch (IOException e) {
			LOGGER.info(e.getMessage());
		}

	}

	/**
	 * @return the spanModel
	 */
	protected SpanModel getSpanModel() {
		return spanModel;
	}

	/**
	 * @return the portrait
	 */
	protected boolean isPortrait() {
		return portrait;
	}

	/**
	 * @param colWidths the colWidths to set
	 */
	protected void setColWidths(float[] colWidths) {
		this.colWidths = colWidths;
	}

	/**
	 * @return the colWidths
	 */
	protected float[] getColWidths() {
		return colWidths;
	}

	/**
	 * @return the bytes
	 */
	public static byte[] getBytes() {
		return bytes;
	}

	/**
	 * @param bytes the bytes to set
	 */
	public static void setBytes(byte[] bytes) {
		PdfResultRender.bytes = bytes;
	}

}
