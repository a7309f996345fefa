/*
 * Drives the statistical reports UI end to end through HtmlUnit. Each test seeds rows straight
 * into the database, logs in as admin, opens a public saved request or a table, and reads what
 * comes back: the rendered result grid, the downloaded XLSX, PDF and CSV files, or the chart
 * pages. rows flattens the result grid into semicolon-joined strings so a whole table can be
 * compared as one list. runRequest is the shared entry point, and runForUser and runWithPercent
 * continue from the page it returns. createTable and createTables insert table definitions with
 * matching public requests before the UI lists them.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** Публични статистически заявки: нови стойности на аргументите, резултат, файлове и графики. */
class StatReportsIT extends WebTestBase {

	/** Потребител it_stat с 3 входа през 2024 и 2 смени на паролата през 2025 */
	private static void createUserWithEvents() throws Exception {
		// createUser returns the new user's id, which serves as both ID_USER and ID_OBJECT of the
		// journal rows below.
		int id = createUser("it_stat", "Parola123", false, 0);
		// generate_series(1, n) yields n rows, so one execute adds n identical events at the given
		// timestamp, each with its own nextval ID. The parameters are, in order: timestamp text,
		// user id, action code, object id and count.
		String insert = "insert into SYSTEM_JOURNAL (ID, DATE_ACTION, ID_USER, CODE_ACTION, CODE_OBJECT, ID_OBJECT)"
			+ " select nextval('SEQ_SYSTEM_JOURNAL'), cast(? as timestamp), ?, ?, 8, ? from generate_series(1, ?)";
		// Three action-4 events in 2024 and two action-6 events in 2025 produce the grid the tests
		// expect: Вход 3 under 2024, Смяна на парола 2 under 2025, and totals 3, 2, 5.
		execute(insert, "2024-03-01 10:00", id, 4, id, 3);
		execute(insert, "2025-05-01 10:00", id, 6, id, 2);
	}

	/** Запазената заявка "Събития на администратора" с потребител username, изпълнена; percent - с проценти в клетките */
	private static HtmlPage runForUser(WebClient client, String username, boolean percent) throws Exception {
		// The request is opened without running it so that its first argument can be replaced
		// before the query runs.
		HtmlPage page = runRequest(client, "администратора", false);
		// The text field and the addValues button only exist after this click opens the value
		// editor of argument 0.
		page = click(page, "formReportResult:arguments:0:change");
		((HtmlInput) page.getElementById("formReportResult:values:0:tekst")).setValue(username);
		// The assert that follows proves the argument summary took the username before anything is
		// run.
		page = click(page, "formReportResult:addValues");
		assertTrue(page.getElementById("formReportResult:arguments").asNormalizedText().contains(username));
		// Both branches end on the page returned by the createQuery click.
		return percent ? runWithPercent(page) : click(page, "formReportResult:createQuery");
	}

	/**
	 * Must be called on the request form, where the rounding checkbox and the createQuery button
	 * live.
	 */
	private static HtmlPage runWithPercent(HtmlPage page) throws Exception {
		((HtmlCheckBoxInput) page.getElementById("formReportResult:rateRoundBool_input")).setChecked(true);
		return click(page, "formReportResult:createQuery");
	}

	/** Избира публичната заявка с това име; run - изпълнява я веднага */
	private static HtmlPage runRequest(WebClient client, String name, boolean run) throws Exception {
		// Every call goes through login and the reports menu, so a client can reuse it after
		// visiting any other page.
		HtmlPage page = click(login(client, "admin", "admin"), "menuForm:menuReportsList");
		((HtmlInput) page.getElementById("formReportsList:reportName")).setValue(name);
		// Opens the first row of the search result, so the name must bring the wanted request to
		// the top of the list.
		page = click(click(page, "formReportsList:search"), "formReportsList:requestList:0:request");
		return run ? click(page, "formReportResult:createQuery") : page;
	}

	/** Редовете на таблицата с резултата, клетките разделени с ";" */
	private static List<String> rows(HtmlPage page) {
		// Takes the rows of the panel grids nested in the result table. Empty cells join as
		// nothing, so the header reads ;2024;2025;Общо and a row with a blank 2025 cell reads
		// Вход;3;;3.
		return page.getByXPath("//table[@id='formStatResult:result']//table[contains(@class,'ui-panelgrid')]//tr").stream()
			.map(tr -> String.join(";", ((HtmlElement) tr).getByXPath("./td").stream().map(td -> ((HtmlElement) td).asNormalizedText()).toList()))
			.toList();
	}

