package com.daltafen.library.process;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.utilities.UProfile;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Vector;

/**
 * Base of the background processes. ProcessRunner creates a process by name, gives it its
 * profile (setUProfile), its parameters (setData), processId and processCode, then calls
 * setProcessList(getProcessList()) and process(). Messages and the export file name are kept
 * here for the runner.
 */
public class MyProcess {
	/** the run's parameters; null until given (subclasses test super.data == null) */
	protected HashMap data;
	/** the same map as data when run by the runner */
	protected HashMap param;
	protected String processCode;
	protected String processId;
	/** the work list, never null */
	protected Vector processList = new Vector();
	protected UProfile upf;

	String message;
	String fullMessage;
	String exportFileName;

	public MyProcess() {
	}

	/**
	 * The work list; this default has one item so that a process without a list still runs once.
	 */
	public Vector getProcessList() {
		Vector v = new Vector();
		v.addElement("All");
		return v;
	}

	public void setProcessList(Vector list) {
		processList = list == null ? new Vector() : list;
	}

	public void process() throws Exception {
	}

	public UProfile getUProfile() {
		return upf;
	}

	/** Sets the profile, also in a field upf that a subclass redeclares. */
	public void setUProfile(UProfile up) {
		upf = up;
		setHiding("upf", up);
	}

	/** Sets the parameters, also in a field data that a subclass redeclares. */
	public void setData(HashMap map) {
		data = map;
		setHiding("data", map);
	}

	/** true once the run was cancelled (checked between items) */
	public boolean isCancle() {
		return processId != null && StaticProperties.serverManager.isCancle(processId);
	}

	/** progress text of the run */
	public void alive(String text) {
		if (processId != null) {
			StaticProperties.serverManager.aliveProcess(processId, text);
		}
	}

	public void setMessage(String text) {
		message = text;
	}

	public void setFullMessage(String text) {
		fullMessage = text;
	}

	/** the full message becomes a file of this name for the user to fetch */
	public void setExportFileName(String name) {
		exportFileName = name;
	}

	/** the runner writes every export file as the process's text, whatever its type */
	public void setFileType(String type) {
	}

	/* a subclass field of the same name hides ours, so it is set on the runtime class too */
	private void setHiding(String name, Object value) {
		for (Class c = getClass(); c != MyProcess.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				if (!Modifier.isStatic(f.getModifiers()) && (value == null || f.getType().isInstance(value))) {
					f.setAccessible(true);
					f.set(this, value);
				}
			} catch (NoSuchFieldException e) {
				// not redeclared in this class
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
