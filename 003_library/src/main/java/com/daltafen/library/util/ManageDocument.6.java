package com.daltafen.library.util;

import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.databean.WorkflowControlData;
import com.daltafen.library.entry.UIManager;
import com.daltafen.library.utilities.MyLog;

// Builds the HTML fragments for the remark and workflow command sections of a document screen.
public class ManageDocument implements DatabaseField, WorkflowControlData {

	/**
	 * Must be set before either render method runs. Otherwise the first call on it fails inside
	 * the try, and only the partial fragment is returned.
	 */
	private UIManager screenSingle = null;
	
	/**
	 * Caller-set flags that choose which sections and hidden inputs are emitted. Nothing here
	 * enforces that only one is true.
	 */
	public boolean isStep1 = false; 
	public boolean isStep2 = false;
	public boolean isStepCancel = false;
	public boolean isStepComment = false;
	public boolean isStepReturn = false;
	public boolean isArchive = false;
	public boolean isDraft = false; 
	public boolean isAdminCancel = false; 
	public boolean isAdminDelete = false;
	public boolean isAdminClean = false; 
	
	/**
	 * Attribute fragments spliced inside TD tags, so they must stay valid attribute syntax.
	 */
	protected String css_label = "class=\"column-label\"";
	protected String css_input = "class=\"column-input\"";
	
	/**
	 * Renders the remark box. Exceptions are logged, and whatever was appended before the failure
	 * is still returned.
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
				if (!isStep1 && !isDraft && !isArchive) {				// not step 1, draft or archive
					sb_temp.append("\t\t\t\t\t\t" + screenSingle.getInput("REMARK") + "\n");
				} else {												// step 1, draft or archive
					sb_temp.append("\t\t\t\t\t\t" + screenSingle.getInput("REMARK") + "\n");
					// The REMARK input is written before any script below, so the element exists
					// when the script runs. Only a new step-1 document with a blank stored remark
					// copies the form value into __remark.
					if ( screenSingle.getDataLabel("REMARK").trim().length() < 1 && isStep1) {	// is new, create 
						sb_temp.append("\t\t\t\t\t\t<SCRIPT LANGUAGE=\"JavaScript\">setValue('__remark',document.cscform.remark.value);</SCRIPT>\n");
					} else if (isDraft || isArchive) {					// draft or archive, set the stored value
						// escape the stored remark for use inside a JavaScript string literal
						String remark = getIncidentValue("remark");
						if (remark != null) {
							// Backslashes are doubled first so the escapes added after them are
							// not doubled again. Replacing "</" keeps a remark containing
							// "</SCRIPT>" from closing the script block early.
							remark = remark.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
						}
						// Loads the stored remark into the form field. This must stay before the
						// next line so that __remark receives the restored value.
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
	 * Renders the approve/comment panel and the wf_command value the form posts. Exceptions are
	 * logged, and the partial fragment is returned.
	 */
	public String getWorkflowCommandDocument() {
		StringBuffer sb_temp = new StringBuffer();
		try {
			sb_temp.append("<!-- Begin Workflow Command -->\n");
			// The boxed panel appears only for step 2 or comment steps. For every other state only
			// the hidden input below, if any, is produced.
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
					// Only step 2 offers a choice. "send" is pre-checked, so a submit without a
					// selection still posts a command.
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
			
		// The comment step always posts "comment". Cancel, return and admin actions post an empty
		// wf_command. Because isStepComment is tested first, it takes precedence over those flags.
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
}