	@Test
	void newRequestFromATableRunsInTheQueryEditorToTheResult() throws Exception {
		try (WebClient client = newClient()) {
			// Starts from the statistical tables list instead of the reports list, because the new
			// request is built from a table.
			HtmlPage page = click(login(client, "admin", "admin"), "menuForm:menuStatisticsList");
			((HtmlInput) page.getElementById("formStatisticsList:nameTable")).setValue("Потребители по статус");
			page = click(page, "formStatisticsList:search");
			// newRequest opens the query editor preloaded with the table's query, which the Статус
			// check confirms.
			page = click(page, "formStatisticsList:statsList:0:newRequest");
			assertTrue(page.getElementById("uForm:query").asNormalizedText().contains("Статус"));
			// "Нов" връща заявката на таблицата
			page = click(UReportIT.showInResult(page, "Имена"), "uForm:newReport");
			assertFalse(page.getElementById("uForm:query").asNormalizedText().contains("Имена"));
			page = click(page, "uForm:statsResult");
			// The path check proves the result page was reached; the full URL is the failure
			// message.
			assertTrue(page.getUrl().getPath().endsWith("/statReportTableResult.xhtml"), page.getUrl().toString());
			List<String> rows = rows(page);
			// Expects Вътрешен in the header row, an Активен data row, and a last row that is the
			// Общо total.
			assertTrue(rows.get(0).contains("Вътрешен") && rows.stream().anyMatch(r -> r.startsWith("Активен;")) && rows.get(rows.size() - 1).startsWith("Общо;"),
				rows.toString());
		}
	}

	@Test
	void savedPublicRequestRunsWithANewArgumentToTheResultTable() throws Exception {
		createUserWithEvents();
		try (WebClient client = newClient()) {
			HtmlPage page = runForUser(client, "it_stat", false);
			assertTrue(page.getUrl().getPath().endsWith("/statReportTableResult.xhtml"), page.getUrl().toString());
			// This is exact list equality, so any extra event for it_stat or a different row order
			// fails here.
			assertEquals(List.of(";2024;2025;Общо", "Вход;3;;3", "Смяна на парола;;2;2", "Общо;3;2;5"), rows(page));
			// The legend must name both axes: Дата и час for the columns and Действие for the
			// rows.
			String legend = ((HtmlElement) page.getFirstByXPath("//table[@class='result-legend']")).asNormalizedText();
			assertTrue(legend.contains("Колони") && legend.contains("Дата и час") && legend.contains("Редове") && legend.contains("Действие"), legend);
		}
	}

	@Test
	void resultDownloadsAsXlsxPdfAndCsvWithTheNumbersOfThePage() throws Exception {
		createUserWithEvents();
		try (WebClient client = newClient()) {
			HtmlPage page = runForUser(client, "it_stat", false);

			// The download click returns a non-HTML Page, and its response body is read as the
			// file.
			Page xlsx = page.getElementById("formStatResult:downloadXlsx").click();
			List<String> cells = new ArrayList<>();
			// Each sheet row is rebuilt as semicolon-joined cell.toString() values, so it can be
			// compared with the strings from rows.
			try (XSSFWorkbook wb = new XSSFWorkbook(xlsx.getWebResponse().getContentAsStream())) {
				for (Row row : wb.getSheetAt(0)) {
					List<String> values = new ArrayList<>();
					for (Cell cell : row) {
						values.add(cell.toString());
					}
					cells.add(String.join(";", values));
				}
			}
			// Row 0 holds the request name. subList(1, 5) takes the four grid rows that follow it.
			assertEquals("Събития на администратора", cells.get(0));
			assertEquals(List.of(";2024;2025;Общо", "Вход;3;;3", "Смяна на парола;;2;2", "Общо;3;2;5"), cells.subList(1, 5));

			Page pdf = page.getElementById("formStatResult:downloadPdf").click();
			String text;
			try (PDDocument doc = PDDocument.load(pdf.getWebResponse().getContentAsStream())) {
				// The extracted text joins cells with spaces, and an empty cell adds nothing, so
				// the asserts look for Вход 3 3 where the page grid has Вход;3;;3.
				text = new PDFTextStripper().getText(doc);
			}
			assertTrue(text.contains("Събития на администратора") && text.contains("Дата на справката: ") && text.contains("2024 2025 Общо")
				&& text.contains("Вход 3 3") && text.contains("Смяна на парола 2 2") && text.contains("Общо 3 2 5"), text);

			Page csv = page.getElementById("formStatResult:downloadCsv").click();
			// Unlike the page grid, every CSV line ends with a separator. Carriage returns are
			// dropped so the comparison does not depend on the line ending.
			assertEquals(";2024;2025;Общо;\nВход;3;;3;\nСмяна на парола;;2;2;\nОбщо;3;2;5;\n", csv.getWebResponse().getContentAsString().replace("\r", ""));

			// над 5 колони (входове в 5 години): хоризонтална страница с право съдържание
			int id = createUser("it_stat_wide", "Parola123", false, 0);
			// make_timestamp(2018 + g, ...) with g from 1 to 5 gives one action-4 event in each
			// year from 2019 to 2023. That makes five year columns plus the total.
			execute("insert into SYSTEM_JOURNAL (ID, DATE_ACTION, ID_USER, CODE_ACTION, CODE_OBJECT, ID_OBJECT) select nextval('SEQ_SYSTEM_JOURNAL'),"
				+ " make_timestamp(2018 + g, 3, 1, 10, 0, 0), ?, 4, 8, ? from generate_series(1, 5) g", id, id);
			// The same client runs the request again for the new user and downloads only the PDF.
			pdf = runForUser(client, "it_stat_wide", false).getElementById("formStatResult:downloadPdf").click();
			try (PDDocument doc = PDDocument.load(pdf.getWebResponse().getContentAsStream())) {
				PDRectangle box = doc.getPage(0).getMediaBox();
				// The first page must be wider than tall with rotation 0, meaning a landscape
				// media box rather than a rotated portrait page.
				assertTrue(doc.getPage(0).getRotation() == 0 && box.getWidth() > box.getHeight(), doc.getPage(0).getRotation() + " " + box);
			}
		}
	}

