/*
 * Drives the universal report screen through HtmlUnit as the admin user and checks what it
 * produces in the page, in exported files and in the database. Each test starts a fresh client,
 * opens an object from the uForm:list table, ticks the attributes to show, adds conditions through
 * the values dialog and runs the query with uForm:createQuery. It then asserts on the generated
 * SQL text and on the columns of resultForm:result_data. Every helper returns the page the
 * client's window holds after the click, so each step reassigns page and chains from that value.
 * Some tests also prepare or verify rows directly through the database helpers of WebTestBase.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.jupiter.api.Test;

/** Универсална справка: изграждане, изпълнение, запис и зареждане. */
class UReportIT extends WebTestBase {

	/**
	 * Clicks the first element the XPath matches and fails with the XPath as its message if
	 * nothing matches. It returns the window's current page because an ajax click may update the
	 * same page or load a new one. Its 3 second wait is shorter than the 20 seconds used by the
	 * id-based click.
	 */
	private static HtmlPage clickXPath(HtmlPage page, String xpath) throws Exception {
		HtmlElement el = page.getFirstByXPath(xpath);
		assertNotNull(el, xpath);
		el.click();
		page.getWebClient().waitForBackgroundJavaScript(3000);
		return (HtmlPage) page.getWebClient().getCurrentWindow().getEnclosedPage();
	}

	/** Бутонът в реда на атрибута или обекта с този текст */
	static HtmlPage inRow(HtmlPage page, String text, String button) throws Exception {
		// Matches the list row whose first cell, with whitespace normalized, equals text exactly,
		// then clicks any element inside that row whose id contains button. For example, text
		// Потребител with button open opens that object.
		return clickXPath(page, "//tbody[@id='uForm:list_data']/tr[td[1][normalize-space(.)='" + text + "']]//*[contains(@id,'" + button + "')]");
	}

	/** Отметка "в резултата" на атрибута */
	static HtmlPage showInResult(HtmlPage page, String attribute) throws Exception {
		// Ticks the row's checkbox by clicking its ui-chkbox-box div. The row is found by
		// attribute name in the same way as in inRow.
		return clickXPath(page, "//tbody[@id='uForm:list_data']/tr[td[1][normalize-space(.)='" + attribute + "']]//div[contains(@class,'ui-chkbox-box')]");
	}

	static HtmlPage openUReport(WebClient client) throws Exception {
		// Also used by UReportListIT to reach the report screen.
		return click(login(client, "admin", "admin"), "menuForm:menuUReport");
	}

	/** Текстът на диалога, ако е отворен */
	private static String shownDialog(HtmlPage page, String id) {
		HtmlElement dialog = (HtmlElement) page.getElementById(id);
		// Gives the text only when aria-hidden is exactly the string false. A hidden dialog, or
		// one without that attribute, gives an empty string, so a contains check on it fails. An
		// unknown id makes dialog null and throws.
		return "false".equals(dialog.getAttribute("aria-hidden")) ? dialog.asNormalizedText() : "";
	}

	private static List<String> column(HtmlPage page, int index) {
		// Cell texts of column index of every result row, in table order. The index is 1-based, as
		// in XPath td[n].
		return page.getByXPath("//tbody[@id='resultForm:result_data']/tr/td[" + index + "]").stream().map(td -> ((HtmlElement) td).asNormalizedText()).toList();
	}

