/* Stand-in for the maker's framework class com.ib.system.exceptions.ObjectNotFoundException (not available here). */
package com.ib.system.exceptions;

public class ObjectNotFoundException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ObjectNotFoundException(String message) {
		super(message);
	}
}
