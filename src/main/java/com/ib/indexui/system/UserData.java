package com.ib.indexui.system;

import com.ib.indexui.db.dto.AdmUser;
import com.ib.system.BaseUserData;

/**
 * Данните на влезлия потребител. Поставят се в сесията под името "userData" при успешен вход.
 */
public class UserData extends BaseUserData {

	private static final long serialVersionUID = -3518457418573254012L;

	public UserData(AdmUser user) {
		// The user's access-values map is passed as is; nothing here copies it.
		super(user.getId(), user.getUsername(), user.getAccessValues());
	}
}
