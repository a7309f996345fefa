/*
 * Logs a user in through the database. The credentials are checked with AdmUserDAO, and the user
 * is wrapped in UserData and stored in the session under "userData". The browser is then
 * redirected to index.xhtml.
 */
package com.ib.indexui.system;

import com.ib.indexui.db.dao.AdmUserDAO;
import com.ib.indexui.db.dto.AdmUser;
import com.ib.indexui.utils.JSFUtils;
import com.ib.system.ActiveUser;
import com.ib.system.BaseUserData;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.AuthenticationException;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Вход в системата през базата: проверява потребителя, поставя данните му в сесията и го изпраща на началната
 * страница.
 */
@Named("login")
@ViewScoped
public class LoginBean extends IndexLoginBean {

	private static final long	serialVersionUID	= -6470457785434326981L;
	private static final Logger	LOGGER				= LoggerFactory.getLogger(LoginBean.class);

	@Override
	protected BaseUserData login() {
		AdmUser user;
		try {
			// Runs as ActiveUser.DEFAULT, since no session user exists yet.
			user = new AdmUserDAO(ActiveUser.DEFAULT).validateUser(getSystemData(), getUsername(), getPassword(), false, false);
		} catch (AuthenticationException e) {
			// An authentication failure is passed on unchanged to keep its own message; any other
			// error becomes the generic database error message.
			throw e;
		} catch (Exception e) {
			LOGGER.error("Грешка при вход в системата", e);
			throw new AuthenticationException(getMessageResourceString(UI_beanMessages, ERRDATABASEMSG));
		} finally {
			// The connection is closed on success and on failure alike.
			JPA.getUtil().closeConnection();
		}

		UserData userData = new UserData(user);
		FacesContext context = FacesContext.getCurrentInstance();
		userData.setLocale(context.getViewRoot().getLocale());
		ExternalContext external = context.getExternalContext();
		// This key is what LoginFilter checks and what converters resolve through
		// getManagedBean("userData").
		external.getSessionMap().put("userData", userData);
		try {
			// If the redirect fails, the error is logged and shown, but the session already holds
			// the user and userData is still returned.
			external.redirect(external.getRequestContextPath() + "/index.xhtml");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(e.getMessage());
		}
		return userData;
	}
}
