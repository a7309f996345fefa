/*
 * Exercises the statistical tables list and definition pages end to end, checking both the UI
 * messages and the database rows behind them. Tests clear leftover data with deleteItTables, seed
 * rows by SQL, find a table by name and open the definition link of the first row. They then read
 * the result through titles or content. deleteItTables and copyOfTable2 are static so
 * StatReportsIT and other tests can reuse them.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTextArea;
import org.junit.jupiter.api.Test;

/** Статистически таблици: търсене, копиране, дефиниция с проверките ѝ, запис и изтриване. */
class StatTablesIT extends WebTestBase {

	/** Изтрива таблиците на тестовете (наименование "ИТ ...") със запазените им заявки */
	static void deleteItTables() throws Exception {
		// Requests are deleted first because they are selected through the ids of the tables that
		// the next statement deletes.
		execute("delete from UNIVERSAL_REPORT where STAT_TABLE_ID in (select TABLE_ID from SPR_STAT_TABLES where TITLE like 'ИТ %')");
		// The pattern matches titles that begin with ИТ followed by a space.
		execute("delete from SPR_STAT_TABLES where TITLE like 'ИТ %'");
	}

	/** Копие на таблица 2 (събития по действие и година) с една публична заявка към него; връща id-то му */
	static int copyOfTable2(String title) throws Exception {
		int id = ((Number) queryValue("select nextval('SEQ_SPR_STAT_TABLES')")).intValue();
		// Copies table 2's row under the new id and title, with LINEAR_TOP and LINEAR_TOP_TOTAL
		// forced to false and USER_REG set to 1.
		execute("insert into SPR_STAT_TABLES (TABLE_ID, AIS_ID, TITLE, CODE_OBJECT, CODE_FUNCT, LINEAR_TOP, LINEAR_TOP_TOTAL, XML_DEF, USER_REG)"
			+ " select ?, AIS_ID, ?, CODE_OBJECT, CODE_FUNCT, false, false, XML_DEF, 1 from SPR_STAT_TABLES where TABLE_ID = 2", id, title);
		// Copies every element of table 2. order by ELEMENT_ID keeps the new elements in the
		// source's order as nextval numbers them.
		execute("insert into SPR_STAT_ELEMENTS (ELEMENT_ID, TABLE_ID, CODE_ATTR, NAME_ATTR, ORIG_NAME_ATTR, CODE_AXIS, ORDERING, TOTAL, SUB_TOTAL, DATE_LEVEL)"
			+ " select nextval('SEQ_SPR_STAT_ELEMENTS'), ?, CODE_ATTR, NAME_ATTR, ORIG_NAME_ATTR, CODE_AXIS, ORDERING, TOTAL, SUB_TOTAL, DATE_LEVEL"
			+ " from SPR_STAT_ELEMENTS where TABLE_ID = 2 order by ELEMENT_ID", id);
		addSavedRequest(id);
		return id;
	}

	static void addSavedRequest(int tableId) throws Exception {
		// Clones request 600 into a public request named ИТ заявка followed by the table id. Each
		// call adds another one, so the delete test ends up with two requests on one table.
		execute("insert into UNIVERSAL_REPORT (ID, AIS_ID, NAME, OBJECT_CODE, PRIVATE_REPORT, CONTENT_XML, AUTHOR_ID, STAT_TABLE_ID)"
			+ " select nextval('SEQ_U_REPORT'), AIS_ID, 'ИТ заявка ' || ?, OBJECT_CODE, false, CONTENT_XML, 1, ? from UNIVERSAL_REPORT where ID = 600",
			tableId, tableId);
	}

	private static List<String> titles(HtmlPage page) {
		// Reads the first column of each list row. When nothing matches, the only row holds the
		// empty-list text, as the delete test expects.
		return page.getByXPath("//tbody[@id='formStatisticsList:statsList_data']/tr/td[1]").stream()
			.map(td -> ((HtmlElement) td).asNormalizedText()).toList();
	}

	private static HtmlPage search(HtmlPage page, String name) throws Exception {
		((HtmlInput) page.getElementById("formStatisticsList:nameTable")).setValue(name);
		return click(page, "formStatisticsList:search");
	}

	private static void select(HtmlPage page, String id, String value) {
		((HtmlSelect) page.getElementById(id)).setSelectedAttribute(value, true);
		// Waits up to 2000 ms for the script the selection change starts before the next step.
		page.getWebClient().waitForBackgroundJavaScript(2000);
	}

	private static HtmlPage openDefinition(WebClient client, String title) throws Exception {
		HtmlPage page = search(click(login(client, "admin", "admin"), "menuForm:menuStatisticsList"), title);
		// Opens the definition of the first search hit, so the title must match that table first.
		return click(page, "formStatisticsList:statsList:0:definition");
	}

