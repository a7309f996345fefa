/* Stand-in for the maker's framework class com.ib.system.exceptions.DbErrorException (not available here). */
package com.ib.system.exceptions;

public class DbErrorException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DbErrorException(String message) {
		super(message);
	}

	public DbErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	public DbErrorException(Throwable cause) {
		super(cause);
	}
}
