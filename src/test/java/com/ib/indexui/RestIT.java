/*
 * Exercises the system REST service directly through the SystemRestClient singleton and through
 * the classes built on it: AdmUserDAO, RestLazyDataModelSQL2Array and RestSelectMetadata. Every
 * outcome is checked against the database with queryValue and execute. Requests carry serialized
 * Java objects. postWithoutKey builds such a request by hand to show that calls without the
 * service key get HTTP 401 and change nothing. The tests cover login and user lookup, password and
 * journal writes, file storage, reference data feeds and cache change detection. They also cover
 * paged user search and the refusal of client-supplied SQL and order expressions.
 */
package com.ib.indexui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.indexui.db.dao.AdmUserDAO;
import com.ib.indexui.db.dto.AdmUser;
import com.ib.indexui.pagination.RestLazyDataModelSQL2Array;
import com.ib.indexui.pagination.RestSelectMetadata;
import com.ib.indexui.search.UserSearch;
import com.ib.system.ActiveUser;
import com.ib.system.db.SelectMetadata;
import com.ib.system.db.dto.BaseSystemOption;
import com.ib.system.db.dto.Files;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.AuthenticationException;
import com.ib.system.exceptions.ObjectNotFoundException;
import com.ib.system.exceptions.RestClientException;
import com.ib.system.rest.SystemRestClient;
import com.ib.system.utils.PasswordUtils;
import com.ib.system.utils.Serializator;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** REST услугата /rest/system/..., извикана през клиента ѝ и през класовете, които го ползват. */
class RestIT extends WebTestBase {

	/**
	 * One client instance is shared by every test in the class.
	 */
	private static final SystemRestClient REST = SystemRestClient.getInstance();

	/**
	 * Converts whatever Number type the driver returns to long, so assertEquals compares two
	 * longs. A null result, when no row matches, throws NullPointerException.
	 */
	private static long count(String sql, Object... params) throws Exception {
		return ((Number) queryValue(sql, params)).longValue();
	}

	@Test
	void loginAndFindUser() throws Exception {
		int id = createUser("rsxlogin", "Parola123", false, 0);
		// A wrong password doesn't throw on the client side. The service returns the
		// AuthenticationException as the result object, and its code must be 2.
		Object wrong = REST.postBinary("system/login", new Object[] { "rsxlogin", "Greshna123", false, false });
		assertEquals(2, ((AuthenticationException) wrong).getCode());
		AdmUser user = (AdmUser) REST.postBinary("system/login", new Object[] { "rsxlogin", "Parola123", false, false });
		assertEquals(id, user.getId());
		// After one failed and one successful login, the attempt counter must read 0.
		assertEquals(0, count("select LOGIN_ATTEMPTS from ADM_USERS where USER_ID = ?", id));
		// в тялото на заявката се приемат само класовете, които клиентите изпращат
		assertThrows(RestClientException.class, () -> REST.postBinary("system/login", new Object[] { "rsxlogin", "Parola123", false, false, LocalDate.now() }));

		// Users are looked up by username in the path. An unknown name comes back as a
		// RestClientException whose cause is ObjectNotFoundException.
		assertEquals(id, ((AdmUser) REST.getBinary("system/userFind/rsxlogin")).getId());
		RestClientException e = assertThrows(RestClientException.class, () -> REST.getBinary("system/userFind/rsxnobody"));
		assertTrue(e.getCause() instanceof ObjectNotFoundException, String.valueOf(e.getCause()));
	}

