/* Stand-in for the maker's framework class com.ib.system.exceptions.ObjectInUseException (not available here). */
package com.ib.system.exceptions;

public class ObjectInUseException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ObjectInUseException(String message) {
		super(message);
	}
}
