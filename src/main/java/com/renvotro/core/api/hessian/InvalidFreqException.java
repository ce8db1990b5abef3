/*
 * Checked exception raised for a frequency code that is not registered, carrying only a message.
 */
package com.renvotro.core.api.hessian;

/**
 * 频率码未注册时抛出.
 */
public class InvalidFreqException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidFreqException(String message) {
		super(message);
	}
}