	/**
	 * It is checked once before the pie click, expecting false, and once after it with CSS
	 * enabled, expecting true.
	 */
	private static boolean confirmShown(HtmlPage page) {
		// модалният диалог добавя слоя под себе си при показването
		return page.getElementById("formStatResult:confirm_modal") != null;
	}

	/**
	 * Builds one attributes element in code, tip, showInResult, name order. nameAttr and
	 * customNameAttr get the same text, and values is spliced in raw; an empty string means no
	 * preset values.
	 */
	private static String attr(int code, int tip, String name, boolean show, String values) {
		return "<attributes><codeAttr>" + code + "</codeAttr><tipAttr>" + tip + "</tipAttr><showInResult>" + show + "</showInResult><nameAttr>" + name
			+ "</nameAttr><customNameAttr>" + name + "</customNameAttr>" + values + "</attributes>";
	}

	/** Таблица на обект 101 с функцията funct и елементите {код, име, ос}, и публична заявка към нея със същите атрибути */
	private static void createTable(String title, int funct, String attributes, Object... elements) throws Exception {
		// The same XML becomes both the table's XML_DEF and the request's CONTENT_XML, so the
		// request starts with exactly the table's attributes.
		String xml = "<sprObject><codeObject>101</codeObject>" + attributes + "</sprObject>";
		// The id is drawn from the sequence first because the element rows and the request both
		// refer to it.
		int id = ((Number) queryValue("select nextval('SEQ_SPR_STAT_TABLES')")).intValue();
		execute("insert into SPR_STAT_TABLES (TABLE_ID, AIS_ID, TITLE, CODE_OBJECT, CODE_FUNCT, XML_DEF) values (?, 1, ?, 101, ?, ?)", id, title, funct, xml);
		// elements is read as triples of code, name and axis, so its length must be a multiple of
		// 3; a leftover of 1 or 2 throws ArrayIndexOutOfBoundsException. Every element gets
		// ORDERING 1 and TOTAL true.
		for (int i = 0; i < elements.length; i += 3) {
			execute("insert into SPR_STAT_ELEMENTS (ELEMENT_ID, TABLE_ID, CODE_ATTR, NAME_ATTR, ORIG_NAME_ATTR, CODE_AXIS, ORDERING, TOTAL)"
				+ " values (nextval('SEQ_SPR_STAT_ELEMENTS'), ?, ?, ?, ?, ?, 1, true)", id, elements[i], elements[i + 1], elements[i + 1], elements[i + 2]);
		}
		// The request is public and carries the table's title, which lets runRequest find it by
		// that name.
		execute("insert into UNIVERSAL_REPORT (ID, AIS_ID, NAME, OBJECT_CODE, PRIVATE_REPORT, CONTENT_XML, AUTHOR_ID, STAT_TABLE_ID)"
			+ " values (nextval('SEQ_U_REPORT'), 1, ?, 101, false, ?, 1, ?)", title, xml, id);
	}

