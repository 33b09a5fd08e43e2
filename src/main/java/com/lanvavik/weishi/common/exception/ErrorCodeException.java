package com.lanvavik.weishi.common.exception;

/**
 * Checked exception holding a package-visible code, printed as "code:" followed by it.
 */
public class ErrorCodeException extends Exception {

	int code;

	@Override
	public String toString() {
		return "code:" + code;
	}
}
