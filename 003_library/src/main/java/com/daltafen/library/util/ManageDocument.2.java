package com.daltafen.library.util;

import com.daltafen.library.approve.User;
import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.databean.Masfactor;
import com.daltafen.library.databean.WorkflowControlData;
import com.daltafen.library.databean.util.MyRecipient;
import com.daltafen.library.databean.util.Workflow_recipient;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.MyLog;
import java.util.HashMap;

/**
 * Builds workflow form fragments: the HTML send-to field with its hidden step fields, and the CC
 * recipient lists for the current step, read from the wf_id, wf_ver, wf_seq_no, step_id and
 * step_seq_no params.
 */
public class ManageDocument		implements DatabaseField, WorkflowControlData {

	
	/** 
	 * Generate HTML to display, get send-to recipient
	 * @return string of html to display
	 */
	public String getSendToDocument() {
		StringBuffer sendtoSB = new StringBuffer();
		MyRecipient mr = new Workflow_recipient(getUProfile());
		mr.setParam(getParam());
		// Override GenSendToJobCode to display in send-to recipient field
		mr.setParam("GenSendToJobCode", "true");
		// This parsing sits outside the try, so a missing or non-numeric id throws
		// NumberFormatException to the caller instead of falling back to the empty field.
		String actor = mr.getRecipient(
			Integer.parseInt((String)getParam("wf_id")),
			Integer.parseInt((String)getParam("wf_ver")),
			Integer.parseInt((String)getParam("wf_seq_no")),
			Integer.parseInt((String)getParam("step_id")),
			Integer.parseInt((String)getParam("step_seq_no")),
			"");
		try {
		if (actor == null) {
			sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"\" CLASS=\"txt01\" READONLY>\n");
			sendtoSB.append("<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto','\\'\\'');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_recipient_def\" VALUE=\"" + escapeHtml(mr.getParam("Recipient Def")) + "\">\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"\">\n");
			sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_default_actor\" VALUE=\"false\">\n");
		} else {
			// A missing Show, or Show "1", takes the comma-list branch below. Any Show value other
			// than 1 to 4 appends nothing, so the method returns an empty string.
			if(mr.getParam().containsKey("Show") && !mr.getParam("Show").equals("1")) {
				/*
				 *  "2" --- Show HRD in send-to, default actor
				 *  "3" --- Show the resolved recipient, lookup with goHelp2
				 *  "4" --- Resolve the first ID to the user name in send-to
				 */
				if(mr.getParam("Show").equals("2")) {
					String[] sendTo = actor.split("#");
					// Split returns an empty array only when actor is made up only of '#', so in
					// practice only that case reaches the else branch.
					if (sendTo.length > 0) {
						sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"HRD\" CLASS=\"txt01\" READONLY>\n");
						sendtoSB.append("<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto','\\'\\'');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_step_id\" VALUE=\"" + escapeHtml(mr.getParam("step_id")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"screen_recipient_def\" VALUE=\"" + escapeHtml(mr.getParam("Recipient Def")) + "\">\n");
						sendtoSB.append("<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"\">\n");
						// This is the only branch that sets wf_default_actor to true. The visible
						// value is the literal HRD, not the resolved actor.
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
					String[] sendTo = actor.split("#");
					// Expects actor as name#lookup#id. With fewer than three parts, sendTo[1] or
					// sendTo[2] throws and the catch block writes the empty field instead.
					if (sendTo.length > 0) {
						sendtoSB.append("<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"" + escapeHtml(sendTo[0]) + "\" CLASS=\"txt01\" READONLY>\n");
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
					String[] actors = actor.split("#");
					if (actors != null && actors.length > 0) {
						Masfactor emp = new Masfactor(getUProfile());
						User u = emp.findUserById(actors[0]);
						// A null user, or a profile without "lang", throws here and ends in the
						// catch block's empty field.
						if(getUProfile().get("lang").equalsIgnoreCase("THA"))
							actor = u.getName() + "#XXX#" + u.getId();
						else
							actor = u.getEname() + "#XXX#" + u.getId();
						// The rebuilt actor is name#XXX#id, so sendTo[2] is the resolved user id.
						// The help link still takes its filter from actors[1] of the original
						// actor.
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
				// Here actor is a comma list of IDs. For "A1,B2" it becomes "Name#'A1,B2'#A1": the
				// first user's name is shown, the quoted list goes to goHelp, and the first id
				// goes to wf_next_actor. A '#' inside the name would shift these parts.
				String[] actors = actor.split(",");
				// The list is quoted only after the split, so the IDs in actors carry no quotes.
				actor = "'" + actor + "'";
				if (actors != null && actors.length > 0) {
					Masfactor emp = new Masfactor(getUProfile());
					User u = emp.findUserById(actors[0]);
					if(getUProfile().get("lang").equalsIgnoreCase("THA"))
						actor = u.getName() + "#" + actor + "#" +u.getId();
					else
						actor = u.getEname() + "#" + actor + "#" +u.getId();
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
			// Any failure in the branches above ends here with an empty read-only field and no
			// next actor. The step and recipient-def fields are still written.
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

	/**
	 * Backslashes must be doubled first, or the backslashes added in front of quotes and line
	 * breaks would be doubled again. Callers wrap the result in escapeHtml because the browser
	 * decodes entities in the attribute before the script runs.
	 */
	private static String escapeJs(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'")
			.replace("\r", "\\r").replace("\n", "\\n");
	}

	@Deprecated
	public String getCCbyDefinition(String definition) {
		String actor = null;
		String[] actors = null;
		MyRecipient mr = new Workflow_recipient(getUProfile());
		// A copy is passed so later changes made through mr cannot reach this object's param map.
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
		
		if (actor != null) 
		{
			// For "A1,B2" the result is "NameA,NameB#'A1,B2'#A1,B2". IDs with no user are left out
			// of the names but kept in both ID parts.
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
			// replaceAll removes every quote, including any inside the IDs themselves, not only
			// the two added above.
			actor = sb.deleteCharAt(0).toString() + "#" + actor + "#" + actor.replaceAll("'", "");

		} else {
			// A null or empty recipient gives this blank name with an empty quoted list, so
			// callers can still split it into three parts on '#'.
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
		// Stays "CC_NAME" when no row matches or the query fails.
		String definition = "CC_NAME";
		try 
		{
			InitialInquiry iq = new InitialInquiry(getUProfile());
			DbInquiry cc_def_inq = iq.getDbInquiry("CC_DEFINITION");
			cc_def_inq.setColumn("*");
			// Quotes in the values are doubled so they cannot end the SQL literals
			cc_def_inq.setFilter("COMPANYID='100' AND WF_VER='"+String.valueOf(getParam("wf_ver")).replace("'", "''")+"' AND WF_ID='"+String.valueOf(getParam("wf_id")).replace("'", "''")+"' AND STEP_ID='"+String.valueOf(getParam("step_id")).replace("'", "''")+"' ");
			cc_def_inq.refresh();
			// If several rows match, the last one read wins.
			while(cc_def_inq.next())
			{
				definition = cc_def_inq.getString("cc_name");
			}
		} 
		catch (Exception e)
		{
			// The error is only logged. The default definition is then used below.
			MyLog.error(this, this.getUProfile(), e);
		}
			
		return getCC(definition);
	}	

	
	
}
