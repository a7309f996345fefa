/* Stand-in for the maker's framework class com.ib.system.rest.SystemRestClient (not available here). */
package com.ib.system.rest;

import com.ib.system.exceptions.RestClientException;
import com.ib.system.utils.Serializator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Клиент на REST услугата на системата. Тялото на заявките и отговорите е Java сериализиран обект. Адресът се
 * задава със системното свойство <code>indexui.rest.url</code> (по подразбиране тази машина), а ключът на услугата -
 * с <code>indexui.rest.key</code>.
 */
public final class SystemRestClient {

	private static final SystemRestClient INSTANCE = new SystemRestClient();

	private final String baseUrl = System.getProperty("indexui.rest.url", "http://localhost:8080/rest/");

	/** Ключът на услугата (системното свойство <code>indexui.rest.key</code>), изпраща се във всяка заявка. */
	private final String key = System.getProperty("indexui.rest.key");

	private SystemRestClient() {
	}

	public static SystemRestClient getInstance() {
		return INSTANCE;
	}

	public Object postBinary(String path, Object payload) throws RestClientException {
		try {
			return call("POST", path, Serializator.serialize2BArray(payload));
		} catch (IOException e) {
			throw new RestClientException(e.getMessage(), e);
		}
	}

	public Object getBinary(String path) throws RestClientException {
		return call("GET", path, null);
	}

	private Object call(String method, String path, byte[] body) throws RestClientException {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			con.setRequestMethod(method);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			if (key != null) {
				con.setRequestProperty("Authorization", "Bearer " + key);
			}
			if (body != null) {
				con.setDoOutput(true);
				try (OutputStream out = con.getOutputStream()) {
					out.write(body);
				}
			}
			int status = con.getResponseCode();
			byte[] response = readAll(status == HttpURLConnection.HTTP_OK ? con.getInputStream() : con.getErrorStream());
			if (status == HttpURLConnection.HTTP_OK) {
				return Serializator.deSerializeFromBArray(response);
			}
			Object error;
			try {
				error = Serializator.deSerializeFromBArray(response);
			} catch (IOException | ClassNotFoundException e) {
				error = new String(response, StandardCharsets.UTF_8);
			}
			if (error instanceof Throwable) {
				throw new RestClientException(((Throwable) error).getMessage(), (Throwable) error);
			}
			throw new RestClientException("HTTP " + status + ": " + error);
		} catch (IOException | ClassNotFoundException e) {
			throw new RestClientException(e.getMessage(), e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		try (InputStream is = in) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			is.transferTo(bos);
			return bos.toByteArray();
		}
	}
}
