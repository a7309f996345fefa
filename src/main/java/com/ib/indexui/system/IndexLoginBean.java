/*
 * Abstract JSF bean for login, forced password change and logout, with each outcome written to the
 * system journal. actionLogin checks the form fields, calls the subclass's login(), and maps the
 * AuthenticationException code to an on-screen message and a failure journal entry. Code 9 instead
 * sets showChangePass, so the form offers the password-change fields. actionChangePassword finds
 * the user, validates the fields with checkPassword, stores the new hash, then calls actionLogin
 * again with the new password. isDatabaseMode chooses between JPA and REST for every lookup, save
 * and audit. actionLogout writes the journal entry before it ends the servlet login and
 * invalidates the session.
 */
package com.ib.indexui.system;

import com.ib.indexui.db.dao.AdmUserDAO;
import com.ib.indexui.db.dto.AdmUser;
import com.ib.indexui.utils.ClientInfo;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.ActiveUser;
import com.ib.system.BaseUserData;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.AuthenticationException;
import com.ib.system.exceptions.BaseException;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.RestClientException;
import com.ib.system.rest.SystemRestClient;
import com.ib.system.useractivity.UserActivityData;
import com.ib.system.utils.PasswordUtils;
import com.ib.system.utils.SearchUtils;
import com.ib.system.utils.X;

import java.io.IOException;
import java.util.Objects;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Базов клас поддържащ интерфейс за логин/смяна на паролата във INDEX UI.
 *
 */
public abstract class IndexLoginBean extends IndexUIbean {

	private static final long	serialVersionUID	= 8191901936895268740L;
	private static final Logger	LOGGER				= LoggerFactory.getLogger(IndexLoginBean.class);

	/**
	 * Bound to the login form. actionChangePassword also uses it for the lookup, and
	 * journalLoginSuccess writes it into the audit text.
	 */
	private String				username;
	private String				password;
	
	private String codeFromMail;

	/**
	 * Set to true only by error code 9 and back to false only after a stored password change. A
	 * later failed login leaves it as it is.
	 */
	private boolean	showChangePass;
	private String	oldPassword;
	private String	newPassword1;
	private String	newPassword2;

	/**
	 * Смяна на паролата при грешка на паролата и опция за смяна на паролата.
	 */
	public void actionChangePassword() {

		LOGGER.debug("---> changePassword <---");
		// 1) Определяне на потребителското име
		if (username == null && getUserData() != null) {
			// Covers the case where the change form is reached with no username bound, by taking
			// it from the current user's data.
			username = getUserData().getLoginName();
		}

		// The lookup result goes into a holder because the lambda below cannot assign a local
		// variable.
		X<AdmUser> xUser = X.empty();
		try {
			if (isDatabaseMode()) {
				// 2) Търсим потребителя в системата
				AdmUserDAO dao = new AdmUserDAO(ActiveUser.DEFAULT);
				// A read-only lookup, so it runs under runWithClose rather than in a transaction.
				JPA.getUtil().runWithClose(() -> xUser.set(dao.findByUsername(username)));
			} else {
				// In REST mode the username goes straight into the request path, and the binary
				// result is cast to AdmUser.
				xUser.set((AdmUser) SystemRestClient.getInstance().getBinary("system/userFind/" + username));
			}
		} catch (Exception e) {
			LOGGER.error("Грешка при търсене на потребител по потребителско име", e);
			JSFUtils.addErrorMessage(getMessageResourceString(UI_beanMessages, ERRDATABASEMSG), e);
			return;
		}

		// 2.1) Потребителя не съществува
		if (!xUser.isPresent()) {
			// An unknown user gets the same generic database-error message as a failed lookup.
			JSFUtils.addErrorMessage(getMessageResourceString(UI_beanMessages, ERRDATABASEMSG));
			return;
		}

		// 3) Проверка за стойностите на паролата
		if (!checkPassword(xUser.get())) {
			return;
		}

		// 4) Промяна на паролата
		String newPasswordCrypted;
		try {
			// Only the hash reaches either save path. The plaintext is kept only to log in again
			// below.
			newPasswordCrypted = PasswordUtils.hashPassword(newPassword1);
		} catch (Exception e) {
			LOGGER.error("Грешка при криптиране на паролата", e);
			JSFUtils.addErrorMessage(getMessageResourceString(UI_beanMessages, "general.exception"), e);
			return;
		}
		try {
			Integer userId = xUser.get().getId();
			// The DAO acts as the user being changed, so the change is attributed to that user's
			// id.
			AdmUserDAO dao = new AdmUserDAO(ActiveUser.of(userId));
			if (isDatabaseMode()) {
				JPA.getUtil().runInTransaction(() -> dao.changePassword(xUser.get(), newPasswordCrypted));
			} else {
				dao.changePasswordRest(userId, newPasswordCrypted);
			}
		} catch (Exception e) {
			LOGGER.error("Грешка при смяна на паролата на потребител", e);
			JSFUtils.addErrorMessage(getMessageResourceString(UI_beanMessages, ERRDATABASEMSG), e);
			return;
		}
		// 5) Ако е направил смяна на паролата и й влиза отново, тогава опциите се
		// скриват и се логва.
		showChangePass = false;
		// Copying the new password into the login field lets actionLogin pass isValidInput and
		// authenticate with the new credentials.
		password = newPassword1;
		actionLogin();
	}

