/* Stand-in for the maker's framework class com.ib.system.exceptions.BaseException (not available here). */
package com.ib.system.exceptions;

/** Обща проверявана грешка на системата. */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}
}
