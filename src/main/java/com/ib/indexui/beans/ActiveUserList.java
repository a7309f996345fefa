/*
 * View-scoped JSF bean that shows the active user sessions and lets an operator end one of them.
 * init runs after construction and copies the session count, IP count and user list from the
 * system data's active-user registry, plus a total session count from the session listener.
 * actionInvalidate looks up the chosen session by id, invalidates it if it is still found, and
 * reloads those figures through init. It then writes a journal entry describing the ended session
 * in its own transaction. A journaling failure is only logged, so the session stays ended and the
 * page data stays refreshed.
 */
package com.ib.indexui.beans;

import com.ib.indexui.db.dao.AdmUserDAO;
import com.ib.indexui.system.Constants;
import com.ib.indexui.system.IndexHttpSessionListener;
import com.ib.indexui.system.IndexUIbean;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.BaseException;
import com.ib.system.useractivity.UserActivityData;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Списък с активни потребители.
 */
@Named
@ViewScoped
public class ActiveUserList extends IndexUIbean{
	private static final long serialVersionUID = -1193469368816842057L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ActiveUserList.class);

	private int countSession;
	private int countIP;
	private List<UserActivityData> activeUsers;
	private int allSession;

	/**
	 * Прекратяване на сесия.
	 * @param u обект  за активен потребител
	 */
	public void actionInvalidate(UserActivityData u) {

		LOGGER.info("actionInvalidate: currentUserId={}; UserActivityData={}", getUserData().getUserId(), u);

		// The lookup is by session id and may return null, for example when the session has
		// already expired; invalidation is then skipped, but the refresh and the journal entry
		// still happen.
		HttpSession session = IndexHttpSessionListener.findSession(u.getSessionId());
		if(session != null)
			session.invalidate();

		// Reloading before journaling means the page figures are refreshed even when the audit
		// write below fails.
		init();
		try {
			// Запис в системния журнал за прекратената сесия
			String identObject = "Прекратена сесия: Username="
					+ getSystemData().decodeItem(16, u.getUserId(), getCurrentLang(), null)
					+ "; IP=" + u.getUserIP()
					+ "; Browser=" + u.getClientBrowser()
					+ "; OS=" + u.getClientOS()
					+ "; SESSID=" + u.getSessionId();
			// The entry records the current user as the actor, the ended user's id as the object
			// and the readable description built above.
			SystemJournal journal = new SystemJournal(getCurrentUserId(), 5, Constants.CODE_ZNACHENIE_JOURNAL_USER, u.getUserId(), identObject, null);

			// Процедура по записване.
			AdmUserDAO dao = new AdmUserDAO(getUserData());
			JPA.getUtil().runInTransaction(() -> dao.saveAudit(journal));
		} catch (BaseException e) {
			LOGGER.error("Грешка при журналиране на прекратена сесия.", e);
		}
	}

	public List<UserActivityData> getActiveUsers() {

		return activeUsers;
	}

	public int getAllSession() {
		return allSession;
	}

	public int getCountIP() {
		return countIP;
	}

	public int getCountSession() {
		return countSession;
	}

	@PostConstruct
	void init() {
		LOGGER.debug("!!!  init !!!");

		countSession = getSystemData().getActiveUsers().getCountSession();
		countIP = getSystemData().getActiveUsers().getCountIP();
		activeUsers = getSystemData().getActiveUsers().getAsList();
		// This total comes from the session listener, not from the activity registry, so it is
		// counted separately from countSession.
		allSession = IndexHttpSessionListener.countSession();
	}
}
