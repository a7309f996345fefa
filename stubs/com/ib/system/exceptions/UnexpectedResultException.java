/* Stand-in for the maker's framework class com.ib.system.exceptions.UnexpectedResultException (not available here). */
package com.ib.system.exceptions;

public class UnexpectedResultException extends BaseException {

	private static final long serialVersionUID = 1L;

	public UnexpectedResultException(String message) {
		super(message);
	}

	public UnexpectedResultException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnexpectedResultException(Throwable cause) {
		super(cause);
	}
}
