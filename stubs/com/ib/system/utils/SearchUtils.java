/* Stand-in for the maker's framework class com.ib.system.utils.SearchUtils (not available here). */
package com.ib.system.utils;

/** Помощни функции за текстове и стойности от native заявки. */
public final class SearchUtils {

	private SearchUtils() {
	}

	/** true за null, празен или само интервали текст */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static String trimToNULL(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		return t.isEmpty() ? null : t;
	}

	public static String trimToNULL_Upper(String s) {
		String t = trimToNULL(s);
		return t == null ? null : t.toUpperCase();
	}

	/** Сравнение без значение на малки/главни букви; две null стойности са равни. */
	public static boolean equalsCI(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static Integer asInteger(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o instanceof Boolean) {
			return ((Boolean) o) ? 1 : 0;
		}
		String s = trimToNULL(o.toString());
		return s == null ? null : Integer.valueOf(s);
	}

	public static Double asDouble(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		String s = trimToNULL(o.toString());
		return s == null ? null : Double.valueOf(s);
	}

	public static String asString(Object o) {
		return o == null ? null : o.toString();
	}
}