	@Test
	void listSearchesByNameDescriptionObjectAuthorAndSavedRequestsAndCopiesATable() throws Exception {
		deleteItTables();
		try (WebClient client = newClient()) {
			// The name search for статус finds exactly one table.
			HtmlPage page = search(click(login(client, "admin", "admin"), "menuForm:menuStatisticsList"), "статус");
			assertEquals(List.of("Потребители по статус и вид"), titles(page));

			((HtmlInput) page.getElementById("formStatisticsList:nameTable")).setValue("");
			((HtmlInput) page.getElementById("formStatisticsList:description")).setValue("системния журнал");
			// Filters by object 102 and author 1, together with the description.
			select(page, "formStatisticsList:codeObject", "102");
			select(page, "formStatisticsList:userReg", "1");
			((HtmlCheckBoxInput) page.getElementById("formStatisticsList:savedRequests_input")).setChecked(true);
			// With the saved-requests box ticked, only the journal table passes every filter.
			page = click(page, "formStatisticsList:search");
			assertEquals(List.of("Събития в журнала по действие и година"), titles(page));

			page = click(page, "formStatisticsList:copyTable");
			// Saving the copy dialog while it is empty must report both required fields at once.
			page = click(page, "formStatisticsList:saveNewTable");
			String dialog = page.getElementById("formStatisticsList:copyPanel").asNormalizedText();
			assertTrue(dialog.contains("Въведете „Наименование на новата таблица“!") && dialog.contains("Въведете „Таблица за копиране“!"), dialog);

			// Copies table 1 under the new name and description.
			select(page, "formStatisticsList:selTdNewTable", "1");
			((HtmlInput) page.getElementById("formStatisticsList:titleNewTable")).setValue("ИТ копие");
			((HtmlTextArea) page.getElementById("formStatisticsList:descNewTable")).setText("Копие на таблица 1");
			page = click(page, "formStatisticsList:saveNewTable");
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Записът е успешен."));
			assertEquals(List.of("ИТ копие"), titles(search(page, "ИТ копие")));
			// таблица само с лична заявка на потребителя, после и с публична; 10 таблици без заявки
			execute("insert into UNIVERSAL_REPORT (ID, AIS_ID, NAME, OBJECT_CODE, PRIVATE_REPORT, CONTENT_XML, AUTHOR_ID, STAT_TABLE_ID)"
				+ " select nextval('SEQ_U_REPORT'), 1, 'ИТ лична', 101, true, XML_DEF, 1, TABLE_ID from SPR_STAT_TABLES where TITLE = 'ИТ копие'");
			((HtmlCheckBoxInput) page.getElementById("formStatisticsList:savedRequests_input")).setChecked(true);
			// With only a private request by author 1, the copy is still listed when the
			// saved-requests filter is on.
			assertEquals(List.of("ИТ копие"), titles(search(page, "ИТ копие")));
			addSavedRequest(((Number) queryValue("select TABLE_ID from SPR_STAT_TABLES where TITLE = 'ИТ копие'")).intValue());
			// Adds ten tables, ИТ копие 1 to ИТ копие 10, with no requests. All of them match the
			// name search.
			execute("insert into SPR_STAT_TABLES (TABLE_ID, AIS_ID, TITLE, CODE_OBJECT, CODE_FUNCT) select nextval('SEQ_SPR_STAT_TABLES'), 1, 'ИТ копие ' || g, 101, 1"
				+ " from generate_series(1, 10) g");
			page = search(page, "ИТ копие");
			// Only the table with requests is listed, and the paginator has a single page.
			assertEquals(List.of("ИТ копие"), titles(page));
			assertEquals(1, page.getByXPath("//*[@id='formStatisticsList:statsList_paginator_bottom']//a[contains(@class,'ui-paginator-page')]").size());
			// The copy must have 2 element rows, AIS 1, and the same XML_DEF as table 1.
			assertEquals(2L, queryValue("select count(*) from SPR_STAT_ELEMENTS e join SPR_STAT_TABLES t on t.TABLE_ID = e.TABLE_ID"
				+ " where t.TITLE = 'ИТ копие' and t.AIS_ID = 1 and t.XML_DEF = (select XML_DEF from SPR_STAT_TABLES where TABLE_ID = 1)"));
		}
	}

