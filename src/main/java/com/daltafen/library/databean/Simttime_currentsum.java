/*
 * Adds two derived values to each row with a non-blank employeeid: hw, the worked time, and md,
 * the ratio of hw to hour_d. Both are served by getString ahead of the superclass fields. The map
 * is cleared on every row so that stale values are not returned.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.utilities.MyLog;

public class Simttime_currentsum extends Ttime_current {
	MyHashMap hm_data = new MyHashMap();

	@Override
	public int assignField(DataSet rs) {
		int temp = super.assignField(rs);
		this.hm_data.clear();
		getString("employeeid");
		if(!getString("employeeid").trim().equals("")) {
			this.sumData();
		}
		return temp;
	}
	
	/**
	 * The inputs are converted to minutes and combined as hour_d − lv − lt + ot, then converted
	 * back. For example, 480 − 90 − 15 + 120 = 495 minutes. When hour_d is zero or less, hw comes
	 * from 0 and md stays 0. md divides hw by the raw hour_d value.
	 */
	public void sumData() {
		try {
			FormulaString fs = new FormulaString();
			int lv=0, lt=0, ot=0, hr=0, sumH=0;
			double hw=0, avg=0, md=0;
			
			lv=fs.Tm_To_Min(Double.valueOf(getString("lv")));
			lt=fs.Tm_To_Min(Double.valueOf(getString("lt")));
			ot=fs.Tm_To_Min(Double.valueOf(getString("ot")));
			hr=fs.Tm_To_Min(Double.valueOf(getString("hour_d")));
			if(hr>0) {
				sumH=hr-lv-lt+ot;
			}
			hw=Double.valueOf(fs.Min_to_tm(sumH));
			this.hm_data.put("hw",new Double(hw));
			
			if(getDouble("hour_d")>0) {
				md = hw/getDouble("hour_d");
			}
			this.hm_data.put("md",new Double(md));
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
	
	@Override
	public String getString(String field) {
		if (this.hm_data.containsKey(field)) {
			return this.hm_data.get(field).toString();
		}
		return super.getString(field);
	}
}
