/*
 * Renders the HTML pieces of a workflow document screen as strings and reads or updates the
 * workflow tables behind them through DbInquiry queries. The pieces are the header, the send-to
 * and CC fields, subject, remark, command choices, references, attachments, buttons, routing
 * history and comments. The instance carries shared state: a parameter map keyed mostly in lower
 * case, the profile, the request and response, the screen object, the current incident inquiry and
 * the public mode flags. getStepDocument reads the request, fills the step parameters, loads draft
 * or archive data and sets the mode flags, so it has to run before the other builders, which
 * branch on those flags. getRoutingDocument collects the comment entries that getCommentDocument
 * renders, so the routing block must be built first on the same instance. Most builders catch
 * exceptions, log them and return whatever markup was appended before the failure.
 */
package com.daltafen.library.util;

import com.daltafen.library.approve.Organization;
import com.daltafen.library.approve.User;
import com.daltafen.library.databean.Attached_file_draft1;
import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.databean.Masfactor;
import com.daltafen.library.databean.WorkflowControlData;
import com.daltafen.library.databean.util.FileUtil;
import com.daltafen.library.databean.util.MyRecipient;
import com.daltafen.library.databean.util.Workflow_recipient;
import com.daltafen.library.download.FileDownloadUtils2;
import com.daltafen.library.entry.UIManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.util.download.Downloadfile;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Builds workflow form fragments: the HTML send-to field with its hidden step fields, and the CC
 * recipient lists for the current step, read from the wf_id, wf_ver, wf_seq_no, step_id and
 * step_seq_no params.
 * <p>
 * Page-building helper for workflow documents. The public flags below select which parts are
 * rendered, so callers set them before calling a builder.
 * <p>
 * Builds the HTML fragments for the remark and workflow command sections of a document screen.
 * <p>
 * Builds HTML fragments for a document's attachment panel and its workflow buttons. The public
 * step and admin flags select which folder is listed and which buttons appear. Rendering reads
 * request and screenSingle.
 */
public class ManageDocument implements DatabaseField, WorkflowControlData {

	/**
	 * Session profile read for companyid, employeeid, job, lang, fullname and positionname, and
	 * handed to most InitialInquiry constructors. Set it before any query or builder runs, since
	 * getUProfile() results are dereferenced without null checks.
	 */
	private UProfile up = null;
	/**
	 * Parameter map holding the workflow coordinates and the name/value pairs parsed from
	 * screen_value. setParam(String, String) stores keys in lower case, but setParam(HashMap)
	 * installs the caller's map as it is, so keys of any case can appear. It stays null until one
	 * of the setters runs, and getParam, clearParam, getWFDataValue and the key listing
	 * dereference it directly.
	 */
	private HashMap hm = null;
	/**
	 * Used only by changeReadFlag for its info messages; the other methods report errors through
	 * MyLog or printStackTrace.
	 */
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Current workflow inquiry, replaced by setVW_Incident, setDraftData or setArchiveData.
	 * getIncidentValue reads its current row, and getChildIncident looks up the child inquiries
	 * those loaders attach.
	 */
	private DbInquiry incident_di = null;
	/**
	 * Set by setChannel or setRequest. getStepDocument and the send-to, reference, attachment and
	 * routing builders read parameters from it without null checks.
	 */
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	/**
	 * Screen object whose record, labels and inputs the builders read. Set it with setScreen
	 * before calling getStepDocument or any builder that uses getDataLabel or getRecord.
	 */
	private UIManager screenSingle = null;
	private CheckNull chkNull = new CheckNull();
	/**
	 * Comment entries of the form completion_time_@_name_@_position_@_text, appended by
	 * getRoutingDocument and read by getCommentDocument. Nothing here clears it, so a second
	 * getRoutingDocument call on the same instance appends the entries again.
	 */
	private ArrayList listComment = new ArrayList<>();
    /**
     * Value of the WIDTH attribute of each outer table. setTableSize replaces it, and the builders
     * insert it as it is, so it must be valid attribute text such as 95% or 600.
     */
    private String tableSize = "95%";
	/**
	 * Millisecond value naming the temporary attachment folder for the current editing session.
	 * getStepDocument sets it for step 1, drafts and returned documents, and getAttachFileDocument
	 * sets it for step 2 with showAllStep. While it is still 0, the temp-folder listing is
	 * skipped.
	 */
	protected long attach_time = 0L;
	/**
	 * Step type read from the history inquiry at the end of getRoutingDocument; it is also copied
	 * into the parameters under step_type.
	 */
	public String step_type = null;
	/**
	 * Caller-set flags that choose which sections and hidden inputs are emitted. Nothing here
	 * enforces that only one is true.
	 * These flags are read by getReferenceNoteDocument and have to be set before it is called.
	 */
	public boolean isStep1 = false;
	/**
	 * Set for an actor handling a pending item when no comment, return, copy or admin request flag
	 * applies. It enables the command radios and the To and CC rows, and with showAllStep it also
	 * enables the attachment upload links.
	 */
	public boolean isStep2 = false;
	/**
	 * Read-only view. getStepDocument sets it when the document status is not 1 or the viewer is
	 * not the initiator, and it hides the send-to block and the whole button table.
	 */
	public boolean isStep3 = false;
	/**
	 * Set for the initiator viewing a status-1 document, or on the step 2 path when none of its
	 * view conditions hold. It renders the Cancel button and an empty hidden wf_command.
	 */
	public boolean isStepCancel = false;
	/**
	 * Set from isComment=true. getWorkflowCommandDocument then shows only the Comments box with a
	 * hidden wf_command of comment, and the Submit button calls GoWF.
	 */
	public boolean isStepComment = false;
	/**
	 * Set when the document's wf_status is 7. The stored attachments are copied into the temp
	 * folder, the hidden reference_param and attach_time fields are emitted, and the Edit and
	 * Cancel buttons appear.
	 */
	public boolean isStepReturn = false;
	/**
	 * Set when wf_status is 4 and no isAdminEdit parameter was posted; its button row holds only
	 * the Edit button, which calls CopyWF.
	 */
	public boolean isStepCopy = false;
	/**
	 * Marks data loaded from the history tables by setArchiveData. The head, reference, attachment
	 * and routing builders then read child inquiries of incident_di, and the send-to block is
	 * hidden.
	 */
	public boolean isArchive = false;
	/**
	 * Set from isDraft=true. The draft row and its attachment and reference children come from
	 * setDraftData, and the draft Delete button is added to the step 1 buttons.
	 */
	public boolean isDraft = false;
	/**
	 * Admin modes
	 */
	public boolean isAdminEdit = false;
	/**
	 * Set from isAdminCancel=true on the step 2 path; it shares the Cancel button and the empty
	 * wf_command with isStepCancel.
	 */
	public boolean isAdminCancel = false;
	/**
	 * Set together with isArchive when isAdminDelete=true reaches the step 3 path, so archive data
	 * is loaded; its button calls AdminDeleteWF.
	 */
	public boolean isAdminDelete = false;
	/**
	 * Set from isAdminClean=true on the step 3 path. Its button calls AdminCleanWF, and
	 * postInsertWorkflowData redirects it to ADMIN_CLEAN.jsp.
	 */
	public boolean isAdminClean = false;
	/**
	 * CSS Style
	 * Attribute fragments spliced inside TD tags, so they must stay valid attribute syntax.
	 */
	protected String css_label = "class=\"column-label\"";
	protected String css_input = "class=\"column-input\"";

	public void setUProfile(UProfile up) {
		this.up = up;
	}

	public UProfile getUProfile() {
		return up;
	}

	/**
	 * Stores the caller's map itself, not a copy, so later setParam and setWFDataValue calls write
	 * into that same map, and its keys keep whatever case the caller used.
	 */
	public void setParam(HashMap hm) {
		this.hm = hm;
	}

	/**
	 * Creates the map on first use and lower-cases the key, so setParam("WF_ID", v) and
	 * getParam("wf_id") meet. A null key throws NullPointerException.
	 */
	public void setParam(String key, String value) {
		if (hm == null) {
			hm = new HashMap<>();
		}
		hm.put(key.toLowerCase(), value);
	}

	// Looks the key up in lower case first, then in upper case
	public Object getParam(String key) {
		// Example: with the entry wf_id=5, getParam("WF_ID") matches on the lower-case check. An
		// entry stored as Wf_Id through setParam(HashMap) matches neither check and gives null.
		if (hm.containsKey(key.toLowerCase())) {
			return hm.get(key.toLowerCase());
		}
		if (hm.containsKey(key.toUpperCase())) {
			return hm.get(key.toUpperCase());
		}
		return null;
	}

	/**
	 * Returns the live map, so changes made by the caller show up here. getSendTo, genSendTo and
	 * both CC methods clone it before passing it on, while getSendToDocument() and the draft
	 * attachment step pass it directly.
	 */
	public HashMap getParam() {
		return hm;
	}

	/**
	 * Throws NullPointerException when no map has been set.
	 */
	public void clearParam() {
		hm.clear();
	}

	/**
	 * Keys come out in the map's iteration order, which HashMap does not fix. A key that is not a
	 * String, possible after setParam(HashMap), throws ClassCastException.
	 */
	public String[] getListParamKey() {
		int i = 0;
		String[] temp_key = new String[hm.size()];
		Iterator it = hm.keySet().iterator();
		while (it.hasNext()) {
			temp_key[i] = (String) it.next();
			i++;
		}
		return temp_key;
	}

	public String[] getListParamValue() {
		// Values line up with the keys by index, but they are fetched through getParam, which
		// tries the lower-case form first. With both STEP and step present, the value returned for
		// STEP is the one stored under step.
		String[] temp_key = getListParamKey();
		String[] temp_value = new String[temp_key.length];
		for (int i = 0; i < temp_key.length; i++) {
			temp_value[i] = (String) getParam(temp_key[i]);
		}
		return temp_value;
	}

	public void setTableSize(String tableSize) {
		this.tableSize = tableSize;
	}
	
	protected String getTableSize() {
		return tableSize;
	}

	@Deprecated
	public void setRequest(HttpServletRequest request) {
		// Sets only the request and leaves the response as it was. postInsertWorkflowData needs
		// the response for its redirects; setChannel sets both.
		this.request = request;
	}

	public void setChannel(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;	
	}
	
	protected HttpServletRequest getRequest() {
		return request;
	}

	protected HttpServletResponse getResponse() {
		return response;
	}

	public void setScreen(UIManager screen) {
		screenSingle = screen;
	}
	
	protected UIManager getScreen() {
		return screenSingle;
	}

