/*
 * Imports a data file as its XML layout says. It parses the layout, picks a RecordSet by the
 * layout type, and reads each record that passes the CONDITION into the shared FileString fs.
 * Every FIELD source expression is then evaluated over fs in one DynamicJava interpreter, and the
 * values are stored in the one DbRecord, which is saved. The counters start at zero and only
 * process() raises them, so getSummaryResult() reports a run only after process(). Each refused
 * row goes to the process's result file with its record number, after a single heading. Card ids
 * are looked up in memployee and cached for the run.
 */
package com.daltafen.library.cscimport;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.utilities.DynamicJava;
import com.daltafen.library.utilities.FileString;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ThaiUtilities;
import com.daltafen.library.utilities.UProfile;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

import org.jdom.Element;

/**
 * Imports a text file into the table of a record, as its XML layout (ImportXml) says: each
 * record of the file gives one row, saved with the record's save(). Rejected rows are listed in
 * the result file of the process (profile key processID); getSummaryResult() counts them.
 */
public class MyImport {
	/**
	 * The one record reused for every row; writeData clears its fields before filling each row.
	 */
	private final DbRecord dbrec;
	private final String dataFileName;
	private final String xmlFileName;
	private final UProfile up;
	private String tableName;
	/**
	 * Swipe card id to employee id, filled by employeeOfCard. A card with no employee, or whose
	 * lookup failed, is cached as "" and is not queried again.
	 */
	private final HashMap cardToEmployee = new HashMap();
	private ImportXml importxml;
	/**
	 * Records that passed the condition; each one then raises exactly one of success or error.
	 */
	private int total;
	private int success;
	private int error;

	public MyImport(DbRecord record, String dataFileName, String xmlFileName) {
		this.dbrec = record;
		this.dataFileName = dataFileName;
		this.xmlFileName = xmlFileName;
		this.up = record.getUProfile();
		try {
			// If this throws, tableName stays null and the summary shows it as "null".
			tableName = record.getTableName();
		} catch (Exception e) {
			MyLog.error(this, up, e);
		}
	}

	/** the layout's scripts read only the record, so the process parameters are not used */
	public MyImport(DbRecord record, String dataFileName, String xmlFileName, HashMap param) {
		this(record, dataFileName, xmlFileName);
	}

	/** imports the file; false when the file or its layout cannot be read */
	public boolean process() {
		// An unreadable layout makes ImportXml log and keep its type "", so openRecords then
		// refuses it and nothing is imported.
		if (!new File(dataFileName).isFile() || !new File(xmlFileName).isFile()) {
			MyLog.error(this, up, "Data file or XML file not found: " + dataFileName + ", " + xmlFileName);
			return false;
		}
		importxml = new ImportXml(xmlFileName);
		importxml.process();
		RecordSet rs = openRecords();
		if (rs == null) {
			return false;
		}
		// One id ties together the cancel checks, the result file lines and the progress messages.
		String processID = up.get("processID");
		FileString fs = new FileString();
		DynamicJava dj = new DynamicJava();
		// fs is bound once; setData replaces its text for each record, so the expressions always
		// see the current record.
		dj.defineVariable("fs", fs);
		try {
			// Cancellation is checked before each record, so a cancelled run still returns true
			// with the counts so far.
			while (rs.hasMoreElement() && !StaticProperties.serverManager.isCancle(processID)) {
				// Trimming shifts offsets: a fixed record "  A01" becomes "A01", so substring
				// positions in source count from its first non-blank character.
				String textRecord = rs.next().trim();
				fs.setData(textRecord);
				// Records the condition rejects are not counted in total at all.
				if (!accept(dj)) {
					continue;
				}
				total++;
				String failure;
				try {
					// A failing column expression arrives here as an IllegalStateException and
					// counts as an error row, like a value writeData refuses.
					failure = writeData(values(dj, fs));
				} catch (IllegalStateException e) {
					failure = e.getMessage();
				}
				if (failure == null) {
					success++;
				} else {
					error++;
					if (error == 1) {
						StaticProperties.serverManager.writeFileResultProcess(processID, "<<<<<<<< List of Error >>>>>>>>");
					}
					StaticProperties.serverManager.writeFileResultProcess(processID,
							total + " : " + textRecord + " ==> " + failure);
				}
				// Progress counts accepted records, not lines of the file.
				StaticProperties.serverManager.aliveProcess(processID, "Importing line number : " + total);
			}
		} finally {
			rs.close();
		}
		return true;
	}

	public String getSummaryResult() {
		return "IMPORT DATA RESULT OF TABLE : " + tableName + "\n"
				+ "XML FILE : " + xmlFileName + "\n"
				+ "DATA FILE : " + dataFileName + "\n"
				+ "----------------------------------------------------------\n"
				+ "IMPORT TOTAL : " + total + " ROWS\n"
				+ "IMPORT SUCCESS : " + success + " ROWS\n"
				+ "IMPORT ERROR : " + error + " ROWS\n"
				+ "----------------------------------------------------------\n";
	}

