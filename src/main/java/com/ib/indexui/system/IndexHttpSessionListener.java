/*
 * Tracks every live HTTP session of the web application in a static map keyed by session id and
 * mirrors each change into the active-user registry of the systemData context attribute. The
 * container drives it: sessionCreated adds, sessionDestroyed removes, sessionIdChanged re-keys and
 * contextDestroyed empties both the map and the registry. Other code can use the static methods to
 * count sessions, find one by id and learn whether the listener is live.
 */
package com.ib.indexui.system;

import com.ib.system.BaseSystemData;

import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionIdListener;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexHttpSessionListener implements HttpSessionListener, ServletContextListener, HttpSessionIdListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(IndexHttpSessionListener.class);

	/**
	 * Set true whenever the container creates an instance and false when the context is destroyed;
	 * being static, it is shared by all instances.
	 */
	private static boolean active = false;
	/**
	 * Static and concurrent because container callbacks for different sessions can arrive on
	 * different threads while the static lookups read it.
	 */
	private static final Map<String, HttpSession> sessions = new ConcurrentHashMap<>();

	public static int countSession() {
		return sessions.size();
	}

	/**
	 * Returns null for an id that was never added or has already been removed.
	 */
	public static HttpSession findSession(String sessionId) {
		LOGGER.debug("findSession: {}", sessionId);
		return sessions.get(sessionId);
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * Constructor
	 */
	public IndexHttpSessionListener() {
		active = true;
	}
	
	// ------------------------------------------------------------------------
	// ContextListener method
	// ------------------------------------------------------------------------
	
	@Override  
	public void contextDestroyed(ServletContextEvent event) {
		LOGGER.debug("Context Destroyed: {}", event.getServletContext().getContextPath());   

		active = false;
		
		LOGGER.debug("Context Destroyed: Before clear active sessions.size()={}", sessions.size() );
		
		// The local map is emptied before the registry; when the context holds no systemData only
		// the map is cleared.
		sessions.clear();
		
		BaseSystemData systemData = (BaseSystemData) event.getServletContext().getAttribute("systemData");
		if (systemData != null) // izchistvame system data ot sesiite
			systemData.getActiveUsers().clearAllSessions();
	}
	
	
	// ------------------------------------------------------------------------
	// SessionListener methods
	// ------------------------------------------------------------------------
	
	@Override
	public void sessionCreated(HttpSessionEvent event) {
		HttpSession session = event.getSession();
		LOGGER.debug("Session Created: ID={}, MaxInactiveInterval={}", session.getId(), session.getMaxInactiveInterval());
		
		// From here on the session can be found by id.
		sessions.put(session.getId(), session);
		
		LOGGER.debug("Session Created: Active sessions.size()={}", sessions.size() );
		
		// Only logs each attribute name at debug level; no attribute value is read.
		Enumeration<String> attributeNames = session.getAttributeNames();
		while (attributeNames.hasMoreElements()) {
			String attName = attributeNames.nextElement();
			LOGGER.debug("\t{}", attName);
		}
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event)   {
		HttpSession session = event.getSession();
		LOGGER.debug("Session Destroyed: ID={}", session.getId());
		
		sessions.remove(session.getId());
		
		LOGGER.debug("Session Destroyed: Active sessions.size()={}", sessions.size());

		// system data ot sesiyata
		BaseSystemData systemData = (BaseSystemData) session.getServletContext().getAttribute("systemData");
		systemData.getActiveUsers().removeBySessionId(session.getId()); // premahvame tova, koeto moje i da go nqma
	}

	// ------------------------------------------------------------------------
	// SessionIdListener methods
	// ------------------------------------------------------------------------
	
	@Override
	public void sessionIdChanged(HttpSessionEvent event, String oldSessionId) {
		LOGGER.debug("Session ID Changed: NEW_ID={}, OLD_ID={}", event.getSession().getId(), oldSessionId);
		
		LOGGER.debug("Session ID Changed: Before Active sessions.size()={}", sessions.size());
	
		// The HttpSession stored under the old id moves to the new key; if the old id is unknown
		// nothing is added, yet the registry below is still told of the change.
		HttpSession session = sessions.get(oldSessionId); 
		if (session != null) {
			sessions.remove(oldSessionId);
			sessions.put(event.getSession().getId(), session);
		}
		
		LOGGER.debug("Session ID Changed: After  Active sessions.size()={}", sessions.size());
		
		BaseSystemData systemData = (BaseSystemData) event.getSession().getServletContext().getAttribute("systemData");
		systemData.getActiveUsers().changeSessionId(oldSessionId, event.getSession().getId());
	}


}
