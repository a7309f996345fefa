/*
 * Calls the file servlets directly with multipart POST requests, as their external clients do, and
 * checks both the stored FILES rows and the response bodies. One admin session is shared by every
 * test. Rows for the test object are cleared before each test. The token helper builds the
 * AES-encrypted JSON that the scanner, signing and reading endpoints check. Each test sends one
 * accepted call and a set of calls that break one condition each (object, key, length, age, user
 * or session). It then asserts the fixed 400 body and that the stored content is unchanged.
 */
package com.ib.indexui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.htmlunit.FormEncodingType;
import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.util.KeyDataPair;
import org.htmlunit.util.NameValuePair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Сървлетите за файлове, извикани както ги вика клиентът им (скенер, програма за подпис). */
class FilesIT extends WebTestBase {

	/**
	 * Passphrase for tokens sent to the scanner and signed-file endpoints; the read test shows
	 * that a token made with it is refused by the read endpoint.
	 */
	private static final String SIGNER_KEY = "CHANGE_ME_SIGNER_PASSPHRASE";
	/**
	 * Passphrase for read-file tokens.
	 */
	private static final String READ_KEY = "<TOKEN_PASSPHRASE>";
	private static final int CODE_OBJ = 5;
	private static final int ID_OBJ = 77;
	/**
	 * Sixteen ASCII bytes; this length is what the accepted scanner token declares as fiLength.
	 */
	private static final byte[] PDF = "%PDF-1.4 scanned".getBytes(UTF_8);

	/** Сесията на влезлия потребител (admin, id 1), от която скенерите изпращат файловете */
	private static WebClient admin;

	/**
	 * Runs once per class, so every test and the scan helper upload through the same logged-in
	 * session.
	 */
	@BeforeAll
	static void signIn() throws Exception {
		admin = newClient();
		login(admin, "admin", "admin");
	}

	@AfterAll
	static void signOut() {
		admin.close();
	}

	@BeforeEach
	void clearFiles() throws Exception {
		// Both ID_OBJ and the neighbouring id used by the other-object token are cleared, so every
		// count starts from zero whatever order the tests run in.
		execute("delete from FILES where OBJECT_CODE = ? and OBJECT_ID in (?, ?)", CODE_OBJ, ID_OBJ, ID_OBJ + 1);
	}

