package com.daltafen.library.util;
import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.databean.WorkflowControlData;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.MyLog;

import javax.servlet.http.HttpServletRequest;

/**
 * Page-building helper for workflow documents. The public flags below select which parts are
 * rendered, so callers set them before calling a builder.
 */
public class ManageDocument implements DatabaseField, WorkflowControlData {

    private HttpServletRequest request = null;
    private CheckNull chkNull = new CheckNull();
    public boolean isStep1 = false;
    public boolean isStep2 = false;
    public boolean isStep3 = false;
    public boolean isStepComment = false;
    public boolean isStepReturn = false;
    public boolean isArchive = false;
    public boolean isDraft = false;
    /**
     * Admin modes
     */
    public boolean isAdminEdit = false;
    public boolean isAdminCancel = false;
    public boolean isAdminDelete = false;
    public boolean isAdminClean = false;
    /**
     * CSS Style
     */
    protected String css_label = "class=\"column-label\"";
    protected String css_input = "class=\"column-input\"";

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
            // This condition must stay the same as the one in getSendToDocumentAndSearch so that
            // both builders show the block in the same states.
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
                // To and CC rows appear only in step 1, step 2 or a draft. Each array is read at
                // indexes 0 to 2, so it needs at least three elements. A shorter one throws, and
                // the error is caught below, which cuts the output short.
                if (isStep1 || isStep2 || isDraft) {
                    String[] sendto = getSendTo();
                    String[] sendcc = getCC();
                    sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\" ID=\"RowSendTo\">\n");
                    // Each request value is passed before the stored default, so the page keeps
                    // what the user submitted.
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\" " + css_label + "  BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW007591\">To</span> : </DIV></TD>\n");
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  " + css_input + " BGCOLOR=\"#EFEFEF\">\n");
                    // This field is read-only, so the user can change the recipient only through
                    // the search popup.
                    sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("sendto"), sendto[0])) + "\" CLASS=\"txt01\" READONLY>\n");
                    // The third goHelp argument is inserted as it stands, with no quotes added, so
                    // sendto[1] must already be a valid JavaScript expression.
                    sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto'," + sendto[1] + ");\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
                    // The browser sends this hidden field back as the next actor. The visible
                    // "sendto" text is only a display label.
                    sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("wf_next_actor"), sendto[2])) + "\">\n");
                    sb_temp.append("\t\t\t\t\t</TD>\n");
                    sb_temp.append("\t\t\t\t</TR>\n");
                    sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  " + css_label + " BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW001102\">CC</span> : </DIV></TD>\n");
                    sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  " + css_input + " BGCOLOR=\"#EFEFEF\">\n");
                    // Unlike "sendto", the CC field is editable. hidentCC removes only the search
                    // link, not the field.
                    sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"cc\" SIZE=\"40\" VALUE=\"" + escapeAttr(chkNull.chkNullString(request.getParameter("cc"), sendcc[0])) + "\" CLASS=\"txt01\">\n");
                    if (!hidentCC) {
                        // The image name "employee_image2" must be unique on the page because the
                        // MM_swapImage rollover looks it up by name.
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
                // This script must come after the subject input and relies on a form named
                // "cscform". It replaces the rendered value on the client, so VALUE only shows
                // when scripts do not run. document_name goes inside a double-quoted JavaScript
                // string, so it must not contain a quote or a backslash.
                sb_temp.append("\t\t\t\t\t\t<SCRIPT LANGUAGE=\"JavaScript\">document.cscform.subject.value=new swaplang().swap2String(\"" + document_name + "\");</SCRIPT>\n");
                // The document-number search is left out in step 2 and in the comment and return
                // steps.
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
                    // Only the To search link depends on isSearch. The CC links depend on hidentCC
                    // alone.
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
                        // The clear link calls clearCCActor, so the page must define that
                        // function. Its image name "employee_image3" must also be unique for the
                        // rollover.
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
                // The document-number link shows in every step here when isSearch is true, unlike
                // getSendToDocument.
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
}
