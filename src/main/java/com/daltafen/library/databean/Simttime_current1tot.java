/*
 * Enriches each row that has an employeeid with the OT start time, end time and remark from an OT
 * table chosen by doctype, and getString serves these values ahead of the superclass fields.
 * doctype B reads tot by docno and employee, O reads tot1 and also matches start_date to dateid,
 * and OM reads tot_m_date1 by docno and date only. Only the first matching record is used.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.MyLog;

public class Simttime_current1tot extends Ttime_current1_decimal {
	MyHashMap hm_data = new MyHashMap();

	@Override
	public int assignField(DataSet rs) {
		// A fresh map per row keeps the previous row's OT values from being returned for this row.
		hm_data = new MyHashMap();
		int temp = super.assignField(rs);
		if (!getString("employeeid").equals("")) {
			this.getTot();
		}
		return temp;
	}

	/**
	 * Any other doctype leaves the map empty, so start_time, end_time and remarkOT fall through to
	 * the superclass.
	 */
	public void getTot() {
		try {
			if (getString("doctype").trim().equals("B")) {
				DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
				inq.initMyTable("tot", "", "");
				inq.setColumn("employeeid,companyid,start_time,end_time,remark,otid");
				inq.setFilter("otid",getString("docno"));
				inq.setFilter("employeeid",getString("employeeid"));
				inq.refresh();
				inq.next();
				hm_data.put("start_time",inq.getString("start_time"));
				hm_data.put("end_time",inq.getString("end_time"));
				hm_data.put("remarkOT",inq.getString("remark"));
			}
			else if (getString("doctype").trim().equals("O")) {
				DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
				inq.initMyTable("tot1", "", "");
				inq.setColumn("employeeid,companyid,start_time,end_time,remark,otid,start_date");
				inq.setFilter("otid",getString("docno"));
				inq.setFilter("employeeid",getString("employeeid"));
				inq.setFilter("start_date",getString("dateid"));
				inq.refresh();
				inq.next();
				hm_data.put("start_time",inq.getString("start_time"));
				hm_data.put("end_time",inq.getString("end_time"));
				hm_data.put("remarkOT",inq.getString("remark"));
			}
			else if (getString("doctype").trim().equals("OM")) {
				DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry();
				inq.initMyTable("tot_m_date1", "", "");
				inq.setColumn("companyid,start_time,end_time,otid,start_date, remark");
				inq.setFilter("otid",getString("docno"));
				inq.setFilter("start_date",getString("dateid"));
				inq.refresh();
				inq.next();
				hm_data.put("start_time",inq.getString("start_time"));
				hm_data.put("end_time",inq.getString("end_time"));
				hm_data.put("remarkOT",inq.getString("remark"));
			}
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}

	@Override
	public String getString(String field) {
		if (this.hm_data.containsKey(field))
			return this.hm_data.get(field).toString();
		return super.getString(field);
	}
}
