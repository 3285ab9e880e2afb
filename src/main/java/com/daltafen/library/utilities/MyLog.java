/*
 * Every public overload passes its arguments to the one private log method, with a fixed level and
 * null for any caller, profile or exception it does not take; the overloads taking only an
 * exception use String.valueOf(e), its class name and message, as the text.
 */
package com.daltafen.library.utilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Static logging over log4j. The first Object argument is the caller (its class names the
 * logger); a profile adds "[dbname/companyid/employeeid]" before the message; an exception is
 * logged with its stack trace.
 */
public class MyLog {

	/**
	 * The class holds no state, so it is used only through its static methods.
	 */
	private MyLog() {
	}

	public static void debug(String message) {
		log(null, null, Level.DEBUG, message, null);
	}

	public static void debug(Object source, String message) {
		log(source, null, Level.DEBUG, message, null);
	}

	public static void debug(Object source, Exception e) {
		log(source, null, Level.DEBUG, String.valueOf(e), e);
	}

	public static void debug(Object source, UProfile up, String message) {
		log(source, up, Level.DEBUG, message, null);
	}

	public static void info(String message) {
		log(null, null, Level.INFO, message, null);
	}

	public static void info(Object source, String message) {
		log(source, null, Level.INFO, message, null);
	}

	public static void info(Object source, UProfile up, String message) {
		log(source, up, Level.INFO, message, null);
	}

	public static void warn(String message) {
		log(null, null, Level.WARN, message, null);
	}

	public static void warn(Object source, UProfile up, String message) {
		log(source, up, Level.WARN, message, null);
	}

	public static void error(String message) {
		log(null, null, Level.ERROR, message, null);
	}

	public static void error(String message, Exception e) {
		log(null, null, Level.ERROR, message, e);
	}

	public static void error(Object source, String message) {
		log(source, null, Level.ERROR, message, null);
	}

	public static void error(Object source, Exception e) {
		log(source, null, Level.ERROR, String.valueOf(e), e);
	}

	public static void error(Object source, UProfile up, String message) {
		log(source, up, Level.ERROR, message, null);
	}

	public static void error(Object source, UProfile up, Exception e) {
		log(source, up, Level.ERROR, String.valueOf(e), e);
	}

	private static void log(Object source, UProfile up, Level level, String message, Throwable e) {
		// With no caller, the logger is MyLog's own, so all messages from the caller-less
		// overloads share one logger name.
		Logger logger = Logger.getLogger(source == null ? MyLog.class : source.getClass());
		// Checking the level first skips building the profile prefix when that level is off.
		if (!logger.isEnabledFor(level)) {
			return;
		}
		// With dbname DB1, companyid C1 and employeeid E9, the text is "[DB1/C1/E9] message"; an
		// unset key reads as "", giving "[DB1//E9] message".
		String text = up == null ? message
				: "[" + up.getDbName() + "/" + up.getCompanyid() + "/" + up.getEmployee() + "] " + message;
		// A null e logs the text alone; otherwise log4j adds the stack trace of e.
		logger.log(level, text, e);
	}
}
