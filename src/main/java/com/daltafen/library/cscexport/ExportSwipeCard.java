/*
 * Exports the rows of the screen named in the condition map to one file. initValue runs first and
 * stores the user profile, filter, inquiry and export path that process(String) later reads; if it
 * fails, the export stops. process(String) then loads the screen's export layout from XML and
 * refreshes the inquiry. It names the file from conid and the layout's file type, then hands over
 * to the no-argument process().
 */
package com.daltafen.library.cscexport;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.DbXml;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.Properties;

import org.apache.log4j.Logger;

public class ExportSwipeCard extends MyExport {
    private static final org.apache.log4j.Logger logger = Logger.getLogger(TransferEmployeeToBank.class);

    /**
     * Returns false and writes nothing when initValue fails. Otherwise it returns whatever the
     * no-argument process() returns.
     */
    public boolean process(String conid) throws Exception {
        if (!initValue(conid)) {
            return false;
        }
        DbInquiry inq = getDbInq();
        String filter = inq.getFilter();
        MyLog.debug(this, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! SCREEN FILTER IS:" + filter + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        InitialEnvironment env = new InitialEnvironment("GLOBAL");
        String exportDir = env.getValue("export-dir");
        // The layout file is export-dir, then "REPORT/EXPORT/XML/", then SCREEN, with nothing
        // added in between. So export-dir needs its own trailing separator.
        setExpXml(new ExportXml(exportDir + "REPORT/EXPORT/XML/" + getCondition().get("SCREEN").toString()));
        // The requiry-found value is compared without regard to case. A null value, or any value
        // other than "true", leaves the inquiry's setting as it was.
        if (getExpXml().getRequiryFound() != null && getExpXml().getRequiryFound().equalsIgnoreCase("true")) {
            inq.setRequiredFound(true);
        }

        // The refresh comes after the flag is set, so the query runs with that flag.
        inq.refresh();
        setDbInq(inq);

        // For example, conid "A12" with file type "txt" gives "A12.txt".
        setExportFile(conid + "." + getExpXml().getFileType());

        // The output file sits under the exportglfile-dir path that initValue stored.
        setOutFile(getExportPath() + getExportFile());

        return process();
    }

    /*	The assign parameter and setting for execution	*/
    protected boolean initValue(String conid) {
        // Any exception is logged and turned into false, so process(String) stops before it reads
        // the condition map again.
        try {
            setConid(conid);
            MyLog.debug(this, "!!!!!!!!!!!!!!!!!!!!!!! PARAM BEFORE EXPORT IS:" + getCondition() + "!!!!!!!!!!!!!!!!!!!!!!!");
            setUp((UProfile) getCondition().get("UPROFILE"));
            setFilter((Properties) getCondition().get("FILTER"));
            // The inquiry comes from the screen definition named by SCREEN, built for this user
            // profile.
            setDbInq(new DbXml(getUp(), (String) getCondition().get("SCREEN"), "", "", "").getInquiry());

            setInquiryFilter();

            InitialEnvironment env = new InitialEnvironment("GLOBAL");
            setExportPath(env.getValue("exportglfile-dir"));
            // The export file name is only set later in process(String), which then sets the
            // output file again.
            setOutFile(getExportPath() + getExportFile());
            return true;
        } catch (Exception e) {
            MyLog.error(this, e);
            return false;
        }
    }
}
