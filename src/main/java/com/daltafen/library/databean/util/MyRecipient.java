package com.daltafen.library.databean.util;

import java.util.HashMap;

/**
 * Finds who receives a workflow document: the actors of the step that follows the given one, and
 * the CC actors of a CC definition. The parameters are those of the document (its screen values
 * and keys); the search may add entries to them (e.g. the recipient definition it used).
 */
public abstract class MyRecipient {

	private HashMap param = new HashMap();

	public void setParam(HashMap params) {
		param = params;
	}

	public void setParam(String key, String value) {
		param.put(key, value);
	}

	public HashMap getParam() {
		return param;
	}

	/** The parameter as text; null when absent. */
	public String getParam(String key) {
		Object value = param.get(key);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * The recipients of the step after stepId of the document (wfId, wfVer, wfSeqNo): employee ids
	 * joined by commas, or the display form the step asks for; null when there is none.
	 */
	public abstract String getRecipient(int wfId, int wfVer, int wfSeqNo, int stepId, int stepSeqNo, String extra);

	/** The CC recipients of the definition: employee ids joined by commas; null when there is none. */
	public abstract String getCCRecipient(int wfId, int wfVer, int wfSeqNo, int stepId, int stepSeqNo, String extra,
			String definition);
}