	private RecordSet openRecords() {
		RecordSet rs;
		// linestrip also needs recordsize and worddelimeter, which ProcessLineStrip reads from
		// these settings.
		if (importxml.getXmlType().equals("linelist")) {
			rs = new ProcessLineList(dataFileName);
		} else if (importxml.getXmlType().equals("linestrip")) {
			rs = new ProcessLineStrip(dataFileName);
			rs.setInt("recordsize", importxml.getRecSize());
			rs.set("worddelimeter", importxml.getWordDelim());
		} else {
			MyLog.error(this, up, "No such xml type: " + importxml.getXmlType());
			return null;
		}
		if (!importxml.getProcesType().equals("fixspace") && !importxml.getProcesType().equals("freespace")) {
			MyLog.error(this, up, "No such process type: " + importxml.getProcesType());
			return null;
		}
		rs.set("processtype", importxml.getProcesType());
		return rs;
	}

	/* the CONDITION "expression?op?value": == keeps records giving value, != the others */
	private boolean accept(DynamicJava dj) {
		String con = importxml.getCondition();
		if (con.equals("")) {
			return true;
		}
		// Limit 3 keeps any "?" inside the value. "fs.getData().substring(0,1)?!=?#" gives the
		// parts [expression, "!=", "#"], so record "#head" yields "#", same is true, and the
		// record is dropped. Any operator other than != acts as ==, and a condition without "?"
		// compares with "".
		String[] part = con.split("\\?", 3);
		dj.interpret("result=String.valueOf(" + part[0] + ");", "condition");
		boolean same = String.valueOf(dj.getVariable("result")).equals(part.length > 2 ? part[2] : "");
		return part.length > 1 && part[1].trim().equals("!=") ? !same : same;
	}

	/* {column, value} of each FIELD */
	private Vector values(DynamicJava dj, FileString fs) {
		Vector row = new Vector();
		Vector fields = importxml.getDataField();
		for (int i = 0; i < fields.size(); i++) {
			String target = ((Element) fields.get(i)).getText().trim();
			String result = "";
			try {
				// Resetting first means a value left by the previous field is never taken for this
				// one.
				dj.defineVariable("result", null);
				dj.interpret("result=String.valueOf(" + importxml.getSource().get(i) + ");", "field" + i);
				if (dj.getVariable("result") == null) {
					throw new IllegalStateException("no value");
				}
				result = String.valueOf(dj.getVariable("result"));
				String blank = (String) importxml.getBlank().get(i);
				// Only fixspace layouts strip blank, and every occurrence goes: blank "_" turns
				// "A_01" into "A01".
				if (importxml.getProcesType().equals("fixspace") && !blank.equals("")) {
					result = result.replace(blank, "");
				}
			} catch (Exception e) {
				MyLog.error(this, up, "Error in column " + i + " (" + target + "): " + e);
				// One failing column drops the whole row.
				throw new IllegalStateException("Error in column " + i + " (" + target + "): " + e);
			}
			// "ttimetemp.$employeeid" gives column employeeid holding the card's employee;
			// "ttimetemp.swipedate" gives swipedate. Text without a dot is used whole, since
			// indexOf returns -1.
			if (target.indexOf('$') > -1) {
				row.add(new String[] { target.substring(target.indexOf('$') + 1), employeeOfCard(result.trim()) });
			} else {
				row.add(new String[] { target.substring(target.indexOf('.') + 1), result });
			}
		}
		return row;
	}

	/* saves one row; null when saved, else why not */
	private String writeData(Vector row) {
		try {
			ThaiUtilities thai = new ThaiUtilities();
			// Clearing keeps values of the previous row out of this one.
			dbrec.clearField();
			for (int i = 0; i < row.size(); i++) {
				String[] field = (String[]) row.get(i);
				String value = field[1] == null ? "" : field[1].trim();
				// The file was read as ISO-8859-1 bytes, so ASCII2Unicode turns them into Thai. A
				// refused value ends the row before save.
				if (!dbrec.set(field[0], thai.ASCII2Unicode(value))) {
					return "field " + field[0] + " refused value " + value;
				}
			}
			String companyid = dbrec.getString("companyid");
			// The profile's company is used only when the layout gave none.
			if (companyid == null || companyid.equals("")) {
				dbrec.set("companyid", up.get("companyid"));
			}
			int saved = dbrec.save();
			// Save results 1 and 2 both count as stored; any other result is an error.
			if (saved == 1 || saved == 2) {
				return null;
			}
			// An empty String key gives a clearer reason than the bare save result.
			Vector keys = dbrec.getAllKey();
			for (int i = 0; keys != null && i < keys.size(); i++) {
				String key = (String) keys.get(i);
				if ("String".equalsIgnoreCase(dbrec.getField(key).getType()) && dbrec.getString(key).trim().equals("")) {
					return "key " + key + " is empty";
				}
			}
			return "not saved (" + saved + ")";
		} catch (Exception e) {
			MyLog.error(this, up, e);
			return e.toString();
		}
	}

	/* the employee whose swipecardid is the card, "" when none */
	private String employeeOfCard(String card) {
		// containsKey also catches cards cached as "", so they are not queried again.
		if (!cardToEmployee.containsKey(card)) {
			String employeeid = "";
			try (Connection conn = StaticProperties.myConnection.getConnection(up.getDbName());
					PreparedStatement ps = conn.prepareStatement(
							"select employeeid from memployee where swipecardid = ? and companyid = ?")) {
				ps.setString(1, card);
				ps.setString(2, up.get("companyid"));
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						employeeid = rs.getString(1);
					}
				}
			} catch (Exception e) {
				MyLog.error(this, up, e);
			}
			cardToEmployee.put(card, employeeid);
		}
		return (String) cardToEmployee.get(card);
	}
}
