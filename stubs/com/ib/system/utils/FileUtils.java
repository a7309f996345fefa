/* Stand-in for the maker's framework class com.ib.system.utils.FileUtils (not available here). */
package com.ib.system.utils;

import java.io.IOException;
import java.io.InputStream;

/** Работа с файлове и потоци. */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Прочита целия поток и го затваря.
	 *
	 * @throws IOException и когато потокът е null (напр. ресурсът не е намерен)
	 */
	public static byte[] InputStreamToByteArray(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("Няма поток за четене");
		}
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}
}
