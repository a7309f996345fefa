/*
 * Drives the system journal screen through HtmlUnit as admin. The first test saves a setting twice
 * so that a change event with an old and a new value exists. It then filters the journal by ticked
 * action values, sorts by the first sortable column in both directions and opens the details diff
 * of a result row. The second test exports the filtered journal to XLS and PDF and reads the files
 * back with POI and PDFBox. searchActions is the shared entry point, and every search starts by
 * opening the journal from the menu.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** Системен журнал: търсене, подреждане, разлики на събитие, експорт. */
class JournalIT extends WebTestBase {

	/** Журналът с отметнати действия, търсене */
	private static HtmlPage searchActions(HtmlPage page, String... actions) throws Exception {
		// Opening the journal from the menu first means the checkbox lookups below work whatever
		// page was passed in.
		page = click(page, "menuForm:menuJournal");
		// Each value must match the value attribute of a selectedActions checkbox. A value with no
		// such box makes getFirstByXPath return null, and setChecked then throws
		// NullPointerException.
		for (String action : actions) {
			((HtmlCheckBoxInput) page.getFirstByXPath("//input[@name='journalForm:selectedActions' and @value='" + action + "']")).setChecked(true);
		}
		return click(page, "journalForm:search");
	}

	/**
	 * Parses the first cell of every result row as an Integer, giving the numbers the sort checks
	 * compare. A cell that isn't numeric throws NumberFormatException.
	 */
	private static List<Integer> ids(HtmlPage page) {
		return page.getByXPath("//tbody[@id='journalForm:result_data']/tr/td[1]").stream().map(td -> Integer.valueOf(((HtmlElement) td).asNormalizedText()))
			.toList();
	}

	@Test
	void searchSortsByColumnAndShowsTheDifferencesOfAnEvent() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = login(client, "admin", "admin");
			// промяна на настройка - събитие с предишно и ново състояние
			page = click(page, "menuForm:menuOptions");
			((HtmlInput) page.getElementById("soForm:soCode")).setValue("numberOfMonths");
			page = click(page, "soForm:search");
			((HtmlInput) page.getElementById("soForm:options:0:value")).setValue("12");
			// Saving 12 and then 6 leaves a change whose previous value is 12 and new value is 6,
			// which is what the diff check at the end expects.
			page = click(page, "soForm:save");
			((HtmlInput) page.getElementById("soForm:options:0:value")).setValue("6");
			page = click(page, "soForm:save");

			// With only action 4 ticked, the table must show "Вход" rows and no "Корекция" row.
			// This proves the filter keeps out the settings change made above.
			page = searchActions(page, "4");
			String table = page.getElementById("journalForm:result").asNormalizedText();
			assertTrue(table.contains("Вход") && !table.contains("Корекция"), table);

			HtmlElement idHeader = page.getFirstByXPath("//th[contains(@class,'ui-sortable-column')][1]");
			idHeader.click();
			// The sort runs through background JavaScript, so the test waits up to 2 seconds and
			// then rereads the rows from the same page object.
			client.waitForBackgroundJavaScript(2000);
			List<Integer> ascending = ids(page);
			// Only the first and last ids are compared, and the comparison is strict. One result
			// row fails, because get(0) < get(0) is false, and an empty table throws
			// IndexOutOfBoundsException.
			assertTrue(ascending.get(0) < ascending.get(ascending.size() - 1), ascending.toString());
			// A second click on the same header reverses the order, so the first id must now be
			// the larger one.
			idHeader.click();
			client.waitForBackgroundJavaScript(2000);
			List<Integer> descending = ids(page);
			assertTrue(descending.get(0) > descending.get(descending.size() - 1), descending.toString());

			page = searchActions(page, "2");
			// Opens the details of the first row of the action-2 results. The diff must show the
			// "Стойност" label together with both 12 and 6.
			page = click(page, "journalForm:result:0:details");
			String diff = page.getElementById("journalForm:diff").asNormalizedText();
			assertTrue(diff.contains("Стойност") && diff.contains("12") && diff.contains("6"), diff);
		}
	}

	@Test
	void journalExportsToXlsAndPdfWithTitleAndPeriod() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = searchActions(login(client, "admin", "admin"), "4");

			// The export click returns a non-HTML Page. Its response body is read as a stream
			// straight into HSSFWorkbook, the reader for the binary .xls format.
			Page xls = page.getElementById("journalForm:exportXls").click();
			try (HSSFWorkbook wb = new HSSFWorkbook(xls.getWebResponse().getContentAsStream())) {
				HSSFSheet sheet = wb.getSheetAt(0);
				// Checks the title in row 0, the "период: " prefix in row 2 and the "Дата на
				// справката: " prefix in row 4. Rows 1 and 3 are not checked.
				assertEquals("Системен журнал", sheet.getRow(0).getCell(0).getStringCellValue());
				assertTrue(sheet.getRow(2).getCell(0).getStringCellValue().startsWith("период: "));
				assertTrue(sheet.getRow(4).getCell(0).getStringCellValue().startsWith("Дата на справката: "));
			}

			// The PDF export starts from a freshly loaded start page and a new action-4 search,
			// not from the page used for the XLS download.
			page = searchActions((HtmlPage) client.getPage(APP_URL + "/index.xhtml"), "4");
			Page pdf = page.getElementById("journalForm:exportPdf").click();
			String text;
			try (PDDocument doc = PDDocument.load(pdf.getWebResponse().getContentAsStream())) {
				text = new PDFTextStripper().getText(doc);
			}
			assertTrue(text.contains("Системен журнал") && text.contains("Дата на справката") && text.contains("Вход"), text);
		}
	}
}
