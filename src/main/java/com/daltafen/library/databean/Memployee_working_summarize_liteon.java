/*
 * Resolves "$"-qualified field names against the inherited header maps, and turns "whole:part"
 * values into a whole-number figure scaled by the inherited hourwork. Names without "$" go
 * straight to the parent class.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;

import java.text.DecimalFormat;

public class Memployee_working_summarize_liteon extends
		Memployee_working_summarize {
	
	private DecimalFormat dfH = new DecimalFormat("0");

	public String getString(String fieldName) {		
		if(fieldName.indexOf("$") > -1) {
			return getStringChild(fieldName);
		}
		return super.getString(fieldName);
	}
	
	private String getStringChild(String fieldName) {
		String result = "", s1 = "", s2 = "";
		if(fieldName.indexOf("$") >= 0) {
			s1 = fieldName.substring(0,fieldName.indexOf("$")); // MASTER_TABLE 
			s2 = fieldName.substring(fieldName.indexOf("$")+1,fieldName.length());
			
			// s2 may be a direct header key or, when it contains "col", a key inside the nested
			// map stored under the text before its first "_".
			if(hmHeader.containsKey(s2)) {
				return getResult(hmHeader.getString(s2));
			} else if(s2.indexOf("col") > -1 && hmHeader.containsKey(s2.substring(0, s2.indexOf("_")))) {				
				MyHashMap hm = (MyHashMap) hmHeader.get(s2.substring(0, s2.indexOf("_")));
				return getResult(hm.getString(s2));
			} else {
				super.getString(fieldName);
			}
		}
		return super.getString(fieldName);
	}
	
	private String getResult(String value) {
		if(value.indexOf(":") > -1) {
			double result = 0.0;
			String x[] = value.split(":");
			double tmp0 = Double.parseDouble(x[0]);
			double tmp1 = Double.parseDouble(x[1]);
			// With hourwork 8 and value "3:2", 2/8 = 0.25 is at most 0.5, so 3.5 × 8 = 28 gives
			// "28". With "3:6", 6/8 = 0.75 gives 4 × 8 = "32".
			if(hourwork > 0 && tmp1 > 0 && tmp1/hourwork <= 0.5) {
				result = tmp0 + 0.5; 
			} else if(hourwork > 0 && tmp1 > 0 && tmp1/hourwork > 0.5) {
				result = tmp0 + 1;
			} else {
				result = tmp0;
			}
			
			return dfH.format(result*hourwork);
		} else {
			if(value == null || value.equals("null") || value.equals("")) {
				return "0";
			} else {
				return value;
			}
		}
	}
}
