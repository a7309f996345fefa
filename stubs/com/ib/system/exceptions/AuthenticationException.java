/* Stand-in for the maker's framework class com.ib.system.exceptions.AuthenticationException (not available here). */
package com.ib.system.exceptions;

/**
 * Неуспешна автентикация. Кодове: 0 - собствено съобщение, 1 - непознат потребител, 2 - грешна парола,
 * 3 - блокиран, 4 - неактивен, 9 - изисква се смяна на паролата.
 */
public class AuthenticationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int		code;
	private final Integer	userId;

	public AuthenticationException(int code, Integer userId) {
		super("Authentication failed, code=" + code);
		this.code = code;
		this.userId = userId;
	}

	/** Код 0 - собствено съобщение */
	public AuthenticationException(String message) {
		super(message);
		this.code = 0;
		this.userId = null;
	}

	public int getCode() {
		return code;
	}

	public Integer getUserId() {
		return userId;
	}
}
