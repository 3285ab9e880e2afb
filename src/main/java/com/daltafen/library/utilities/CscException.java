package com.daltafen.library.utilities;

/** A value the framework cannot take, e.g. a time of day that is not H.MM. */
public class CscException extends Exception {

	private static final long serialVersionUID = 1L;

	public CscException(String message) {
		super(message);
	}
}
