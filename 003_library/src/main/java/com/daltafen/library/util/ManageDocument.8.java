package com.daltafen.library.util;
import com.daltafen.library.databean.Attached_file_draft1;
import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.databean.WorkflowControlData;
import com.daltafen.library.databean.util.FileUtil;
import com.daltafen.library.download.FileDownloadUtils2;
import com.daltafen.library.entry.UIManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.util.download.Downloadfile;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds HTML fragments for a document's attachment panel and its workflow buttons. The public
 * step and admin flags select which folder is listed and which buttons appear. Rendering reads
 * request and screenSingle.
 */
public class ManageDocument implements DatabaseField, WorkflowControlData {

    private CheckNull chkNull = new CheckNull();
    private HttpServletRequest request = null;
    private UIManager screenSingle = null;

    protected long attach_time = 0;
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

    // escapes a value for use inside a double-quoted HTML attribute or as element text
    private static String escapeAttachAttribute(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public String getAttachFileDocument(boolean showAllStep) {
        StringBuffer sb_temp = new StringBuffer();

        try {
            sb_temp.append("<!-- Begin Attach File -->\n");

            if (showAllStep && isStep2) {
                // attach_time names the temp folder for this editing session. On the first render
                // it is the current time in millis, and it is written back as a hidden field on
                // line 61 so later posts reuse the same folder. A non-numeric value throws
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


            FileDownloadUtils2 download_utils = new FileDownloadUtils2();
            InitialEnvironment environment = new InitialEnvironment("GLOBAL");
            Downloadfile download = null;



            DbInquiry attached_file_di = (DbInquiry) screenSingle.getRecord().getChild("ATTACHED_FILE");

            // Stored attachment rows are listed only when the record has ATTACHED_FILE data and
            // __cmd is not exactly "save". This check is case-sensitive, while the one on line 128
            // ignores case.
            if (!(attached_file_di == null || !attached_file_di.foundData()) && !chkNull.chkNullString(request.getParameter("__cmd")).equals("save")) { // attachments already stored for the document
                // Folder layout is base dir + companyid/WF_ID/WF_VER/WF_SEQ_NO, e.g. companyid C1,
                // WF_ID W, WF_VER 2, WF_SEQ_NO 7 gives C1/W/2/7. The subfolder set on line 95 must
                // be the same relative path so the download links point at the folder being
                // listed.
                String source = environment.getValue("DIRNOTEATTACHTFILE-dir") + screenSingle.getUProfile().get("companyid") + "/" + attached_file_di.getString("WF_ID") + "/" + attached_file_di.getString("WF_VER") + "/" + attached_file_di.getString("WF_SEQ_NO");
                download = new Downloadfile(source);
                download_utils.setUploadField("attached_file.file_name");
                download_utils.setSubfolder(screenSingle.getUProfile().get("companyid") + "/" + attached_file_di.getString("WF_ID") + "/" + attached_file_di.getString("WF_VER") + "/" + attached_file_di.getString("WF_SEQ_NO"));

                // In the return step the stored files are copied into the temp folder for
                // attach_time. Listing and links then switch to that copy. The folder is created
                // first so the copy has a target.
                if (isStepReturn) { // return step: copy the stored files to the temp folder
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
                // the temp-folder lookup on line 128, which is what actually lists them, since
                // download stays null in this branch.
                if (isDraft) {
                    attached_file_di = getChildIncident("attached_file_draft");
                    if (attached_file_di != null) {
                        Attached_file_draft1 afd = (Attached_file_draft1) attached_file_di.getCurrentDbRecord();
                        afd.setParam(getParam());
                        afd.moveFileToTempFolder(attach_time);
                    }
                } else if (isArchive) {
                    // Archive reads from the archive base dir with the same
                    // companyid/WF_ID/WF_VER/WF_SEQ_NO layout. It is the only case in this branch
                    // that never falls through to the temp folder.
                    attached_file_di = getChildIncident("hattached_file");
                    if (attached_file_di != null && attached_file_di.foundData()) {
                        String source = environment.getValue("DIRNOTEATTACHTFILEARCHIVE-dir") + screenSingle.getUProfile().get("companyid") + "/" + attached_file_di.getString("WF_ID") + "/" + attached_file_di.getString("WF_VER") + "/" + attached_file_di.getString("WF_SEQ_NO");
                        download = new Downloadfile(source);
                        download_utils.setUploadField("hattached_file.file_name");
                        download_utils.setSubfolder(screenSingle.getUProfile().get("companyid") + "/" + attached_file_di.getString("WF_ID") + "/" + attached_file_di.getString("WF_VER") + "/" + attached_file_di.getString("WF_SEQ_NO"));

                    }
                }

                // On save nothing is listed from the temp folder. With attach_time 0 there is no
                // temp folder to list and the empty row is shown.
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
                // listFile returns parallel lists, so index i in file_name, file_size and
                // file_create all describe the same file. file_create holds epoch millis as text.
                HashMap attach_file_hm = download.listFile();
                ArrayList file_name = (ArrayList) attach_file_hm.get("file_name");
                ArrayList file_size = (ArrayList) attach_file_hm.get("file_size");
                ArrayList file_create = (ArrayList) attach_file_hm.get("file_create");

                // Only the first row carries the "Attach File" label. The following rows leave
                // that cell blank, so all files appear under one label.
                if (file_name.size() > 0) { //found file in directory
                    // setFilename must come before getDownloadUrl, because the URL is built for
                    // the filename set last.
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

            // Upload and delete icons appear only in editable modes: step 1, draft, or step 2 when
            // showAllStep is set.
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
            // Any exception is logged, and the HTML appended up to that point is returned as the
            // result.
            MyLog.error(this,getUProfile(), e);
        }
        return sb_temp.toString();
    }


    /**
     * Same as the two-argument form with draftOn false, so no save-draft button is drawn.
     */
    public String getWorkflowButtonDocument(String save_wf){
        return getWorkflowButtonDocument(save_wf,false);
    }

    /**
     * Only one button set is drawn. The first matching flag in this chain wins, so the order sets
     * priority when several flags are true. isStep3 suppresses the whole table. With no flag set,
     * an empty row is emitted.
     */
    public String getWorkflowButtonDocument(String save_wf, boolean draftOn) {
        StringBuffer sb_temp = new StringBuffer();

        try {
            sb_temp.append("<!-- Begin Workflow Button -->\n");
            if (!isStep3) {
                sb_temp.append("<TABLE WIDTH=\"" + getTableSize() + "\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
                sb_temp.append("	<TR>\n");
                if (isStep1 || isDraft) {
                    sb_temp.append("		<TD><DIV ALIGN=\"right\">"
                        + (draftOn?
                            "<A HREF=\"JavaScript:SaveDraft();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_SAVE.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A>"
                            :"")
                    );

                    if (isDraft) {
                        sb_temp.append("<A HREF=\"JavaScript:DelDraft();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_DELETE.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A>");
                    }

                    // save_wf becomes the name of the JavaScript function the submit button calls,
                    // e.g. "SaveWF" yields JavaScript:SaveWF();.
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
}
