/*
 * Shared helpers for integration tests that drive the deployed application with HtmlUnit and read
 * or change its PostgreSQL database directly. The application address and the database URL, user
 * and password come from system properties with local defaults. Page helpers wait for background
 * scripts and then return the page held by the client's current window. Database helpers open a
 * new connection on each call.
 */
package com.ib.indexui;

import com.ib.system.utils.PasswordUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;

/** Общо за тестовете, които работят със стартираното приложение и с базата му. */
public abstract class WebTestBase {

	/**
	 * Set with -Dapp.url and given without a trailing slash, since every path appended to it
	 * starts with /.
	 */
	protected static final String APP_URL = System.getProperty("app.url", "http://localhost:8080");

	protected static WebClient newClient() {
		// A Chrome profile with Bulgarian language and Accept-Language, since the tests compare
		// Bulgarian labels.
		BrowserVersion bg = new BrowserVersion.BrowserVersionBuilder(BrowserVersion.CHROME).setBrowserLanguage("bg-BG")
			.setAcceptLanguageHeader("bg-BG,bg").build();
		WebClient client = new WebClient(bg);
		// CSS is off unless a test turns it on. Script errors are ignored, while an HTTP error
		// status throws.
		client.getOptions().setCssEnabled(false);
		client.getOptions().setThrowExceptionOnScriptError(false);
		client.getOptions().setThrowExceptionOnFailingStatusCode(true);
		return client;
	}

	protected static HtmlPage login(WebClient client, String username, String password) throws Exception {
		HtmlPage page = client.getPage(APP_URL + "/");
		((HtmlInput) page.getElementById("formLogin:username")).type(username);
		((HtmlInput) page.getElementById("formLogin:password")).type(password);
		page.getElementById("formLogin:login").click();
		// входът е ajax: изчаква отговора и пренасочването към началната страница
		client.waitForBackgroundJavaScript(60000);
		return (HtmlPage) client.getCurrentWindow().getEnclosedPage();
	}

	protected static HtmlPage click(HtmlPage page, String id) throws Exception {
		// A missing id throws NullPointerException. The window's page is returned because the ajax
		// reply may replace the clicked page.
		HtmlPage next = page.getElementById(id).click();
		next.getWebClient().waitForBackgroundJavaScript(20000);
		return (HtmlPage) next.getWebClient().getCurrentWindow().getEnclosedPage();
	}

	protected static Connection db() throws SQLException {
		return DriverManager.getConnection(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/indexui"),
			System.getProperty("db.user", "indexui"), System.getProperty("db.password", "indexui"));
	}

	protected static void execute(String sql, Object... params) throws SQLException {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are 1-based, so params[0] binds the first ?.
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}

	protected static Object queryValue(String sql, Object... params) throws SQLException {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// First column of the first row, or null when there are no rows.
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	protected static int maxJournalId() throws SQLException {
		// coalesce gives 0 for an empty journal, so the cast never sees null.
		Object max = queryValue("select coalesce(max(ID), 0) from SYSTEM_JOURNAL");
		return ((Number) max).intValue();
	}

	/** Създава отново потребител с тази парола; passAgeMonths - преди колко месеца е сменена паролата */
	protected static int createUser(String username, String password, boolean passIsNew, int passAgeMonths) throws Exception {
		// Any user with this name is removed first, so tests can call this again; the new id comes
		// from SEQ_ADM_USERS.
		execute("delete from ADM_USERS where USERNAME = ?", username);
		int id = ((Number) queryValue("select nextval('SEQ_ADM_USERS')")).intValue();
		// Inserted with USER_TYPE 1, STATUS 2, zero login attempts and confirmed. PASS_LAST_CHANGE
		// is now minus passAgeMonths months, so 0 means changed just now.
		execute("insert into ADM_USERS (USER_ID, USERNAME, PASSWORD, USER_TYPE, STATUS, LOGIN_ATTEMPTS, PASS_LAST_CHANGE, PASS_IS_NEW, CONFIRMED)"
			+ " values (?, ?, ?, 1, 2, 0, now() - make_interval(months => ?), ?, true)", id, username, PasswordUtils.hashPassword(password),
			passAgeMonths, passIsNew);
		return id;
	}
}
