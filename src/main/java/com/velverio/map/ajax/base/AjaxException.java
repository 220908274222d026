/*
 * Carries the error text built from an HTTP status and the response body.
 */
package com.velverio.map.ajax.base;

/**
 * The server answered with an HTTP error status.
 */
public class AjaxException extends Exception {

	private static final long serialVersionUID = 1L;

	public AjaxException(String message) {
		super(message);
	}
}
