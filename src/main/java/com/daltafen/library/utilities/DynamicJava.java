package com.daltafen.library.utilities;

import java.io.StringReader;

import bsh.EvalError;
import bsh.Interpreter;

/** Runs BeanShell script text with named variables; script errors are logged. */
public class DynamicJava {

	protected final Interpreter interpreter = new Interpreter();

	public DynamicJava() {
	}

	/** Binds a script variable (primitives arrive boxed). */
	public void defineVariable(String name, Object value) {
		try {
			interpreter.set(name, value);
		} catch (EvalError e) {
			MyLog.error(this, e);
		}
	}

	/** Runs script; name tells the script apart in error messages. */
	public void interpret(String script, String name) {
		try {
			interpreter.eval(new StringReader(script), interpreter.getNameSpace(), name);
		} catch (EvalError e) {
			MyLog.error(this, "Script " + name + " failed: " + e.getMessage() + "\n" + script);
		}
	}

	/** A variable's value after the script ran, or null. */
	public Object getVariable(String name) {
		try {
			return interpreter.get(name);
		} catch (EvalError e) {
			MyLog.error(this, e);
			return null;
		}
	}
}