	/**
	 * Таблица само с горна антетка - потребителското име (над 20 колони); таблица на потребителите it_avg_* със средните
	 * неуспешни опити (1 и 2) по статус и вид и таблица с броя им по статус и вид без общ ред; и таблица само с лява
	 * антетка - статуса
	 */
	private static void createTables() throws Exception {
		// Clears earlier ИТ tables first so that the title searches in the chart test return just
		// these tables.
		StatTablesIT.deleteItTables();
		// Names it_pie_01 to it_pie_21 give 21 username columns, one more than the twenty-column
		// limit that the pie confirm and the PDF refusal are tested against.
		for (int i = 1; i <= 21; i++) {
			createUser(String.format("it_pie_%02d", i), "Parola123", false, 0);
		}
		createTable("ИТ потребители по име", 1, attr(201, 5, "Потребителско име", true, ""), 201, "Потребителско име", 2);
		for (int i = 1; i <= 2; i++) {
			// it_avg_1 gets 1 attempt and it_avg_2 gets 2, which averages to the 1.50 the chart
			// test expects.
			execute("update ADM_USERS set LOGIN_ATTEMPTS = ? where USER_ID = ?", i, createUser("it_avg_" + i, "Parola123", false, 0));
		}
		// Function 3 puts the attempts attribute on axis 3. The hidden username attribute carries
		// the it_avg_ text, which limits the rows to those two users.
		createTable("ИТ средно", 3, attr(203, 11, "Статус", true, "") + attr(204, 11, "Вид потребител", true, "") + attr(205, 7, "Неуспешни опити", true, "")
			+ attr(201, 5, "Потребителско име", false, "<values><tekst>it_avg_</tekst><typeText>3</typeText></values>"), 203, "Статус", 1, 204, "Вид потребител", 2,
			205, "Неуспешни опити", 3);
		createTable("ИТ по статус", 1, attr(203, 11, "Статус", true, ""), 203, "Статус", 1);
		// без ред "Общо": един ред с лява антетка
		createTable("ИТ активни", 1, attr(203, 11, "Статус", true, "") + attr(204, 11, "Вид потребител", true, "")
			+ attr(201, 5, "Потребителско име", false, "<values><tekst>it_avg_</tekst><typeText>3</typeText></values>"), 203, "Статус", 1, 204, "Вид потребител", 2);
		// createTable sets TOTAL true for every element, so this turns it off afterwards, and only
		// for the axis-1 element of ИТ активни.
		execute("update SPR_STAT_ELEMENTS set TOTAL = false where CODE_AXIS = 1 and TABLE_ID = (select TABLE_ID from SPR_STAT_TABLES where TITLE = 'ИТ активни')");
	}

	@Test
	void anArgumentWithoutValuesShowsItsOwnClassificationAndSumsPastTheIntRangeShowInFull() throws Exception {
		// Deletes ИТ tables left over from earlier runs so that the title search finds only the
		// table created below.
		StatTablesIT.deleteItTables();
		for (int i = 1; i <= 2; i++) {
			// Each value, 2,000,000,000, fits in an int, but the two add up to 4,000,000,000,
			// which is above Integer.MAX_VALUE (2,147,483,647).
			execute("update ADM_USERS set LOGIN_ATTEMPTS = 2000000000 where USER_ID = ?", createUser("it_sum_" + i, "Parola123", false, 0));
		}
		// Function 2 with preset values: status Активен and type Вътрешен, limited by username to
		// the it_sum_ users.
		createTable("ИТ сума", 2, attr(203, 11, "Статус", true, "<values><codeItem>2</codeItem><codeClassif>9</codeClassif><tekst>Активен</tekst></values>")
			+ attr(204, 11, "Вид потребител", true, "<values><codeItem>1</codeItem><codeClassif>10</codeClassif><tekst>Вътрешен</tekst></values>")
			+ attr(205, 7, "Неуспешни опити", true, "") + attr(201, 5, "Потребителско име", false, "<values><tekst>it_sum_</tekst><typeText>3</typeText></values>"),
			203, "Статус", 1, 204, "Вид потребител", 2, 205, "Неуспешни опити", 3);
		try (WebClient client = newClient()) {
			HtmlPage page = runRequest(client, "ИТ сума", false);
			// видът без стойности, отворен след статуса: дървото на вида
			page = click(click(click(page, "formReportResult:arguments:1:change"), "formReportResult:removeAllValue"), "formReportResult:addValues");
			page = click(click(page, "formReportResult:arguments:0:change"), "formReportResult:addValues");
			String tree = click(page, "formReportResult:arguments:1:change").getElementById("formReportResult:areaTree").asNormalizedText();
			// The tree must come from the type's own classification (Вътрешен), not from the
			// status values (Активен).
			assertTrue(tree.contains("Вътрешен") && !tree.contains("Активен"), tree);

			page = click(page, "formReportResult:createQuery");
			// The row must show the full 4000000000 sum, with no wrap into a negative int.
			assertTrue(rows(page).contains("Активен;4000000000;4000000000"), rows(page).toString());
		}
	}