	public void setVW_Incident() {
		try {
			// Loads the vw_incident1 row for the company and the six coordinates wf_id, wf_ver,
			// wf_seq_no, step_id, step_seq_no and actor_id. A missing parameter goes through
			// quoteValue as the text 'null'. Errors are only printed, so incident_di may keep its
			// previous value or be left unloaded.
			incident_di = new InitialInquiry(getUProfile()).getDbInquiry("vw_incident1");

			incident_di.setColumn("*");
			incident_di.setFilter("companyid=" + quoteValue(getUProfile().get("companyid")) + " AND " + "wf_id" + "="
					+ quoteValue(this.getParam("wf_id")) + " AND " + "wf_ver" + "=" + quoteValue(this.getParam("wf_ver")) + " AND "
					+ "wf_seq_no" + "=" + quoteValue(this.getParam("wf_seq_no")) + " AND " + "step_id" + "="
					+ quoteValue(this.getParam("step_id")) + " AND " + "step_seq_no" + "=" + quoteValue(this.getParam("step_seq_no"))
					+ " AND " + "actor_id" + "=" + quoteValue(this.getParam("actor_id")));
			incident_di.refresh();
			// Moves onto the first matching row so that getIncidentValue reads from it. The
			// boolean result is ignored; getIncidentValue checks foundData instead.
			incident_di.next();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getIncidentValue(String field_name) {
		// Gives "" when no row was found or the read fails. If no loader has run, incident_di is
		// null, and the resulting NullPointerException is caught the same way.
		try {
			if (!incident_di.foundData()) {
				return "";
			}
			return incident_di.getString(field_name);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public void setDraftData() {
		
		try { 
			// Loads the draft identified by wf_id, wf_ver and draft_no for the company. Its
			// attached files and references come as child inquiries named attached_file_draft1 and
			// wf_reference_draft.
			incident_di = new InitialInquiry(getUProfile()).getDbInquiry("workflow_data_draft");
			incident_di.setColumn("*");
			incident_di.setFilter("companyid=" + quoteValue(getUProfile().get("companyid")) + " AND " + "wf_id" + "=" + quoteValue(this.getParam("wf_id"))
					+ " AND " + "wf_ver" + "=" + quoteValue(this.getParam("wf_ver")) + " AND " + "draft_no" + "="
					+ quoteValue(this.getParam("draft_no")));
			
			DbInquiry attached_file_draft_inq = new InitialInquiry(getUProfile()).getDbInquiry("attached_file_draft1");
			attached_file_draft_inq.setColumn("*");
			DbInquiry wf_reference_draft_inq = new InitialInquiry(getUProfile()).getDbInquiry("wf_reference_draft");
			wf_reference_draft_inq.setColumn("*");
			
			// The children are attached before refresh. getChildIncident later finds them by these
			// names for the attachment and reference panels of a draft.
			incident_di.putChild(attached_file_draft_inq);
			incident_di.putChild(wf_reference_draft_inq);
			incident_di.refresh();
			

			// Only the first row's screen_value is parsed. Its names overwrite any parameter of
			// the same lower-case name, including values set before the call.
			if(incident_di.next()) {
				setWFDataValue(incident_di.getString("screen_value"));
			}
		} catch(Exception e) {
			MyLog.error(this, getUProfile(), e);
		}
	}

	public void setArchiveData() {
		
		try {
			// Archive counterpart of setDraftData. The hworkflow_data row is found by wf_id,
			// wf_ver and wf_runno, and the children hattached_file, hwf_reference and
			// vw_hincident1 are attached before the refresh.
			incident_di = new InitialInquiry(getUProfile()).getDbInquiry("hworkflow_data");
			incident_di.setColumn("*");
			incident_di.setFilter("companyid=" + quoteValue(getUProfile().get("companyid")) + " AND " + "wf_id" + "=" + quoteValue(this.getParam("wf_id"))
					+ " AND " + "wf_ver" + "=" + quoteValue(this.getParam("wf_ver")) + " AND " + "wf_runno" + "="
					+ quoteValue(this.getParam("wf_runno")));
			
			DbInquiry hattached_file_inq = new InitialInquiry(getUProfile()).getDbInquiry("hattached_file");
			hattached_file_inq.setColumn("*");
			DbInquiry hwf_reference_inq = new InitialInquiry(getUProfile()).getDbInquiry("hwf_reference");
			hwf_reference_inq.setColumn("*");
			DbInquiry vw_hincident_inq = new InitialInquiry(getUProfile()).getDbInquiry("vw_hincident1");
			vw_hincident_inq.setColumn("*");
			
			incident_di.putChild(hattached_file_inq);
			incident_di.putChild(hwf_reference_inq);
			incident_di.putChild(vw_hincident_inq);
			incident_di.refresh();
			

			if(incident_di.next()) {
				setWFDataValue(incident_di.getString("screen_value"));
			}
		} catch(Exception e) {
			MyLog.error(this, getUProfile(), e);
		}
	}
	
	public DbInquiry getIncident() {
		return incident_di;
	}

	public DbInquiry getChildIncident(String table_name) {
		// Returns null when no inquiry is loaded, when the child is absent or when the lookup
		// throws; in the last case the exception is logged first.
		DbInquiry temp = null;
		if(incident_di != null) {
			try {
				if(incident_di.getChild(table_name) == null) {
					return null;
				} else {
					return (DbInquiry) incident_di.getChild(table_name);
				}
			} catch(Exception e) {
				MyLog.error(this, getUProfile(), e);
			}
		}
		return temp;
	}

	/**
	 * Changes read_check of the current actor's incident from 0 to 1 while it
	 * is still unread.
	 */
	public void changeReadFlag() {
		try {

			DbInquiry actor_incident_di = new InitialInquiry(getUProfile()).getDbInquiry("actor_incident");
			actor_incident_di.setColumn("companyid,wf_id,wf_ver,wf_seq_no,step_id,step_seq_no,actor_id,actor_seq_no,position_code,read_check");

			// The filter already demands read_check '0', so a document that has been read matches
			// nothing and the method only logs.
			actor_incident_di.setFilter("companyid=" + quoteValue(getUProfile().get("companyid")) + " AND " + "wf_id" + "="
					+ quoteValue(this.getParam("wf_id")) + " AND " + "wf_ver" + "=" + quoteValue(this.getParam("wf_ver")) + " AND "
					+ "wf_seq_no" + "=" + quoteValue(this.getParam("wf_seq_no")) + " AND " + "step_id" + "="
					+ quoteValue(this.getParam("step_id")) + " AND " + "step_seq_no" + "=" + quoteValue(this.getParam("step_seq_no"))
					+ " AND " + "actor_id" + "=" + quoteValue(this.getParam("actor_id")) + " AND " + "read_check" + "='"
					+ "0" + "'");
			actor_incident_di.refresh();
			// Only a single match is updated. With zero rows, or more than one, the method logs
			// and leaves the data alone; the count is taken from the refreshed result.
			if (!actor_incident_di.next() || actor_incident_di.recCount() != 1) {
				log.info("Error : Search data not found or RecCount > 1");
			} else {
				if (actor_incident_di.getString("read_check").equals("0")) {
					log.info("Start Change Read Flag");
					// The change is saved through a clone of the current record made with
					// cloneRecord(true); only read_check is set on it before save.
					DbRecord actor_incident_dr = actor_incident_di.getCurrentDbRecord().cloneRecord(true);
					actor_incident_dr.set("read_check", "1");
					actor_incident_dr.save();
					log.info("Finish Change Read Flag");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String quoteValue(Object value) {
		// Wraps the value in single quotes and doubles any quote inside, so O'Neil becomes
		// 'O''Neil'. A null value becomes 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private String takeOutSpecialChar(String txt) {
		// Removes every single quote, so it's becomes its. For a null txt the replace throws, the
		// error is logged and null is returned.
		String temp = txt;

		try {
			temp = txt.replace("'", "");
		} catch (Exception e) {
			MyLog.error(this, e);
		}

		return temp;
	}

	// Parses "name,value#name,value..." into the parameter map
	public void setWFDataValue(String data) {
		// A null data string throws NullPointerException here, and nothing in this method catches
		// it.
		if (!data.equals("")) {

			// Example: "Amount,1,000#Note,ok" yields amount = 1,000 and note = ok, since only the
			// first comma separates a name from its value. Fields without a comma are skipped, and
			// a value that itself contains # is cut at that point.
			String[] fields = data.split("#");

			String name = null;
			String value = null;
			for (int i = 0; i < fields.length; i++) {
				// Quotes are stripped before the split, so a stored value such as O'Neil comes
				// back as ONeil.
				fields[i] = takeOutSpecialChar(fields[i]);
				if (fields[i].indexOf(",") > -1) {
					name = fields[i].substring(0, fields[i].indexOf(","));
					value = fields[i].substring(fields[i].indexOf(",") + 1);
					this.setParam(name.toLowerCase(), value);
				}
			}
		}
	}

	public String getWFDataValue(String fieldname) {
		String value = "";

		// Only the lower-case key is tried, unlike getParam, so an entry stored under an
		// upper-case key gives "". A key mapped to null throws NullPointerException in
		// chkRateReturn.
		if (hm.containsKey(fieldname.toLowerCase())) {
			return chkRateReturn(fieldname);
		} else {
			value = "";
		}
		
		return value;
	}

	private String chkRateReturn(String fieldname) {
		// Newlines are removed first, then carriage returns become spaces, so "a\r\nb" turns into
		// "a b" and "a\nb" into "ab".
		String fielddata = hm.get(fieldname.toLowerCase()).toString();
		fielddata = fielddata.replaceAll("\n", "");
		fielddata = fielddata.replaceAll("\r", " ");

		return fielddata;
	}


	public boolean checkFlowExists(String wf_id, String wf_ver, String actor_id) {
		// Looks for a workflow_data row for this workflow and version, started by actor_id, with
		// completion_time '0' and wf_status '1'; true means at least one such row exists. When the
		// query throws, the method logs and returns true.
		try {
			DbInquiry workflow_data_inq = new InitialInquiry(getUProfile()).getDbInquiry("workflow_data");
			workflow_data_inq.setColumn("doc_no");
			workflow_data_inq.setFilter(
					"wf_id" + "=" + quoteValue(wf_id) + " AND " + "wf_ver" + "=" + quoteValue(wf_ver) + " AND " +
					"initiator" + "=" + quoteValue(actor_id) + " AND " + "completion_time" + "='" + "0" + "' AND " +
					"wf_status" + "= '" + "1" + "'");
			workflow_data_inq.refresh();
			return workflow_data_inq.next();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return true;
	}
	
	@Deprecated
	public String genSendTo() {
		String actor = null;
		String[] actors = null;
		// The parameter map is cloned, so the GenSendTo flag set on the recipient object stays out
		// of this instance's map.
		MyRecipient mr = new Workflow_recipient(getUProfile());
		mr.setParam((HashMap) this.getParam().clone());
		mr.setParam("GenSendTo", "true");
		
		// The five coordinates are parsed with Integer.parseInt and not caught here, so a missing
		// or non-numeric value throws NumberFormatException to the caller.
		actor = mr.getRecipient(
			Integer.parseInt((String) this.getParam("wf_id")),
			Integer.parseInt((String) this.getParam("wf_ver")),
			Integer.parseInt((String) this.getParam("wf_seq_no")),
			Integer.parseInt((String) this.getParam("step_id")),
			Integer.parseInt((String) this.getParam("step_seq_no")),
			"");
		if (actor != null) {
			actors = actor.split(",");
			actor = "'" + actor + "'";
		}

		// The result is display name # quoted id list # first id: for recipients E1,E2 it is
		// Name1#'E1,E2'#E1. The name comes from getName when lang is THA (any case) and from
		// getEname otherwise. When the first id has no user, or there is no recipient, " #''# " is
		// returned.
		if (actors != null && actors.length > 0) {
			StringBuffer name_sb = new StringBuffer();
			User u = new Masfactor(getUProfile()).findUserById(actors[0]);
			if (u != null) {
				String name = "";
				
				if (getUProfile().get("lang").equalsIgnoreCase("THA")) {
					name = u.getName();
				} else {
					name = u.getEname();
				}

				name_sb.append(name);
				name_sb.append("#" + actor);
				name_sb.append("#" + u.getId());

				return name_sb.toString();
			}

		}
		return " #''# ";
	}
	
	public String[] getSendTo() {
		String actor = null;
		String actor_search = null;
		String[] actors = null;
		// The slots are [0] display names joined by commas, [1] the id list in single quotes for a
		// JavaScript call, and [2] the raw id list. The defaults "", '' and "" are returned when
		// there is no recipient or no id resolves to a user.
		String[] sendto = {"", "''", ""};
		
		MyRecipient mr = new Workflow_recipient(getUProfile());
		mr.setParam((HashMap) this.getParam().clone());
		mr.setParam("GenSendTo", "true");
		
		actor = mr.getRecipient(
				Integer.parseInt((String) this.getParam("wf_id")),
				Integer.parseInt((String) this.getParam("wf_ver")),
				Integer.parseInt((String) this.getParam("wf_seq_no")),
				Integer.parseInt((String) this.getParam("step_id")),
				Integer.parseInt((String) this.getParam("step_seq_no")),
				"");
		
		if (actor != null) {
			// Splits the id list on commas; only a null actor, or one made solely of commas,
			// leaves actors without elements.
			actors = actor.split(",");
			actor_search = "'" + actor + "'";
		}
		if (actors != null && actors.length > 0) {
			StringBuffer name_sb = new StringBuffer();
			User u = null;
			Masfactor masfactor = new Masfactor(getUProfile());
			
			// Example: E1,E2,E3 with no user for E2 gives names N1,N3, while [1] and [2] keep all
			// three ids, as 'E1,E2,E3' and E1,E2,E3.
			for (int i = 0; i < actors.length; i++) {
				u = masfactor.findUserById(actors[i]);
				if (u != null) {
					String name = "";
					
					if (getUProfile().get("lang").equalsIgnoreCase("THA")) {
						name = u.getName();
					} else {
						name = u.getEname();
					}
					
					name_sb.append("," + name);
				}
			}
			
			// Each name was appended with a leading comma, so a comma at index 0 means at least
			// one user was found; that comma is removed before use.
			if (name_sb.indexOf(",") == 0) {
				name_sb = name_sb.deleteCharAt(0);
				sendto[0] = name_sb.toString();
				sendto[1] = actor_search;
				sendto[2] = actor;
			}
			return sendto;
		}
		return sendto;
	}
	
	/**
	 * Environment opened for the database name in getRoutingDocument; initEnv reads the database
	 * type from it.
	 */
	private InitialEnvironment inv;
	/**
	 * Database type from datasource-dbtype. ORACLE and PGSQL select a different transfer filter in
	 * getRoutingDocument.
	 */
	private String dbVendor = ""; 

	
	/** 
	 * Generate HTML to display, get send-to recipient
	 * @return string of html to display
	 */
	public String getSendToDocument() {
		StringBuffer sendtoSB = new StringBuffer();
		MyRecipient mr = new Workflow_recipient(getUProfile());
		// Unlike getSendTo, the live parameter map is passed rather than a clone, and the
		// recipient object gets the GenSendToJobCode flag instead of GenSendTo.
		mr.setParam(getParam());
		// Override GenSendToJobCode to display in send-to recipient field
		mr.setParam("GenSendToJobCode", "true");
		// Parsing happens before the try, so a missing or non-numeric coordinate throws
		// NumberFormatException to the caller rather than producing the fallback fields.
		String actor = mr.getRecipient(
			Integer.parseInt((String)getParam("wf_id")),
			Integer.parseInt((String)getParam("wf_ver")),
			Integer.parseInt((String)getParam("wf_seq_no")),
			Integer.parseInt((String)getParam("step_id")),
			Integer.parseInt((String)getParam("step_seq_no")),
			"");
		try {
		// No recipient: an empty read-only field, a search link with an empty id list, and
		// wf_default_actor false.
		if (actor == null) {
			sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"\" CLASS=\"txt01\" READONLY>\n");
			sendtoSB.append("<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto','\\'\\'');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_recipient_def\" VALUE=\"" + escapeHtml(mr.getParam("Recipient Def")) + "\">\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"\">\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_default_actor\" VALUE=\"false\">\n");
		} else {
			// When Show is absent or 1, the default branch at the end resolves the first id to a
			// name. A Show value other than 1, 2, 3 or 4, such as 5, matches no branch inside, and
			// the method returns an empty string.
			if(mr.getParam().containsKey("Show") && !mr.getParam("Show").equals("1")) {
				/*
				 *  "2" --- Show HRD in send-to, default actor
				 *  "3" --- Show the resolved recipient, lookup with goHelp2
				 *  "4" --- Resolve the first ID to the user name in send-to
				 */
				if(mr.getParam("Show").equals("2")) {
					// Show 2 puts the fixed text HRD in the field and marks wf_default_actor true.
					// The recipient string is only split to check that it has an element.
					String[] sendTo = actor.split("#");
					if (sendTo.length > 0) {
						sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"HRD\" CLASS=\"txt01\" READONLY>\n");
						sendtoSB.append("<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto','\\'\\'');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_recipient_def\" VALUE=\"" + escapeHtml(mr.getParam("Recipient Def")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_default_actor\" VALUE=\"true\">\n");	
					} else {
						sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"\" CLASS=\"txt01\" READONLY>\n");
						sendtoSB.append("<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto','\\'\\'');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_recipient_def\" VALUE=\"" + escapeHtml(mr.getParam("Recipient Def")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_default_actor\" VALUE=\"false\">\n");	
					}
				} else if(mr.getParam("Show").equals("3")){
					// Show 3 expects name#quoted ids#ids: Name#'E1'#E1 fills the field with Name,
					// passes 'E1' to goHelp2 and puts E1 in wf_next_actor. With fewer than three
					// parts the index throws, and the catch below adds the fallback fields.
					String[] sendTo = actor.split("#");
					if (sendTo.length > 0) {
						sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"" + escapeHtml(sendTo[0]) + "\" CLASS=\"txt01\" READONLY>\n");
						// The id list is escaped for a single-quoted JavaScript literal first and
						// for the HTML attribute second. The browser undoes them in reverse order:
						// entities first, then the script string.
						sendtoSB.append("<A HREF=\"JavaScript: goHelp2('MEMPLOYEEHELP','sendto','" + escapeHtml(escapeJs(sendTo[1])) + "');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_recipient_def\" VALUE=\"" + escapeHtml(mr.getParam("Recipient Def")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"" + escapeHtml(sendTo[2]) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_default_actor\" VALUE=\"false\">\n");	
					} else {
						sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"\" CLASS=\"txt01\" READONLY>\n");
						sendtoSB.append("<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto','\\'\\'');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_recipient_def\" VALUE=\"" + escapeHtml(mr.getParam("Recipient Def")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_default_actor\" VALUE=\"false\">\n");	
					}
				} else if(mr.getParam("Show").equals("4")){
					// Show 4 looks up the user for the first #-separated part and rebuilds the
					// string as name#XXX#id, so wf_next_actor gets that user's id. The search link
					// still uses the second part of the original string, which must exist.
					String[] actors = actor.split("#");
					if (actors != null && actors.length > 0) {
						Masfactor emp = new Masfactor(getUProfile());
						User u = emp.findUserById(actors[0]);
						// A missing user leaves u null, and the NullPointerException is handled by
						// the catch below.
						if(getUProfile().get("lang").equalsIgnoreCase("THA"))
							actor = u.getName() + "#XXX#" + u.getId();
						else
							actor = u.getEname() + "#XXX#" + u.getId();
						String[] sendTo = actor.split("#");
						sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"" + escapeHtml(sendTo[0]) + "\" CLASS=\"txt01\" READONLY>\n");
						sendtoSB.append("<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto','" + escapeHtml(escapeJs(actors[1])) + "');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_recipient_def\" VALUE=\"" + escapeHtml(mr.getParam("Recipient Def")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"" + escapeHtml(sendTo[2]) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_default_actor\" VALUE=\"false\">\n");		
					} else {
						sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"\" CLASS=\"txt01\" READONLY>\n");
						sendtoSB.append("<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto','\\'\\'');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_recipient_def\" VALUE=\"" + escapeHtml(mr.getParam("Recipient Def")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_default_actor\" VALUE=\"false\">\n");	
					}
				}
			}else {
				// Default: the recipient string is a comma list of ids. For E1,E2 it becomes
				// Name1#'E1,E2'#E1, so the field shows the first user's name, the search link gets
				// the quoted list and wf_next_actor gets E1.
				String[] actors = actor.split(",");
				actor = "'" + actor + "'";
				if (actors != null && actors.length > 0) {
					Masfactor emp = new Masfactor(getUProfile());
					User u = emp.findUserById(actors[0]);
					if(getUProfile().get("lang").equalsIgnoreCase("THA"))
						actor = u.getName() + "#" + actor + "#" +u.getId();
					else
						actor = u.getEname() + "#" + actor + "#" +u.getId();
					// A name that contains # would shift these parts, since the rebuilt string is
					// split on # again.
					String[] sendTo = actor.split("#");
					sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"" + escapeHtml(sendTo[0]) + "\" CLASS=\"txt01\" READONLY>\n");
					sendtoSB.append("<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto','" + escapeHtml(escapeJs(sendTo[1])) + "');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
					sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
					sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_recipient_def\" VALUE=\"" + escapeHtml(mr.getParam("Recipient Def")) + "\">\n");
					sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"" + escapeHtml(sendTo[2]) + "\">\n");
					sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_default_actor\" VALUE=\"false\">\n");					
				} else {
					sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"\" CLASS=\"txt01\" READONLY>\n");
					sendtoSB.append("<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto','\\'\\'');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
					sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
					sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"\">\n");
					sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_default_actor\" VALUE=\"false\">\n");	
				}
			}
		}
			
		} catch (Exception e) {
			// Any exception inside the try lands here. Markup appended before the failure stays in
			// the buffer ahead of these fallback fields.
			sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"\" CLASS=\"txt01\" READONLY>\n");
			sendtoSB.append("<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto','\\'\\'');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_recipient_def\" VALUE=\"" + escapeHtml(mr.getParam("Recipient Def")) + "\">\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"\">\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_default_actor\" VALUE=\"false\">\n");	
		}			
		
		return sendtoSB.toString();		
	}
	

	/**
	 * A null value becomes the text "null". The five characters are replaced one at a time, so an
	 * existing "&amp;" becomes "&amp;amp;".
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJs(String value) {
		// Backslashes are doubled before quotes are escaped; in the other order, the backslashes
		// just added for quotes would be doubled too. Example: a'b\c becomes a\'b\\c. A null value
		// throws NullPointerException.
		return value.replace("\\", "\\\\").replace("'", "\\'")
			.replace("\r", "\\r").replace("\n", "\\n");
	}

	@Deprecated
	public String getCCbyDefinition(String definition) {
		String actor = null;
		String[] actors = null;
		MyRecipient mr = new Workflow_recipient(getUProfile());
		mr.setParam((HashMap)getParam().clone());
		
		// Enter CC Definition then we can get list of CC with this function
		actor = mr.getCCRecipient(
			Integer.parseInt((String)getParam("wf_id")),
			Integer.parseInt((String)getParam("wf_ver")),
			Integer.parseInt((String)getParam("wf_seq_no")),
			Integer.parseInt((String)getParam("step_id")),
			Integer.parseInt((String)getParam("step_seq_no")),
			"",
			definition);
		
		// The result has the shape names#'ids'#ids: for E1,E2 with both users found it is
		// N1,N2#'E1,E2'#E1,E2. Unknown ids are dropped from the names only. With no recipient, the
		// placeholder " #''# " is returned.
		if (actor != null) 
		{
			actors = actor.split(",");
			actor = "'" + actor + "'";
		}
		if (actors != null && actors.length > 0) {
			
			StringBuffer sb = new StringBuffer();
			Masfactor emp = new Masfactor(getUProfile());
			User u = null;
			for(int i=0; i<actors.length; i++){
					u = emp.findUserById(actors[i]);
					if(u!=null)
						sb.append("," + (getUProfile().get("lang").equalsIgnoreCase("THA")?u.getName():u.getEname()));
			}
			// The third part strips every quote from the quoted list, both the two added above and
			// any inside the ids.
			actor = (sb.length() > 0 ? sb.deleteCharAt(0).toString() : "") + "#" + actor + "#" + actor.replaceAll("'", "");

		} else {
			actor = " #''# ";
		}
		return actor;
	}
	
	
	/**
	 * Get carbon copy recipient by the CC definition of the current workflow step
	 * @return array of CC
	 */
	public String[] getCC() 
	{
		// CC_NAME is the default definition; it is kept when no CC_DEFINITION row matches or the
		// lookup fails.
		String definition = "CC_NAME";
		try 
		{
			InitialInquiry iq = new InitialInquiry(getUProfile());
			DbInquiry cc_def_inq = iq.getDbInquiry("CC_DEFINITION");
			cc_def_inq.setColumn("*");
			// Quotes in the values are doubled so they cannot end the SQL literals
			cc_def_inq.setFilter("WF_VER='"+String.valueOf(getParam("wf_ver")).replace("'", "''")+"' AND WF_ID='"+String.valueOf(getParam("wf_id")).replace("'", "''")+"' AND STEP_ID='"+String.valueOf(getParam("step_id")).replace("'", "''")+"' ");
			cc_def_inq.setFilter("COMPANYID", getUProfile().get("companyid"));
			cc_def_inq.refresh();
			// With several matching rows, the last cc_name read wins.
			while(cc_def_inq.next())
			{
				definition = cc_def_inq.getString("cc_name");
			}
		} 
		catch (Exception e)
		{
			MyLog.error(this, this.getUProfile(), e);
		}
			
		return getCC(definition);
	}	

	public String[] getCC(String definition){
		String actor=null;
		String []actors=null;
		// Same three slots and defaults as getSendTo, but [2] is the id list with all quotes
		// removed, and the names are filled only when at least one user is found.
		String []sendcc={"","''",""};

		MyRecipient mr=new Workflow_recipient(getUProfile());	
		mr.setParam((HashMap)getParam().clone());	
			
		actor=mr.getCCRecipient(
			Integer.parseInt((String)getParam("wf_id")),
			Integer.parseInt((String)getParam("wf_ver")),
			Integer.parseInt((String)getParam("wf_seq_no")),
			Integer.parseInt((String)getParam("step_id")),
			Integer.parseInt((String)getParam("step_seq_no")),
			"",
			definition
		);		
		
		if(actor!=null){
			actors=actor.split(",");
			actor="'"+actor+"'";
		}
						
		if(actors!=null && actors.length>0){
			StringBuffer sb=new StringBuffer();
			Masfactor masfactor=new Masfactor(getUProfile());

			User user=null;

			for(int i=0;i<actors.length;i++){
				// The Masfactor is used through its Organization type; an id whose lookup gives
				// null is skipped.
				user=((Organization)masfactor).findUserById(actors[i]);

				if(user!=null){
					sb.append(","+(getUProfile().get("lang").equalsIgnoreCase("THA")?user.getName():user.getEname()));
				}

			}
			if(sb.length()>0){
				// Example: ids E1,E9 where only E1 resolves give [N1, 'E1,E9', E1,E9].
				sendcc[0]=sb.deleteCharAt(0).toString();
				sendcc[1]=actor;
				sendcc[2]=actor.replaceAll("'","");
			}

			return sendcc;
		}
		else
			return sendcc;
	}

	public int getNewDocument(String employeeid){
		try{
			// Counts the employee's unread, undeleted items with AI_STATUS 1 or 13 outside step
			// sequence 1. The count is read only when next() finds a row; otherwise, and on error,
			// the result is 0.
			DbInquiry actor_incident_inq=new InitialInquiry(getUProfile()).getDbInquiry("VW_INCIDENT");

			actor_incident_inq.setColumn("WF_ID");
			actor_incident_inq.setFilter(
				"ACTOR_ID = '"+String.valueOf(employeeid).replace("'","''")+"' AND "+
				"("+
				"AI_STATUS = '1' OR "+
				"AI_STATUS = '13'"+
				") AND "+
				"STEP_SEQ_NO <> 1 AND "+
				"DEL_CHECK = '0' AND "+
				"READ_CHECK = '0'"
			);
			actor_incident_inq.refresh();
			return ((actor_incident_inq.next())?actor_incident_inq.recCount():0);
		}
		catch(Exception e){
			MyLog.error(this,getUProfile(),e);
			return 0;
		}
	}

	/**
	 * Decides the screen mode from the request, fills the parameter map with the workflow
	 * coordinates, marks the actor's item read where that applies, and returns the hidden inputs
	 * for the chosen mode. The public flags it sets drive every later builder, so it runs first.
	 */
	public String getStepDocument(
		String wf_id,
		String wf_ver
	){
		StringBuffer sb_temp=new StringBuffer();

		try{
										
			// The outer test treats a request as a view when it has both __singlereadonly and
			// __readonly, or __singledisabled, or a non-empty __help; anything else is a new
			// document or a draft. Inside, __singlereadonly=true with __readonly=false always
			// takes the step 2 path, and so does a request that passed only through __help.
			if(request.getParameter("__singlereadonly")!=null && request.getParameter("__readonly")!=null
				|| request.getParameter("__singledisabled")!=null
				|| !chkNull.chkNullString(request.getParameter("__help")).equals("")){

				//Step 3
				if(
					(request.getParameter("__singlereadonly")!=null && request.getParameter("__readonly")!=null
					|| request.getParameter("__singledisabled")!=null
					|| chkNull.chkNullString(request.getParameter("__help")).equals(""))
					&& !(chkNull.chkNullString(request.getParameter("__singlereadonly")).equals("true") && chkNull.chkNullString(request.getParameter("__readonly")).equals("false"))
				){
					// The step 3 block needs __singledisabled=true and __readonly=true. Other
					// combinations that reach this point, such as __singledisabled=false, set no
					// flag and add nothing.
					if(chkNull.chkNullString(request.getParameter("__singledisabled")).equals("true") && chkNull.chkNullString(request.getParameter("__readonly")).equals("true")){
						setParam("wf_id",request.getParameter("wf_id"));
						setParam("wf_ver",request.getParameter("wf_ver"));
						setParam("wf_seq_no",request.getParameter("wf_seq_no"));
						setParam("step_id",request.getParameter("step_id"));
						setParam("step_seq_no",request.getParameter("step_seq_no"));
						setParam("actor_id",getUProfile().get("employeeid"));
						setParam("position_code",getUProfile().get("job"));
						// The screen record's screen_value is merged after the coordinates are
						// set, so a stored name equal to one of them replaces the request value.
						setWFDataValue(screenSingle.getDataLabel("screen_value"));
						// changeReadFlag reads the coordinates and actor_id just set, so it must
						// follow them.
						changeReadFlag();

						// isArchive=true loads the archive unless isAdminDelete is also true. That
						// case goes to the admin delete branch, which also loads the archive and
						// sets both flags.
						if(chkNull.chkNullString(request.getParameter("isArchive")).equals("true") && !chkNull.chkNullString(request.getParameter("isAdminDelete")).equals("true")){
							setParam("wf_runno",request.getParameter("__runno"));
							setArchiveData();
							isArchive=true;
						}
						else if(chkNull.chkNullString(request.getParameter("isAdminEdit")).equals("true")){
							isAdminEdit=true;
							// Narrows the screen record's column list to its key columns plus
							// screen_value.
							screenSingle.getRecord().setColumn(screenSingle.getRecord().getListKey()+","+"screen_value");
						}
						else if(chkNull.chkNullString(request.getParameter("isAdminDelete")).equals("true")){
							setParam("wf_runno",request.getParameter("__runno"));
							setArchiveData();
							isArchive=true;
							isAdminDelete=true;
						}
						else if(chkNull.chkNullString(request.getParameter("isAdminClean")).equals("true")){
							isAdminClean=true;
						}
						else if(!screenSingle.getDataLabel("wf_status").equals("1")
							|| !getUProfile().get("employeeid").equals(screenSingle.getDataLabel("initiator"))){
							// Reached when no admin or archive flag applies. A viewer who is not
							// the initiator, or any viewer once wf_status is no longer 1, gets the
							// read-only step 3 view; the initiator of a status-1 document gets
							// cancel.
							isStep3=true;
						}
						else
							isStepCancel=true;

							// These appends run for every mode chosen above. The document identity
							// fields are added only for the admin and cancel modes, and
							// __wfapprove only for cancel.
							sb_temp.append("<!-- Begin Step3 -->\n");
							if(isAdminEdit || isAdminDelete || isAdminClean || isStepCancel){
								if(isStepCancel)
									sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__wfapprove\" VALUE=\"true\">\n");
								sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__doc_no\" VALUE=\""+screenSingle.getDataLabel("doc_no")+"\">\n");
								sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__initiator\" VALUE=\""+screenSingle.getDataLabel("initiator")+"\">\n");
								sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__position_code\" VALUE=\""+screenSingle.getDataLabel("position_code")+"\">\n");
							}

						// screen_value is attribute-encoded because it carries free name,value#...
						// text.
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__screen_value\" VALUE=\""+encodeAttribute(screenSingle.getDataLabel("screen_value"))+"\">\n");
						sb_temp.append("<!-- End Step3 -->\n");
					}
				}
				else{
					// Step 2 path: the same coordinate setup, screen_value merge and read-flag
					// update as the step 3 block.
					setParam("wf_id",request.getParameter("wf_id"));
					setParam("wf_ver",request.getParameter("wf_ver"));
					setParam("wf_seq_no",request.getParameter("wf_seq_no"));
					setParam("step_id",request.getParameter("step_id"));
					setParam("step_seq_no",request.getParameter("step_seq_no"));
					setParam("actor_id",getUProfile().get("employeeid"));
					setParam("position_code",getUProfile().get("job"));
					setWFDataValue(screenSingle.getDataLabel("screen_value"));
					changeReadFlag();
	
					// On this path the test fails only for a request that came in through __help
					// alone with a wf_status that is neither 7 nor 4; that case becomes cancel.
					// The checks below are taken in order, so isComment=true wins over a returned
					// (status 7) document.
					if(request.getParameter("__singlereadonly")!=null && request.getParameter("__readonly")!=null
						|| request.getParameter("__singledisabled")!=null
						|| chkNull.chkNullString(request.getParameter("__help")).equals("")
						|| screenSingle.getDataLabel("wf_status").equals("7")
						|| screenSingle.getDataLabel("wf_status").equals("4")){
						if(chkNull.chkNullString(request.getParameter("isComment")).equals("true")){
							isStepComment=true;
						}
						else if(screenSingle.getDataLabel("wf_status").equals("7")){
							// A returned document keeps the posted attach_time or starts one from
							// the current millis. A non-numeric value throws
							// NumberFormatException, which the outer catch logs, cutting the
							// output short.
							attach_time=Long.parseLong(chkNull.chkNullString(request.getParameter("attach_time"), String.valueOf((new CscCalendar()).getTimeInMillis())));
							isStepReturn=true;
							sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"attach_time\" VALUE=\""+attach_time+"\">\n");
						}
						else if(screenSingle.getDataLabel("wf_status").equals("4") && chkNull.chkNullString(request.getParameter("isAdminEdit")).equals("")){
							// A status-4 document becomes copy only when isAdminEdit is absent or
							// empty. isAdminEdit=true goes to admin edit, and any other non-empty
							// value falls through to the later checks.
							isStepCopy=true;
						}
						else if(chkNull.chkNullString(request.getParameter("isAdminEdit")).equals("true")){
							isAdminEdit=true;
							screenSingle.getRecord().setColumn(screenSingle.getRecord().getListKey()+","+"screen_value");
						}
						else if(chkNull.chkNullString(request.getParameter("isAdminCancel")).equals("true")){
							isAdminCancel=true;
						}
						else{
							isStep2=true;
						}
					}
					else{
						isStepCancel=true;
					}
						// Every mode on the step 2 path, cancel included, emits __wfapprove=true
						// and the document identity fields.
						sb_temp.append("<!-- Begin Step2 -->\n");
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__wfapprove\" VALUE=\"true\">\n");
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__initiator\" VALUE=\""+screenSingle.getDataLabel("initiator")+"\">\n");
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__position_code\" VALUE=\""+screenSingle.getDataLabel("position_code")+"\">\n");						
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__doc_no\" VALUE=\""+screenSingle.getDataLabel("doc_no")+"\">\n");
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__screen_value\" VALUE=\""+encodeAttribute(screenSingle.getDataLabel("screen_value"))+"\">\n");
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__start_time\" VALUE=\""+screenSingle.getDataLabel("start_time")+"\">\n");
						// reference_param uses the same eight colon-separated fields, in the same
						// order, that getReferenceNoteDocument splits and queries:
						// wf_id:wf_ver:wf_seq_no:step_id:step_seq_no:actor_id:actor_seq_no:position_code.
						if(isStepReturn)
							sb_temp.append(
								"<INPUT TYPE=\"hidden\" NAME=\"reference_param\" VALUE=\""+
									screenSingle.getDataLabel("vw_incident","wf_id")+":"+
									screenSingle.getDataLabel("vw_incident","wf_ver")+":"+
									screenSingle.getDataLabel("vw_incident","wf_seq_no")+":"+
									screenSingle.getDataLabel("vw_incident","step_id")+":"+
									screenSingle.getDataLabel("vw_incident","step_seq_no")+":"+
									screenSingle.getDataLabel("vw_incident","actor_id")+":"+
									screenSingle.getDataLabel("vw_incident","actor_seq_no")+":"+
									screenSingle.getDataLabel("vw_incident","position_code")+
								"\">"
							);

						if(isStepReturn){
							sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"attach_time\" VALUE=\""+attach_time+"\">\n");
						}
						sb_temp.append("<!-- End Step2 -->\n");
				}
        	}
			else{
				// no view flags: a new document (step 1) or a saved draft
				attach_time=Long.parseLong(chkNull.chkNullString(request.getParameter("attach_time"), String.valueOf((new CscCalendar()).getTimeInMillis())));

				// A draft is opened at wf_seq_no 0, step 1, sequence 1, the same coordinates as a
				// new document, plus draft_no for setDraftData.
				if(chkNull.chkNullString(request.getParameter("isDraft")).equals("true")){
					isDraft=true;
					setParam("wf_id",request.getParameter("wf_id"));
					setParam("wf_ver",request.getParameter("wf_ver"));
					setParam("wf_seq_no","0");
					setParam("step_id","1");
					setParam("step_seq_no","1");
					setParam("actor_id",getUProfile().get("employeeid"));
					setParam("position_code",getUProfile().get("job"));
					setParam("draft_no",request.getParameter("draft_no"));
						setDraftData();
				}
				else{
					// New document: the coordinates come from the method arguments, not from the
					// request.
					isStep1=true;
					setParam("wf_id",wf_id);
					setParam("wf_ver",wf_ver);
					setParam("wf_seq_no","0");
					setParam("step_id","1");
					setParam("step_seq_no","1");
					setParam("actor_id",getUProfile().get("employeeid"));
					setParam("position_code",getUProfile().get("job"));
					// An existing screen record supplies screen_value. Otherwise the posted
					// __screen_value is reused, so a re-rendered form keeps its entries, except
					// after a save command.
					if(screenSingle.getRecord().foundData())
						setWFDataValue(screenSingle.getDataLabel("screen_value"));
					else if(!chkNull.chkNullString(request.getParameter("__cmd")).equals("save"))
						setWFDataValue(chkNull.chkNullString(request.getParameter("__screen_value")));
				}

      		// Step 1 inputs: the current user as initiator, wf_command=initiate and
      		// __wfapprove=false, plus empty reference_delete and attach_file_delete fields.
      		sb_temp.append("<!-- Begin Step1 -->\n");
	    		sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__initiator\" VALUE=\""+getUProfile().get("employeeid")+"\">\n");
	    		sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__position_code\" VALUE=\""+getUProfile().get("job")+"\">\n");
	    		sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__doc_no\" VALUE=\""+screenSingle.getDataLabel("doc_no")+"\">\n");
	    		sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__wfapprove\" VALUE=\"false\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"wf_command\" VALUE=\"initiate\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__finflow\" VALUE=\"0\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__wf_status\" VALUE=\""+screenSingle.getDataLabel("wf_status")+"\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"attach_time\" VALUE=\""+attach_time+"\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"reference_delete\" VALUE=\"\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"attach_file_delete\" VALUE=\"\">\n");
					// For a draft, screen_value is read from the row setDraftData left current;
					// otherwise the posted __screen_value is echoed back.
					if(isDraft) sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__screen_value\" VALUE=\""+encodeAttribute(incident_di.getString("screen_value"))+"\">\n");
					else sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__screen_value\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("__screen_value")))+"\">\n");
					
      		sb_temp.append("<!-- End Step1 -->\n");
			}
		}
		catch(Exception e){
			MyLog.error(this,getUProfile(),e);
		}

		return sb_temp.toString();
	}

	public String getHeadDocument(){
		StringBuffer sb_temp=new StringBuffer();

		try{
				sb_temp.append("<!-- Begin Head -->\n");
				sb_temp.append("<TABLE WIDTH=\""+getTableSize()+"\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
				sb_temp.append("\t<TR>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t</TR>\n");
				sb_temp.append("\t<TR>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
				sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
				sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
				sb_temp.append("\t\t\t\t<TR BGCOLOR=\"EFEFEF\">\n");
				// For a new document or a draft the current user is the initiator, so the banner
				// uses the profile's fullname and positionname. Otherwise the values come from the
				// incident view, archived or live.
				if(!(isStep1 || isDraft)){
					// If the vw_hincident child is missing, getChildIncident returns null; the
					// resulting exception is logged, and the markup built so far is returned.
					if(isArchive){
						sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"left\"><span swlang code=\"SW012543\">Initiator</span> : "+getChildIncident("vw_hincident").getString("fbeginer")+"</DIV></TD>\n");						
						sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"right\"><span swlang code=\"SW000308\">Position</span> : "+getChildIncident("vw_hincident").getString("initiator_tposition")+"</DIV></TD>\n");
					}
					else{
						sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"left\"><span swlang code=\"SW012543\">Initiator</span> : "+screenSingle.getDataLabel("vw_incident","fbeginer")+"</DIV></TD>\n");
						sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"right\"><span swlang code=\"SW000308\">Position</span> : "+screenSingle.getDataLabel("vw_incident","initiator_tposition")+"</DIV></TD>\n");
					}
				}
				else{
					// Uses the profile rather than any stored row, since a document that has not
					// been sent has no incident yet.
					sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"left\"><span swlang code=\"SW012543\">Initiator</span> : "+getUProfile().get("fullname")+"</DIV></TD>\n");
					sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"right\"><span swlang code=\"SW000308\">Position</span> : "+getUProfile().get("positionname")+"</DIV></TD>\n");
				}
				sb_temp.append("\t\t\t\t</TR>\n");
				sb_temp.append("\t\t\t</TABLE>\n");
				sb_temp.append("\t\t</FONT></TD>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
				sb_temp.append("\t</TR>\n");
				sb_temp.append("\t<TR>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t</TR>\n");
				sb_temp.append("</TABLE>\n");
				sb_temp.append("<!-- End Head -->\n");
		}
		catch(Exception e){
			MyLog.error(this,getUProfile(),e);
		}
		return sb_temp.toString();
	}

   /**
    * Title bar with a Help button that calls openHelp(). document_name serves both as the swlang
    * code and as the visible text.
    */
   public String getHelpDocument(String document_name){
      
      StringBuffer sb_temp = new StringBuffer();

      try{
         
         sb_temp.append("<!-- Begin Help -->\n");
         sb_temp.append("<TABLE WIDTH=\""+getTableSize()+"\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
         sb_temp.append("\t<TR>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t</TR>\n");
         sb_temp.append("\t<TR>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
         sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
         sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01help\">\n");
         sb_temp.append("\t\t\t\t<TR BGCOLOR=\"EFEFEF\">\n"); 
         sb_temp.append("\t\t\t\t\t<TD WIDTH=\"99%\" BGCOLOR=\"EFEFEF\"><DIV ALIGN=\"center\"><STRONG swlang code=\""+document_name+"\">"+document_name+"</STRONG></DIV></TD>\n"); 
         sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"EFEFEF\"><DIV ALIGN=\"right\"><A HREF=\"JavaScript:openHelp();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_HELP.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A></DIV></TD>\n");
         sb_temp.append("\t\t\t\t</TR>\n");
         sb_temp.append("\t\t\t</TABLE>\n");
         sb_temp.append("\t\t</FONT></TD>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
         sb_temp.append("\t</TR>\n");
         sb_temp.append("\t<TR>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t</TR>\n");
         sb_temp.append("</TABLE>\n");
         sb_temp.append("<!-- End Help -->\n");
      
      }catch( Exception e ){
           MyLog.error(this,getUProfile(),e);
      }
      
      return sb_temp.toString();
   }
   /**
    * Same title bar as getHelpDocument, without the Help button.
    */
   public String getHelpDocument2(String document_name){

      StringBuffer sb_temp = new StringBuffer();

      try{

         sb_temp.append("<!-- Begin Help -->\n");
         sb_temp.append("<TABLE WIDTH=\""+getTableSize()+"\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
         sb_temp.append("\t<TR>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t</TR>\n");
         sb_temp.append("\t<TR>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
         sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
         sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01help\">\n");
         sb_temp.append("\t\t\t\t<TR BGCOLOR=\"EFEFEF\">\n");
         sb_temp.append("\t\t\t\t\t<TD WIDTH=\"99%\" BGCOLOR=\"EFEFEF\"><DIV ALIGN=\"center\"><STRONG swlang code=\""+document_name+"\">"+document_name+"</STRONG></DIV></TD>\n");
         sb_temp.append("\t\t\t\t</TR>\n");
         sb_temp.append("\t\t\t</TABLE>\n");
         sb_temp.append("\t\t</FONT></TD>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
         sb_temp.append("\t</TR>\n");
         sb_temp.append("\t<TR>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t</TR>\n");
         sb_temp.append("</TABLE>\n");
         sb_temp.append("<!-- End Help -->\n");

      }catch( Exception e ){
           MyLog.error(this,getUProfile(),e);
      }

      return sb_temp.toString();
   }
    /**
     * Delegates to the two-argument overload with the CC search link shown; that overload resolves
     * the CC definition through getCC().
     */
    public String getSendToDocument(String document_name){
      
      StringBuffer sb_temp = new StringBuffer(); 
      String outStr = null;
     
      // By default, the CC search button is shown
      outStr = getSendToDocument(document_name,false);
      sb_temp.append(outStr);
      return sb_temp.toString();
   }
   /**
    * Keeps the CC field but drops its search link.
    */
   public String getSendToDocumentWithoutCC(String document_name){

      StringBuffer sb_temp = new StringBuffer();
      String outStr = null;

      // Hide CC is true
      outStr = getSendToDocument(document_name,true);
      sb_temp.append(outStr);
      return sb_temp.toString();
   }
   /**
    * Uses the three-argument overload, which takes CC from the fixed CC_NAME definition and can
    * add the Docno row.
    */
   public String getSendToDocumentWithDocno(String document_name, boolean Docno){

      StringBuffer sb_temp = new StringBuffer();
      String outStr = null;

      outStr = getSendToDocument(document_name,false,Docno);
      sb_temp.append(outStr);
      return sb_temp.toString();
   }
   /**
    * Uses getSendToDocumentAndSearch with the To and document-number search links off, and the CC
    * search and clear links on.
    */
   public String getSendToDocumentNoSearch(String document_name){

      StringBuffer sb_temp = new StringBuffer();
      String outStr = null;

      // Search button is false
      outStr = getSendToDocumentAndSearch(document_name,false,false);
      sb_temp.append(outStr);
      return sb_temp.toString();
   }
   /**
    * Same as getSendToDocumentNoSearch, with the To and document-number search links on.
    */
   public String getSendToDocumentSearch(String document_name){

      StringBuffer sb_temp = new StringBuffer();
      String outStr = null;

      // Search button is true
      outStr = getSendToDocumentAndSearch(document_name,false,true);
      sb_temp.append(outStr);
      return sb_temp.toString();
   }
   /**
    * Send-to block with an optional Docno row. In step 3, admin or archive modes, it returns only
    * its two marker comments.
    */
   public String getSendToDocument(String document_name, boolean hidentCC ,boolean openDocno){
      
      StringBuffer sb_temp = new StringBuffer();

      try{
         
         sb_temp.append("<!-- Begin Send To -->\n");
         
         // The send-to block is not shown in step 3, admin modes or archive
         if(!this.isStep3 && !this.isAdminEdit && !this.isAdminCancel && !this.isAdminDelete && !this.isAdminClean 
               && !this.isArchive){         
            sb_temp.append("<TABLE WIDTH=\""+getTableSize()+"\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
            sb_temp.append("\t<TR>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t</TR>\n");
            sb_temp.append("\t<TR>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
            sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
            sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
             
            // To and CC rows appear only for step 1, step 2 and drafts; cancel, comment, return
            // and copy modes get the Subject row alone.
            if ( this.isStep1 || this.isStep2 || this.isDraft){

               // getSendTo and getCC(String) parse the coordinates with Integer.parseInt. A
               // missing coordinate throws here, and the catch leaves the block cut off after the
               // inner table opening.
               String [] sendto = getSendTo();
               String [] sendcc = getCC("CC_NAME");
                  
               sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\" ID=\"RowSendTo\">\n");
               sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\" "+this.css_label+"  BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW007591\">To</span> : </DIV></TD>\n");
               sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  "+this.css_input+" BGCOLOR=\"#EFEFEF\">\n");
               // Each field gives chkNullString the posted parameter first and the computed
               // recipient value second.
               sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("sendto"),sendto[0]))+"\" CLASS=\"txt01\" READONLY>\n");
               // sendto[1] is spliced into the goHelp call as the third argument. getSendTo builds
               // it as a quoted literal such as 'E1,E2', or '' by default.
               sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto',"+sendto[1]+");\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
               sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("wf_next_actor"),sendto[2]))+"\">\n");
               sb_temp.append("\t\t\t\t\t</TD>\n");
               sb_temp.append("\t\t\t\t</TR>\n");
               sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
               sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  "+this.css_label+" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW001102\">CC</span> : </DIV></TD>\n");
               sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  "+this.css_input+" BGCOLOR=\"#EFEFEF\">\n");
               sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"cc\" SIZE=\"40\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("cc"),sendcc[0]))+"\" CLASS=\"txt01\">\n");
               if(!hidentCC){
                  sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript:goHelp('MEMPLOYEEHELP','cc','');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image2','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image2\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
               }
               sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"hidden\" NAME=\"wf_cc_actor\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("wf_cc_actor"),sendcc[2]))+"\">\n");
               sb_temp.append("\t\t\t\t\t</TD>\n");
               sb_temp.append("\t\t\t\t</TR>\n");
            } 
                  
            sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
            sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  "+this.css_label+" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW000962\">Subject</span> : </DIV></TD>\n");
            sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  "+this.css_input+" BGCOLOR=\"#EFEFEF\">\n");
            sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"subject\" SIZE=\"50\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("subject")))+"\" CLASS=\"txt01\" READONLY>\n");
            // The subject field is filled on the client by swap2String with document_name.
            sb_temp.append("\t\t\t\t\t\t<SCRIPT LANGUAGE=\"JavaScript\">document.cscform.subject.value=new swaplang().swap2String(\""+document_name+"\");</SCRIPT>\n");         
            // The document-number search link is left out in step 2, comment and return modes.
            if (!this.isStep2 && !this.isStepComment && !this.isStepReturn)
            sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript:linkHelpWF('WORKFLOW_DATAHELP','__docno');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('doc_no_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"> <IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"doc_no_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
            sb_temp.append("\t\t\t\t\t</TD>\n");
            sb_temp.append("\t\t\t\t</TR>\n");
                     // openDocno adds a read-only row with the screen record's doc_no.
                     if (openDocno) {
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  "+this.css_label+" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Docno\")</SCRIPT> : </DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  "+this.css_input+" BGCOLOR=\"#EFEFEF\">\n");
                sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"docnotext\" SIZE=\"15\" VALUE=\""+screenSingle.getDataLabel("doc_no")+"\" CLASS=\"txt01\" READONLY>\n");
                sb_temp.append("\t\t\t\t</TR>\n");
                        }
            sb_temp.append("\t\t\t</TABLE>\n");
            sb_temp.append("\t\t</FONT></TD>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
            sb_temp.append("\t</TR>\n");
            sb_temp.append("\t<TR>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t</TR>\n");
            sb_temp.append("</TABLE>\n");            
         } 
         
         sb_temp.append("<!-- End Send To -->\n");
         
      } catch( Exception e ){
        MyLog.error(this,getUProfile(),e);
      }
      
      return sb_temp.toString();
   } 

   /**
    * Escapes & < > " ' for a double-quoted HTML attribute value. null is returned as null.
    */
   private static String encodeAttribute(String value){
      if(value == null){
         return value;
      }
      StringBuilder sb = new StringBuilder(value.length());
      for(int i = 0; i < value.length(); i++){
         char c = value.charAt(i);
         switch(c){
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

    /**
     * Encodes a text value for use inside a double-quoted HTML attribute.
     */
    private static String escapeAttr(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Builds the "send to" HTML block (To, CC and Subject rows) for a document.
     */
    public String getSendToDocument(String document_name, boolean hidentCC) {
        StringBuffer sb_temp = new StringBuffer();
        try {
            sb_temp.append("<!-- Begin Send To -->\n");
            if (!isStep3 && !isAdminEdit && !isAdminCancel && !isAdminDelete && !isAdminClean && !isArchive) {
                sb_temp.append("<TABLE WIDTH=\"" + getTableSize() + "\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
                sb_temp.append("\t<TR>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t</TR>\n");
                sb_temp.append("\t<TR>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
                sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
                sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
                if (isStep1 || isStep2 || isDraft) {
                    String[] sendto = getSendTo();
                    // This overload resolves the CC definition through getCC(), where the other
                    // two use the fixed CC_NAME.
                    String[] sendcc = getCC();
                    sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\" ID=\"RowSendTo\">\n");
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\" " + css_label + "  BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW007591\">To</span> : </DIV></TD>\n");
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  " + css_input + " BGCOLOR=\"#EFEFEF\">\n");
                    sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("sendto"), sendto[0])) + "\" CLASS=\"txt01\" READONLY>\n");
                    sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto'," + sendto[1] + ");\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
                    sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("wf_next_actor"), sendto[2])) + "\">\n");
                    sb_temp.append("\t\t\t\t\t</TD>\n");
                    sb_temp.append("\t\t\t\t</TR>\n");
                    sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  " + css_label + " BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW001102\">CC</span> : </DIV></TD>\n");
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  " + css_input + " BGCOLOR=\"#EFEFEF\">\n");
                    sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"cc\" SIZE=\"40\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("cc"), sendcc[0])) + "\" CLASS=\"txt01\">\n");
                    if (!hidentCC) {
                        sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript:goHelp('MEMPLOYEEHELP','cc','');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image2','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image2\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
                    }
                    sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"hidden\" NAME=\"wf_cc_actor\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("wf_cc_actor"), sendcc[2])) + "\">\n");
                    sb_temp.append("\t\t\t\t\t</TD>\n");
                    sb_temp.append("\t\t\t\t</TR>\n");
                }
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  " + css_label + " BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW000962\">Subject</span> : </DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  " + css_input + " BGCOLOR=\"#EFEFEF\">\n");
                sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"subject\" SIZE=\"50\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("subject"))) + "\" CLASS=\"txt01\" READONLY>\n");
                sb_temp.append("\t\t\t\t\t\t<SCRIPT LANGUAGE=\"JavaScript\">document.cscform.subject.value=new swaplang().swap2String(\"" + document_name + "\");</SCRIPT>\n");
                if (!isStep2 && !isStepComment && !isStepReturn) {
                    sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript:linkHelpWF('WORKFLOW_DATAHELP','__docno');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('doc_no_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"> <IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"doc_no_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
                }
                sb_temp.append("\t\t\t\t\t</TD>\n");
                sb_temp.append("\t\t\t\t</TR>\n");
                sb_temp.append("\t\t\t</TABLE>\n");
                sb_temp.append("\t\t</FONT></TD>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
                sb_temp.append("\t</TR>\n");
                sb_temp.append("\t<TR>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t</TR>\n");
                sb_temp.append("</TABLE>\n");
            }
            sb_temp.append("<!-- End Send To -->\n");
        } catch (Exception e) {
            MyLog.error(this, getUProfile(), e);
        }
        return sb_temp.toString();
    }

    /**
     * Builds the "send to" HTML block; isSearch controls whether the search links are shown.
     */
    public String getSendToDocumentAndSearch(String document_name, boolean hidentCC, boolean isSearch) {
        StringBuffer sb_temp = new StringBuffer();
        try {
            sb_temp.append("<!-- Begin Send To -->\n");
            if (!isStep3 && !isAdminEdit && !isAdminCancel && !isAdminDelete && !isAdminClean && !isArchive) {
                sb_temp.append("<TABLE WIDTH=\"" + getTableSize() + "\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
                sb_temp.append("\t<TR>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t</TR>\n");
                sb_temp.append("\t<TR>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
                sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
                sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
                if (isStep1 || isStep2 || isDraft) {
                    String[] sendto = getSendTo();
                    String[] sendcc = getCC("CC_NAME");
                    sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\" ID=\"RowSendTo\">\n");
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\" " + css_label + "  BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW007591\">To</span> : </DIV></TD>\n");
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  " + css_input + " BGCOLOR=\"#EFEFEF\">\n");
                    sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("sendto"), sendto[0])) + "\" CLASS=\"txt01\" READONLY>\n");
                    // isSearch controls both the To search link and the document-number link; the
                    // CC links depend only on hidentCC.
                    if (isSearch) {
                        sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto'," + sendto[1] + ");\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
                    }
                    sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("wf_next_actor"), sendto[2])) + "\">\n");
                    sb_temp.append("\t\t\t\t\t</TD>\n");
                    sb_temp.append("\t\t\t\t</TR>\n");
                    sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  " + css_label + " BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW001102\">CC</span> : </DIV></TD>\n");
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  " + css_input + " BGCOLOR=\"#EFEFEF\">\n");
                    sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"cc\" SIZE=\"40\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("cc"), sendcc[0])) + "\" CLASS=\"txt01\">\n");
                    if (!hidentCC) {
                        sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript:goHelp('MEMPLOYEEHELP','cc','');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image2','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image2\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
                        // The clear link calls clearCCActor. It appears only in this variant, next
                        // to the CC search link.
                        sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript:clearCCActor();\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image3','','../IMAGES/BUTTON/SWAP/DEL_SWAP24.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/DEL24.gif\" ALT=\"SEARCH\" NAME=\"employee_image3\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
                    }
                    sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"hidden\" NAME=\"wf_cc_actor\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("wf_cc_actor"), sendcc[2])) + "\">\n");
                    sb_temp.append("\t\t\t\t\t</TD>\n");
                    sb_temp.append("\t\t\t\t</TR>\n");
                }
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  " + css_label + " BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW000962\">Subject</span> : </DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  " + css_input + " BGCOLOR=\"#EFEFEF\">\n");
                sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"subject\" SIZE=\"50\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("subject"))) + "\" CLASS=\"txt01\" READONLY>\n");
                sb_temp.append("\t\t\t\t\t\t<SCRIPT LANGUAGE=\"JavaScript\">document.cscform.subject.value=new swaplang().swap2String(\"" + document_name + "\");</SCRIPT>\n");
                if (isSearch) {
                    sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript:linkHelpWF('WORKFLOW_DATAHELP','__docno');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('doc_no_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"> <IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"doc_no_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
                }
                sb_temp.append("\t\t\t\t\t</TD>\n");
                sb_temp.append("\t\t\t\t</TR>\n");
                sb_temp.append("\t\t\t</TABLE>\n");
                sb_temp.append("\t\t</FONT></TD>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
                sb_temp.append("\t</TR>\n");
                sb_temp.append("\t<TR>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t</TR>\n");
                sb_temp.append("</TABLE>\n");
            }
            sb_temp.append("<!-- End Send To -->\n");
        } catch (Exception e) {
            MyLog.error(this, getUProfile(), e);
        }
        return sb_temp.toString();
    }

	
	/**
	 * Remark row built from the screen's REMARK label and input, with a script that seeds values
	 * for new, draft and archived documents.
	 */
	public String getRemarkDocument() {

		StringBuffer sb_temp = new StringBuffer();
		
		try {
			
			sb_temp.append("<!-- Begin Remark -->\n");
			
			// main table
			sb_temp.append("<TABLE WIDTH=\"" + getTableSize() + "\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
			sb_temp.append("\t<TR>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t</TR>\n");
			sb_temp.append("\t<TR>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
			sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");

			// table in table
			sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
			sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
			sb_temp.append("\t\t\t\t\t<TD WIDTH=\"15%\"  " + css_label + " VALIGN=\"top\" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\">" + screenSingle.getLabel("remark") + " :</DIV></TD>\n");
			
			sb_temp.append("\t\t\t\t\t<TD WIDTH=\"85%\"  " + css_input + " BGCOLOR=\"#FFFFFF\">\n");
				// Both branches emit the same REMARK input; they differ only in the script that
				// follows it.
				if (!isStep1 && !isDraft && !isArchive) {				// not step 1, draft or archive
					sb_temp.append("\t\t\t\t\t\t" + screenSingle.getInput("REMARK") + "\n");
				} else {												// step 1, draft or archive
					sb_temp.append("\t\t\t\t\t\t" + screenSingle.getInput("REMARK") + "\n");
					// A new step 1 document with an empty remark copies the input's value into
					// __remark on load. A step 1 document that already has a remark gets no
					// script.
					if ( screenSingle.getDataLabel("REMARK").trim().length() < 1 && isStep1) {	// is new, create 
						sb_temp.append("\t\t\t\t\t\t<SCRIPT LANGUAGE=\"JavaScript\">setValue('__remark',document.cscform.remark.value);</SCRIPT>\n");
					} else if (isDraft || isArchive) {					// draft or archive, set the stored value
						// escape the stored remark for use inside a JavaScript string literal
						String remark = getIncidentValue("remark");
						if (remark != null) {
							// Replacing </ with <\/ stops a stored remark containing </script>
							// from closing the script element early. The other replacements keep
							// the single-quoted string intact.
							remark = remark.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
						}
						// The value comes from incident_di, so a draft or archive remark depends
						// on setDraftData or setArchiveData having loaded it.
						sb_temp.append("\t\t\t\t\t\t<SCRIPT LANGUAGE=\"JavaScript\">setValue('remark','" + remark + "');</SCRIPT>\n");
						sb_temp.append("\t\t\t\t\t\t<SCRIPT LANGUAGE=\"JavaScript\">setValue('__remark',document.cscform.remark.value);</SCRIPT>\n");
					}
				}
			sb_temp.append("\t\t\t\t\t</TD>\n");
			
			sb_temp.append("\t\t\t\t</TR>\n");
			sb_temp.append("\t\t\t</TABLE>\n");
			
			sb_temp.append("\t\t</FONT></TD>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
			sb_temp.append("\t</TR>\n");
			sb_temp.append("\t<TR>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t</TR>\n");
			sb_temp.append("</TABLE>\n");
			
			sb_temp.append("<!-- End Remark -->\n");
			
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
		}
		return sb_temp.toString();
	}
	
	/**
	 * Command and comment inputs for the actor's action, plus a hidden wf_command for modes
	 * without radio buttons.
	 */
	public String getWorkflowCommandDocument() {
		StringBuffer sb_temp = new StringBuffer();
		try {
			sb_temp.append("<!-- Begin Workflow Command -->\n");
			// The visible table appears only in step 2 and comment modes. Step 2 adds the Approve,
			// Disapprove and Return radios (send, abort, return), with send checked.
			if (isStep2 || isStepComment) {

				sb_temp.append("<TABLE WIDTH=\"" + getTableSize() + "\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
				sb_temp.append("\t<TR>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t</TR>\n");
				sb_temp.append("\t<TR>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
				sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");

				sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
					if (isStep2) {
					
						sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#EFEFEF\">\n");
						sb_temp.append("\t\t\t\t\t<TD  " + css_label + "  WIDTH=\"26%\" BGCOLOR=\"#0099CC\" ALIGN=\"right\" CLASS=\"txt01\"><span swlang code=\"SW001109\">Command</span> :</TD>\n");
						sb_temp.append("\t\t\t\t\t<TD  " + css_input + " WIDTH=\"74%\" BGCOLOR=\"#EFEFEF\">\n");
						
							sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"radio\" NAME=\"wf_command\" VALUE=\"send\" CHECKED>\n");
							sb_temp.append("\t\t\t\t\t\t<span swlang code=\"SW002211\">Approve</span>\n");
							sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"radio\" NAME=\"wf_command\" VALUE=\"abort\">\n");
							sb_temp.append("\t\t\t\t\t\t<span swlang code=\"SW009621\">Disapprove</span>\n");
							sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"radio\" NAME=\"wf_command\" VALUE=\"return\">\n");
							sb_temp.append("\t\t\t\t\t\t<span swlang code=\"SW012525\">Return</span>\n");
						sb_temp.append("\t\t\t\t\t</TD>\n");
						sb_temp.append("\t\t\t\t</TR>\n");
					}
					sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#EFEFEF\">\n");
					sb_temp.append("\t\t\t\t\t<TD  " + css_label + " WIDTH=\"26%\" BGCOLOR=\"#0099CC\" ALIGN=\"right\" CLASS=\"txt01\"><span swlang code=\"SW006915\">Comments</span> :</TD>\n");
					sb_temp.append("\t\t\t\t\t<TD  " + css_input + " WIDTH=\"74%\" BGCOLOR=\"#EFEFEF\">\n");
						sb_temp.append("\t\t\t\t\t\t<TEXTAREA  NAME='comments' COLS='50' ROWS='4' WRAP=''></TEXTAREA>\n");
					sb_temp.append("\t\t\t\t\t</TD>\n");
					sb_temp.append("\t\t\t\t</TR>\n");
				sb_temp.append("\t\t\t</TABLE>\n");
				
				sb_temp.append("\t\t</FONT></TD>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
				sb_temp.append("\t</TR>\n");
				sb_temp.append("\t<TR>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
				sb_temp.append("\t</TR>\n");
				sb_temp.append("</TABLE>\n");
			}
			
		// Comment mode posts wf_command=comment, and cancel, return and admin modes post an empty
		// wf_command. Step 1 gets wf_command=initiate from getStepDocument instead.
		if (isStepComment) {
			sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"wf_command\" VALUE=\"comment\">");
		} else if (isStepCancel || isStepReturn || isAdminCancel || isAdminClean || isAdminDelete) {
			sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"wf_command\" VALUE=\"\">");
		}
		sb_temp.append("<!-- End Workflow Command -->\n");
			
	} catch (Exception e) {
		MyLog.error(this, getUProfile(), e);
	}
	return sb_temp.toString();
	}

    /**
     * Reference Note rows, one per referenced workflow item, each showing its check text, document
     * number and start date; step 1 and drafts also get the edit links.
     */
    public String getReferenceNoteDocument() {
        StringBuffer sb_temp = new StringBuffer();
        try {
            sb_temp.append("<!-- Begin Reference Note -->\n");
            sb_temp.append(new StringBuilder("<TABLE WIDTH=\"").append(getTableSize()).append("\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n").toString());
            sb_temp.append("\t<TR>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t</TR>\n");
            sb_temp.append("\t<TR>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
            sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
            sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
            StringBuffer reference_temp = new StringBuffer();
            String reference_param = "";
            DbInquiry wf_reference_di = null;
            // Stored references come from the draft or archive child inquiry, or from the screen
            // record's wf_reference child for live documents.
            if (isDraft) {
                wf_reference_di = getChildIncident("wf_reference_draft");
            } else if (isArchive) {
                wf_reference_di = getChildIncident("hwf_reference");
            } else {
                wf_reference_di = (DbInquiry) screenSingle.getRecord().getChild("wf_reference");
            }
            // Stored references are used unless __cmd is exactly save; this test is
            // case-sensitive, while the one below ignores case. Each row adds one comma-prefixed
            // entry, and the leading comma is removed afterwards.
            if (wf_reference_di != null && wf_reference_di.foundData() && !chkNull.chkNullString(request.getParameter("__cmd")).equals("save")) {
                do {
                    reference_temp.append(new StringBuilder(",").append(wf_reference_di.getString("REF_WF_ID")).append(":").append(wf_reference_di.getString("REF_WF_VER")).append(":").append(wf_reference_di.getString("REF_WF_SEQ_NO")).append(":").append(wf_reference_di.getString("REF_STEP_ID")).append(":").append(wf_reference_di.getString("REF_STEP_SEQ_NO")).append(":").append(wf_reference_di.getString("REF_ACTOR_ID")).append(":").append(wf_reference_di.getString("REF_ACTOR_SEQ_NO")).append(":").append(wf_reference_di.getString("REF_POSITION_CODE")).toString());
                } while (wf_reference_di.next());
                if (reference_temp.length() > 0) {
                    reference_temp = reference_temp.deleteCharAt(0);
                }
                reference_param = reference_temp.toString();
            } else {
                // Otherwise the posted reference_param is reused, except after a save, and each
                // entry listed in reference_delete is removed from it.
                if (!chkNull.chkNullString(request.getParameter("__cmd")).equalsIgnoreCase("save")) {
                    reference_param = chkNull.chkNullString(request.getParameter("reference_param"));
                }
                if (!chkNull.chkNullString(request.getParameter("reference_delete")).equals("")) {
                    String reference_delete = chkNull.chkNullString(request.getParameter("reference_delete"));
                    String[] temp_delete = reference_delete.split(",");
                    for (int i = 0; i < temp_delete.length; i++) {
                        // Example: reference_param 1:1:3:1:1:E1:1:P1,1:1:4:1:1:E2:1:P2 with
                        // reference_delete 1:1:3:1:1:E1:1:P1 leaves ,1:1:4:1:1:E2:1:P2, and the
                        // cleanup below drops the leading comma. replaceFirst reads each entry as
                        // a regular expression.
                        reference_param = reference_param.replaceFirst(temp_delete[i], "");
                    }
                    // Collapses the double commas left where middle entries were removed.
                    while (reference_param.indexOf(",,") > -1) {
                        reference_param = reference_param.replaceAll(",,", ",");
                    }
                    if (reference_param.startsWith(",")) {
                        reference_param = reference_param.replaceFirst(",", "");
                    }
                    if (reference_param.endsWith(",")) {
                        reference_param = reference_param.substring(0, reference_param.length() - 1);
                    }
                }
            }
            // An empty reference_param still splits into one empty element, so the length test is
            // what routes it to the blank row.
            String[] temp = reference_param.split(",");
            if (temp.length > 0 && reference_param.length() > 0) {
                // The first entry needs all eight colon-separated parts. With fewer, the index
                // throws, and the catch logs and returns what was built so far.
                String[] temp2 = temp[0].split(":");
                // escape quotes before the values go into the SQL filter
                for (int j = 0; j < temp2.length; j++) {
                    temp2[j] = temp2[j].replace("'", "''");
                }
                DbInquiry reference_di = null;
                // Archive references are read from vw_hincident1, live ones from vw_incident2.
                if (isArchive) {
                    reference_di = new InitialInquiry(screenSingle.getUProfile()).getDbInquiry("vw_hincident1");
                } else {
                    reference_di = new InitialInquiry(screenSingle.getUProfile()).getDbInquiry("vw_incident2");
                }
                reference_di.setColumn("*");
                reference_di.setFilter(new StringBuilder("WF_ID = '").append(temp2[0]).append("' AND ").append("WF_VER = '").append(temp2[1]).append("' AND ").append("WF_SEQ_NO = '").append(temp2[2]).append("' AND ").append("STEP_ID = '").append(temp2[3]).append("' AND ").append("STEP_SEQ_NO = '").append(temp2[4]).append("' AND ").append("ACTOR_ID = '").append(temp2[5]).append("' AND ").append("ACTOR_SEQ_NO = '").append(temp2[6]).append("' AND ").append("POSITION_CODE = '").append(temp2[7]).append("'").toString());
                reference_di.setParam("show_head_status", "false");
                reference_di.refresh();
                // Only the first reference row carries the label cell. If that reference is not
                // found, the label row is missing and later rows start with a blank cell.
                if (reference_di.next()) {
                    sb_temp.append("\t\t\t\t<TR>");
                    sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_label).append("  WIDTH=\"\" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW001113\">Reference Note</span> :</DIV></TD>").toString());
                    sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_input).append(" WIDTH=\"\"><DIV ALIGN=\"center\">").append(reference_di.getString("fcheck_reference")).append("</DIV></TD>").toString());
                    sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_input).append(" WIDTH=\"\"><DIV ALIGN=\"left\">").append(reference_di.getString("fs_reference_document_doc_no")).append("</DIV></TD>").toString());
                    // wi_start_time is a millisecond value, formatted by CscCalendar.getDDMMYYYY.
                    sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_input).append(" WIDTH=\"\"><DIV ALIGN=\"center\">").append(new CscCalendar(Long.parseLong(reference_di.getString("wi_start_time"))).getDDMMYYYY()).append("</DIV></TD>").toString());
                    sb_temp.append("\t\t\t\t</TR>");
                }
                // Later entries reuse the same inquiry with a new filter, one query per entry.
                for (int i = 1; i < temp.length; i++) {
                    temp2 = temp[i].split(":");
                    for (int j = 0; j < temp2.length; j++) {
                        temp2[j] = temp2[j].replace("'", "''");
                    }
                    reference_di.setFilter(new StringBuilder("WF_ID = '").append(temp2[0]).append("' AND ").append("WF_VER = '").append(temp2[1]).append("' AND ").append("WF_SEQ_NO = '").append(temp2[2]).append("' AND ").append("STEP_ID = '").append(temp2[3]).append("' AND ").append("STEP_SEQ_NO = '").append(temp2[4]).append("' AND ").append("ACTOR_ID = '").append(temp2[5]).append("' AND ").append("ACTOR_SEQ_NO = '").append(temp2[6]).append("' AND ").append("POSITION_CODE = '").append(temp2[7]).append("'").toString());
                    reference_di.setParam("show_head_status", "false");
                    reference_di.refresh();
                    if (reference_di.next()) {
                        sb_temp.append("\t\t\t\t<TR>");
                        sb_temp.append("\t\t\t\t\t<TD WIDTH=\"18%\">&nbsp;</TD>");
                        sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_input).append(" WIDTH=\"\"><DIV ALIGN=\"center\">").append(reference_di.getString("fcheck_reference")).append("</DIV></TD>").toString());
                        sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_input).append(" WIDTH=\"\"><DIV ALIGN=\"left\">").append(reference_di.getString("fs_reference_document_doc_no")).append("</DIV></TD>").toString());
                        sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_input).append(" WIDTH=\"\"><DIV ALIGN=\"center\">").append(new CscCalendar(Long.parseLong(reference_di.getString("wi_start_time"))).getDDMMYYYY()).append("</DIV></TD>").toString());
                        sb_temp.append("\t\t\t\t</TR>");
                    }
                }
            } else {
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">");
                sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_label).append(" WIDTH=\"\" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW001113\">Reference Note</span> :</DIV></TD>").toString());
                sb_temp.append("\t\t\t\t\t<TD COLSPAN=\"4\" BGCOLOR=\"#FFFFFF\">&nbsp;</TD>");
                sb_temp.append("\t\t\t\t</TR>");
            }
            // Only step 1 and drafts can edit references. The current list goes into a hidden
            // field and into the popup link, URL-encoded as UTF-8, next to the form's wf_id and
            // wf_ver.
            if (isStep1 || isDraft) {
                sb_temp.append(new StringBuilder("\t\t\t\t<INPUT TYPE=\"hidden\" NAME=\"reference_param\" VALUE=\"").append(encodeAttribute(reference_param)).append("\">").toString());
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"EFEFEF\">");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"18%\" BGCOLOR=\"#FFFFFF\">&nbsp;</TD>");
                sb_temp.append(new StringBuilder("\t\t\t\t\t<TD COLSPAN=\"4\" BGCOLOR=\"#FFFFFF\"><DIV ALIGN=\"right\"><A HREF=\"#\"></A><A HREF=\"JavaScript:;\" onClick=\"MM_openBrWindow('REFERENCE_NOTE.jsp?wf_id='+document.cscform.wf_id.value+'&wf_ver='+document.cscform.wf_ver.value+'&reference_param=").append(URLEncoder.encode(reference_param, "UTF-8")).append("','REFERENCE_NOTE','SCROLLBARS=yes,STATUS=yes,RESIZABLE=yes,WIDTH=550,HEIGHT=300')\"><IMG SRC=\"../IMAGES/MYNOTE/SEARCH.gif\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\"></A><A HREF=\"JavaScript:GoDelReference();\"><IMG SRC=\"../IMAGES/MYNOTE/DEL.gif\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\"></A></DIV></TD>").toString());
                sb_temp.append("\t\t\t\t</TR>");
            }
            sb_temp.append("\t\t\t</TABLE>\n");
            sb_temp.append("\t\t</FONT></TD>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
            sb_temp.append("\t</TR>\n");
            sb_temp.append("\t<TR>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("\t</TR>\n");
            sb_temp.append("</TABLE>\n");
            sb_temp.append("<!-- End Reference Note -->\n");
        } catch (Exception e) {
            MyLog.error(this, getUProfile(), e);
        }
        return sb_temp.toString();
    }

    public String getAttachFileDocument() {
        return getAttachFileDocument(false);
    }

    // escapes a value for use inside a double-quoted HTML attribute or as element text
    private static String escapeAttachAttribute(String value) {
        if (value == null) {
            return null;
        }
        // & is replaced first so the entities added after it are not escaped again: a&"b becomes
        // a&amp;&quot;b. Single quotes are left as they are.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Attachment panel that lists files from the stored, archive or temp folder with checkboxes
     * and download links, plus upload and delete links in editable modes.
     */
    public String getAttachFileDocument(boolean showAllStep) {
        StringBuffer sb_temp = new StringBuffer();

        try {
            sb_temp.append("<!-- Begin Attach File -->\n");

            // With showAllStep in step 2, the panel also echoes the request's alert, application,
            // run number, document number and read-only values as hidden fields, each escaped for
            // the attribute.
            if (showAllStep && isStep2) {
                // attach_time names the temp folder for this editing session. On the first render
                // it is the current time in millis, and it is written back as a hidden field so
                // later posts reuse the same folder. A non-numeric value throws
                // NumberFormatException, which the catch below logs. Outside this branch
                // attach_time keeps its field value, which starts at 0.
                attach_time = Long.parseLong(chkNull.chkNullString(request.getParameter("attach_time"), String.valueOf(new CscCalendar().getTimeInMillis())));
                sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"attach_time\" VALUE=\"" + attach_time + "\">\n");
                sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__alertflag\" VALUE=\"" + escapeAttachAttribute(chkNull.chkNullString(request.getParameter("__alertflag"))) + "\">\n");
                sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__appname\" VALUE=\"" + escapeAttachAttribute(chkNull.chkNullString(request.getParameter("__appname"))) + "\">\n");
                sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__runno\" VALUE=\"" + escapeAttachAttribute(chkNull.chkNullString(request.getParameter("__runno"))) + "\">\n");
                sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"document_no\" VALUE=\"" + escapeAttachAttribute(chkNull.chkNullString(request.getParameter("document_no"))) + "\">\n");
                sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__singlereadonly\" VALUE=\"" + escapeAttachAttribute(chkNull.chkNullString(request.getParameter("__singlereadonly"))) + "\">\n");
                sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__readonly\" VALUE=\"" + escapeAttachAttribute(chkNull.chkNullString(request.getParameter("__readonly"))) + "\">\n");
            }
            sb_temp.append("<TABLE WIDTH=\"" + getTableSize() + "\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
            sb_temp.append("	<TR>\n");
            sb_temp.append("		<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("		<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("		<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("	</TR>\n");

            sb_temp.append("	<TR>\n");
            sb_temp.append("		<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
            sb_temp.append("		<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");

            sb_temp.append("			<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");


            // download_utils builds each file's link from the upload field, subfolder and file
            // name set on it. download, when set, is the folder that gets listed.
            FileDownloadUtils2 download_utils = new FileDownloadUtils2();
            InitialEnvironment environment = new InitialEnvironment("GLOBAL");
            Downloadfile download = null;



            DbInquiry attached_file_di = (DbInquiry) screenSingle.getRecord().getChild("ATTACHED_FILE");

            // Stored attachment rows are listed only when the record has ATTACHED_FILE data and
            // __cmd is not exactly "save". This check is case-sensitive, while the temp-folder one
            // below ignores case.
            if (!(attached_file_di == null || !attached_file_di.foundData()) && !chkNull.chkNullString(request.getParameter("__cmd")).equals("save")) { // attachments already stored for the document
                // Folder layout is base dir + companyid/WF_ID/WF_VER/WF_SEQ_NO, e.g. companyid C1,
                // WF_ID W, WF_VER 2, WF_SEQ_NO 7 gives C1/W/2/7. The subfolder set below must
                // be the same relative path so the download links point at the folder being
                // listed.
                String source = environment.getValue("DIRNOTEATTACHTFILE-dir") + screenSingle.getUProfile().get("companyid") + "/" + attached_file_di.getString("WF_ID") + "/" + attached_file_di.getString("WF_VER") + "/" + attached_file_di.getString("WF_SEQ_NO");
                download = new Downloadfile(source);
                download_utils.setUploadField("attached_file.file_name");
                download_utils.setSubfolder(screenSingle.getUProfile().get("companyid") + "/" + attached_file_di.getString("WF_ID") + "/" + attached_file_di.getString("WF_VER") + "/" + attached_file_di.getString("WF_SEQ_NO"));

                if (isStepReturn) { // return step: copy the stored files to the temp folder
                    // The folder is created first when missing. After the copy, the listing and
                    // the download links point at the copy under subfolder attach_time instead of
                    // the stored folder.
                    File destination = new java.io.File(environment.getValue("DIRNOTEATTACHTEMP-dir") + attach_time);
                    if (!destination.exists()) {
                        destination.mkdirs();
                    }

                    new FileUtil().copyFolder2Folder(source, environment.getValue("DIRNOTEATTACHTEMP-dir") + attach_time);

                    download = new Downloadfile(environment.getValue("DIRNOTEATTACHTEMP-dir") + attach_time);
                    download_utils.setUploadField("attached_file_temp.file_name");
                    download_utils.setSubfolder(String.valueOf(attach_time));
                }
            } else { // draft, archive or temp folder
                // The draft's files are moved into the temp folder here. This must happen before
                // the temp-folder lookup below, which is what actually lists them, since
                // download stays null in this branch.
                if (isDraft) {
                    // The current draft attachment record is cast to Attached_file_draft1; a
                    // different type throws ClassCastException, which the outer catch logs. The
                    // record receives this instance's live parameter map.
                    attached_file_di = getChildIncident("attached_file_draft1");
                    if (attached_file_di != null) {
                        Attached_file_draft1 afd = (Attached_file_draft1) attached_file_di.getCurrentDbRecord();
                        afd.setParam(getParam());
                        afd.moveFileToTempFolder(attach_time);
                    }
                } else if (isArchive) {
                    // Archive files are listed from the archive base folder with the same
                    // companyid/WF_ID/WF_VER/WF_SEQ_NO layout. download stays null when the
                    // archive has no attachment rows.
                    attached_file_di = getChildIncident("hattached_file");
                    if (attached_file_di != null && attached_file_di.foundData()) {
                        String source = environment.getValue("DIRNOTEATTACHTFILEARCHIVE-dir") + screenSingle.getUProfile().get("companyid") + "/" + attached_file_di.getString("WF_ID") + "/" + attached_file_di.getString("WF_VER") + "/" + attached_file_di.getString("WF_SEQ_NO");
                        download = new Downloadfile(source);
                        download_utils.setUploadField("hattached_file.file_name");
                        download_utils.setSubfolder(screenSingle.getUProfile().get("companyid") + "/" + attached_file_di.getString("WF_ID") + "/" + attached_file_di.getString("WF_VER") + "/" + attached_file_di.getString("WF_SEQ_NO"));

                    }
                }

                // The temp folder is listed for drafts, step 1 re-renders and any live document
                // without stored rows. It is skipped for archives, when __cmd is save in any case,
                // and while attach_time is still 0.
                if (!isArchive && !chkNull.chkNullString(request.getParameter("__cmd")).equalsIgnoreCase("save")) { // files in the temp folder
                    if (attach_time > 0) {
                        download = new Downloadfile(environment.getValue("DIRNOTEATTACHTEMP-dir") + attach_time);
                        download_utils.setUploadField("attached_file_temp.file_name");
                        download_utils.setSubfolder(String.valueOf(attach_time));
                    }
                }
            }

            if (download != null) {
                CscCalendar calendar = new CscCalendar();
                // The code reads file_name and file_create at the same index, so it relies on the
                // lists from listFile being parallel. file_create holds millisecond values.
                HashMap attach_file_hm = download.listFile();
                ArrayList file_name = (ArrayList) attach_file_hm.get("file_name");
                ArrayList file_size = (ArrayList) attach_file_hm.get("file_size");
                ArrayList file_create = (ArrayList) attach_file_hm.get("file_create");

                // As with references, the first file row carries the Attach File label and later
                // rows a blank cell. An empty folder gives the single blank row.
                if (file_name.size() > 0) { //found file in directory
                    download_utils.setFilename((String) file_name.get(0));
                    calendar.setTimeInMillis(Long.parseLong(file_create.get(0).toString()));
                    sb_temp.append("				<TR>");
                    sb_temp.append("					<TD  " + css_label + " WIDTH=\"18%\" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW004989\">Attach File</span> :</DIV></TD>");

                    sb_temp.append("					<TD   WIDTH=\"04%\"><DIV ALIGN=\"center\"><INPUT TYPE=\"checkbox\" NAME=\"attach_file\" VALUE=\"" + escapeAttachAttribute((String) file_name.get(0)) + "\"></DIV></TD>");
                    sb_temp.append("					<TD  WIDTH=\"68%\"><DIV ALIGN=\"left\"> <A HREF=\"" + download_utils.getDownloadUrl() + "\">" + escapeAttachAttribute((String) file_name.get(0)) + "</A> </DIV></TD>");
                    sb_temp.append("					<TD  WIDTH=\"10%\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYYY() + "</DIV></TD>");
                    sb_temp.append("				</TR>");
                    for (int i = 1; i < file_name.size(); i++) {
                        download_utils.setFilename((String) file_name.get(i));
                        calendar.setTimeInMillis(Long.parseLong(file_create.get(i).toString()));
                        sb_temp.append("				<TR>");

                        sb_temp.append("					<TD WIDTH=\"18%\">&nbsp;</TD>");
                        sb_temp.append("					<TD   WIDTH=\"04%\"><DIV ALIGN=\"center\"><INPUT TYPE=\"checkbox\" NAME=\"attach_file\" VALUE=\"" + escapeAttachAttribute((String) file_name.get(i)) + "\"></DIV></TD>");
                        sb_temp.append("					<TD   WIDTH=\"68%\"><DIV ALIGN=\"left\"> <A HREF=\"" + download_utils.getDownloadUrl() + "\">" + escapeAttachAttribute((String) file_name.get(i)) + "</A> </DIV></TD>");
                        sb_temp.append("					<TD   WIDTH=\"10%\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYYY() + "</DIV></TD>");
                        sb_temp.append("				</TR>");
                    }
                } else { // not found file in directory
                    sb_temp.append("				<TR BGCOLOR=\"#0099CC\">");

                    sb_temp.append("					<TD  " + css_label + "  WIDTH=\"18%\" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW004989\">Attach File</span> :</DIV></TD>");
                    sb_temp.append("					<TD COLSPAN=\"4\" BGCOLOR=\"#FFFFFF\">&nbsp;</TD>");
                    sb_temp.append("				</TR>");
                }
            } else { // no download source
                sb_temp.append("				<TR BGCOLOR=\"#0099CC\">");

                sb_temp.append("					<TD  " + css_label + " WIDTH=\"18%\" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW004989\">Attach File</span> :</DIV></TD>");
                sb_temp.append("					<TD COLSPAN=\"4\" BGCOLOR=\"#FFFFFF\">&nbsp;</TD>");
                sb_temp.append("				</TR>");
            }

            // Upload and delete links, which call uploadFileMyNote and deleteFileMyNote, appear
            // for step 1, drafts and, with showAllStep, step 2.
            if (isStep1 || isDraft || (showAllStep && isStep2)) {
                sb_temp.append("				<TR BGCOLOR=\"EFEFEF\">");

                sb_temp.append("					<TD WIDTH=\"18%\" BGCOLOR=\"#FFFFFF\">&nbsp;</TD>");

                sb_temp.append("					<TD    COLSPAN=\"4\" BGCOLOR=\"#FFFFFF\"><DIV ALIGN=\"right\"><A HREF=\"JavaScript:;\" onClick=\"uploadFileMyNote()\"><IMG SRC=\"../IMAGES/MYNOTE/CLIP.gif\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\"></A><A HREF=\"JavaScript:deleteFileMyNote();\"><IMG SRC=\"../IMAGES/MYNOTE/DEL.gif\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\"></A></DIV></TD>");
                sb_temp.append("				</TR>");
            }



            sb_temp.append("			</TABLE>\n");

            sb_temp.append("		</FONT></TD>\n");
            sb_temp.append("		<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
            sb_temp.append("	</TR>\n");

            sb_temp.append("	<TR>\n");
            sb_temp.append("		<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("		<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("		<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
            sb_temp.append("	</TR>\n");
            sb_temp.append("</TABLE>\n");
            sb_temp.append("<!-- End Attach File -->\n");
        } catch (Exception e) {
            MyLog.error(this,getUProfile(), e);
        }
        return sb_temp.toString();
    }


    /**
     * Calls the two-argument form with the Save Draft button off.
     */
    public String getWorkflowButtonDocument(String save_wf){
        return getWorkflowButtonDocument(save_wf,false);
    }

    /**
     * Button row chosen by the first matching flag, in the order below, so with several flags set
     * the earliest wins. In step 3 the table is left out, and with no matching flag the row is
     * empty.
     */
    public String getWorkflowButtonDocument(String save_wf, boolean draftOn) {
        StringBuffer sb_temp = new StringBuffer();

        try {
            sb_temp.append("<!-- Begin Workflow Button -->\n");
            if (!isStep3) {
                sb_temp.append("<TABLE WIDTH=\"" + getTableSize() + "\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
                sb_temp.append("	<TR>\n");
                if (isStep1 || isDraft) {
                    // draftOn adds Save (SaveDraft), and drafts add Delete (DelDraft). Submit
                    // calls the function named by save_wf, so save_wf=SaveWF yields
                    // JavaScript:SaveWF();.
                    sb_temp.append("		<TD><DIV ALIGN=\"right\">"
                        + (draftOn?
                            "<A HREF=\"JavaScript:SaveDraft();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_SAVE.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A>"
                            :"")
                    );

                    if (isDraft) {
                        sb_temp.append("<A HREF=\"JavaScript:DelDraft();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_DELETE.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A>");
                    }

                    sb_temp.append("<A HREF=\"JavaScript:" + save_wf + "();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_SUBMIT.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A></DIV></TD>");

                } else if (isStepCancel || isAdminCancel) {
                    sb_temp.append("		<TD><DIV ALIGN=\"right\"><A HREF=\"JavaScript:DelWF();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_CANCEL.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A></DIV></TD>");
                } else if (isStep2 || isStepComment) {
                    sb_temp.append("		<TD><DIV ALIGN=\"right\"><A HREF=\"JavaScript:GoWF();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_SUBMIT.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A></DIV></TD>");
                } else if (isStepReturn) {
                    sb_temp.append("		<TD><DIV ALIGN=\"right\"><A HREF=\"JavaScript:EditWF();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_EDIT.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A><A HREF=\"JavaScript:DelWF();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_CANCEL.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A></DIV></TD>");
                } else if (isStepCopy) {
                    sb_temp.append("		<TD><DIV ALIGN=\"right\"><A HREF=\"JavaScript:CopyWF();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_EDIT.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A></DIV></TD>");
                } else if (isAdminEdit) {
                    sb_temp.append("		<TD><DIV ALIGN=\"right\"><A HREF=\"JavaScript:AdminEditWF();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_SAVE.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A></DIV></TD>");
                } else if (isAdminDelete) {
                    sb_temp.append("		<TD><DIV ALIGN=\"right\"><A HREF=\"JavaScript:AdminDeleteWF();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_DELETE.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A></DIV></TD>");
                } else if (isAdminClean) {
                    sb_temp.append("		<TD><DIV ALIGN=\"right\"><A HREF=\"JavaScript:AdminCleanWF();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_CLEAN.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A></DIV></TD>");
                }
                sb_temp.append("	</TR>\n");
                sb_temp.append("</TABLE>\n");
            }
            sb_temp.append("<!-- End Workflow Button -->\n");
        } catch (Exception e) {
            MyLog.error(this,getUProfile(), e);
        }
        return sb_temp.toString();
    }

    
    
    /**
     * History table of the document's routing. It has one row per actor incident, transfer rows
     * under status-7 incidents, then the remaining transfers. It also collects comments for
     * getCommentDocument and sets step_type.
     */
    public String getRoutingDocument()
    {
    	StringBuffer sb_temp = new StringBuffer();
    	String lang = getUProfile().get("lang");
    	String fname = "";
    	String lname = "";
    	
    	// Name columns follow the profile language: actor_fname and actor_lname for THA,
    	// actor_efname and actor_elname otherwise.
    	if("THA".equalsIgnoreCase(lang))
    	{
    		fname="actor_fname";
    		lname="actor_lname";
    	}
    	else
    	{
    		fname="actor_efname";
    		lname="actor_elname";
    	}
    	DbInquiry history_inq;
    	
    	
        try {
            sb_temp.append("<!-- Begin Routing Document -->\n");
            // No history table is built for new documents or drafts.
            if (!isStep1 && !isDraft)
            {
                sb_temp.append("<TABLE WIDTH=\"" + getTableSize() + "\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
                sb_temp.append("\t<TR>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t</TR>\n");
                sb_temp.append("\t<TR>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
                sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
                sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                sb_temp.append("\t\t\t\t\t<TD COLSPAN=\"6\" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"center\">: <script language=\"javascript\">swapLang(\"History Document Routing\");</script> :</DIV></TD>\n");
                sb_temp.append("\t\t\t\t</TR>\n");
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#CCCCCC\">\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"05%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"No.\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"25%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Actor\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"24%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Position\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"18%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Start Time\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"18%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"End Time\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"10%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Action\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t</TR>\n");
                int num = 1;
                StringBuffer temp = new StringBuffer();
                CscCalendar calendar = new CscCalendar();
                DbInquiry transfer_inq;
                if(isArchive){
                	history_inq=getChildIncident("vw_hincident");
                }
                else{
                	history_inq = (DbInquiry)screenSingle.getRecord().getChild("vw_incident");
                }
                // Rows are listed only when history data exists and __cmd is not save.
                if(history_inq!=null&&history_inq.foundData()&&!chkNull.chkNullString(request.getParameter("__cmd")).equals("save")){
                	transfer_inq = null;
                	StringBuffer transfer_id = new StringBuffer();
                	// The exclusion list starts with '' so the NOT IN clause below is never empty.
                	// With transfers T1 and T2 it reads '','T1','T2'.
                	transfer_id.append("''");
                    do{
                        
						// ai_start_time and ai_completion_time are millisecond values. A
						// completion time of 0 leaves the End Time cell blank.
						calendar.setTimeInMillis(Long.parseLong(history_inq.getString("ai_start_time")));
                        sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + (num++) + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + history_inq.getString(fname) + " " + history_inq.getString(lname) + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + history_inq.getString("actor_tposition") + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                        if(history_inq.getString("ai_completion_time").equals("0")){
                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\"></DIV></TD>\n");
                        }
                        else{
                            calendar.setTimeInMillis(Long.parseLong(history_inq.getString("ai_completion_time")));
                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                        }
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + history_inq.getString("fai_action") + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t</TR>\n");
                        // For incidents with ai_status 7, the transfer inquiry is created once,
                        // attached as a child of the history inquiry and refreshed through the
                        // current record. Later status-7 rows reuse it without another refresh.
                        if(history_inq.getString("ai_status").equals("7")){
                            if(transfer_inq == null){
                            	transfer_inq = new InitialInquiry(getUProfile()).getDbInquiry("vw_transfer_share2");
                        		transfer_inq.setColumn("*");
                    			history_inq.putChild(transfer_inq);
                    			history_inq.getCurrentDbRecord().refreshChild("vw_transfer_share");
                            }
                            if(transfer_inq!=null&&transfer_inq.foundData()){
                                do{
                                    // Transfers whose tu_actor_id equals the incident's actor are
                                    // skipped. Each transfer shown adds its transfer_id to the
                                    // exclusion list.
                                    if (!transfer_inq.getString("tu_actor_id").equals(history_inq.getString("actor_id"))) {
                                        calendar.setTimeInMillis(Long.parseLong(transfer_inq.getString("tr_start_time")));
                                        sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + (num++) + "</DIV></TD>\n");
                                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + transfer_inq.getString(fname) + " " + transfer_inq.getString(lname) + "</DIV></TD>\n");
                                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + transfer_inq.getString("actor_tposition") + "</DIV></TD>\n");
                                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                                        if(transfer_inq.getString("tr_completion_time").equals("0")){
                                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\"></DIV></TD>\n");
                                        }
                                        else{
                                            calendar.setTimeInMillis(Long.parseLong(transfer_inq.getString("tr_completion_time")));
                                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                                        }
                                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + transfer_inq.getString("ftransfer_user_action") + "</DIV></TD>\n");
                                        sb_temp.append("\t\t\t\t</TR>\n");
                                        // Quotes in the id are doubled because the list is spliced
                                        // into the SQL filter of the final transfer query.
                                        transfer_id.append(",'"+escapeLiteral(transfer_inq.getString("transfer_id"))+"'");
                                    }
                                }while(transfer_inq.next());
                            }
                            
                        }
                        // comment entry: completion time, actor name, position and text joined by "_@_"
                        if(!history_inq.getString("comments").trim().equals("")&&!history_inq.getString("ai_completion_time").equals("0")){
                            // Only non-blank comments on completed incidents are kept.
                            temp.append(history_inq.getString("ai_completion_time") + "_@_");
                            temp.append(history_inq.getString(fname) + " " + history_inq.getString(lname) + "_@_");
                            temp.append(history_inq.getString("actor_tposition") + "_@_");
                            temp.append(history_inq.getString("comments"));
                            listComment.add(temp.toString());
                            temp.delete(0, temp.length());
                        }
                    }while(history_inq.next());
                    
                    // A fresh transfer query picks up this run's transfers that were not shown
                    // above. On ORACLE and PGSQL it takes every non-null TRANSFER_ID; elsewhere it
                    // excludes the collected ids.
                    transfer_inq = new InitialInquiry(getUProfile()).getDbInquiry("vw_transfer_share2");
            		transfer_inq.setColumn("*");
                
                    // inv must be set before initEnv, which reads the database type from it.
                    inv = new InitialEnvironment(getUProfile().getDbName());
                    initEnv();
                    if(dbVendor.equals("ORACLE")||dbVendor.equals("PGSQL")){
                    	// The workflow coordinates are read from history_inq after the loop has
                    	// run next() to its end, and they are inserted without quotes.
                    	transfer_inq.setFilter("WF_ID=" + history_inq.getString("wf_id") + " AND WF_VER=" + history_inq.getString("wf_ver") + " AND WF_SEQ_NO=" + history_inq.getString("wf_seq_no") + " AND TRANSFER_ID IS NOT NULL");
                    }
                    else{
                    	transfer_inq.setFilter("WF_ID=" + history_inq.getString("wf_id") + " AND WF_VER=" + history_inq.getString("wf_ver") + " AND WF_SEQ_NO=" + history_inq.getString("wf_seq_no")+ " AND TRANSFER_ID NOT IN ("+transfer_id.toString()+")");
                    }
                    transfer_inq.refresh();
                    while (transfer_inq.next()) {
                        calendar.setTimeInMillis(Long.parseLong(transfer_inq.getString("tr_start_time")));
                        sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + (num++) + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + transfer_inq.getString(fname) + " " + transfer_inq.getString(lname) + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + transfer_inq.getString("actor_tposition") + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                        if(transfer_inq.getString("tr_completion_time").equals("0")){
                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\"></DIV></TD>\n");
                        }
                        else{
                            calendar.setTimeInMillis(Long.parseLong(transfer_inq.getString("tr_completion_time")));
                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                        }
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + transfer_inq.getString("ftransfer_user_action") + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t</TR>\n");
                    }
                    // step_type also goes into the parameters, and in step 2 the client hideSendTo
                    // function receives it.
                    step_type = history_inq.getString("step_type");
                    setParam("step_type", step_type);
                    if(isStep2)
                    sb_temp.append("\t\t\t\t<SCRIPT LANGUAGE=\"JavaScript\">hideSendTo('" + step_type + "');</SCRIPT>\n");
                }
                sb_temp.append("\t\t\t</TABLE>\n");
                sb_temp.append("\t\t</FONT></TD>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
                sb_temp.append("\t</TR>\n");
                sb_temp.append("\t<TR>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t</TR>\n");
                sb_temp.append("</TABLE>\n");
            }
            sb_temp.append("<!-- End Routing Document -->\n");
        }
        catch(Exception e) {
            MyLog.error(this, getUProfile(), e);
        }
        return sb_temp.toString();
    }
    
    
    /**
     * Doubles single quotes only; the caller writes the quotes (quoteLiteral(Object) adds them).
     * null gives "".
     */
    private static String escapeLiteral(String value)
    {
    	return value == null ? "" : value.replace("'", "''");
    }
    
    private void initEnv()
    {
    	// Requires inv, which getRoutingDocument sets just before the call. The type is also
    	// printed to standard output.
    	dbVendor = inv.getValue("datasource-dbtype");
    	System.out.print("DB TYPE ==> "+dbVendor);
    }


	/**
	 * Comment blocks built from the entries getRoutingDocument gathered, so the result is ""
	 * unless the routing block was built first on this instance.
	 */
	public String getCommentDocument(){
		StringBuffer sb_temp = new StringBuffer();
		try{		
			// Returns an empty string, without marker comments, for step 1, drafts, or when no
			// comment was collected.
			if(isStep1 || isDraft || listComment.size() <= 0){
				return sb_temp.toString();
			}
			sb_temp.append("<!-- Begin Comment -->\n");
			sb_temp.append("<TABLE WIDTH=\""+getTableSize()+"\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
			sb_temp.append("\t<TR>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t</TR>\n");			
			sb_temp.append("\t<TR>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
			sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
			sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
			String[] comments = null;
			CscCalendar calendar = new CscCalendar();
			for(int i=0; i < listComment.size(); i++){
				// Example: 5000_@_A B_@_Clerk_@_ok gives time 5000 ms, name A B, position Clerk
				// and message ok. A comment that itself contains _@_ splits into more parts, and
				// only the text before it is shown. Entries with fewer than four parts are
				// skipped, but numbering still uses i+1, so the numbers can jump.
				comments = ((String)listComment.get(i)).split("_@_");
				if(comments.length >= 4){
					calendar.setTimeInMillis(Long.parseLong(comments[0]));
					sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
					sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#0099CC\"><DIV ALIGN=\"center\">: <SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"View Comment\");</SCRIPT> :</DIV></TD>\n");
					sb_temp.append("\t\t\t\t</TR>\n");
					sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
					sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#FFFFFF\">\n");
					sb_temp.append("\t\t\t\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
					sb_temp.append("\t\t\t\t\t\t\t<TR BGCOLOR=\"#CCCCCC\">\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Comment No\");</SCRIPT> : "+(i+1)+" </TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD COLSPAN=\"3\"><DIV ALIGN=\"right\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Date\");</SCRIPT> : "+calendar.getDDMMYYYY()+" <SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Time\");</SCRIPT> : "+calendar.getHHMMSS()+"</DIV></TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t</TR>\n");
					sb_temp.append("\t\t\t\t\t\t\t<TR BGCOLOR=\"EFEFEF\">\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD WIDTH=\"18%\" BGCOLOR=\"EFEFEF\"><DIV ALIGN=\"right\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Name\");</SCRIPT> : </DIV></TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD WIDTH=\"37%\" BGCOLOR=\"EFEFEF\">"+escapeHtml(comments[1])+"</TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD WIDTH=\"16%\" BGCOLOR=\"EFEFEF\"><DIV ALIGN=\"right\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Position\");</SCRIPT> : </DIV></TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD WIDTH=\"29%\" BGCOLOR=\"EFEFEF\">"+escapeHtml(comments[2])+"</TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t</TR>\n");
					sb_temp.append("\t\t\t\t\t\t\t<TR BGCOLOR=\"EFEFEF\">\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD><DIV ALIGN=\"right\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Message\");</SCRIPT> :</DIV></TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD COLSPAN=\"3\">"+escapeHtml(comments[3])+"</TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t</TR>\n");
					sb_temp.append("\t\t\t\t\t\t</TABLE>\n");
					sb_temp.append("\t\t\t\t\t</TD>\n");
					sb_temp.append("\t\t\t\t</TR>\n");
				}//< Check Size
			}//<Loop Comment	
			sb_temp.append("\t\t\t</TABLE>\n");
			sb_temp.append("\t\t</FONT></TD>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
			sb_temp.append("\t</TR>\n");
			sb_temp.append("\t<TR>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t</TR>\n");
			sb_temp.append("</TABLE>\n");	
			sb_temp.append("<!-- End Comment -->\n");
		}catch(Exception e){
			MyLog.error(this, getUProfile() ,e);
		}
      return sb_temp.toString();
   }

	/**
	 * Match actor id  = companyid, wf_id, wf_ver, wf_seq_no 
	 * From actor employeeid
	 */
	public HashMap getWorkflowComment(){
		// Returns name and comment lists that pair by index. An actor not found in MEMPLOYEE is
		// left out of both, which keeps them aligned.
		HashMap comment = new HashMap();		
		ArrayList listName = new ArrayList();
		// This local list shadows the field of the same name, so the field is left untouched.
		ArrayList listComment = new ArrayList();
		try{
			DbInquiry memployee_inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPLOYEE");			
			memployee_inq.setColumn("COMPANYID, EMPLOYEEID, EMP_PREFIX, FNAME, LNAME, EFNAME, ELNAME");
			memployee_inq.referLangOn();
			
			DbInquiry actor_incident_inq = new InitialInquiry(getUProfile()).getDbInquiry("actor_incident");
			actor_incident_inq.setColumn("companyid,wf_id,wf_ver,wf_seq_no,actor_id,comments");
			// Comments of every actor on this run are read, with one MEMPLOYEE query per comment
			// row.
			actor_incident_inq.setFilter("wf_id="+quoteLiteral(getParam("wf_id"))+" AND "+"wf_ver"+"="+quoteLiteral(getParam("wf_ver"))+" AND "+"wf_seq_no"+"="+quoteLiteral(getParam("wf_seq_no"))+" AND "+"comments"+"<>''");
			actor_incident_inq.setFetchAll(true);
			actor_incident_inq.refresh();
			while(actor_incident_inq.next()){
				memployee_inq.setFilter("EMPLOYEEID="+quoteLiteral(actor_incident_inq.getString("actor_id")));
				memployee_inq.refresh();
				if(memployee_inq.next()){
					listName.add(memployee_inq.getString("FULLNAME"));
					listComment.add(actor_incident_inq.getString("comments"));					
				}
			}
			comment.put("name",listName);
			comment.put("comment",listComment);
			return comment;
		}catch(Exception e){
			MyLog.error(this, getUProfile(), e);		
		}
		// On error the map is returned as it is, empty if the failure came before the lists were
		// put.
		return comment;
	}


	/**
	 * Redirects after a workflow save according to the first matching request flag. Admin edit,
	 * cancel, clean and delete go to their admin pages and set wf_screen_complete true in the
	 * profile; draft save or delete goes to INBOX.jsp; anything else goes to SENT_COMPLETE.jsp. A
	 * null response, as after setRequest alone, ends in a logged NullPointerException.
	 */
	public void postInsertWorkflowData(){		
		try{	
			if(chkNull.chkNullString(request.getParameter("isAdminEdit")).equals("true")){
				getUProfile().set("wf_screen_complete","true");
				response.sendRedirect("../WORKFLOW_ADMIN/ADMIN_EDIT.jsp");
			}else if(chkNull.chkNullString(request.getParameter("isAdminCancel")).equals("true")){
				getUProfile().set("wf_screen_complete","true");
				response.sendRedirect("../WORKFLOW_ADMIN/ADMIN_CANCEL.jsp");
			}else if(chkNull.chkNullString(request.getParameter("isAdminClean")).equals("true")){
				getUProfile().set("wf_screen_complete","true");
				response.sendRedirect("../WORKFLOW_ADMIN/ADMIN_CLEAN.jsp");
			}else if(chkNull.chkNullString(request.getParameter("isAdminDelete")).equals("true")){
				getUProfile().set("wf_screen_complete","true");
				response.sendRedirect("../WORKFLOW_ADMIN/ADMIN_DELETE.jsp");
			}else if(chkNull.chkNullString(request.getParameter("draft_cmd")).equals("save") || chkNull.chkNullString(request.getParameter("draft_cmd")).equals("delete")){
				response.sendRedirect("../MYNOTE/INBOX.jsp");
			}else{
				response.sendRedirect("../MYNOTE/SENT_COMPLETE.jsp");
			}
		}catch(Exception e){
			MyLog.error(this, getUProfile(), e);		
		}
	}


	/**
	 * Returns the initiator id from the stored screen_value when the workflow_data row loads:
	 * __wf__employeeid, else __wf__empid, else "". If the row is missing or the lookup fails, the
	 * current user's employeeid is returned.
	 */
	public String getInitiator(){
		if(loadWorkflowData()){
			// Example: screen_value __wf__empid,E9#x,1 makes this return E9.
			if(getParam().containsKey("__wf__employeeid")){
				return (String)getParam("__wf__employeeid");
			}else if(getParam().containsKey("__wf__empid")){
				return (String)getParam("__wf__empid");
			}else{
				return "";
			}
		}
		return getUProfile().get("employeeid");	
	}


	/**
	 * Reads workflow_data by wf_id, wf_ver and runno equal to wf_seq_no, and merges its
	 * screen_value into the parameters. A missing coordinate makes toString throw; the error is
	 * logged and the result is false.
	 */
	public boolean loadWorkflowData(){
		try{
			// Get Current WorkFlow Data
			String wf_id = getParam("wf_id").toString();
			String wf_ver = getParam("wf_ver").toString();
			String wf_seq_no = getParam("wf_seq_no").toString();			

			DbInquiry workflow_data_di = new InitialInquiry(getUProfile()).getDbInquiry("workflow_data");
			workflow_data_di.setColumn("companyid,wf_id,wf_ver,doc_no,initiator,position_code,screen_value");
			workflow_data_di.setFilter("wf_id="+quoteLiteral(wf_id)+" AND "+"wf_ver"+"="+quoteLiteral(wf_ver)+" AND runno="+quoteLiteral(wf_seq_no));
			workflow_data_di.refresh();
			if(workflow_data_di.next()){
				setWFDataValue(workflow_data_di.getString("screen_value"));
				return true;
			}
			return false;
		}catch(Exception e){
			MyLog.error(this, getUProfile(), e);		
			return false;
		}
	}


	/**
	 * Resolves a comma-separated list of full names to "EMPLOYEEID:FULLNAME"
	 * entries joined by '#'
	 */
	public String checkCCActor(String listActor){
		try {
			// A null list throws, and the catch returns "". Each name is matched first by last
			// name, the text after the first space, then by exact FULLNAME; a name without a space
			// uses the whole text as its last name.
			if(listActor.trim().length() > 0){
				String fullName = null;
				String[] actors = listActor.split(",");
				Set actor = new HashSet();
				DbInquiry memployee_inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPLOYEE");
				
				memployee_inq.setColumn("COMPANYID,EMPLOYEEID, EMP_PREFIX, FNAME, LNAME, EFNAME, ELNAME");	
				memployee_inq.referLangOn();
				
				for(int i=0; i < actors.length; i++){
					// Last name is the text after the first space; quotes are doubled for the SQL literal
					String lastName = actors[i].substring(actors[i].indexOf(" ")+1).trim().replace("'", "''");
					if(getUProfile().get("lang").equalsIgnoreCase("tha")){
						// Only employees with STATUS A, S, T or V are searched, on LNAME for THA
						// profiles and ELNAME otherwise.
						memployee_inq.setFilter("LNAME='"+lastName+"' AND STATUS IN ('A','S','T','V')");
					}else{
						memployee_inq.setFilter("ELNAME='"+lastName+"' AND STATUS IN ('A','S','T','V')");
					}
					memployee_inq.refresh();
					while(memployee_inq.next()){
						fullName = memployee_inq.getString("FULLNAME");
						// The first exact FULLNAME match is kept. The set drops duplicates, and
						// the output follows its order, which HashSet does not fix.
						if(fullName.equals(actors[i])){
							actor.add(memployee_inq.getString("EMPLOYEEID")+":"+fullName);
							break;
						}
					}					
				}//< Loop
				Object[] actor_temp = actor.toArray();
				StringBuffer actor_sb = new StringBuffer();				
				for(int i=0; i < actor_temp.length; i++){
					// Example: A B and C D resolving to E1 and E2 give E1:A B#E2:C D, in set
					// order.
					actor_sb.append("#"+actor_temp[i]);
				}
				if(actor_sb.length() > 0)
					actor_sb.deleteCharAt(0);
				return actor_sb.toString();
			}else{
				return "";
			}
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);		
		}
		return "";
	}//< checkCCActor

	/**
	 * @param wf_id
	 * @return Remark
	 * Get Remark from Remark Description of a workflow
	 */
	public String getWF_Remark(String wf_id,String companyid){
		StringBuffer st_remark = new StringBuffer();
		try {
			DbInquiry wf_remark = new InitialInquiry(getUProfile()).getDbInquiry("WORKFLOW_REMARK");
			wf_remark.setColumn("*");
			wf_remark.setFilter("companyid="+quoteLiteral(companyid)+" and wf_id="+quoteLiteral(wf_id));
			wf_remark.refresh();
			// Each WORKFLOW_REMARK row for the company and workflow adds one table row, using
			// TREMARK for THA profiles and EREMARK otherwise; with no rows the result is "".
			while(wf_remark.next()){
				st_remark.append("<!-- Get Remark -->");
				st_remark.append("<tr>");
				st_remark.append("<td class=\"column-label\"><span swlang code=\"SW000302\">Remark</span></td>");
				
				if(getUProfile().get("lang").equalsIgnoreCase("tha"))
					st_remark.append("<td class=\"column-input\"><span name=\"__remarks\">"+wf_remark.getString("TREMARK")+"</span></td>");
				else
					st_remark.append("<td class=\"column-input\"><span name=\"__remarks\">"+wf_remark.getString("EREMARK")+"</span></td>");
				
				st_remark.append("</tr>");
			}			
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);		
		}
		return st_remark.toString();
	}//< getWF_Remark

	/**
	 * Renders a value as a quoted SQL string literal, doubling embedded quotes
	 */
	private String quoteLiteral(Object value){
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
