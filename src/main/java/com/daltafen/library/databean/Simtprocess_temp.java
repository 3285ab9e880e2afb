/*
 * Extends the process-temp bean so that one form post can save several Tprocess_temp rows and
 * prune checked-out values. set() sorts fields whose name contains "ROWS" into per-row maps and
 * collects "checkOutid" values. Every field is also passed on to the parent. On save or update,
 * saveMultiRec() writes one record per row map and then calls deleteMultiRec(). When no row fields
 * were set, the parent's own save or update runs instead.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Simtprocess_temp extends Tprocess_temp {

	private HashMap RecRow = null;
	private Vector checkOutid = null;
	public String _wid = "";
	public String _empid = "";
	public String _budid = "";

	/**
	 * For a name containing ROWS (any case), the text before it is the column and the text from
	 * ROWS onward is the row key. For example, "fieldvalueRows2" stores FIELDVALUE under "ROWS2".
	 * A checkOutid value such as "A,B,,A" adds A and B once each; blank pieces are skipped.
	 */
	public boolean set(String field, String data) {
		if (field.toUpperCase().indexOf("ROWS") > -1) {
			HashMap subRow = null;
			String hname = field.substring(field.toUpperCase().indexOf("ROWS"),
					field.length()).toUpperCase();
			String fname = field.substring(0,
					field.toUpperCase().indexOf("ROWS")).toUpperCase();
			if (RecRow == null) {
				RecRow = new HashMap();
			}
			if (RecRow.containsKey(hname)) {
				subRow = (HashMap) RecRow.get(hname);
			} else {
				subRow = new HashMap();
			}
			subRow.put(fname, data);
			RecRow.put(hname, subRow);

		} else if (field.toUpperCase().equalsIgnoreCase("checkOutid")) {
			String[] spList = data.split(",");
			if (checkOutid == null) {
				checkOutid = new Vector();
			}
			for (int c = 0; c < spList.length; c++) {
				if (spList[c].trim().length() > 0) {
					if (!checkOutid.contains(spList[c])) {
						checkOutid.add(spList[c]);
					}
				}
			}
		}
		return super.set(field, data);
	}

	/**
	 * Returns false when no ROWS fields were set, so the caller falls back to the parent save.
	 * Each row's fields are copied onto one shared record, and then process, company, table and
	 * field names from this bean and employeeid from param "__empid" are added before saving.
	 */
	private boolean saveMultiRec() {
		try {
			if (RecRow != null) {
				Iterator it = RecRow.keySet().iterator();
				String key = "";
				String subkey = "";
				Iterator it2 = null;
				DbRecord rec = new InitialRecord(getUProfile())
						.getDbRecord("Tprocess_temp");
				rec.setColumn("processid,employeeid,companyid,tablenames,fieldnames,fieldvalue");

				while (it.hasNext()) {
					key = (String) it.next();
					System.out.println("Key : " + key);
					HashMap subrow = (HashMap) RecRow.get(key);
					it2 = subrow.keySet().iterator();
					while (it2.hasNext()) {
						subkey = (String) it2.next();
						rec.set(subkey, (String) subrow.get(subkey));
					}
					rec.set("processid", getString("PROCESSID"));
					rec.set("employeeid", param.get("__empid").toString());
					rec.set("companyid", getString("companyid"));
					rec.set("tablenames", getString("tablenames"));
					rec.set("fieldnames", getString("fieldnames"));
					rec.save();
				}
				deleteMultiRec();

				return true;
			} else {
				return false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs only when param __deleteTable is "true" and checkOutid holds values. It deletes
	 * matching Tprocess_temp rows whose fieldvalue is in the checked-out list, and also rows with
	 * an empty fieldvalue or employeeid. checkOutid is cleared once the list is built. Errors are
	 * printed, not rethrown.
	 */
	private void deleteMultiRec() {
		try {
			if (param.containsKey("__deleteTable")) {
				if (param.get("__deleteTable").toString().equals("true")) {
					String filter = "";
					if (checkOutid.size() > 0) {

						filter += "processid='" + quoteLiteral(getString("PROCESSID")) + "'";
						filter += " and employeeid='"
								+ quoteLiteral(param.get("__empid").toString()) + "'";
						filter += " and tablenames='"
								+ quoteLiteral(getString("tablenames")) + "'";
						filter += " and fieldnames='"
								+ quoteLiteral(getString("fieldnames")) + "'";

						filter += " and fieldvalue in (";
						for (int i = 0; i < checkOutid.size(); i++) {
							filter += "'" + quoteLiteral(String.valueOf(checkOutid.get(i))) + "',";
						}

						checkOutid = null;

						// drop the trailing comma
						filter = filter.substring(0, filter.length() - 1);
						filter += ") or fieldvalue =''"
								+ " or employeeid=''";

						DbInquiry dt = new InitialInquiry(getUProfile())
								.getDbInquiry();
						dt.initMyTable("Tprocess_temp", filter, "");
						dt.setColumn(getFieldList());
						dt.refresh();
						DbRecord db = null;
						while (dt.next()) {
							db = dt.getCurrentDbRecord().cloneRecord(true);
							db.delete();
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Doubles single quotes for SQL literals, e.g. O'Neil becomes O''Neil; null becomes the text
	 * "null".
	 */
	private static String quoteLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	protected void saveRecord() {
		try {
			if (!saveMultiRec()) {
				super.saveRecord();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	protected void updateRecord() {
		try {
			if (!saveMultiRec()) {
				super.updateRecord();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
