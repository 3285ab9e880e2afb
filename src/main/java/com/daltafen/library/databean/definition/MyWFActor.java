package com.daltafen.library.databean.definition;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.util.ManageDocument;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;

/**
 * Base of the actor resolvers a workflow recipient definition names. The workflow engine calls
 * getListActorDef with the document's parameters (holding "UProfile" and the keys wf_id, wf_ver,
 * wf_seq_no, last_step_id) and the three arguments of the definition; the answer lists the next
 * actors as "employeeid[:position...]" entries joined by commas ("" for none).
 */
public abstract class MyWFActor {

	/** Employee statuses that can act in a workflow. */
	private static final String ACTIVE_STATUS = "ASTV";
	/** The parameters that name a stored document. */
	private static final String[] DOCUMENT_KEYS = { "wf_id", "wf_ver", "wf_seq_no" };

	/** The running document (its stored screen values), after setWorkflowData; null before it exists. */
	protected ManageDocument document;
	private HashMap param = new HashMap();
	private UProfile up;

	public abstract String getListActorDef(HashMap params, String initiatorSource, String starter, String extra);

	public HashMap getParam() {
		return param;
	}

	public Object getParam(String key) {
		return param.get(key);
	}

	public void setParam(HashMap params) {
		param = params;
	}

	public void setParam(String key, String value) {
		param.put(key, value);
	}

	public UProfile getUProfile() {
		return up;
	}

	public void setUProfile(UProfile up) {
		this.up = up;
	}

	/**
	 * Loads the document of the parameters wf_id, wf_ver, wf_seq_no (its workflow_data row) into
	 * document; document stays null while the document is not stored yet (its first step).
	 */
	public void setWorkflowData() {
		ManageDocument doc = hasDocumentKeys() ? newDocument() : null;
		document = doc != null && doc.loadWorkflowData() ? doc : null;
	}

	/**
	 * The employee the document is for: __wf__employeeid of the parameters (the form), else of the
	 * stored document, else the profile's employee.
	 */
	public String getInitiator() {
		Object employee = getParam("__wf__employeeid");
		if (employee != null && employee.toString().trim().length() > 0) {
			return employee.toString().trim();
		}
		if (!hasDocumentKeys()) {
			return getUProfile() == null ? "" : getUProfile().getEmployee();
		}
		return newDocument().getInitiator();
	}

	/** True when the employee of the row (its employeeid) has an active status in MEMPLOYEE. */
	public boolean chkEmpActive(DbRecord row) {
		try {
			String employee = row == null ? null : row.getString("employeeid");
			if (employee == null || employee.trim().length() == 0) {
				return false;
			}
			DbRecord emp = new InitialRecord(getUProfile()).getDbRecord("MEMPLOYEE");
			emp.setParam("rsc_skip", "true");
			emp.setColumn("employeeid,companyid,status");
			emp.set("employeeid", employee.trim());
			if (emp.search() > 0) {
				String status = emp.getString("status").trim().toUpperCase();
				return status.length() == 1 && ACTIVE_STATUS.indexOf(status) > -1;
			}
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
		}
		return false;
	}

	/** The actor list as the engine takes it ("" for none); the engine keeps the ids of its entries. */
	public String sendActorReturn(String actor) {
		return actor == null ? "" : actor;
	}

	private boolean hasDocumentKeys() {
		for (int i = 0; i < DOCUMENT_KEYS.length; i++) {
			if (getParam(DOCUMENT_KEYS[i]) == null) {
				return false;
			}
		}
		return true;
	}

	/** A document object keyed by the parameters wf_id, wf_ver and wf_seq_no. */
	private ManageDocument newDocument() {
		ManageDocument doc = new ManageDocument();
		doc.setUProfile(getUProfile());
		for (int i = 0; i < DOCUMENT_KEYS.length; i++) {
			doc.setParam(DOCUMENT_KEYS[i], getParam(DOCUMENT_KEYS[i]).toString());
		}
		return doc;
	}
}