	/** Статусът на POST към услугата без ключа ѝ */
	private static int postWithoutKey(String path, Object body) throws Exception {
		// The path is appended to the indexui.rest.url property without a separator. Since the
		// paths here have no leading slash, the property value must end with one.
		HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("indexui.rest.url") + path).openConnection();
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/octet-stream");
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			// The body is the argument array serialized to bytes, matching the octet-stream
			// content type set above.
			out.write(Serializator.serialize2BArray(body));
		}
		// Only the status code is read; the response body is ignored.
		return con.getResponseCode();
	}

	@Test
	void callsWithoutTheServiceKeyAreRefused() throws Exception {
		int id = createUser("rsxnokey", "Parola123", false, 0);
		// The stored hash is read before the calls so that the unchanged check further down has
		// something to compare against.
		Object hash = queryValue("select PASSWORD from ADM_USERS where USER_ID = ?", id);
		Files file = new Files();
		file.setFilename("nokey.txt");
		file.setContent(new byte[] { 1 });
		assertEquals(401, postWithoutKey("system/login", new Object[] { "rsxnokey", "Greshna123", false, false }));
		assertEquals(401, postWithoutKey("system/userChangePassword", new Object[] { id, PasswordUtils.hashPassword("Nova12345") }));
		// The file is sent with the user id as object id and 5 as object code, the same pair that
		// the FILES count below looks for.
		assertEquals(401, postWithoutKey("system/files/saveFileObject", new Object[] { id, file, id, 5 }));
		// These three checks show that none of the refused calls had an effect: the attempt
		// counter is still 0, the hash is unchanged and no file row exists.
		assertEquals(0, count("select LOGIN_ATTEMPTS from ADM_USERS where USER_ID = ?", id));
		assertEquals(hash, queryValue("select PASSWORD from ADM_USERS where USER_ID = ?", id));
		assertEquals(0, count("select count(*) from FILES where OBJECT_ID = ? and OBJECT_CODE = 5", id));
	}

	@Test
	void passwordAndJournalWriteThroughService() throws Exception {
		int id = createUser("rsxpass", "Parola123", false, 0);
		int journal = maxJournalId();
		String hash = PasswordUtils.hashPassword("Nova12345");
		// The DAO acts as the user itself, so the journal row must carry the same id as ID_USER
		// and as ID_OBJECT.
		AdmUserDAO dao = new AdmUserDAO(ActiveUser.of(id));
		dao.changePasswordRest(id, hash);
		assertEquals(hash, queryValue("select PASSWORD from ADM_USERS where USER_ID = ?", id));
		assertEquals(1, count("select count(*) from SYSTEM_JOURNAL where ID > ? and CODE_ACTION = 6 and ID_OBJECT = ? and ID_USER = ?", journal, id, id));

		// A journal entry built on the client side is saved through the service. Exactly one
		// action-5 row for this user must appear above the snapshot.
		SystemJournal logout = new SystemJournal(8, id, "rsxpass");
		logout.setCodeAction(5);
		dao.saveAuditRest(logout);
		assertEquals(1, count("select count(*) from SYSTEM_JOURNAL where ID > ? and CODE_ACTION = 5 and ID_OBJECT = ? and ID_USER = ?", journal, id, id));
	}

	@Test
	@SuppressWarnings("unchecked")
	void fileEndpoints() throws Exception {
		// Clearing object 78 with code 5 first makes selectByFileObject return exactly the file
		// saved below, also when the test runs again.
		execute("delete from FILES where OBJECT_CODE = 5 and OBJECT_ID = 78");
		byte[] content = "rest file".getBytes(StandardCharsets.UTF_8);
		Files file = new Files();
		file.setFilename("rest.txt");
		file.setContent(content);
		// The returned Files carries the id the database assigned, and every later lookup uses
		// that id.
		Files saved = (Files) REST.postBinary("system/files/saveFileObject", new Object[] { 1, file, 78, 5 });
		assertEquals("rest.txt", queryValue("select FILENAME from FILES where FILE_ID = ? and OBJECT_ID = 78 and OBJECT_CODE = 5", saved.getId()));

		Files found = (Files) REST.getBinary("system/files/findById/1/" + saved.getId());
		assertArrayEquals(content, found.getContent());
		List<Files> list = (List<Files>) REST.postBinary("system/files/selectByFileObject", new Integer[] { 1, 78, 5 });
		assertEquals(List.of(saved.getId()), list.stream().map(Files::getId).collect(Collectors.toList()));

		// The object passed to the delete call is the fetched one, which carries the id;
		// afterwards the row must be gone.
		REST.postBinary("system/files/deleteFileObject", new Object[] { 1, found });
		assertNull(queryValue("select FILE_ID from FILES where FILE_ID = ?", saved.getId()));
	}

	@Test
	@SuppressWarnings("unchecked")
	void referenceDataFeeds() throws Exception {
		// The list for classifier 6 in language 1 must be as long as the joined count of
		// classifier rows that have a language-1 text. It must also include code 6 with the text
		// "Смяна на парола".
		List<SystemClassif> actions = (List<SystemClassif>) REST.getBinary("system/classifList/6/1");
		assertEquals(count("select count(*) from SYSTEM_CLASSIF c join SYSTEM_CLASSIF_MULTILANG m on m.CLASSIF_ID = c.ID where CODE_CLASSIF = 6 and LANG = 1"),
			actions.size());
		assertTrue(actions.stream().anyMatch(c -> c.getCode() == 6 && "Смяна на парола".equals(c.getTekst())));
		List<SystemClassif> users = (List<SystemClassif>) REST.getBinary("system/classifList/16/1");
		assertTrue(users.stream().anyMatch(c -> c.getCode() == 1 && "admin".equals(c.getTekst())));
		assertEquals(count("select count(*) from SYSTEM_CLASSIF_OPIS"), ((List<?>) REST.getBinary("system/classifOpis")).size());

		execute("delete from SYSLOGIC_LIST_OPIS where LIST_ID in (9901, 9902)");
		// List 9901 gets a current DATE_LAST_MOD and 9902 gets null. Two of the three inserted
		// rows belong to 9901, so its feed must return 2 entries.
		execute("insert into SYSLOGIC_LIST_OPIS (LIST_ID, CODE_CLASSIF_VOD, CODE_CLASSIF_DOP, TEKST, DATE_LAST_MOD) values (9901, 10, 9, 'rsx', now()), (9902, 9, 10, 'rsx', null)");
		execute("insert into SYSLOGIC_LIST (ID, LIST_ID, CODE_VOD, CODE_DOP) values (99011, 9901, 1, 2), (99012, 9901, 2, 3), (99021, 9902, 2, 1)");
		assertEquals(2, ((List<?>) REST.getBinary("system/logicalList/9901")).size());
		assertEquals(count("select count(*) from SYSLOGIC_LIST_OPIS"), ((List<?>) REST.getBinary("system/logicalOpis")).size());

		List<BaseSystemOption> options = (List<BaseSystemOption>) REST.getBinary("system/optionsList");
		assertTrue(options.stream().anyMatch(o -> "system.changeNewPass".equals(o.getOptionCode()) && "1".equals(o.getOptionValue())));

		// The change window starts one minute in the past. The classifier updated here and list
		// 9901 must both appear, as the pairs "1:31" and "2:9901". List 9902, which has a null
		// date, is not required.
		execute("update SYSTEM_CLASSIF_OPIS set DATE_LAST_MOD = now() where CODE_CLASSIF = 31");
		Date before = new Date(System.currentTimeMillis() - 60_000), after = new Date(System.currentTimeMillis() + 60_000);
		List<String> changes = ((List<int[]>) REST.postBinary("system/getCacheChanges", new Date[] { before, before })).stream()
			.map(c -> c[0] + ":" + c[1]).collect(Collectors.toList());
		assertTrue(changes.containsAll(List.of("1:31", "2:9901")), changes.toString());
		// With both dates one minute in the future, nothing has changed since then and the list is
		// empty.
		assertEquals(List.of(), REST.postBinary("system/getCacheChanges", new Date[] { after, after }));
	}

	/** Потребителите, които връща търсенето през /search, и броят им през /count */
	private static List<Object> search(int first, int pageSize, Consumer<UserSearch> filter) {
		UserSearch search = new UserSearch();
		filter.accept(search);
		RestLazyDataModelSQL2Array model = new RestLazyDataModelSQL2Array(search, "u.username", "buildQueryUserList");
		List<Object> names = model.load(first, pageSize, null, null).stream().map(r -> r[1]).collect(Collectors.toList());
		return List.of(model.getRowCount(), names);
	}

	@Test
	void userSearchPagesThroughService() throws Exception {
		// Only b gets USER_TYPE 2 and STATUS 3, and only a joins group 9901, so each filter below
		// separates the two users.
		int a = createUser("rsualpha", "Parola123", false, 0), b = createUser("rsubeta", "Parola123", false, 0);
		execute("update ADM_USERS set NAMES = 'Иван Рсхов', EMAIL = 'ivan@rsx.test' where USER_ID = ?", a);
		execute("update ADM_USERS set NAMES = 'Петър Рсхов', EMAIL = 'petar@rsx.test', USER_TYPE = 2, STATUS = 3 where USER_ID = ?", b);
		execute("insert into ADM_USER_GROUP (USER_ID, GROUP_ID) values (?, 9901)", a);

		// " RSU " must match both users, so the filter has to ignore the surrounding spaces and
		// the letter case.
		assertEquals(List.of(2, List.of("rsualpha", "rsubeta")), search(0, 10, s -> s.setUsername(" RSU ")));
		// With offset 1 and page size 1, only the second username comes back, while the count
		// still reports both matches.
		assertEquals(List.of(2, List.of("rsubeta")), search(1, 1, s -> s.setUsername("rsu")));
		// With usernameEQ set, only the exact username matches.
		assertEquals(List.of(1, List.of("rsualpha")), search(0, 10, s -> {
			s.setUsername("rsualpha");
			s.setUsernameEQ(true);
		}));
		assertEquals(List.of(2, List.of("rsualpha", "rsubeta")), search(0, 10, s -> s.setNames(" рсхов ")));
		assertEquals(List.of(1, List.of("rsubeta")), search(0, 10, s -> s.setEmail("PETAR@RSX")));
		assertEquals(List.of(1, List.of("rsualpha")), search(0, 10, s -> s.setGroupId(9901)));
		assertEquals(List.of(1, List.of("rsubeta")), search(0, 10, s -> {
			s.setUsername("rsu");
			s.setStatus(3);
		}));
		assertEquals(List.of(1, List.of("rsubeta")), search(0, 10, s -> {
			s.setUsername("rsu");
			s.setType(2);
		}));

		// SQL-ът и подредбата не идват от клиента: заявка със собствен SQL или с израз в подредбата се отказва
		Constructor<RestSelectMetadata> request = RestSelectMetadata.class.getDeclaredConstructor(SelectMetadata.class, String.class);
		request.setAccessible(true);
		SelectMetadata own = new SelectMetadata();
		own.setSql("select USER_ID, USERNAME from ADM_USERS");
		own.setSqlCount("select count(*) from ADM_USERS");
		RestSelectMetadata ownSql = request.newInstance(own, null), expressionOrder = request.newInstance(new UserSearch(), "buildQueryUserList");
		ownSql.setOrder(" ");
		expressionOrder.setOrder(" ORDER BY length(u.username) ");
		for (RestSelectMetadata query : new RestSelectMetadata[] { ownSql, expressionOrder }) {
			// The page size is set so that each request is complete apart from the part under
			// test.
			query.setPageSize(10);
			assertThrows(RestClientException.class, () -> REST.postBinary("system/search", query));
		}
		// The request with its own SQL must also be refused by the count endpoint.
		assertThrows(RestClientException.class, () -> REST.postBinary("system/count", ownSql));
	}
}