	@Test
	void queryWithClassificationConditionRunsSortsAndIsJournaled() throws Exception {
		// Journal rows written by this test are the ones with an ID above this value, read before
		// any action.
		int lastJournal = maxJournalId();
		try (WebClient client = newClient()) {
			// The column reads below assume Потребителско име in column 1 and Статус in column 2.
			HtmlPage page = inRow(openUReport(client), "Потребител", "open");
			page = showInResult(showInResult(page, "Потребителско име"), "Статус");

			page = inRow(page, "Статус", "values");
			// Picks Активен in the classification tree. izbranoto then moves it to the selected
			// values, and addValues turns it into the condition shown in the query tree as Статус
			// ✓ ?.
			page = clickXPath(page, "//div[@id='uForm:areaTree']//span[contains(@class,'ui-treenode-label')][normalize-space(.)='Активен']");
			page = click(page, "uForm:izbranoto");
			assertTrue(page.getElementById("uForm:selectedValues").asNormalizedText().contains("Активен"));
			page = click(page, "uForm:addValues");
			assertTrue(page.getElementById("uForm:query").asNormalizedText().contains("Статус ✓ ?"));

			page = click(page, "uForm:createQuery");
			// createQuery answers by forward, so the path still ends in uReport.xhtml.
			assertTrue(page.getUrl().getPath().endsWith("/uReport.xhtml"), "forward keeps the URL");
			assertTrue(page.getElementById("resultForm:sql").asNormalizedText().contains("STATUS"));
			List<String> statuses = column(page, 2);
			// Requires at least one row, because allMatch on an empty list would pass.
			assertTrue(!statuses.isEmpty() && statuses.stream().allMatch("Активен"::equals), statuses.toString());

			// page is not reassigned after these clicks, so the sort must update the table inside
			// the same page object. The first click sorts ascending and the second descending.
			HtmlElement header = page.getFirstByXPath("//th[contains(@class,'ui-sortable-column')][1]");
			header.click();
			client.waitForBackgroundJavaScript(3000);
			List<String> ascending = column(page, 1);
			header.click();
			client.waitForBackgroundJavaScript(3000);
			List<String> descending = column(page, 1);
			assertEquals(ascending.stream().sorted().toList(), ascending);
			assertEquals(descending.stream().sorted(Comparator.reverseOrder()).toList(), descending);
			// The strict comparison proves the two orders differ. For example, ascending starting
			// with admin and descending with it_author gives a negative result. It needs at least
			// two distinct names.
			assertTrue(ascending.get(0).compareTo(descending.get(0)) < 0, ascending + " " + descending);

			// The export returns a non-HTML page. Its body is read as an .xls workbook, and the
			// title is expected in cell B1 of the first sheet (row 0, cell 1).
			Page xls = page.getElementById("resultForm:exportXls").click();
			try (HSSFWorkbook wb = new HSSFWorkbook(xls.getWebResponse().getContentAsStream())) {
				assertEquals("Справка за Потребител", wb.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
			}

			// журналът показва заявката на изпълнената справка
			page = click((HtmlPage) client.getPage(APP_URL + "/index.xhtml"), "menuForm:menuJournal");
			((HtmlCheckBoxInput) page.getFirstByXPath("//input[@name='journalForm:selectedActions' and @value='14']")).setChecked(true);
			// With the action filter ticked, the search runs and the details of the first journal
			// row open. Its diff must name the condition attribute and value.
			page = click(click(page, "journalForm:search"), "journalForm:result:0:details");
			String diff = page.getElementById("journalForm:diff").asNormalizedText();
			assertTrue(diff.contains("Статус") && diff.contains("Активен"), diff);
		}
		// The ID > lastJournal bound ensures an older journal row from a previous run cannot
		// satisfy this check.
		assertNotNull(queryValue("select ID from SYSTEM_JOURNAL where ID > ? and CODE_ACTION = 14 and ID_USER = 1 and OBJECT_XML like '%<codeAttr>203</codeAttr>%'",
			lastJournal));
	}

	@Test
	void conditionMatchingNothingGivesAnEmptyTableAndPdfExport() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = showInResult(inRow(openUReport(client), "Потребител", "open"), "Потребителско име");
			// The name filter uses a text expected to match no user.
			page = inRow(page, "Имена", "values");
			((HtmlInput) page.getFirstByXPath("//input[contains(@id,'rangeValues:0:tekst')]")).setValue("няма-такова-име");
			page = click(page, "uForm:addValues");
			page = click(page, "uForm:createQuery");
			// A result with no rows is not an error: no message appears and the table renders its
			// empty-message row.
			assertTrue(page.getElementById("messages").asNormalizedText().isEmpty());
			assertNotNull(page.getFirstByXPath("//tbody[@id='resultForm:result_data']/tr[contains(@class,'ui-datatable-empty-message')]"));

			// The PDF export must still work on an empty table and carry the report title in its
			// text.
			Page pdf = page.getElementById("resultForm:exportPdf").click();
			try (PDDocument doc = PDDocument.load(pdf.getWebResponse().getContentAsStream())) {
				assertTrue(new PDFTextStripper().getText(doc).contains("Справка за Потребител"));
			}
		}
	}

	@Test
	void textConditionUsesTheLikeTypeChosenFromItsList() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = showInResult(inRow(openUReport(client), "Потребител", "open"), "Потребителско име");
			page = inRow(page, "Потребителско име", "values");
			((HtmlInput) page.getFirstByXPath("//input[contains(@id,'rangeValues:0:tekst')]")).setValue("it_");
			// вид на търсенето от списъка на класификация 27
			page.executeJavaScript("PF('widget_uForm_rangeValues_0_typeText_autoCompl').search('')");
			// search('') opens the like-type list with all its items. The wait lets that ajax list
			// render before Започва с is clicked.
			client.waitForBackgroundJavaScript(3000);
			page = clickXPath(page, "//li[contains(@class,'ui-autocomplete-item')][normalize-space(.)='Започва с']");
			page = click(click(page, "uForm:addValues"), "uForm:createQuery");
			List<String> names = column(page, 1);
			// Every returned user name must start with the typed it_, and at least one must exist.
			assertTrue(!names.isEmpty() && names.stream().allMatch(n -> n.startsWith("it_")), names.toString());
		}
	}

	@Test
	void periodAndMissingValueConditions() throws Exception {
		// createUser inserts no NAMES, so this user gives the missing-value condition below at
		// least one row to find.
		createUser("it_no_names", "secret-pass1", false, 0);
		try (WebClient client = newClient()) {
			HtmlPage page = showInResult(inRow(openUReport(client), "Събитие в журнала", "open"), "Дата и час");
			page = inRow(page, "Дата и час", "values");
			HtmlSelect period = page.getFirstByXPath("//select[contains(@id,'rangeValues:0:period')]");
			// Choosing Днес fires an ajax change, and the wait lets the form update before the
			// condition is added.
			period.getOptionByText("Днес").setSelected(true);
			client.waitForBackgroundJavaScript(3000);
			page = click(click(page, "uForm:addValues"), "uForm:createQuery");
			// Formatted in the JVM's default time zone, which must give the same day as the server
			// for the SQL and date checks to pass.
			String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
			assertTrue(page.getElementById("resultForm:sql").asNormalizedText().contains("DATE_ACTION >= TO_TIMESTAMP('" + today + " 00:00:00'"));
			List<String> dates = column(page, 1);
			assertTrue(!dates.isEmpty() && dates.stream().allMatch(d -> d.startsWith(today)), dates.toString());

			// Starts a second report from the menu in the same session.
			page = showInResult(inRow(click(page, "menuForm:menuUReport"), "Потребител", "open"), "Потребителско име");
			page = inRow(page, "Имена", "values");
			// insertType value 2 is the mode that the SQL check below shows as ADM_USERS.NAMES is
			// null.
			page = clickXPath(page, "//input[@name='uForm:insertType' and @value='2']/following-sibling::div | //input[@name='uForm:insertType' and @value='2']");
			page = click(click(page, "uForm:addValues"), "uForm:createQuery");
			List<String> names = column(page, 1);
			assertTrue(page.getElementById("resultForm:sql").asNormalizedText().contains("ADM_USERS.NAMES is null"));
			// admin is expected to have names and so must be absent, while it_no_names keeps the
			// list non-empty.
			assertTrue(!names.isEmpty() && !names.contains("admin"), names.toString());
		}
	}

	@Test
	void linkedObjectAttributesAreJoinedAndAClashingNameIsRenamed() throws Exception {
		try (WebClient client = newClient()) {
			login(client, "admin", "admin");
			// диалозите се отварят само ако стиловете ги скриват
			client.getOptions().setCssEnabled(true);
			// CSS is switched on only after login and only for this client. The report page is
			// then fetched by URL with the logged-in session.
			HtmlPage page = inRow(client.getPage(APP_URL + "/uReport.xhtml"), "Събитие в журнала", "open");
			page = showInResult(page, "Потребителско име на извършилия");
			page = inRow(page, "Потребител", "open");
			page = showInResult(page, "Потребителско име");
			// второ "Потребителско име" в резултата: иска се друго име
			page = inRow(page, "(Събитие в журнала) Потребител", "open");
			// Opens Потребител a second time, under the linked user, so that a second
			// Потребителско име column is requested.
			page = inRow(page, "Потребител", "open");
			// changeName is submitted with the name field empty first, so the dialog must show the
			// required-name message.
			page = click(showInResult(page, "Потребителско име"), "uForm:changeName");
			assertTrue(shownDialog(page, "uForm:changeNameDialog").contains("Въведете „Наименование“!"), shownDialog(page, "uForm:changeNameDialog"));
			((HtmlInput) page.getElementById("uForm:newNameAtrib")).setValue("Потребителско име");
			page = click(page, "uForm:changeName");
			// An existing column name is rejected as a duplicate; Име 2 is then accepted.
			assertTrue(shownDialog(page, "uForm:changeNameDialog").contains("Вече има колона с това име"));
			((HtmlInput) page.getElementById("uForm:newNameAtrib")).setValue("Име 2");
			page = click(page, "uForm:changeName");
			// преименуване на атрибут от дървото на заявката
			page = click(clickXPath(page, "//div[@id='uForm:query']//a[contains(@id,'rename')]"), "uForm:renameInTree");
			assertTrue(shownDialog(page, "uForm:renameTreeDialog").contains("Въведете „Наименование“!"), shownDialog(page, "uForm:renameTreeDialog"));
			((HtmlInput) page.getElementById("uForm:newNameTreeAtrib")).setValue("Извършил");
			// Saves the tree name Извършил and runs the query.
			page = click(click(page, "uForm:renameInTree"), "uForm:createQuery");
			// A missing thead gives an empty string, so the assert below fails with a message
			// instead of a NullPointerException.
			String headers = page.getFirstByXPath("//thead[@id='resultForm:result_head']") == null ? ""
				: ((HtmlElement) page.getFirstByXPath("//thead[@id='resultForm:result_head']")).asNormalizedText();
			assertTrue(headers.contains("Извършил") && headers.contains("Име 2"), headers);
			// Column 2 is expected to hold linked users' names, admin among them.
			assertTrue(column(page, 2).contains("admin"), column(page, 2).toString());
		}
	}

	@Test
	void aLinkedObjectWithoutDateKeepsTheEventsDateForTheNextLinkedObject() throws Exception {
		// втора връзка от събитието към потребител, след първата
		execute("delete from MODEL_ATTRIBUTES where ATTR_ID = 9901");
		// Adds a second link attribute with fixed ATTR_ID 9901 from object 2 to object 101. The
		// row is deleted first so the insert does not hit an existing one.
		execute("insert into MODEL_ATTRIBUTES (ATTR_ID, OBJECT_ID, CODE, ATTR_TYPE, SYSNAME, ATTR_OBJECT, TABLE_ID, COLUMN_NAME, TEKST_KEY)"
			+ " values (9901, 2, 9213, 1, 'objectUser', 101, 2, 'ID_OBJECT', 9901)");
		try (WebClient client = newClient()) {
			// resetSystemData reloads the cached model so the new attribute appears. The finally
			// block deletes the attribute and resets again so later tests see the model without
			// it.
			HtmlPage page = click(login(client, "admin", "admin"), "menuForm:resetSystemData");
			try {
				page = inRow(click(page, "menuForm:menuUReport"), "Събитие в журнала", "open");
				page = showInResult(inRow(page, "Потребител", "open"), "Потребителско име");
				// Returns to the event through the first link of the path, then opens the new
				// objectUser link.
				page = inRow(clickXPath(page, "//span[@id='uForm:path']//a[contains(@id,':0:nav')]"), "objectUser", "open");
				page = click(showInResult(page, "Статус"), "uForm:createQuery");
				// статусът на втория потребител се разкодира към датата на събитието
				String sql = page.getElementById("resultForm:sql").asNormalizedText();
				// The second join to ADM_USERS gets the alias ADM_USERS1. Its STATUS is decoded
				// against the event's DATE_ACTION.
				assertTrue(sql.contains("ADM_USERS1.STATUS||','||TO_CHAR(SYSTEM_JOURNAL.DATE_ACTION"), sql);
			} finally {
				execute("delete from MODEL_ATTRIBUTES where ATTR_ID = 9901");
				click(page, "menuForm:resetSystemData");
			}
		}
	}

	@Test
	void savedQueryIsLoadedAndDeletedAndItsNameMustBeUnique() throws Exception {
		// Removes reports whose names begin with ИТ справка, so the save below is not refused as a
		// duplicate.
		execute("delete from UNIVERSAL_REPORT where NAME like 'ИТ справка%'");
		try (WebClient client = newClient()) {
			HtmlPage page = showInResult(inRow(openUReport(client), "Потребител", "open"), "Потребителско име");
			page = click(page, "uForm:saveReport");
			((HtmlInput) page.getElementById("uForm:nameUReport")).setValue("ИТ справка");
			page = click(page, "uForm:save");
			// The saved report has no STAT_TABLE_ID and is authored by user 1, the logged-in
			// admin.
			assertNotNull(queryValue("select ID from UNIVERSAL_REPORT where NAME = 'ИТ справка' and AUTHOR_ID = 1 and STAT_TABLE_ID is null"));

			page = click(page, "uForm:newReport");
			page = showInResult(page, "Имена");
			page = click(page, "uForm:saveReport");
			((HtmlInput) page.getElementById("uForm:nameUReport")).setValue(" ит СПРАВКА ");
			page = click(page, "uForm:save");
			// The name differs only in case and surrounding spaces and must still be refused, so
			// the uniqueness check ignores both.
			assertTrue(page.getElementById("uForm:saveDialog").asNormalizedText().contains("Вече има справка с това име!"));

			page = click(page, "uForm:loadReports");
			page = clickXPath(page, "//tbody[@id='uForm:savedReports_data']/tr[td[1][normalize-space(.)='ИТ справка']]//button[contains(@id,'loadReport')]");
			// After loading, the query holds the saved attribute and none of the unsaved Имена.
			assertTrue(page.getElementById("uForm:query").asNormalizedText().contains("Потребителско име"));
			assertTrue(!page.getElementById("uForm:query").asNormalizedText().contains("Имена"));

			page = click(page, "uForm:loadReports");
			page = clickXPath(page, "//tbody[@id='uForm:savedReports_data']/tr[td[1][normalize-space(.)='ИТ справка']]//button[contains(@id,'deleteReport')]");
			// PostgreSQL returns count(*) as a Long, hence 0L.
			assertEquals(0L, queryValue("select count(*) from UNIVERSAL_REPORT where NAME = 'ИТ справка'"));
		}
	}
}
