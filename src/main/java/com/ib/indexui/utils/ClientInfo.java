package com.ib.indexui.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Данни за клиента от HTTP заявката - IP адрес, браузър и операционна система.
 */
public final class ClientInfo {

	private static final String UNKNOWN = "Unknown";

	private ClientInfo() {
	}

	/** IP адресът на клиента - първият от X-Forwarded-For, ако заявката минава през proxy */
	public static String getClientIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		// Only the whole header value "unknown", in any case, is ignored.
		if (ip != null && !ip.trim().isEmpty() && !"unknown".equalsIgnoreCase(ip)) {
			// The first entry is the client closest to the origin; for example, "a, b" gives "a".
			return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/** Името и версията на браузъра по User-Agent */
	public static String getClientBrowser(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		if (agent == null) {
			return UNKNOWN;
		}
		// редът има значение: Edge и Opera се представят и като Chrome, а Chrome - и като Safari
		String[][] browsers = { { "Edg/", "Edge" }, { "OPR/", "Opera" }, { "Firefox/", "Firefox" }, { "Chrome/", "Chrome" },
			{ "Version/", "Safari" }, { "MSIE ", "IE" }, { "rv:", "IE" } };
		// "rv:" catches Internet Explorer agents that have no "MSIE". Firefox agents also contain
		// "rv:", so Firefox must stay earlier in the list.
		for (String[] b : browsers) {
			int i = agent.indexOf(b[0]);
			if (i >= 0) {
				// The version runs up to the next space, ";" or ")". For example, "Chrome/X.Y
				// Safari" gives "Chrome-X.Y".
				String version = agent.substring(i + b[0].length()).split("[ ;)]")[0];
				return b[1] + "-" + version;
			}
		}
		return UNKNOWN;
	}

	/** Операционната система по User-Agent */
	public static String getClientOS(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		if (agent == null) {
			return UNKNOWN;
		}
		// Order matters: Android agents also contain "Linux", and iPhone and iPad agents also
		// contain "Mac OS X".
		String[][] systems = { { "Windows", "Windows" }, { "Android", "Android" }, { "iPhone", "iOS" }, { "iPad", "iOS" }, { "Mac OS X", "Mac OS X" },
			{ "Linux", "Linux" }, { "X11", "Unix" } };
		for (String[] s : systems) {
			if (agent.contains(s[0])) {
				return s[1];
			}
		}
		return UNKNOWN;
	}
}
