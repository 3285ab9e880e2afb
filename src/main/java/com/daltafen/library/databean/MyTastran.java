/*
 * Copies submitted answers from a request parameter map into the tastran columns of every loaded
 * row.
 */
package com.daltafen.library.databean;

import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;

public class MyTastran extends MyDataList {

	public MyTastran(UProfile upf) {
		super(upf);
	}
	
	@Override
	public void setParam(HashMap param) {
		// Acts only when __cmd is non-empty and ass_level is present. Level 0 writes the base
		// columns, and level 2 writes columns such as tastran_asrscore2. Values come from the keys
		// __tastran$asfid$asid$ followed by the column name and are written into the rows the list
		// holds. The inherited DelChild handling is not called.
		if (param.containsKey("__cmd") && param.containsKey("ass_level") && !param.get("__cmd").toString().equals("")) {
			String lv = !param.get("ass_level").toString().equals("0")?param.get("ass_level").toString():"";
			goFirst();
			while (next()) {
				String mykey = "__tastran$"+ getString("asfid") + "$" + getString("asid") + "$";
				c_rec.setData("tastran_asrscore"+lv, param.get(mykey+"asrscore").toString());
				c_rec.setData("tastran_asrsumscore"+lv, param.get(mykey+"asrsumscore").toString());
				c_rec.setData("tastran_asranswer"+lv, param.get(mykey+"asranswer").toString());	
			}
			goFirst();
		}
	}
}
