/* Stand-in for the maker's framework interface com.ib.system.ActiveUser (not available here). */
package com.ib.system;

import java.io.Serializable;

/** Потребителят, от чието име работят DAO-тата. */
public interface ActiveUser extends Serializable {

	/** Системният потребител - за действия преди вход в системата */
	ActiveUser DEFAULT = of(-1);

	Integer getUserId();

	static ActiveUser of(Integer userId) {
		return (ActiveUser) () -> userId;
	}
}
