package com.daltafen.library.databean;

import com.daltafen.library.approve.Organization;
import com.daltafen.library.approve.User;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.Vector;

/**
 * Record bean of the Masfactor table. As an Organization it finds employees and reads the org
 * chart table that setDaTaResult names (Torgani: one row per employee with the id of the boss).
 */
public class Masfactor extends RecordCmp implements Organization {

	private String chartTable;
	private String chartColumns;
	private Vector sub = new Vector();

	public Masfactor() {
		super("Masfactor", "Masfactor Table");
	}

	/** Bean made outside InitialRecord, for its Organization look-ups. */
	public Masfactor(UProfile up) {
		this();
		setUProfile(up);
	}

	/** The MEMPLOYEE row of the id as a User (Thai and English "first last" names). */
	public User findUserById(String employeeId) {
		if (employeeId == null || employeeId.trim().length() == 0) {
			return null;
		}
		try {
			DbRecord emp = new InitialRecord(getUProfile()).getDbRecord("MEMPLOYEE");
			emp.setParam("rsc_skip", "true");
			emp.setColumn("employeeid,companyid,fname,lname,efname,elname");
			emp.set("employeeid", employeeId.trim());
			if (emp.search() > 0) {
				return new User(emp.getString("employeeid"),
						Memployee.joinName(emp.getString("fname"), emp.getString("lname")),
						Memployee.joinName(emp.getString("efname"), emp.getString("elname")));
			}
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
		}
		return null;
	}

	public void setDaTaResult(String table, String columns) {
		chartTable = table;
		chartColumns = columns;
	}

	/** The rows whose bossColumn holds employeeId: every caller asks for level "1", the direct subordinates. */
	public void setSub(String level, String employeeColumn, String bossColumn, String employeeId) {
		sub = new Vector();
		DbInquiry inq = null;
		try {
			inq = new InitialInquiry(getUProfile()).getDbInquiry(chartTable);
			inq.setParam("rsc_skip", "true");
			inq.setColumn(chartColumns);
			inq.setFilter(bossColumn, employeeId);
			inq.refresh();
			while (inq.next()) {
				sub.add(inq.getCurrentDbRecord().cloneRecord(false));
			}
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
		} finally {
			if (inq != null) {
				try {
					inq.closeConnection();
				} catch (Exception e) {
					MyLog.error(this, getUProfile(), e);
				}
			}
		}
	}

	public Vector getSub() {
		return sub;
	}
}
