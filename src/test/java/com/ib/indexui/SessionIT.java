/*
 * Covers a signed-in session. Logout writes a journal row and sends protected pages back to login.
 * The UI language can be switched to English, and the reset action reports its result. The
 * breadcrumb shows the path and leads back to the start page. An admin can end another user's
 * session from the active users screen, and that is journaled too. The last test runs two
 * WebClients at once, one per user, so each keeps its own session.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.jupiter.api.Test;

/** Изход, език, системни данни, навигация и активни потребители. */
class SessionIT extends WebTestBase {

	@Test
	void logoutJournalsAndEndsTheSession() throws Exception {
		int lastJournal = maxJournalId();
		try (WebClient client = newClient()) {
			// Logout must land on login.xhtml and write an action-5 journal row for object 1,
			// newer than the snapshot.
			HtmlPage page = click(login(client, "admin", "admin"), "menuForm:logout");
			assertTrue(page.getUrl().getPath().endsWith("/login.xhtml"));
			assertNotNull(queryValue("select ID from SYSTEM_JOURNAL where ID > ? and CODE_ACTION = 5 and ID_OBJECT = 1", lastJournal));
			for (String view : new String[] { "/journal.xhtml", "/activeUsers.xhtml" }) {
				// After logout, direct requests to protected views must end on the login page; the
				// view name serves as the failure message.
				assertTrue(((HtmlPage) client.getPage(APP_URL + view)).getUrl().getPath().endsWith("/login.xhtml"), view);
			}
		}
	}

	@Test
	void switchLanguageAndResetSystemData() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = login(client, "admin", "admin");
			HtmlSelect language = (HtmlSelect) page.getElementById("menuForm:language");
			// The option change is handled by background JavaScript, so the current page is
			// fetched again from the window after the wait.
			language.getOptionByValue("en").setSelected(true);
			client.waitForBackgroundJavaScript(2000);
			page = (HtmlPage) client.getCurrentWindow().getEnclosedPage();
			assertTrue(((HtmlSelect) page.getElementById("menuForm:language")).getOptionByValue("en").isSelected());
			// The English locale must reach the PrimeFaces settings script as well as the title,
			// the menu and the breadcrumb.
			assertTrue(page.asXml().contains("PrimeFaces.settings.locale='en'"));
			assertEquals("IndexUI - Home", page.getTitleText());
			assertTrue(page.getElementById("menuForm:menu").asNormalizedText().contains("Administration"));
			page = click(page, "menuForm:menuHome");
			assertEquals("Home", page.getElementById("menuForm:breadcrumb").asNormalizedText());

			page = click(page, "menuForm:resetSystemData");
			// The expected message is compared exactly, spelling included.
			assertEquals("H2 reset succesfully", page.getElementById("messages").asNormalizedText());
		}
	}

	@Test
	void breadcrumbGoesBackToTheStartPage() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = login(client, "admin", "admin");
			assertEquals("Начало", page.getElementById("menuForm:breadcrumb").asNormalizedText());
			page = click(page, "menuForm:menuActiveUsers");
			String crumbs = page.getElementById("menuForm:breadcrumb").asNormalizedText();
			// Only the end of the breadcrumb text is checked, so any text before "Начало" does not
			// matter.
			assertTrue(crumbs.endsWith("Начало / Активни потребители"), crumbs);
			page = click(page, "menuForm:back");
			assertTrue(page.asNormalizedText().contains("Добре дошли в IndexUI"));
		}
	}

	@Test
	void endingAnotherUsersSessionRemovesItAndIsJournaled() throws Exception {
		int userId = createUser("it_active", "secret-pass1", false, 0);
		try (WebClient other = newClient(); WebClient admin = newClient()) {
			HtmlPage otherPage = login(other, "it_active", "secret-pass1");
			assertTrue(otherPage.asNormalizedText().contains("Потребител: it_active"));
			HtmlPage page = click(login(admin, "admin", "admin"), "menuForm:menuActiveUsers");
			// The snapshot is taken after both sign-ins, so their own journal rows can't match the
			// end-of-session query.
			int lastJournal = maxJournalId();

			// The XPath picks the row with a cell whose text is exactly "it_active" and takes the
			// first button inside that row.
			HtmlElement end = page.getFirstByXPath("//tr[td[normalize-space(.)='it_active']]//button");
			page = end.click();
			admin.waitForBackgroundJavaScript(2000);
			assertFalse(page.getElementById("activeUsersForm:activeUsers").asNormalizedText().contains("it_active"));
			// The row must name admin as ID_USER 1 and the ended user as ID_OBJECT, with an
			// IDENT_OBJECT starting with "Прекратена сесия: Username=it_active".
			assertNotNull(queryValue("select ID from SYSTEM_JOURNAL where ID > ? and CODE_ACTION = 5 and ID_USER = 1 and ID_OBJECT = ?"
				+ " and IDENT_OBJECT like 'Прекратена сесия: Username=it_active%'", lastJournal, userId));
			// The other client's next request must end on the login page, which shows that its
			// session was really ended.
			assertTrue(click(otherPage, "menuForm:resetSystemData").getUrl().getPath().endsWith("/login.xhtml"));
		}
	}
}
