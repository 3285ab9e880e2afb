package com.daltafen.library.formula;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.utilities.DynamicJava;
import com.daltafen.library.utilities.MyLog;

import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import bsh.EvalError;
import bsh.TargetError;

/**
 * The formula engine of OT and document formulas: Java-like text run by BeanShell over the
 * variables the caller defines (records, maps, calendars, numbers). Variables hold references, so
 * a map or record changed by a formula is changed for the caller too. One instance keeps its
 * variables between formulas.
 */
public class MyFormula extends DynamicJava {

	/** What BeanShell writes before the cause: the whole script as the "file". */
	private static final Pattern SCRIPT_PREFIX = Pattern.compile("^(Sourced file|In file): inline evaluation of: ``.*?''\\s*:?", Pattern.DOTALL);

	private String error = "";

	public MyFormula() {
	}

	/** Gives an existing variable a new value. */
	public void setVariable(String name, Object value) {
		defineVariable(name, value);
	}

	/** Names of the variables defined so far (by the caller or by formulas). */
	public Vector getVariableNames() {
		Vector names = new Vector();
		for (String name : interpreter.getNameSpace().getVariableNames()) {
			// "bsh" is the interpreter's own object, not a formula variable
			if (!name.equals("bsh")) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * Runs a formula. False when it does not parse or fails while running; getError() then
	 * tells why, otherwise it is "".
	 */
	public boolean process(String expression) {
		error = "";
		try {
			interpreter.eval(expression);
			return true;
		} catch (EvalError e) {
			error = describe(e);
		} catch (RuntimeException e) {
			error = e.toString();
		}
		MyLog.error(this, "formula error: " + error + " in [" + expression + "]");
		return false;
	}

	/**
	 * The cause of a formula error without the script text BeanShell puts in front, e.g.
	 * "java.lang.NullPointerException: Null Pointer in Method Invocation, at: emp .getString ( "x" )".
	 */
	private static String describe(EvalError e) {
		String cause;
		if (e instanceof TargetError && ((TargetError) e).getTarget() != null) {
			cause = ((TargetError) e).getTarget().toString();
		} else {
			cause = SCRIPT_PREFIX.matcher(String.valueOf(e.getMessage())).replaceFirst("").trim();
		}
		String where = null;
		try {
			where = e.getErrorText();
		} catch (RuntimeException noNode) {
			// a parse error has no node to show
		}
		return where == null || where.trim().length() == 0 || where.startsWith("<") ? cause : cause + ", at: " + where.trim();
	}

	/** Error text of the last process(), "" when it succeeded. */
	public String getError() {
		return error;
	}

	/** A numeric (or numeric text) variable as double; 0 otherwise. */
	public double getDoubleResult(String name) {
		Object value = getVariable(name);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value != null) {
			try {
				return Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e) {
				MyLog.error(this, "formula variable " + name + " is not a number: " + value);
			}
		}
		return 0;
	}

	/** A boolean (or "true" text) variable; false otherwise. */
	public boolean getBooleanResult(String name) {
		Object value = getVariable(name);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return value != null && value.toString().trim().equalsIgnoreCase("true");
	}

	/** A map variable: the very MyHashMap bound, or a MyHashMap copy of another map; else null. */
	public MyHashMap getHashResult(String name) {
		Object value = getVariable(name);
		if (value instanceof MyHashMap) {
			return (MyHashMap) value;
		}
		if (value instanceof Map) {
			MyHashMap copy = new MyHashMap();
			copy.putAll((Map) value);
			return copy;
		}
		return null;
	}
}
