/*
 * Runs a file import through MyImportAppraisal for each item in the process list and counts how
 * many finished. Each item reads directory settings from the GLOBAL environment, picks the target
 * record definition, checks with resolveInDir that the data file and XML definition stay inside
 * their directories, then writes the importer's summary as the process result. A failing item is
 * logged and the loop moves on.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ImportAppraisal extends MyProcess {

	public Vector getProcessList() {
		Vector v = new Vector();
		v.addElement("All");
		return v;
	}

	@Override
	public void process() throws Exception {

		Vector vt = processList;
		// Queued runs replace the supplied processList with the single item All.
		if (data.containsKey("queue_auto")) {
			vt = getProcessList();
		}
		int successCount = 0;
		for (int i = 0; i < vt.size(); i++) {
			if (isCancle()) {
				break;
			}
			String id = (String) vt.elementAt(i);
			
			MyLog.debug(this, "***** IMPORT SWIPECARD PROCESS *****");
			MyLog.debug(this, ">>data=" + data);
			try {
				InitialEnvironment en = new InitialEnvironment("GLOBAL");
				String xmlPath = en.getValue("import-dir");
				String importPath = en.getValue("dirimport-dir");
				en.getValue("dirimport_error-dir");

				DbRecord rec = null;
				if (data.get("tableImport") != null) {
					rec = new InitialRecord(upf).getDbRecord((String) data.get("tableImport"));
				} else {
					rec = new InitialRecord(upf).getDbRecord("ttimetemp");
				}
				rec.setParam(data);
				rec.setColumn("*");

				String fileName = (String) data.get("fileName");
				// A name containing /IMPORTDATA/ is cut to its last path segment so it is looked
				// up under importPath; a missing fileName throws here and is counted as not
				// successful.
				if (fileName.indexOf("/IMPORTDATA/") > -1) {
					String[] arr = fileName.split("\\/");
					fileName = arr[arr.length - 1];
				}

				MyImportAppraisal myImp = new MyImportAppraisal(rec, resolveInDir(importPath, fileName), resolveInDir(xmlPath + "XML/", (String) data.get("xmlName")), data);
				myImp.process();
				
				StaticProperties.serverManager.writeFileResultProcess(this.processId, myImp.getSummaryResult());
				MyLog.debug(this, ">>>>>>>>>>>>>>> Import SwipeCard Result : Successful");
				successCount++;
			} catch (Exception e) {
				MyLog.error(this, e);
				MyLog.debug(this, ">>>>>>>>>>>>>>> Import SwipeCard Result : ERROR Not Successful !!!!");
			}

			this.alive("Process Data: " + id + " [" + i + " of " + vt.size() + "]");
		}
		this.setMessage("Successful of ImportSwipeCard : " + successCount);
		this.setFullMessage("Successful of ImportSwipeCard : " + successCount + "\n");
	}

	private static String resolveInDir(String base, String name) throws IOException {
		String path = base + name;
		// base and name are joined as is, so the containing directory is base itself only when
		// base ends in a separator; otherwise it is base's parent, e.g. base /data/imp with name
		// x.csv gives /data/impx.csv, checked against /data.
		String dir = base == null ? "" : base;
		File baseDir;
		if (dir.isEmpty()) {
			baseDir = new File(".");
		} else if (dir.endsWith("/") || dir.endsWith(File.separator)) {
			baseDir = new File(dir);
		} else {
			File parent = new File(dir).getAbsoluteFile().getParentFile();
			baseDir = parent == null ? new File(dir) : parent;
		}
		File canonicalBase = baseDir.getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		// Path.startsWith compares whole segments of the canonical paths: base /data/import/ with
		// name ../etc/x gives /data/etc/x and throws. The path returned is the joined one, not the
		// canonical form.
		if (!target.toPath().startsWith(canonicalBase.toPath())) {
			throw new IOException("File is outside the import directory: " + name);
		}
		return path;
	}
}
