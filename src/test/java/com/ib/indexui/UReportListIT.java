/*
 * Tests the saved-reports list, the author picker and the integrated-reports screen through
 * HtmlUnit against the running application. Reports are inserted straight into UNIVERSAL_REPORT
 * with one fixed XML body that selects the user-name attribute of object 101, so opening any of
 * them shows Потребителско име in the query tree. Each test logs in as admin on a fresh client and
 * chains the pages returned by the click helpers.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** Запазени справки, избор на стойност от класификация, интегрирани справки. */
class UReportListIT extends WebTestBase {

	/**
	 * Serialized report content shared by every inserted report: one object with a single
	 * attribute whose showInResult is true.
	 */
	private static final String XML = "<sprObject><attributes><attrIsMissing>false</attrIsMissing><attrIsNotMissing>false</attrIsNotMissing>"
		+ "<codeAttr>201</codeAttr><customNameAttr>Потребителско име</customNameAttr><nameAttr>Потребителско име</nameAttr>"
		+ "<showInResult>true</showInResult><tipAttr>5</tipAttr><usingExtCode>false</usingExtCode><usingStringCodes>false</usingStringCodes></attributes>"
		+ "<codeObject>101</codeObject><nameObject>Потребител</nameObject><tmpCode>101</tmpCode><tmpIsValues>false</tmpIsValues>"
		+ "<tmpShowInResult>false</tmpShowInResult><uKey>101</uKey></sprObject>";

	/**
	 * Inserts with an explicit ID and AIS_ID 1. Callers delete the same rows by name first, so the
	 * fixed IDs are free again on a repeated run.
	 */
	private static void saveReport(int id, String name, int author, boolean privateReport) throws Exception {
		execute("insert into UNIVERSAL_REPORT (ID, AIS_ID, NAME, OBJECT_CODE, PRIVATE_REPORT, CONTENT_XML, AUTHOR_ID) values (?, 1, ?, 101, ?, ?, ?)", id, name,
			privateReport, XML, author);
	}

	@Test
	void savedReportsAreSearchedByTextAndAuthorAndOpened() throws Exception {
		// Three reports: admin's private one, plus a public one and a private one by another
		// author.
		int other = createUser("it_author", "secret-pass1", false, 0);
		execute("delete from UNIVERSAL_REPORT where NAME like 'ИТС %'");
		saveReport(90001, "ИТС моя", 1, true);
		saveReport(90002, "ИТС обща", other, false);
		saveReport(90003, "ИТС скрита", other, true);
		try (WebClient client = newClient()) {
			HtmlPage page = click(login(client, "admin", "admin"), "menuForm:menuUReportList");
			((HtmlInput) page.getElementById("uListForm:searchWord")).setValue("итс");
			page = click(page, "uListForm:search");
			String table = page.getElementById("uListForm:reports").asNormalizedText();
			// The admin sees all three, including another author's private report. The lowercase
			// search word matches ИТС, so the search ignores case.
			assertTrue(table.contains("ИТС моя") && table.contains("ИТС обща") && table.contains("ИТС скрита"), table);

			// автор - избран в дървото на класификацията на потребителите
			page = click(page, "uListForm:author:btnTree");
			// Choosing a user in the tree fills the autocomplete input with that user's name.
			page = clickXPath(page, "//div[@id='uListForm:author:tree']//span[contains(@class,'ui-treenode-label')][normalize-space(.)='it_author']");
			assertEquals("it_author", ((HtmlInput) page.getElementById("uListForm:author:autoCompl_input")).getValue());
			page = click(page, "uListForm:search");
			table = page.getElementById("uListForm:reports").asNormalizedText();
			// неговите и общите справки
			assertTrue(table.contains("ИТС обща") && table.contains("ИТС скрита") && !table.contains("ИТС моя"), table);

			// Opens it_author's public report with the button in its row.
			page = clickXPath(page, "//tbody[@id='uListForm:reports_data']/tr[td[1][normalize-space(.)='ИТС обща']]//button");
			assertTrue(page.getElementById("uForm:query").asNormalizedText().contains("Потребителско име"));

			page = click(click(page, "menuForm:menuUReportList"), "uListForm:newReport");
			// newReport starts an empty query: no attribute is ticked and the object list is shown
			// again.
			assertFalse(page.asNormalizedText().contains("Потребителско име ✓"));
			assertTrue(page.getElementById("uForm:list").asNormalizedText().contains("Събитие в журнала"));
		}
	}

	@Test
	void autocompleteOfTheAuthorFindsUsersByText() throws Exception {
		createUser("it_author", "secret-pass1", false, 0);
		try (WebClient client = newClient()) {
			HtmlPage page = click(login(client, "admin", "admin"), "menuForm:menuUReportList");
			((HtmlInput) page.getElementById("uListForm:author:autoCompl_input")).setValue("it_auth");
			// търсенето, което autoComplete-ът пуска при въвеждане
			page.executeJavaScript("PF('widget_uListForm_author_autoCompl').search('it_auth')");
			// The wait lets the suggestion list arrive before an item is clicked.
			client.waitForBackgroundJavaScript(3000);
			page = clickXPath(page, "//li[contains(@class,'ui-autocomplete-item')][normalize-space(.)='it_author']");
			assertEquals("it_author", ((HtmlInput) page.getElementById("uListForm:author:autoCompl_input")).getValue());
		}
	}

	@Test
	void integratedReportsListTheUsersModelsAndReturnToTheQuery() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = click(UReportIT.openUReport(client), "uForm:goToIntegrate");
			assertTrue(page.getElementById("integrateForm:models").asNormalizedText().contains("Администриране на IndexUI"));
			// Opening the first model returns to the report screen, which lists that model's
			// objects.
			page = click(page, "integrateForm:models:0:open");
			assertTrue(page.getElementById("uForm:list").asNormalizedText().contains("Потребител"));
		}
	}

	private static HtmlPage clickXPath(HtmlPage page, String xpath) throws Exception {
		((HtmlElement) page.getFirstByXPath(xpath)).click();
		page.getWebClient().waitForBackgroundJavaScript(3000);
		return (HtmlPage) page.getWebClient().getCurrentWindow().getEnclosedPage();
	}
}
