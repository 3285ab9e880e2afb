/*
 * Adds leave-report columns to each row of a decimal time bean. On the first row with an employee
 * id, getDataML reads up to five event-group ids from Mleave_report for the CODEID parameter,
 * along with their descriptions. For each such row, getDataMV and setDataCol then fill hm_Data
 * with the column labels and the row's m_lv_decimal value, and getString answers those keys before
 * the super class.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.MyLog;

public class Simttime_current12 extends Ttime_current1_decimal{

	/**
	 * Per-row values keyed col01–col05, data01–data05 and dataetc; rebuilt on every assignField.
	 */
	MyHashMap hm_Data = new MyHashMap() ;
	/**
	 * Holds both col_id0N → event-group id and event-group id → description in one map.
	 */
	MyHashMap hm_Head = null ;
	int countCol = 0 ;
	/**
	 * Set once the headers are loaded, so later rows reuse hm_Head.
	 */
	boolean flag = false ;
	
	/**
	 * Rows with an empty employeeid get an empty hm_Data, so getString falls back to the super
	 * class for them.
	 */
	public int assignField(DataSet rs) {
		int temp = super.assignField(rs);
		hm_Data = new MyHashMap();
	
		if (!(getString("employeeid").equalsIgnoreCase(""))) {
			if (!flag) {
				countCol = 0;
				hm_Head = new MyHashMap();
				getDataML();
				flag = true;
			}

			getDataMV();
			setDataCol();
		}
		return temp;
	}
	
	public void getDataML() {
		try {

			String codecol = "", sql="", key="",sqlMev="", lang="ENG";
			if (param.containsKey("CODEID")) {
				String code = (String) param.get("CODEID");
				if (!code.trim().equals("")) {
					codecol = code;
					sql = "codeid = '" + codecol.replace("'", "''") + "'";
				}
			}
			DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
			in1.initMyTable("Mleave_report", "", "");
			in1.setColumn("*");
			in1.setFilter(sql);
			in1.refresh();
			in1.next();
			// Only non-empty col01–col05 become columns, and their ids are also quoted into an IN
			// list. For example, A and B give "'A','B'".
			for (int i = 1; i <= 5; i++) {
				if (!(in1.getString("col0" + i).equals(""))) {
					hm_Head.put("col_id0" + i, in1.getString("col0" + i));
					countCol++;

					if (key.equals("")) {
						key += "'" + in1.getString("col0" + i) + "'";
					} else {
						key += ",'" + in1.getString("col0" + i) + "'";
					}

				}

			}

			if (param.containsKey("LANGUAGE")) {
				String codeL = (String) param.get("LANGUAGE");
				if (!codeL.trim().equals("")) {
					lang = codeL;
				}
			}

			sqlMev = "eventgrpid in (" + key + ")";

			DbInquiry in2 = new InitialInquiry(getUProfile()).getDbInquiry();
			in2.initMyTable("Meventgrp", "", "");
			in2.setColumn("eventgrpid,companyid,edesc,tdesc");
			in2.setFilter(sqlMev);
			in2.refresh();

			while (in2.next()) {

				// The description is edesc when LANGUAGE is ENG or absent, and tdesc otherwise.
				if (lang.trim().equalsIgnoreCase("ENG")) {
					hm_Head.put(in2.getString("eventgrpid"), in2.getString("edesc"));
				} else {
					hm_Head.put(in2.getString("eventgrpid"), in2.getString("tdesc"));
				}
			}

		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	/**
	 * Sets each configured column's label to its group description, or "" if none was found, and
	 * resets its value to 0.0.
	 */
	public void getDataMV() {

		for (int i = 1; i <= 5; i++) {
			if (hm_Head.get("col_id0" + i) == null) {
				continue;
			}
			if (!(hm_Head.get(hm_Head.get("col_id0" + i)) == null)) {
				hm_Data.put("col0" + i, hm_Head.get(hm_Head.get("col_id0" + i)));
			} else {
				hm_Data.put("col0" + i, "");
			}
			hm_Data.put("data0" + i, 0.0);
		}

	}

	/**
	 * The row's m_lv_decimal goes to the column whose id equals lv_ty, or else to dataetc. For
	 * example, with columns A and B, a row with lv_ty C and 1.5 gives data01=0.0, data02=0.0 and
	 * dataetc=1.5.
	 */
	public void setDataCol() {
		boolean dataL = true;
		for (int i = 1; i <= 5; i++) {
			if (hm_Head.get("col_id0" + i) == null) {
				continue;
			}

			if (hm_Head.get("col_id0" + i).toString().equalsIgnoreCase(getString("lv_ty"))) {

				hm_Data.put("data0" + i, getDouble("m_lv_decimal"));
				dataL = false;
			}
		}

		if (dataL) {

			hm_Data.put("dataetc", getDouble("m_lv_decimal"));
		} else {

			hm_Data.put("dataetc", 0.0);
		}

	}
	
	/**
	 * A RuntimeException is logged and answered with "" instead of being thrown.
	 */
	public String getString(String field) {
		try {

			if (hm_Data.containsKey(field)) {

				return hm_Data.get(field).toString();

			}
			return super.getString(field);
		} catch (RuntimeException e) {
			MyLog.error(this, e);
			MyLog.debug(this, "error=" + field);
			return "";
		}
	}
	
	
}
