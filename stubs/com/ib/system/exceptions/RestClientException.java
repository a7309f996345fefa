/* Stand-in for the maker's framework class com.ib.system.exceptions.RestClientException (not available here). */
package com.ib.system.exceptions;

public class RestClientException extends BaseException {

	private static final long serialVersionUID = 1L;

	public RestClientException(String message) {
		super(message);
	}

	public RestClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