	/**
	 * Template взема идентификационните данни на потребителя от конкретно място -
	 * DB или etc
	 * 
	 * @return данните на влезлия потребител
	 */
	protected abstract BaseUserData login();

	public IndexLoginBean() {

	}

	/**
	 * Clears only the password-change fields. The username and login password stay bound.
	 */
	public void actionClear() {
		setOldPassword(null);
		setNewPassword1(null);
		setNewPassword2(null);
	}

	public void actionLogin() {
		LOGGER.debug("---> actionLogin Start<---");
		// isValidInput has already attached messages to the empty fields.
		if (!isValidInput()) {
			return;
		}

		HttpServletRequest request = (HttpServletRequest) JSFUtils.getExternalContext().getRequest();
		// The IP is resolved once and passed to whichever journal method runs.
		String userIP = ClientInfo.getClientIpAddr(request);

		BaseUserData userData = null;
		try {
			// If the subclass returns null without throwing, nothing is journaled and no activity
			// entry is made.
			userData = login();
		} catch (AuthenticationException e) {
			String errorMessage = null;
			switch (e.getCode()) {
			case 0:
				// With code 0 the exception's own text is used as the message.
				errorMessage = e.getMessage();
				break;
			case 1:
				// Codes 1 and 2 build detailed texts for the journal, but the screen shows the
				// generic login.fail. An unknown user and a wrong password therefore look the same
				// to the visitor.
				errorMessage = getMessageResourceString(UI_beanMessages, "login.userUnknown", username);
				break;
			case 2:
				errorMessage = getMessageResourceString(UI_beanMessages, "login.wrongPassword", username);
				break;
			case 3:
				errorMessage = getMessageResourceString(UI_beanMessages, "login.userLocked", username);
				break;
			case 4:
				errorMessage = getMessageResourceString(UI_beanMessages, "login.unauthorizedStatus", username);
				break;
			case 9:
				// изисква се смяна на паролата
				showChangePass = true;
				break;

			default:
				errorMessage = "Unknown error code=" + e.getCode();
				break;
			}
			// Reads this exception's code, not the flag, which an earlier call may have set.
			if (e.getCode() != 9) {
				journalLoginFail(errorMessage, request, userIP, e);
				// Only codes 0, 3 and 4 show their detailed text. For example, code 2 journals
				// "login.wrongPassword" but displays "login.fail".
				if (
					e.getCode() == 3 ||
					e.getCode() == 4 ||
					e.getCode() == 0
				) {
					JSFUtils.addErrorMessage(errorMessage);
				} else {
					JSFUtils.addErrorMessage(getMessageResourceString(UI_beanMessages, "login.fail"));
				}
			}
			return;
		}

		if (userData != null) {
			journalLoginSuccess(request, userIP, userData);
		}
		LOGGER.debug("actionLogin end");
	}

	public void actionLogout() {
		try {
			ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();
			HttpServletRequest request = (HttpServletRequest) context.getRequest();
			// The journal entry is written first because it reads the session id and user data,
			// which the next two calls end.
			journalLogout();
			request.logout();
			request.getSession().invalidate();
			redirect(context);
		} catch (Exception e) {
			// Any exception from the journal, logout or redirect is only logged, and the steps
			// after it do not run.
			LOGGER.error(e.getMessage(), e);
		}
	}

	protected void redirect(ExternalContext context) throws IOException {
		// Subclasses override this to send the user somewhere other than the application's
		// login.xhtml after logout.
		context.redirect(context.getRequestContextPath() + "/login.xhtml");
	}

	public String getNewPassword1() {
		return newPassword1;
	}