	/** Полетата са двойки име, стойност; byte[] се изпраща като файл. */
	private static String post(WebClient client, String path, Object... fields) throws Exception {
		WebRequest request = new WebRequest(new URL(APP_URL + path), HttpMethod.POST);
		request.setEncodingType(FormEncodingType.MULTIPART);
		List<NameValuePair> params = new ArrayList<>();
		// The fields are read in pairs, so an odd number of values throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < fields.length; i += 2) {
			// A byte[] value becomes a file part that is always named scan.pdf with type
			// application/pdf; any other value is sent as text through String.valueOf, so the
			// Integer 77 is sent as "77".
			if (fields[i + 1] instanceof byte[]) {
				KeyDataPair file = new KeyDataPair((String) fields[i], null, "scan.pdf", "application/pdf", UTF_8);
				file.setData((byte[]) fields[i + 1]);
				params.add(file);
			} else {
				params.add(new NameValuePair((String) fields[i], String.valueOf(fields[i + 1])));
			}
		}
		request.setRequestParameters(params);
		return client.loadWebResponse(request).getContentAsString(UTF_8);
	}

	/** Token-ът, както го криптира клиентът: AES/CBC с ключ от паролата и солта (допълнена до 8 знака) и IV от SHA-1 на ivValue. */
	private static String token(String passphrase, String salt, String ivValue, String json) throws Exception {
		// The length is fixed before the loop, so a short salt gets the digits 1, 2, 3 and so on
		// appended: "77" becomes "77123456". A salt of 8 or more characters is left as it is.
		for (int i = 1, len = salt.length(); i <= 8 - len; i++) {
			salt += i;
		}
		// SHA-1 gives 20 bytes, and only the first 16 are kept because an AES-CBC IV is one
		// 16-byte block.
		byte[] iv = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(ivValue.getBytes(UTF_8)), 16);
		// PBKDF2 with HMAC-SHA1 and 2048 iterations gives a 256-bit key, so the cipher runs as
		// AES-256.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(passphrase.toCharArray(), salt.getBytes(), 2048, 256))
			.getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(UTF_8)));
	}

	/**
	 * idObj and created are written as JSON strings and fiLength as a number. The signed-file and
	 * read tests pass the user id in the created slot and a millisecond time in the fiLength slot.
	 */
	private static String json(Object idObj, Object created, long fiLength) {
		return "{\"idObj\":\"" + idObj + "\",\"created\":\"" + created + "\",\"fiLength\":" + fiLength + "}";
	}

	private static int scan() throws Exception {
		post(admin, "/uploadScanner?idUser=1&idObj=" + ID_OBJ + "&codeObject=" + CODE_OBJ, "file", PDF);
		// Because clearFiles runs first, the largest FILE_ID for the object is the row that this
		// upload just added.
		return ((Number) queryValue("select max(FILE_ID) from FILES where OBJECT_CODE = ? and OBJECT_ID = ?", CODE_OBJ, ID_OBJ)).intValue();
	}

	@Test
	void greetingsAndScannerUploadStoreTheFileForTheObject() throws Exception {
		try (WebClient client = newClient()) {
			// A GET on each servlet returns only a fixed greeting; no session is needed for it.
			assertEquals("Hello ", client.getPage(APP_URL + "/uploadScannerIB").getWebResponse().getContentAsString());
			assertEquals("Hello sign", client.getPage(APP_URL + "/uploadSignedFiles").getWebResponse().getContentAsString());
			assertEquals("Hello read file", client.getPage(APP_URL + "/readFiles").getWebResponse().getContentAsString());
		}
		try (WebClient anonymous = newClient()) {
			// The same upload is sent from a session that has not logged in.
			post(anonymous, "/uploadScanner?idUser=1&idObj=" + ID_OBJ + "&codeObject=" + CODE_OBJ, "file", PDF);
		}
		// Here the session belongs to user 1 but the request names user 2.
		post(admin, "/uploadScanner?idUser=2&idObj=" + ID_OBJ + "&codeObject=" + CODE_OBJ, "file", PDF);
		// Neither of the two uploads above may leave a row.
		assertEquals(0L, queryValue("select count(*) from FILES where OBJECT_CODE = ? and OBJECT_ID = ?", CODE_OBJ, ID_OBJ));
		int id = scan();
		assertArrayEquals(PDF, (byte[]) queryValue("select CONTENT from FILES where FILE_ID = ?", id));
	}

	@Test
	void scannerIBStoresTheFileOnlyWithTheTokenOfThatObject() throws Exception {
		// The salt is the object id and the IV comes from "iv1". The same value comes before "=-="
		// in the filename, and the stored FILENAME is only the part after it, as the query below
		// shows.
		String fresh = token(SIGNER_KEY, "" + ID_OBJ, "iv1", json(ID_OBJ, Instant.now(), PDF.length));
		String ok = post(admin, "/uploadScannerIB", "codeObj", CODE_OBJ, "idObj", ID_OBJ, "userId", 1, "signed", "Y", "filename", "iv1=-=doc.pdf",
			"fileContent", PDF, "token", fresh);
		assertTrue(ok.contains("\"200\""), ok);
		// The "Y" sent as signed is stored as 1.
		assertEquals(1, queryValue("select SIGNED from FILES where OBJECT_CODE = ? and OBJECT_ID = ? and FILENAME = 'doc.pdf'", CODE_OBJ, ID_OBJ));

		String otherObject = token(SIGNER_KEY, "" + (ID_OBJ + 1), "iv1", json(ID_OBJ + 1, Instant.now(), PDF.length));
		String wrongKey = token("another key", "" + ID_OBJ, "iv1", json(ID_OBJ, Instant.now(), PDF.length));
		// The token declares one byte more than the file content that is sent.
		String wrongLength = token(SIGNER_KEY, "" + ID_OBJ, "iv1", json(ID_OBJ, Instant.now(), PDF.length + 1));
		// The token was created two hours earlier, so it counts as stale.
		String expired = token(SIGNER_KEY, "" + ID_OBJ, "iv1", json(ID_OBJ, Instant.now().minusSeconds(2 * 60 * 60), PDF.length));
		try (WebClient anonymous = newClient()) {
			// клиент, потребител, token: всяка от заявките е отказана
			Object[][] refusedCalls = { { admin, 1, otherObject }, { admin, 1, wrongKey }, { admin, 1, wrongLength }, { admin, 1, expired },
				{ admin, 2, fresh }, { anonymous, 1, fresh } };
			for (Object[] call : refusedCalls) {
				String refused = post((WebClient) call[0], "/uploadScannerIB", "codeObj", CODE_OBJ, "idObj", ID_OBJ, "userId", call[1],
					"filename", "iv1=-=bad.pdf", "fileContent", PDF, "token", call[2]);
				assertEquals("{ \"code\": \"400\",  \"text\": \"Невалидни параметри Exception !\" }", refused);
			}
		}
		// Only the row from the accepted call exists, so no refused call stored bad.pdf.
		assertEquals(1L, queryValue("select count(*) from FILES where OBJECT_CODE = ? and OBJECT_ID = ?", CODE_OBJ, ID_OBJ));
	}

	@Test
	void signedFileReplacesTheContentOnlyWithAFreshTokenOfThatFile() throws Exception {
		int id = scan();
		byte[] signed = "%PDF-1.4 signed".getBytes(UTF_8);
		long now = System.currentTimeMillis();
		// The first token names the next file id. The second has its time slot set 7,200,000 ms,
		// or two hours, earlier.
		String[] refusedTokens = { token(SIGNER_KEY, "" + (id + 1), "1barbaqni46barbaqni46", json(id + 1, 1, now)),
			token(SIGNER_KEY, "" + id, "1barbaqni46barbaqni46", json(id, 1, now - 2 * 60 * 60 * 1000)) };
		for (String token : refusedTokens) {
			String refused = post(admin, "/uploadSignedFiles", "idFile", id, "idUser", 1, "imagedata", signed, "token", token);
			assertEquals("{ \"code\": \"400\",  \"text\": \"Невалидни параметри Exception !\" }", refused);
		}
		// The refused calls must leave the scanned bytes untouched.
		assertArrayEquals(PDF, (byte[]) queryValue("select CONTENT from FILES where FILE_ID = ?", id));

		String ok = post(admin, "/uploadSignedFiles", "idFile", id, "idUser", 1, "imagedata", signed, "token",
			token(SIGNER_KEY, "" + id, "1barbaqni46barbaqni46", json(id, 1, now)));
		assertTrue(ok.contains("\"200\""), ok);
		// A valid token replaces CONTENT in place and sets SIGNED to 1 on the same FILE_ID.
		assertArrayEquals(signed, (byte[]) queryValue("select CONTENT from FILES where FILE_ID = ?", id));
		assertEquals(1, queryValue("select SIGNED from FILES where FILE_ID = ?", id));
	}

	@Test
	void readFileReturnsTheContentOnlyWithAFreshTokenOfThatFile() throws Exception {
		int id = scan();
		long now = System.currentTimeMillis();
		// Read tokens use READ_KEY; the file id is the salt, with the same padding as in token.
		String ok = post(admin, "/readFiles", "idFile", id, "idUser", 1, "token", token(READ_KEY, "" + id, "1<IV_SECRET>", json(id, 1, now)));
		// The body gives the stored bytes in Base64 after "data": with two spaces, and the exact
		// match depends on that spacing.
		assertTrue(ok.contains("\"200\"") && ok.contains("\"data\":  \"" + Base64.getEncoder().encodeToString(PDF) + "\""), ok);

		// In order: the user slot says 2 while idUser is 1; the time is two hours old; the token
		// was encrypted with the signer passphrase.
		String[] refusedTokens = { token(READ_KEY, "" + id, "1<IV_SECRET>", json(id, 2, now)),
			token(READ_KEY, "" + id, "1<IV_SECRET>", json(id, 1, now - 2 * 60 * 60 * 1000)),
			token(SIGNER_KEY, "" + id, "1<IV_SECRET>", json(id, 1, now)) };
		for (String token : refusedTokens) {
			String refused = post(admin, "/readFiles", "idFile", id, "idUser", 1, "token", token);
			assertEquals("{ \"code\": \"400\",  \"text\": \"Невалидни параметри Exception !\" }", refused);
		}
	}
}
