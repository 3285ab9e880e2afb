package com.daltafen.library.databean;

import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.util.upload.Uploadfile;
import com.daltafen.library.utilities.MyLog;

/**
 * Record bean of the Attached_file_draft1 table: the files attached to a saved workflow draft.
 * A draft keeps its files in the folder draft/companyid/wf_id/wf_ver/draft_no under the GLOBAL
 * setting DIRNOTEATTACHTFILE-dir.
 */
public class Attached_file_draft1 extends RecordCmp {

	public Attached_file_draft1() {
		super("Attached_file_draft1", "Attached_file_draft1 Table");
	}

	/**
	 * Moves the draft's files into the temp folder of the editing session
	 * (DIRNOTEATTACHTEMP-dir + attachTime), where the document page lists them.
	 */
	public void moveFileToTempFolder(long attachTime) {
		try {
			InitialEnvironment env = new InitialEnvironment(InitialEnvironment.GLOBAL);
			String draftFolder = env.getValue("DIRNOTEATTACHTFILE-dir") + "draft/" + getString("companyid") + "/"
					+ getString("wf_id") + "/" + getString("wf_ver") + "/" + getString("draft_no");
			new Uploadfile().moveTempfile2Folder(draftFolder, env.getValue("DIRNOTEATTACHTEMP-dir") + attachTime);
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
		}
	}
}
