package com.daltafen.library.util;

import com.daltafen.library.approve.User;
import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.databean.Masfactor;
import com.daltafen.library.databean.WorkflowControlData;
import com.daltafen.library.databean.util.MyRecipient;
import com.daltafen.library.databean.util.Workflow_recipient;
import com.daltafen.library.entry.UIManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ManageDocument implements DatabaseField, WorkflowControlData {

	private UProfile up = null;
	private HashMap hm = null;
	private Logger log = Logger.getLogger(getClass());
	private DbInquiry incident_di = null;
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	private UIManager screenSingle = null;
	private CheckNull chkNull = new CheckNull();
	private ArrayList listComment = new ArrayList<>();
    private String tableSize = "95%";
	protected long attach_time = 0L;
	public String step_type = null;
	public boolean isStep1 = false;
	public boolean isStep2 = false;
	public boolean isStep3 = false;
	public boolean isStepCancel = false;
	public boolean isStepComment = false;
	public boolean isStepReturn = false;
	public boolean isStepCopy = false;
	public boolean isArchive = false;
	public boolean isDraft = false;
	public boolean isAdminEdit = false;
	public boolean isAdminCancel = false;
	public boolean isAdminDelete = false;
	public boolean isAdminClean = false;
	protected String css_label = "class=\"column-label\"";
	protected String css_input = "class=\"column-input\"";

	public void setUProfile(UProfile up) {
		this.up = up;
	}

	public UProfile getUProfile() {
		return up;
	}

	public void setParam(HashMap hm) {
		this.hm = hm;
	}

	/**
	 * Keys stored here are lower-cased. A map passed to setParam(HashMap) keeps its keys as given,
	 * which is why getParam also tries upper case.
	 */
	public void setParam(String key, String value) {
		if (hm == null) {
			hm = new HashMap<>();
		}
		hm.put(key.toLowerCase(), value);
	}

	// Looks the key up in lower case first, then in upper case
	public Object getParam(String key) {
		if (hm.containsKey(key.toLowerCase())) {
			return hm.get(key.toLowerCase());
		}
		if (hm.containsKey(key.toUpperCase())) {
			return hm.get(key.toUpperCase());
		}
		return null;
	}

	public HashMap getParam() {
		return hm;
	}

	public void clearParam() {
		hm.clear();
	}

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
		// Both arrays come from the same key array, so index i pairs a key with its value. The
		// order is whatever the HashMap iterates. A value that is not a String throws
		// ClassCastException.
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
			incident_di = new InitialInquiry(getUProfile()).getDbInquiry("vw_incident1");

			incident_di.setColumn("*");
			incident_di.setFilter("companyid=" + quoteValue(getUProfile().get("companyid")) + " AND " + "wf_id" + "="
					+ quoteValue(this.getParam("wf_id")) + " AND " + "wf_ver" + "=" + quoteValue(this.getParam("wf_ver")) + " AND "
					+ "wf_seq_no" + "=" + quoteValue(this.getParam("wf_seq_no")) + " AND " + "step_id" + "="
					+ quoteValue(this.getParam("step_id")) + " AND " + "step_seq_no" + "=" + quoteValue(this.getParam("step_seq_no"))
					+ " AND " + "actor_id" + "=" + quoteValue(this.getParam("actor_id")));
			// Only the first matching row is positioned. getIncidentValue returns "" when there is
			// no row or when reading fails.
			incident_di.refresh();
			incident_di.next();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getIncidentValue(String field_name) {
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
			incident_di = new InitialInquiry(getUProfile()).getDbInquiry("workflow_data_draft");
			incident_di.setColumn("*");
			incident_di.setFilter("companyid=" + quoteValue(getUProfile().get("companyid")) + " AND " + "wf_id" + "=" + quoteValue(this.getParam("wf_id"))
					+ " AND " + "wf_ver" + "=" + quoteValue(this.getParam("wf_ver")) + " AND " + "draft_no" + "="
					+ quoteValue(this.getParam("draft_no")));
			
			DbInquiry attached_file_draft_inq = new InitialInquiry(getUProfile()).getDbInquiry("attached_file_draft1");
			attached_file_draft_inq.setColumn("*");
			DbInquiry wf_reference_draft_inq = new InitialInquiry(getUProfile()).getDbInquiry("wf_reference_draft");
			wf_reference_draft_inq.setColumn("*");
			
			// The child inquiries are attached before refresh so that they are loaded with the
			// parent.
			incident_di.putChild(attached_file_draft_inq);
			incident_di.putChild(wf_reference_draft_inq);
			incident_di.refresh();
			

			if(incident_di.next()) {
				// The stored screen_value of the first row is merged into the current parameters,
				// overwriting entries with the same names.
				setWFDataValue(incident_di.getString("screen_value"));
			}
		} catch(Exception e) {
			MyLog.error(this, getUProfile(), e);
		}
	}

	public void setArchiveData() {
		
		try {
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
			
			// The same pattern applies to the archive tables: children are attached before
			// refresh, and the first row's screen_value fills the parameters.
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

	/**
	 * This returns null when no inquiry has been loaded, when the child is absent, or when the
	 * lookup throws.
	 */
	public DbInquiry getChildIncident(String table_name) {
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

			actor_incident_di.setFilter("companyid=" + quoteValue(getUProfile().get("companyid")) + " AND " + "wf_id" + "="
					+ quoteValue(this.getParam("wf_id")) + " AND " + "wf_ver" + "=" + quoteValue(this.getParam("wf_ver")) + " AND "
					+ "wf_seq_no" + "=" + quoteValue(this.getParam("wf_seq_no")) + " AND " + "step_id" + "="
					+ quoteValue(this.getParam("step_id")) + " AND " + "step_seq_no" + "=" + quoteValue(this.getParam("step_seq_no"))
					+ " AND " + "actor_id" + "=" + quoteValue(this.getParam("actor_id")) + " AND " + "read_check" + "='"
					+ "0" + "'");
			actor_incident_di.refresh();
			// The filter already limits rows to read_check '0'. The update runs only when exactly
			// one row matches, and nothing is changed on zero or several matches.
			if (!actor_incident_di.next() || actor_incident_di.recCount() != 1) {
				log.info("Error : Search data not found or RecCount > 1");
			} else {
				if (actor_incident_di.getString("read_check").equals("0")) {
					log.info("Start Change Read Flag");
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

	/**
	 * Wraps the value in single quotes and doubles any quote inside it, so O'Neil becomes
	 * 'O''Neil'. A null value becomes the text 'null' through String.valueOf.
	 */
	private String quoteValue(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private String takeOutSpecialChar(String txt) {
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
		if (!data.equals("")) {

			String[] fields = data.split("#");

			String name = null;
			String value = null;
			for (int i = 0; i < fields.length; i++) {
				// Single quotes are removed from each field before it is split, so a value never
				// keeps a quote.
				fields[i] = takeOutSpecialChar(fields[i]);
				if (fields[i].indexOf(",") > -1) {
					// The split is at the first comma only, so "a,1#b,2,3" gives a=1 and b="2,3".
					// A field without a comma is skipped, and a later field with the same name
					// overwrites an earlier one.
					name = fields[i].substring(0, fields[i].indexOf(","));
					value = fields[i].substring(fields[i].indexOf(",") + 1);
					this.setParam(name.toLowerCase(), value);
				}
			}
		}
	}

	public String getWFDataValue(String fieldname) {
		String value = "";

		// Only the lower-case key is checked. An absent field gives "".
		if (hm.containsKey(fieldname.toLowerCase())) {
			return chkRateReturn(fieldname);
		} else {
			value = "";
		}
		
		return value;
	}

	/**
	 * Line feeds are dropped and carriage returns become spaces, so "a\r\nb" becomes "a b". A key
	 * that is present with a null value throws here.
	 */
	private String chkRateReturn(String fieldname) {
		String fielddata = hm.get(fieldname.toLowerCase()).toString();
		fielddata = fielddata.replaceAll("\n", "");
		fielddata = fielddata.replaceAll("\r", " ");

		return fielddata;
	}


	public boolean checkFlowExists(String wf_id, String wf_ver, String actor_id) {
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
		// Reached only after an exception, so a failed query is reported as a flow that exists.
		return true;
	}
	
	@Deprecated
	public String genSendTo() {
		String actor = null;
		String[] actors = null;
		MyRecipient mr = new Workflow_recipient(getUProfile());
		// The recipient gets a shallow copy, so the "GenSendTo" entry does not end up in this
		// object's map.
		mr.setParam((HashMap) this.getParam().clone());
		mr.setParam("GenSendTo", "true");
		
		// A missing or non-numeric wf_id, wf_ver, wf_seq_no, step_id or step_seq_no throws
		// NumberFormatException.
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

		if (actors != null && actors.length > 0) {
			StringBuffer name_sb = new StringBuffer();
			// Only the first recipient id is looked up. The result is "name#'ids'#id", and " #''#
			// " is returned when there is no recipient or that user is not found.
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
		// The three slots are: display names joined by commas, the whole id list inside one pair
		// of quotes, and the raw id list. For the ids "u1,u2", the last two slots are "'u1,u2'"
		// and "u1,u2".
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
			actors = actor.split(",");
			actor_search = "'" + actor + "'";
		}
		if (actors != null && actors.length > 0) {
			StringBuffer name_sb = new StringBuffer();
			User u = null;
			Masfactor masfactor = new Masfactor(getUProfile());
			
			// Ids with no matching user are skipped. The defaults stay in place only when none of
			// the ids is found.
			for (int i = 0; i < actors.length; i++) {
				u = masfactor.findUserById(actors[i]);
				if (u != null) {
					String name = "";
					
					// The THA profile language selects getName. Every other language selects
					// getEname.
					if (getUProfile().get("lang").equalsIgnoreCase("THA")) {
						name = u.getName();
					} else {
						name = u.getEname();
					}
					
					name_sb.append("," + name);
				}
			}
			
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
	
	private InitialEnvironment inv;
	private String dbVendor = ""; 
}