	@Test
	void chartsDrawLineBarAndHorizontalBarAndPieAfterTheConfirmPastTwentyColumns() throws Exception {
		createUserWithEvents();
		createTables();
		try (WebClient client = newClient()) {
			// Runs the it_stat request with percent cells before trying the charts.
			HtmlPage page = runForUser(client, "it_stat", true);
			// Each entry has the form button:chart. After the split, ids[0] is the button under
			// formStatResult and ids[1] is the chart element under formChart.
			for (String chart : new String[] { "lineChart:line", "barChart:bar", "horizontalBarChart:horizontalBar" }) {
				String[] ids = chart.split(":");
				HtmlPage chartPage = click(page, "formStatResult:" + ids[0]);
				assertTrue(chartPage.getUrl().getPath().endsWith("/chart.xhtml"), chartPage.getUrl().toString());
				String legend = chartPage.getElementById("formChart:" + ids[1]).asNormalizedText();
				assertTrue(legend.contains("Вход") && legend.contains("Смяна на парола"), ids[0] + legend);
				// Goes back to the result page so the next chart button can be clicked.
				page = click(chartPage, "menuForm:back");
			}
			page = click(page, "formStatResult:pieChart");
			// The it_stat result has a left header, so the pie chart is refused with a message.
			assertTrue(page.getElementById("messages").asNormalizedText().contains("трябва да съдържа само една горна и да няма лява антетка"));

			// средните стойности се чертаят с десетичните си стойности
			page = runRequest(client, "ИТ средно", true);
			// Averages are shown on the page rounded to two decimals.
			assertTrue(rows(page).contains("Активен;1.50;1.50"), rows(page).toString());
			page = click(page, "formStatResult:barChart");
			String script = page.getWebResponse().getContentAsString();
			// The chart data in the page source must hold 1.5, not a rounded integer, as two
			// series of two values each.
			assertTrue(script.contains("[[1.5,1.5],[1.5,1.5]]"), script);
			// един ред с лява антетка: кръгова графика от стойностите, без етикета на реда
			page = click(runRequest(client, "ИТ активни", true), "formStatResult:pieChart");
			// ИТ активни has a single row with a left header, so the pie is drawn from that row's
			// values.
			assertTrue(page.getElementById("formChart:pie").asNormalizedText().contains("Вътрешен 2"), page.asNormalizedText());
			// само с лява антетка: съобщението, не грешка
			page = click(runRequest(client, "ИТ по статус", true), "formStatResult:lineChart");
			// A table with only a left header must produce the message, not an error page.
			assertTrue(page.getElementById("messages").asNormalizedText().contains("трябва да съдържа само една горна и една лява антетка"), page.asNormalizedText());

			page = runWithPercent(runRequest(client, "ИТ потребители по име", false));
			assertTrue(page.getElementById("formStatResult:result").asNormalizedText().contains("it_pie_21"));
			// The result page alone must not open the confirm dialog.
			assertFalse(confirmShown(page));
			// CSS handling is turned on before the pie click that is expected to raise the confirm
			// dialog.
			client.getOptions().setCssEnabled(true);
			page = click(page, "formStatResult:pieChart");
			assertTrue(confirmShown(page));
			page = click(page, "formStatResult:proceed");
			// Each it_pie user is counted once, so every slice, it_pie_21 included, has the value
			// 1.
			assertTrue(page.getElementById("formChart:pie").asNormalizedText().contains("it_pie_21 1"), page.asNormalizedText());
			// PDF: над 20 колони таблицата не се изтегля
			page = click(page, "menuForm:back");
			page = click(page, "formStatResult:downloadPdf");
			// With more than twenty columns the PDF is refused with a message rather than
			// downloaded.
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Таблицата е твърде голяма за PDF"));
		}
	}
}
