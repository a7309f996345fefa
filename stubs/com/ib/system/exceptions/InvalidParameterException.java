/* Stand-in for the maker's framework class com.ib.system.exceptions.InvalidParameterException (not available here). */
package com.ib.system.exceptions;

public class InvalidParameterException extends BaseException {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException(String message) {
		super(message);
	}
}