	public String getNewPassword2() {
		return newPassword2;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public boolean isShowChangePass() {
		return showChangePass;
	}

	public void setNewPassword1(String newPassword1) {
		this.newPassword1 = newPassword1;
	}

	public void setNewPassword2(String newPassword2) {
		this.newPassword2 = newPassword2;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
	/** Дали данните се достъпват директно през базата (true) или през REST (false). */
	protected boolean isDatabaseMode() {
		// Subclasses override this to return false, which sends every lookup, password save and
		// audit in this class through the REST client.
		return true;
	}

	protected boolean isValidInput() {
		// Both fields are always checked, so both messages can appear together.
		boolean valid = true;
		if (SearchUtils.isEmpty(username)) {
			JSFUtils.addMessage("formLogin:username", FacesMessage.SEVERITY_ERROR, getMessageResourceString(UI_beanMessages, "login.username"));
			valid = false;
		}
		if (SearchUtils.isEmpty(password)) {
			JSFUtils.addMessage("formLogin:password", FacesMessage.SEVERITY_ERROR, getMessageResourceString(UI_beanMessages, "login.password"));
			valid = false;
		}
		return valid;
	}

	/**
	 * Messages accumulate so the form shows every problem at once. Only a failure while checking
	 * the old password against its hash returns early.
	 */
	boolean checkPassword(AdmUser user) {
		boolean ok = true;
		if (SearchUtils.isEmpty(oldPassword)) {
			JSFUtils.addMessage("formLogin:oldPassword", FacesMessage.SEVERITY_ERROR, getMessageResourceString(UI_beanMessages, "login.changePassOldEmpty"));
			ok = false;
		} else {
			try {
				// The typed old password is checked against the stored hash of the user found by
				// actionChangePassword.
				boolean valid = PasswordUtils.validatePassword(oldPassword, user.getPassword());
				if (!valid) {
					JSFUtils.addMessage("formLogin:oldPassword", FacesMessage.SEVERITY_ERROR, getMessageResourceString(UI_beanMessages, "login.changePassOldNewNotSame"));
					ok = false;
				} else if (Objects.equals(oldPassword, newPassword1)) {
					JSFUtils.addMessage("formLogin:newPassword1", FacesMessage.SEVERITY_ERROR, getMessageResourceString(UI_beanMessages, "login.changePassOldNewEqual"));
					ok = false;
				}
			} catch (Exception e) {
				LOGGER.error("Грешка при криптиране на паролата", e);
				JSFUtils.addErrorMessage(getMessageResourceString(UI_beanMessages, "general.exception"), e);
				return false;
			}
		}
		if (SearchUtils.isEmpty(newPassword1)) {
			JSFUtils.addMessage("formLogin:newPassword1", FacesMessage.SEVERITY_ERROR, getMessageResourceString(UI_beanMessages, "login.changePassNewPassword1Empty"));
			ok = false;
		}
		if (SearchUtils.isEmpty(newPassword2)) {
			JSFUtils.addMessage("formLogin:newPassword2", FacesMessage.SEVERITY_ERROR, getMessageResourceString(UI_beanMessages, "login.changePassNewPassword2Empty"));
			ok = false;
		}
		// Objects.equals treats two nulls as equal, so leaving both new fields empty gives only
		// the two "empty" messages.
		if (!Objects.equals(newPassword1, newPassword2)) {
			JSFUtils.addMessage("formLogin:newPassword2", FacesMessage.SEVERITY_ERROR, getMessageResourceString(UI_beanMessages, "login.changePassNew12NotSame"));
			ok = false;
		}
		try {
			// Проверка на новата парола спрямо настроения регулярен израз
			String regex = getSystemData().getSettingsValue("system.passwordRegex");
			if (regex != null && newPassword1 != null) {
				boolean valid = newPassword1.matches(regex);
				if (!valid) {
					// The setting's extra info is appended to the message, so it can show the user
					// the password rules.
					String dopInfo = getSystemData().getSettingsDopInfo("system.passwordRegex");
					StringBuilder error = new StringBuilder(getMessageResourceString(UI_beanMessages, "login.changePassNotValid"));
					if (dopInfo != null) {
						error.append(" ").append(dopInfo);
					}
					JSFUtils.addMessage("formLogin:newPassword1", FacesMessage.SEVERITY_ERROR, error.toString());
					ok = false;
				}
			}
		} catch (DbErrorException e) {
			LOGGER.error("Грешка при проверка на парола за валидност", e);
			ok = false;
		}
		return ok;
	}

	protected void journalLoginFail(String errorMessage, HttpServletRequest request, String userIP, AuthenticationException ae) {
		// getSession(false) only fetches an existing session and never creates one.
		HttpSession session = (HttpSession) JSFUtils.getExternalContext().getSession(false);
		String sessionId = session.getId();
		String clientBrowser = ClientInfo.getClientBrowser(request);
		String clientOS = ClientInfo.getClientOS(request);
		// Формиране identObject
		String identObject = errorMessage + "</br>IP=" + userIP + "; Browser=" + clientBrowser + "; OS=" + clientOS + "; SESSID=" + sessionId;
		SystemJournal journal;
		// The user id carried by the exception is used when present. Otherwise the default active
		// user is recorded, and no object id is set.
		if (ae.getUserId() != null) {
			journal = new SystemJournal(ae.getUserId(), 7, Constants.CODE_ZNACHENIE_JOURNAL_USER, ae.getUserId(), identObject, null);
		} else {
			journal = new SystemJournal(ActiveUser.DEFAULT.getUserId(), 7, Constants.CODE_ZNACHENIE_JOURNAL_USER, null, identObject, null);
		}

		// The DAO acts as whichever user the journal entry was created for.
		AdmUserDAO dao = new AdmUserDAO(ActiveUser.of(journal.getIdUser()));
		try {
			if (isDatabaseMode()) {
				JPA.getUtil().runInTransaction(() -> dao.saveAudit(journal));
			} else {
				dao.saveAuditRest(journal);
			}
		} catch (BaseException e) {
			LOGGER.error("Грешка при журналиране на Неуспешен вход в системата", e);
		}
	}

	protected void journalLoginSuccess(HttpServletRequest request, String userIP, BaseUserData userData) {
		HttpSession session = (HttpSession) JSFUtils.getExternalContext().getSession(false);
		String sessionId = session.getId();
		String clientBrowser = ClientInfo.getClientBrowser(request);
		String clientOS = ClientInfo.getClientOS(request);

		// The user goes into the shared active-users list only when the session listener reports
		// itself active.
		if (IndexHttpSessionListener.isActive()) { // Само в http session-s
			// Включи информация за активните потребители, които използват системата.
			UserActivityData activityData = new UserActivityData(userData.getUserId(), userIP, sessionId, clientBrowser, clientOS);
			getSystemData().getActiveUsers().add(activityData);
		}

		// Формиране identObject
		String identObject = "Username=" + username + "; IP=" + userIP + "; Browser=" + clientBrowser + "; OS=" + clientOS + ";</br>SESSID=" + sessionId;
		SystemJournal journal = new SystemJournal(userData.getUserId(), 4, Constants.CODE_ZNACHENIE_JOURNAL_USER, userData.getUserId(), identObject, null);

		// The audit is saved as the user who has just logged in.
		AdmUserDAO dao = new AdmUserDAO(userData);
		try {
			if (isDatabaseMode()) {
				JPA.getUtil().runInTransaction(() -> dao.saveAudit(journal));
			} else {
				dao.saveAuditRest(journal);
			}
		} catch (BaseException e) {
			LOGGER.error("Грешка при журналиране на Вход в системата", e);
		}
	}

	/**
	 * Unlike the login journals, failures here are not caught. They propagate to actionLogout.
	 */
	protected void journalLogout() throws ServletException, BaseException, RestClientException, IOException {
		ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();
		HttpServletRequest request = (HttpServletRequest) context.getRequest();
		String userIP = ClientInfo.getClientIpAddr(request);
		HttpSession session = (HttpSession) JSFUtils.getExternalContext().getSession(false);
		String sessionId = session.getId();
		String clientBrowser = ClientInfo.getClientBrowser(request);
		String clientOS = ClientInfo.getClientOS(request);
		// Формиране identObject
		String identObject = "Username=" + getUserData().getLoginName() + "; IP=" + userIP + "; Browser=" + clientBrowser + "; OS=" + clientOS + ";</br>SESSID="
				+ sessionId;
		SystemJournal journal = new SystemJournal(getCurrentUserId(), 5, Constants.CODE_ZNACHENIE_JOURNAL_USER, getCurrentUserId(), identObject, null);

		AdmUserDAO dao = new AdmUserDAO(getUserData());
		if (isDatabaseMode()) {
			JPA.getUtil().runInTransaction(() -> dao.saveAudit(journal));
		} else {
			dao.saveAuditRest(journal);
		}
	}

	/**
	 * @return the codeFromMail
	 */
	public String getCodeFromMail() {
		return codeFromMail;
	}

	/**
	 * @param codeFromMail the codeFromMail to set
	 */
	public void setCodeFromMail(String codeFromMail) {
		this.codeFromMail = codeFromMail;
	}
}
