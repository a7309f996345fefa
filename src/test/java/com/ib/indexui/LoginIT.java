/*
 * Signs in through the login form and checks each outcome. A good sign-in opens the start page,
 * writes a journal row and shows up among the active users. A wrong password and an unknown name
 * get the same message and separate journal rows, and empty fields get a message each. Repeated
 * failures lock the account. Journal checks count only rows with ids above a snapshot taken by
 * maxJournalId before the action.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** Вход в системата, неуспешен вход и блокиране. */
class LoginIT extends WebTestBase {

	@Test
	void signInOpensStartPageJournalsAndShowsActiveSession() throws Exception {
		// Journal rows written by earlier tests have ids at or below this snapshot, so they can't
		// satisfy the "ID > ?" queries.
		int lastJournal = maxJournalId();
		try (WebClient client = newClient()) {
			HtmlPage start = login(client, "admin", "admin");
			assertTrue(start.getUrl().getPath().endsWith("/index.xhtml"));
			assertTrue(start.asNormalizedText().contains("Добре дошли в IndexUI"));
			// assertNotNull fails when queryValue finds no matching row newer than the snapshot.
			assertNotNull(queryValue("select ID from SYSTEM_JOURNAL where ID > ? and CODE_ACTION = 4 and CODE_OBJECT = 8 and ID_OBJECT = 1",
				lastJournal));

			HtmlPage activeUsers = click(start, "menuForm:menuActiveUsers");
			// The active users table must list admin together with the loopback address and
			// browser strings that the signed-in client presents.
			String table = activeUsers.getElementById("activeUsersForm:activeUsers").asNormalizedText();
			assertTrue(table.contains("admin"), table);
			assertTrue(table.contains("127.0.0.1"), table);
			assertTrue(table.contains("Chrome-"), table);
			assertTrue(table.contains("Windows"), table);
		}
	}

	@Test
	void wrongPasswordOrUnknownUserFailsAndIsJournaled() throws Exception {
		// The user is created before the snapshot, so any rows written while creating it are not
		// counted.
		int userId = createUser("it_wrong", "secret-1", false, 0);
		int lastJournal = maxJournalId();
		try (WebClient client = newClient()) {
			HtmlPage page = login(client, "it_wrong", "bad-password");
			assertEquals("Неуспешен вход: грешно потребителско име или парола!", page.getElementById("formLogin:messages").asNormalizedText());
			page = login(client, "it_nobody", "whatever");
			// The unknown name must get the same message as the known user with a wrong password,
			// checked here only as a substring of the page text.
			assertTrue(page.asNormalizedText().contains("Неуспешен вход: грешно потребителско име или парола!"));
		}
		// For the known user, the failed-login row carries the user id as both ID_USER and
		// ID_OBJECT. For the unknown name the row has ID_USER -1, no ID_OBJECT and an IDENT_OBJECT
		// starting with "Непознат потребител it_nobody".
		assertNotNull(queryValue("select ID from SYSTEM_JOURNAL where ID > ? and CODE_ACTION = 7 and ID_USER = ? and ID_OBJECT = ?", lastJournal,
			userId, userId));
		assertNotNull(queryValue("select ID from SYSTEM_JOURNAL where ID > ? and CODE_ACTION = 7 and ID_USER = -1 and ID_OBJECT is null"
			+ " and IDENT_OBJECT like 'Непознат потребител it_nobody%'", lastJournal));
	}

	@Test
	void emptyUsernameAndPasswordAreReportedAtTheirFields() throws Exception {
		try (WebClient client = newClient()) {
			HtmlPage page = login(client, "", "");
			// The username message is looked up two parent nodes above the input, so it must sit
			// in that field's own container. The password message is only searched in the whole
			// page text.
			assertTrue(page.getElementById("formLogin:username").getParentNode().getParentNode().asNormalizedText()
				.contains("Въведете потребителско име!"));
			assertTrue(page.asNormalizedText().contains("Въведете парола!"));
		}
	}

	@Test
	void repeatedWrongPasswordsLockTheUser() throws Exception {
		createUser("it_lock", "secret-1", false, 0);
		try (WebClient client = newClient()) {
			HtmlPage page = null;
			// The locked message is checked only on the page from the fifth attempt, so the test
			// doesn't fix on which attempt the lock starts.
			for (int i = 0; i < 5; i++) {
				page = login(client, "it_lock", "bad-password");
			}
			assertTrue(page.asNormalizedText().contains("Потребителят it_lock е блокиран!"), page.asNormalizedText());
			assertEquals(3, queryValue("select STATUS from ADM_USERS where USERNAME = 'it_lock'"));
			// After the lock, even the correct password is refused, with the "не е активен"
			// message.
			page = login(client, "it_lock", "secret-1");
			assertTrue(page.asNormalizedText().contains("Потребителят it_lock не е активен!"));
		}
	}
}
