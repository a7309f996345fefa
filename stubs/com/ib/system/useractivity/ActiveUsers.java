/* Stand-in for the maker's framework registry of signed-in sessions (package com.ib.system.useractivity). */
package com.ib.system.useractivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Активните сесии на влезлите потребители, по идентификатор на сесия. */
public class ActiveUsers {

	private final Map<String, UserActivityData> bySession = new ConcurrentHashMap<>();

	public void add(UserActivityData u) {
		bySession.put(u.getSessionId(), u);
	}

	public int getCountSession() {
		return bySession.size();
	}

	/** Брой различни IP адреси */
	public int getCountIP() {
		return (int) bySession.values().stream().map(UserActivityData::getUserIP).distinct().count();
	}

	public List<UserActivityData> getAsList() {
		return new ArrayList<>(bySession.values());
	}

	public void clearAllSessions() {
		bySession.clear();
	}

	public void removeBySessionId(String sessionId) {
		if (sessionId != null) {
			bySession.remove(sessionId);
		}
	}

	public synchronized void changeSessionId(String oldId, String newId) {
		UserActivityData u = oldId == null ? null : bySession.remove(oldId);
		if (u != null) {
			u.setSessionId(newId);
			bySession.put(newId, u);
		}
	}
}
