package com.daltafen.library.cscexport;

import com.daltafen.library.report.GenCondition;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

/**
 * Base of the exports: the subclass sets the condition (keys UPROFILE, FILTER, FIXFILTER,
 * SCREEN...), its inquiry, layout (ExportXml) and output file; process() writes the inquiry's
 * rows to the output file.
 */
public class MyExport {
	protected HashMap condition;
	private UProfile up;
	private Properties filter;
	private DbInquiry dbInq;
	private String exportPath;
	private String exportFile;
	private String outFile;
	private ExportXml expXml;

	public MyExport() {
	}

	/** writes one line per row of the inquiry, as the layout says; false on failure */
	public boolean process() {
		try {
			File f = new File(outFile);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			try (PrintWriter out = new PrintWriter(f, StandardCharsets.UTF_8.name())) {
				while (dbInq.next()) {
					StringBuilder line = new StringBuilder();
					for (int i = 0; i < expXml.getFields().size(); i++) {
						String v = dbInq.getString((String) expXml.getFields().get(i));
						line.append(i == 0 ? "" : expXml.getDelimiter()).append(v == null ? "" : v);
					}
					out.println(line);
				}
			}
			return true;
		} catch (Exception e) {
			MyLog.error(this, up, e);
			return false;
		}
	}

	/** adds the filter (GenCondition) and the condition's FIXFILTER to the inquiry's filter */
	public void setInquiryFilter() {
		try {
			String where = dbInq.getFilter() == null ? "" : dbInq.getFilter();
			String[] more = { filter.getProperty(GenCondition.FILTER), (String) condition.get("FIXFILTER") };
			for (String f : more) {
				if (f != null && !f.trim().equals("")) {
					where = where.trim().equals("") ? f : "(" + where + ") and (" + f + ")";
				}
			}
			dbInq.setFilter(where);
		} catch (Exception e) {
			MyLog.error(this, up, e);
		}
	}

	public HashMap getCondition() {
		return condition;
	}

	public void setCondition(HashMap condition) {
		this.condition = condition;
	}

	/** the id of this export run; the subclasses name the output file by it themselves */
	public void setConid(String conid) {
	}

	public UProfile getUp() {
		return up;
	}

	public void setUp(UProfile up) {
		this.up = up;
	}

	public void setFilter(Properties filter) {
		this.filter = filter;
	}

	public DbInquiry getDbInq() {
		return dbInq;
	}

	public void setDbInq(DbInquiry dbInq) {
		this.dbInq = dbInq;
	}

	public String getExportPath() {
		return exportPath;
	}

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	public String getExportFile() {
		return exportFile;
	}

	public void setExportFile(String exportFile) {
		this.exportFile = exportFile;
	}

	public void setOutFile(String outFile) {
		this.outFile = outFile;
	}

	public ExportXml getExpXml() {
		return expXml;
	}

	public void setExpXml(ExportXml expXml) {
		this.expXml = expXml;
	}
}
