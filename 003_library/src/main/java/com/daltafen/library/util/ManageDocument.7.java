package com.daltafen.library.util;

import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.databean.WorkflowControlData;
import com.daltafen.library.entry.UIManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class ManageDocument implements DatabaseField, WorkflowControlData {

    private HttpServletRequest request = null;
    private UIManager screenSingle = null;
    private CheckNull chkNull = new CheckNull();
    /**
     * These flags are read by getReferenceNoteDocument and have to be set before it is called.
     */
    public boolean isStep1 = false;
    public boolean isArchive = false;
    public boolean isDraft = false;
    protected String css_label = "class=\"column-label\"";
    protected String css_input = "class=\"column-input\"";

    /**
     * Builds the HTML panel listing reference notes. Drafts take their references from
     * wf_reference_draft, archives from hwf_reference, and anything else from the current record's
     * wf_reference child. Only step 1 and drafts get the search and delete controls.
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
            if (isDraft) {
                wf_reference_di = getChildIncident("wf_reference_draft");
            } else if (isArchive) {
                wf_reference_di = getChildIncident("hwf_reference");
            } else {
                wf_reference_di = (DbInquiry) screenSingle.getRecord().getChild("wf_reference");
            }
            // Stored rows are used unless the command is exactly "save". On save, reference_param
            // stays empty unless reference_delete trims what is already there.
            if (wf_reference_di != null && wf_reference_di.foundData() && !chkNull.chkNullString(request.getParameter("__cmd")).equals("save")) {
                do {
                    // Each reference becomes eight colon-separated fields with a leading comma,
                    // e.g. ",W1:1:3:S2:1:A5:1:P01". Entries that follow are joined the same way.
                    reference_temp.append(new StringBuilder(",").append(wf_reference_di.getString("REF_WF_ID")).append(":").append(wf_reference_di.getString("REF_WF_VER")).append(":").append(wf_reference_di.getString("REF_WF_SEQ_NO")).append(":").append(wf_reference_di.getString("REF_STEP_ID")).append(":").append(wf_reference_di.getString("REF_STEP_SEQ_NO")).append(":").append(wf_reference_di.getString("REF_ACTOR_ID")).append(":").append(wf_reference_di.getString("REF_ACTOR_SEQ_NO")).append(":").append(wf_reference_di.getString("REF_POSITION_CODE")).toString());
                } while (wf_reference_di.next());
                if (reference_temp.length() > 0) {
                    // Drops the leading comma of the first entry, so ",a,b" becomes "a,b".
                    reference_temp = reference_temp.deleteCharAt(0);
                }
                reference_param = reference_temp.toString();
            } else {
                if (!chkNull.chkNullString(request.getParameter("__cmd")).equalsIgnoreCase("save")) {
                    reference_param = chkNull.chkNullString(request.getParameter("reference_param"));
                }
                // reference_delete is a comma-separated list. Each item removes only its first
                // occurrence, which can leave stray commas that are cleaned up below.
                if (!chkNull.chkNullString(request.getParameter("reference_delete")).equals("")) {
                    String reference_delete = chkNull.chkNullString(request.getParameter("reference_delete"));
                    String[] temp_delete = reference_delete.split(",");
                    for (int i = 0; i < temp_delete.length; i++) {
                        reference_param = reference_param.replaceFirst(temp_delete[i], "");
                    }
                    // A single replaceAll pass is not enough for three or more commas in a row:
                    // ",,," becomes ",," after one pass, so the loop repeats until no pair is
                    // left.
                    while (reference_param.indexOf(",,") > -1) {
                        reference_param = reference_param.replaceAll(",,", ",");
                    }
                    // With no leading or trailing comma, the split below yields no empty entries.
                    if (reference_param.startsWith(",")) {
                        reference_param = reference_param.replaceFirst(",", "");
                    }
                    if (reference_param.endsWith(",")) {
                        reference_param = reference_param.substring(0, reference_param.length() - 1);
                    }
                }
            }
            // "".split(",") returns one empty element, so the length check on reference_param is
            // what stops an empty list from being queried.
            String[] temp = reference_param.split(",");
            if (temp.length > 0 && reference_param.length() > 0) {
                // Every entry must have eight fields. With fewer, the index throws, the catch
                // below logs it, and the panel is returned without its closing tags.
                String[] temp2 = temp[0].split(":");
                // escape quotes before the values go into the SQL filter
                for (int j = 0; j < temp2.length; j++) {
                    temp2[j] = temp2[j].replace("'", "''");
                }
                DbInquiry reference_di = null;
                // The archive flag picks the archive view. Drafts and live records both use
                // vw_incident2.
                if (isArchive) {
                    reference_di = new InitialInquiry(screenSingle.getUProfile()).getDbInquiry("vw_hincident1");
                } else {
                    reference_di = new InitialInquiry(screenSingle.getUProfile()).getDbInquiry("vw_incident2");
                }
                reference_di.setColumn("*");
                reference_di.setFilter(new StringBuilder("WF_ID = '").append(temp2[0]).append("' AND ").append("WF_VER = '").append(temp2[1]).append("' AND ").append("WF_SEQ_NO = '").append(temp2[2]).append("' AND ").append("STEP_ID = '").append(temp2[3]).append("' AND ").append("STEP_SEQ_NO = '").append(temp2[4]).append("' AND ").append("ACTOR_ID = '").append(temp2[5]).append("' AND ").append("ACTOR_SEQ_NO = '").append(temp2[6]).append("' AND ").append("POSITION_CODE = '").append(temp2[7]).append("'").toString());
                reference_di.setParam("show_head_status", "false");
                reference_di.refresh();
                // A reference with no matching incident row is skipped without output.
                if (reference_di.next()) {
                    sb_temp.append("\t\t\t\t<TR>");
                    sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_label).append("  WIDTH=\"\" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW001113\">Reference Note</span> :</DIV></TD>").toString());
                    sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_input).append(" WIDTH=\"\"><DIV ALIGN=\"center\">").append(reference_di.getString("fcheck_reference")).append("</DIV></TD>").toString());
                    sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_input).append(" WIDTH=\"\"><DIV ALIGN=\"left\">").append(reference_di.getString("fs_reference_document_doc_no")).append("</DIV></TD>").toString());
                    // wi_start_time must be a numeric string, or parseLong throws and the rest of
                    // the panel is lost.
                    sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_input).append(" WIDTH=\"\"><DIV ALIGN=\"center\">").append(new CscCalendar(Long.parseLong(reference_di.getString("wi_start_time"))).getDDMMYYYY()).append("</DIV></TD>").toString());
                    sb_temp.append("\t\t\t\t</TR>");
                }
                // The same inquiry is reused, and the filter is replaced before each refresh, so
                // every entry costs one query. Rows after the first get a blank cell where the
                // label sits.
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
                // With no references, the label row is still drawn, with one blank cell spanning
                // the four columns of a normal row.
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">");
                sb_temp.append(new StringBuilder("\t\t\t\t\t<TD  ").append(css_label).append(" WIDTH=\"\" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW001113\">Reference Note</span> :</DIV></TD>").toString());
                sb_temp.append("\t\t\t\t\t<TD COLSPAN=\"4\" BGCOLOR=\"#FFFFFF\">&nbsp;</TD>");
                sb_temp.append("\t\t\t\t</TR>");
            }
            if (isStep1 || isDraft) {
                // This hidden field posts the current list back, and the next request reads it as
                // reference_param when the record has no stored reference rows.
                sb_temp.append(new StringBuilder("\t\t\t\t<INPUT TYPE=\"hidden\" NAME=\"reference_param\" VALUE=\"").append(encodeAttribute(reference_param)).append("\">").toString());
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"EFEFEF\">");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"18%\" BGCOLOR=\"#FFFFFF\">&nbsp;</TD>");
                // URLEncoder turns quotes into %27 and spaces into +, so the value cannot end the
                // single-quoted JavaScript string it is placed in.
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
            // Errors are logged only. Whatever HTML was built up to that point is still returned.
            MyLog.error(this, getUProfile(), e);
        }
        return sb_temp.toString();
    }

    public String getAttachFileDocument() {
        return getAttachFileDocument(false);
    }

    /**
     * Escapes the five characters that could end or break a double-quoted HTML attribute, so a"b<c
     * becomes a&quot;b&lt;c. A null value throws here.
     */
    private static String encodeAttribute(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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
}
