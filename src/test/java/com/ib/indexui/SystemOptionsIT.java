/*
 * Checks the system options page: filtering by option code, saving edited values, the journal row
 * a save writes, and the history of one option. Every test logs in as admin, filters by a code
 * fragment and edits value inputs by their row index in the filtered table. Tests finish by
 * writing values back through the page.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** Системни настройки: търсене, запис на променените, историята на настройка. */
class SystemOptionsIT extends WebTestBase {

	private static HtmlPage filterByCode(HtmlPage page, String code) throws Exception {
		((HtmlInput) page.getElementById("soForm:soCode")).setValue(code);
		// The filter matches part of the option code, so row indexes depend on which codes contain
		// the fragment.
		return click(page, "soForm:search");
	}

	@Test
	void changedOptionIsSavedJournaledAndReadBackFromSystemData() throws Exception {
		// Takes the highest journal id before acting, so that only the rows this test adds are
		// counted.
		int lastJournal = maxJournalId();
		try (WebClient client = newClient()) {
			HtmlPage page = filterByCode(click(login(client, "admin", "admin"), "menuForm:menuOptions"), "showCompObj");
			String table = page.getElementById("soForm:options").asNormalizedText();
			// The fragment showCompObj keeps system.showCompObjAudit and leaves out unrelated
			// codes such as system.passwordRegex.
			assertTrue(table.contains("system.showCompObjAudit") && !table.contains("system.passwordRegex"), table);

			((HtmlInput) page.getElementById("soForm:options:0:value")).setValue("0");
			page = click(page, "soForm:save");
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Записът е успешен."));
			assertEquals("0", queryValue("select OPTION_VALUE from SYSTEM_OPTIONS where OPTION_CODE = 'system.showCompObjAudit'"));
			// Exactly one new journal row must have action code 2 and object code 10.
			assertEquals(1L, queryValue("select count(*) from SYSTEM_JOURNAL where ID > ? and CODE_ACTION = 2 and CODE_OBJECT = 10", lastJournal));

			// настройката вече е 0 и страницата не показва историята
			page = click(page, "menuForm:menuOptions");
			// With the value 0, the options page shows no row toggler.
			assertNull(page.getFirstByXPath("//div[contains(@class,'ui-row-toggler')]"));

			page = filterByCode(page, "showCompObj");
			((HtmlInput) page.getElementById("soForm:options:0:value")).setValue("1");
			// Writes 1 back to the option.
			click(page, "soForm:save");
		}
	}

	@Test
	void optionsOfASaveThatFailedAreSavedByTheNextSave() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = filterByCode(click(login(client, "admin", "admin"), "menuForm:menuOptions"), "Number");
			// втората стойност е по-дълга от колоната, така че записът и на първата се отменя
			((HtmlInput) page.getElementById("soForm:options:0:value")).setValue("6");
			((HtmlInput) page.getElementById("soForm:options:1:value")).setValue("x".repeat(4001));
			// The 4001-character value exceeds the column size, so the whole save fails, including
			// row 0.
			page = click(page, "soForm:save");
			assertTrue(page.getElementById("messages").asNormalizedText().contains("Грешка при работа с базата данни"));
			((HtmlInput) page.getElementById("soForm:options:1:value")).setValue("6");
			// The second save must store both rows, together with the row-0 value from the failed
			// attempt.
			page = click(page, "soForm:save");
			assertEquals("6", queryValue("select OPTION_VALUE from SYSTEM_OPTIONS where OPTION_CODE = 'system.maxNumberOfFailedLoginAttempts'"));

			((HtmlInput) page.getElementById("soForm:options:0:value")).setValue("5");
			click(page, "soForm:save");
		}
	}

	@Test
	void historyOfAnOptionShowsTheChangedValue() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = filterByCode(click(login(client, "admin", "admin"), "menuForm:menuOptions"), "maxNumberOfFailed");
			((HtmlInput) page.getElementById("soForm:options:0:value")).setValue("7");
			page = click(page, "soForm:save");
			((HtmlInput) page.getElementById("soForm:options:0:value")).setValue("5");
			page = click(page, "soForm:save");

			HtmlElement toggler = page.getFirstByXPath("//div[contains(@class,'ui-row-toggler')]");
			// Expands the history of the first row and waits for the asynchronous load to finish.
			toggler.click();
			client.waitForBackgroundJavaScript(2000);
			// Takes the last event of the history. The page XML is printed if the event is
			// missing.
			HtmlElement lastEvent = page.getFirstByXPath("//tbody[contains(@id,'history:events_data')]/tr[last()]/td[1]");
			assertNotNull(lastEvent, page.asXml());
			lastEvent.click();
			client.waitForBackgroundJavaScript(2000);
			String diff = ((HtmlElement) page.getFirstByXPath("//div[contains(@id,'history:diff')]")).asNormalizedText();
			// The difference view must show the field label and both values, 7 and 5.
			assertTrue(diff.contains("Стойност") && diff.contains("7") && diff.contains("5"), diff);
		}
	}
}
