/*
 * Covers the forced password change at sign-in. A user created with arguments that bring up the
 * change panel goes through empty, mismatched, wrong-old and too-short attempts, and each one gets
 * its own message. A valid change then leads to the start page, and journal rows for the change
 * and the sign-in are checked above a snapshot. A new client finally signs in with the new
 * password. The second test expects the panel for a user created with a different createUser
 * argument set.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

/** Задължителна смяна на паролата при вход. */
class PasswordChangeIT extends WebTestBase {

	/**
	 * Used for every attempt, so after a rejected attempt the returned page must still contain the
	 * three fields. If a field is missing, getElementById gives null and setValue throws
	 * NullPointerException.
	 */
	private static HtmlPage change(HtmlPage page, String oldPass, String new1, String new2) throws Exception {
		((HtmlInput) page.getElementById("formLogin:oldPassword")).setValue(oldPass);
		((HtmlInput) page.getElementById("formLogin:newPassword1")).setValue(new1);
		((HtmlInput) page.getElementById("formLogin:newPassword2")).setValue(new2);
		return click(page, "formLogin:changePassword");
	}

	@Test
	void newUserMustChangePasswordAndThenSignsIn() throws Exception {
		int userId = createUser("it_new", "first-pass1", true, 0);
		int lastJournal = maxJournalId();
		try (WebClient client = newClient()) {
			HtmlPage page = login(client, "it_new", "first-pass1");
			assertNotNull(page.getElementById("formLogin:changePass"));

			// All three fields empty must produce all three required-field messages at once.
			page = change(page, "", "", "");
			String text = page.asNormalizedText();
			assertTrue(text.contains("Въведете старата парола!") && text.contains("Въведете нова парола!") && text.contains("Повторете новата парола!"));
			page = change(page, "first-pass1", "second-pass2", "other-pass3");
			assertTrue(page.asNormalizedText().contains("Новата парола и повторението ѝ не съвпадат!"));
			page = change(page, "wrong-old1", "second-pass2", "second-pass2");
			assertTrue(page.asNormalizedText().contains("Старата парола е грешна!"));
			// "short" has 5 characters, below the 8-character minimum named in the expected
			// message.
			page = change(page, "first-pass1", "short", "short");
			assertTrue(page.asNormalizedText().contains("Новата парола не отговаря на изискванията. Паролата трябва да е поне 8 символа"));

			page = change(page, "first-pass1", "second-pass2", "second-pass2");
			assertTrue(page.asNormalizedText().contains("Добре дошли в IndexUI"), page.asNormalizedText());
		}
		// Both the action-6 row and the action-4 row must name the new user as ID_OBJECT and be
		// newer than the snapshot.
		assertNotNull(queryValue("select ID from SYSTEM_JOURNAL where ID > ? and CODE_ACTION = 6 and ID_OBJECT = ?", lastJournal, userId));
		assertNotNull(queryValue("select ID from SYSTEM_JOURNAL where ID > ? and CODE_ACTION = 4 and ID_OBJECT = ?", lastJournal, userId));
		// A new WebClient has no session cookie, so this sign-in really checks the stored new
		// password.
		try (WebClient client = newClient()) {
			assertTrue(login(client, "it_new", "second-pass2").asNormalizedText().contains("Добре дошли в IndexUI"));
		}
	}

	@Test
	void expiredPasswordOpensTheChangePanel() throws Exception {
		// Only the createUser arguments differ from the first test, and the change panel must
		// appear on the very first sign-in.
		createUser("it_expired", "first-pass1", false, 7);
		try (WebClient client = newClient()) {
			assertNotNull(login(client, "it_expired", "first-pass1").getElementById("formLogin:changePass"));
		}
	}
}