	@Test
	void newTableIsDefinedFromAQueryOfTheEditor() throws Exception {
		deleteItTables();
		try (WebClient client = newClient()) {
			// Opens the query editor on the Потребител object and puts status and user type in the
			// result.
			HtmlPage page = UReportIT.inRow(UReportIT.openUReport(client), "Потребител", "open");
			page = UReportIT.showInResult(UReportIT.showInResult(page, "Статус"), "Вид потребител");
			page = click(page, "uForm:goToStats");
			// The URL stays on uReport.xhtml while the definition form is rendered.
			assertTrue(page.getUrl().getPath().endsWith("/uReport.xhtml") && page.getElementById("formDefStatTable") != null, "forward to the definition");
			((HtmlInput) page.getElementById("formDefStatTable:name")).setValue("ИТ нова таблица");
			select(page, "formDefStatTable:codeObj", "101");
			select(page, "formDefStatTable:codeFunc", "1");
			// Places status on axis 1 and type on axis 2, each with ordering 1.
			select(page, "formDefStatTable:tableContent:0:codeAxis", "1");
			select(page, "formDefStatTable:tableContent:1:codeAxis", "2");
			((HtmlInput) page.getElementById("formDefStatTable:tableContent:0:ordering")).setValue("1");
			((HtmlInput) page.getElementById("formDefStatTable:tableContent:1:ordering")).setValue("1");
			page = click(page, "formDefStatTable:save");
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Записът е успешен."), page.getElementById("messages").asNormalizedText());
			// Saving must write one element row per attribute: two in all.
			assertEquals(2L, queryValue("select count(*) from SPR_STAT_ELEMENTS e join SPR_STAT_TABLES t on t.TABLE_ID = e.TABLE_ID where t.TITLE = 'ИТ нова таблица'"));
		}
	}

	@Test
	void definitionChecksItsDataThenSavesAndDropsTheSavedRequestsOfAChangedFunction() throws Exception {
		deleteItTables();
		// Keeps the copy's id so the later queries can check that the same row was updated.
		int id = copyOfTable2("ИТ дефиниция");
		try (WebClient client = newClient()) {
			HtmlPage page = openDefinition(client, "ИТ дефиниция");
			((HtmlInput) page.getElementById("formDefStatTable:tableContent:0:ordering")).setValue("0");
			// Ordering 0 together with an empty date level must produce both required messages in
			// one save.
			select(page, "formDefStatTable:tableContent:1:dateLevel", "");
			page = click(page, "formDefStatTable:save");
			String messages = page.getElementById("messages").asNormalizedText();
			assertTrue(messages.contains("Въведете „Пореден номер“!") && messages.contains("Въведете „Ниво на агрегиране на датата“!"), messages);

			// функция "сума": ролята "сума/средно" е само за числова характеристика
			select(page, "formDefStatTable:codeFunc", "2");
			// Axis 3 on a non-numeric attribute is rejected, and the selection falls back to
			// empty.
			select(page, "formDefStatTable:tableContent:0:codeAxis", "3");
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Ролята „Сума/средно“ е само за числова характеристика!"));
			assertEquals("", ((HtmlSelect) page.getElementById("formDefStatTable:tableContent:0:codeAxis")).getSelectedOptions().get(0).getValueAttribute());

			// Restores function 1 and valid axis, ordering and date level values before trying a
			// duplicate name.
			select(page, "formDefStatTable:codeFunc", "1");
			select(page, "formDefStatTable:tableContent:0:codeAxis", "1");
			((HtmlInput) page.getElementById("formDefStatTable:tableContent:0:ordering")).setValue("1");
			select(page, "formDefStatTable:tableContent:1:dateLevel", "2");
			((HtmlInput) page.getElementById("formDefStatTable:name")).setValue("Потребители по статус и вид");
			page = click(page, "formDefStatTable:save");
			// The name of the existing table is refused.
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Вече има таблица с това наименование!"));

			((HtmlInput) page.getElementById("formDefStatTable:name")).setValue("ИТ дефиниция 2");
			page = click(page, "formDefStatTable:save");
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Записът е успешен."));
			// The element for attribute 207 now has DATE_LEVEL 2, saved under the same TABLE_ID.
			assertEquals(2, queryValue("select e.DATE_LEVEL from SPR_STAT_ELEMENTS e join SPR_STAT_TABLES t on t.TABLE_ID = e.TABLE_ID"
				+ " where t.TABLE_ID = ? and t.TITLE = 'ИТ дефиниция 2' and e.CODE_ATTR = 207", id));
			// After the save, no request is left on the table.
			assertNull(queryValue("select ID from UNIVERSAL_REPORT where STAT_TABLE_ID = ?", id));

			// неуспешен запис преди новата заявка: страницата остава със съобщението
			((HtmlInput) page.getElementById("formDefStatTable:name")).setValue("ИТ " + "д".repeat(500));
			// A 500-character name makes the save fail. newRequest must then stay on the
			// definition page, without the editor, and show the error message.
			page = click(page, "formDefStatTable:newRequest");
			assertTrue(page.getElementById("formDefStatTable") != null && page.getElementById("uForm") == null, page.asNormalizedText());
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Възникна неочаквана грешка!"), page.getElementById("messages").asNormalizedText());
		}
	}

