/* Stand-in for the maker's framework class com.ib.system.utils.Base64 (not available here). */
package com.ib.system.utils;

/** Base64 кодиране и декодиране (прехвърля работата на java.util.Base64). */
public final class Base64 {

	private Base64() {
	}

	/** Декодира текста; разделителите на редове се пропускат. */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
