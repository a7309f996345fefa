/* Stand-in for the maker's framework class com.ib.system.useractivity.UserActivityData (not available here). */
package com.ib.system.useractivity;

import java.io.Serializable;

/** Влязъл в системата потребител и неговата сесия. */
public class UserActivityData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer	userId;
	private final String	userIP;
	private String			sessionId;
	private final String	clientBrowser;
	private final String	clientOS;

	public UserActivityData(Integer userId, String userIP, String sessionId, String clientBrowser, String clientOS) {
		this.userId = userId;
		this.userIP = userIP;
		this.sessionId = sessionId;
		this.clientBrowser = clientBrowser;
		this.clientOS = clientOS;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUserIP() {
		return userIP;
	}

	public String getSessionId() {
		return sessionId;
	}

	void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getClientBrowser() {
		return clientBrowser;
	}

	public String getClientOS() {
		return clientOS;
	}

	@Override
	public String toString() {
		return "UserActivityData [userId=" + userId + ", userIP=" + userIP + ", sessionId=" + sessionId + ", clientBrowser=" + clientBrowser
			+ ", clientOS=" + clientOS + "]";
	}
}
