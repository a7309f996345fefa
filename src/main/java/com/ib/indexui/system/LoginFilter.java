package com.ib.indexui.system;

import java.io.IOException;

import javax.faces.application.ResourceHandler;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Страниците изискват влязъл потребител ("userData" в сесията): заявка без него се пренасочва към страницата за вход,
 * а ajax заявка получава пренасочването в partial-response. Входът и ресурсите на JSF/PrimeFaces не се проверяват.
 */
public class LoginFilter extends HttpFilter {

	private static final long serialVersionUID = 4427091436118725763L;

	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		String path = request.getServletPath();
		// getSession(false) does not create a session for anonymous requests.
		HttpSession session = request.getSession(false);
		// The login page and JSF resources must pass without a session. Otherwise the login page
		// could not load its scripts and styles.
		if (path.equals("/login.xhtml") || path.startsWith(ResourceHandler.RESOURCE_IDENTIFIER + "/")
			|| (session != null && session.getAttribute("userData") != null)) {
			chain.doFilter(request, response);
			return;
		}

		String loginUrl = request.getContextPath() + "/login.xhtml";
		// An ajax request cannot follow a plain HTTP redirect into a page. The JSF client expects
		// a partial-response containing a redirect element instead.
		if ("partial/ajax".equals(request.getHeader("Faces-Request"))) {
			response.setContentType("text/xml");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().print("<?xml version=\"1.0\" encoding=\"UTF-8\"?><partial-response><redirect url=\"" + loginUrl + "\"/></partial-response>");
		} else {
			response.sendRedirect(loginUrl);
		}
	}
}
