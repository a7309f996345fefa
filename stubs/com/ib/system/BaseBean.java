/* Stand-in for the maker's framework class com.ib.system.BaseBean (not available here). */
package com.ib.system;

import com.ib.system.exceptions.DbErrorException;

import java.io.Serializable;
import java.util.Date;

/** Основа на бийновете: достъп до системните данни и до данните на потребителя. */
public abstract class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract BaseSystemData getSystemData();

	public abstract BaseUserData getUserData();

	public Integer getCurrentLang() {
		return getUserData().getCurrentLang();
	}

	public Integer getCurrentUserId() {
		return getUserData().getUserId();
	}

	public String decodeItem(int codeClassif, int code, Date date) throws DbErrorException {
		return getSystemData().decodeItem(codeClassif, code, getCurrentLang(), date);
	}
}