	/** Съдържанието на таблицата в дефиницията: атрибут:ос:пореден номер */
	private static List<String> content(HtmlPage page) {
		// Each row becomes attribute:axis:ordering. An unset axis leaves nothing between the
		// colons, as in Статус::0.
		return page.getByXPath("//tbody[@id='formDefStatTable:tableContent_data']/tr").stream().map(tr -> (HtmlElement) tr)
			.map(tr -> tr.getFirstElementChild().asNormalizedText() + ":" + ((HtmlSelect) tr.getFirstByXPath(".//select")).getSelectedOptions().get(0).getValueAttribute()
				+ ":" + ((HtmlInput) tr.getFirstByXPath(".//input[contains(@id,'ordering')]")).getValue())
			.toList();
	}

	@Test
	void definitionBackFromTheEditorKeepsTheElementsAroundANestedObject() throws Exception {
		deleteItTables();
		int id = copyOfTable2("ИТ вложен");
		// This attribute-211 prefix opens a nested Потребител object without closing it; each
		// update appends the closing tags it needs.
		String user = "<attributes><codeAttr>211</codeAttr><tipAttr>1</tipAttr><showInResult>false</showInResult><nameAttr>Потребител</nameAttr>"
			+ "<customNameAttr>Потребител</customNameAttr><object><codeObject>101</codeObject><nameObject>Потребител</nameObject><tmpCode>211</tmpCode><uKey>102-211</uKey>";
		// Both updates start from table 2's unchanged XML, so the second update discards the
		// nested status added by the first.
		String xml = "select XML_DEF from SPR_STAT_TABLES where TABLE_ID = 2";
		// вложеният обект със статуса е преди действието и датата; после е празен, между тях
		execute("update SPR_STAT_TABLES set XML_DEF = replace((" + xml + "), '<attributes><codeAttr>208<', ? || '<attributes><codeAttr>208<') where TABLE_ID = ?",
			user + "<attributes><codeAttr>203</codeAttr><tipAttr>11</tipAttr><showInResult>true</showInResult><nameAttr>Статус</nameAttr>"
				+ "<customNameAttr>Статус</customNameAttr></attributes></object></attributes>", id);
		try (WebClient client = newClient()) {
			HtmlPage page = click(click(openDefinition(client, "ИТ вложен"), "formDefStatTable:goToUReport"), "uForm:goToStats");
			// After the round trip through the editor, the nested status comes after Действие and
			// Дата и час, with an empty axis and ordering 0.
			assertEquals(List.of("Действие:1:1", "Дата и час:2:1", "Статус::0"), content(page));

			// This time an empty nested object goes in front of attribute 207, between the two
			// elements.
			execute("update SPR_STAT_TABLES set XML_DEF = replace((" + xml + "), '<attributes><codeAttr>207<', ? || '<attributes><codeAttr>207<') where TABLE_ID = ?",
				user + "</object></attributes>", id);
			page = click(search(click(page, "menuForm:menuStatisticsList"), "ИТ вложен"), "formStatisticsList:statsList:0:definition");
			page = click(click(page, "formDefStatTable:goToUReport"), "uForm:goToStats");
			// An empty nested object adds no row, and both elements keep their axes and orderings.
			assertEquals(List.of("Действие:1:1", "Дата и час:2:1"), content(page));
		}
	}

	@Test
	void deleteRemovesTheTableWithItsSavedRequestsAndTheListShowsItGone() throws Exception {
		deleteItTables();
		int id = copyOfTable2("ИТ изтриване");
		// A second request makes the delete remove more than one request.
		addSavedRequest(id);
		try (WebClient client = newClient()) {
			HtmlPage page = openDefinition(client, "ИТ изтриване");
			assertEquals("ИТ изтриване", ((HtmlInput) page.getElementById("formDefStatTable:name")).getValue());
			page = click(page, "formDefStatTable:delete");
			assertTrue(page.getUrl().getPath().endsWith("/statisticsList.xhtml"), page.getUrl().toString());
			// The list page opens with the empty-list row.
			assertEquals(List.of("No records found."), titles(page));
			assertNull(queryValue("select TABLE_ID from SPR_STAT_TABLES where TABLE_ID = ?", id));
			// No table row and no request may remain for the deleted id.
			assertNull(queryValue("select ID from UNIVERSAL_REPORT where STAT_TABLE_ID = ?", id));
		}
	}
}
