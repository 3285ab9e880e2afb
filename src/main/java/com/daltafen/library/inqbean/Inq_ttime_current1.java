/*
 * Accumulates per-group totals held as strings. calculate folds each row into a running value per
 * field (late counts, overtime, leave hours, work hours), and calculateSumGroup adds two running
 * values together when totals combine. groupChange rounds the overtime totals of the last group
 * entry through ReportUDF before the parent handles the change. setGroupBy appends employeeid, so
 * grouping always ends at employee level. Time values are added with CscTime rather than plain
 * float addition.
 */
package com.daltafen.library.inqbean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.MyInquirySumByGroupTotal;
import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.utilities.CscTime;

import java.rmi.RemoteException;
import java.util.Iterator;

public class Inq_ttime_current1 extends MyInquirySumByGroupTotal {
	/**
	 * Supplies getRoundOTEasy, which rounds overtime values. Its output has commas stripped before
	 * it is parsed.
	 */
	ReportUDF rf = new ReportUDF();

	/**
	 * A row that fails a field's condition leaves oldValue unchanged. For example, lt=0.10
	 * increments lateless and lt=0.20 increments latemore, while lt=0 counts toward neither.
	 */
	public  Object calculate(String fieldName,Object oldValue){
		Object resultValue = oldValue;
		if(fieldName.equalsIgnoreCase("lateless")){
			if(getDouble("lt")>0 && getDouble("lt")<=0.15){
				resultValue =countLate(oldValue);
			}
		}else if(fieldName.equalsIgnoreCase("latemore")){
			if(getDouble("lt")>0.15){
				resultValue =countLate(oldValue);
			}
		}else if(fieldName.equalsIgnoreCase("sumot1")){
			if(getDouble("ot1")>0){
				resultValue =sumOT(oldValue,"ot1");
			}
		}else if(fieldName.equalsIgnoreCase("sumot5")){
			if(getDouble("ot5")>0){
				resultValue =sumOT(oldValue,"ot5");
			}
		}else if(fieldName.equalsIgnoreCase("sumot2")){
			if(getDouble("ot2")>0){
				resultValue =sumOT(oldValue,"ot2");
			}
		}else if(fieldName.equalsIgnoreCase("sumot3")){
			if(getDouble("ot3")>0){
				resultValue =sumOT(oldValue,"ot3");
			}
		}else if(fieldName.indexOf("sumleave")>-1){
			String lv = "01,02,03,04";
			// Takes everything after the ninth character, so "sumleave_03" gives "03". This
			// assumes the name starts with "sumleave" plus one separator character and is at least
			// nine characters long.
			String lv_ty = fieldName.substring(9, fieldName.length());
			lv_ty = lv_ty.toLowerCase();
			// Code 05 collects leave whose lv_ty is not contained in the list string. Any other
			// code matches lv_ty exactly, ignoring case.
			if(getDouble("m_lv")>0 && lv.indexOf(getString("lv_ty"))<=-1 && lv_ty.equalsIgnoreCase("05")){

				resultValue =sumLeave(oldValue);


			}else if(getDouble("m_lv")>0 && lv_ty.equals(getString("lv_ty").toLowerCase()) ) {
				resultValue = sumLeave(oldValue);
			}
		}else if(fieldName.equalsIgnoreCase("sumwork")){

			resultValue =sumWork(oldValue);



		}
		// A field whose first rows never matched still holds null, so it is reported as "0".
		if(resultValue == null){
			resultValue = "0";
		}

		return resultValue;
	}

	/**
	 * Both values must parse as integers, or Integer.parseInt throws NumberFormatException.
	 */
	private String sumNumeric(Object oldValue,Object newValue){

		return String.valueOf(Integer.parseInt(oldValue.toString())+Integer.parseInt(newValue.toString()));
	}
	private String sumTime(Object oldValue,Object newValue){
		CscTime ct = new CscTime(Float.parseFloat(oldValue.toString()));
		ct.add(Float.parseFloat(newValue.toString()));
		return String.valueOf(ct.getFloat());
	}

	/**
	 * Rounds newValue first and removes commas, since Float.parseFloat rejects grouping
	 * separators.
	 */
	private String sumTime(Object oldValue,Object newValue,boolean round){
		CscTime ct = new CscTime(Float.parseFloat(oldValue.toString()));
		String value = rf.getRoundOTEasy(String.valueOf(newValue.toString()));
		value = value.toString().replaceAll(",","");
		ct.add(Float.parseFloat(value));
		return String.valueOf(ct.getFloat());
	}

	/**
	 * Null inputs count as "0". Field names not listed return the original oldValue, which becomes
	 * "0" if it was null.
	 */
	public  Object calculateSumGroup(String fieldName,Object oldValue,Object newValue){
		Object resultValue = oldValue;
		if(oldValue ==null ) oldValue="0";
		if(newValue ==null ) newValue="0";
		if(fieldName.equalsIgnoreCase("lateless")){
			resultValue =sumNumeric(oldValue,newValue);
		}else if(fieldName.equalsIgnoreCase("latemore")){
			resultValue =sumNumeric(oldValue,newValue);
		}else if(
				fieldName.equalsIgnoreCase("sumot1")||
				fieldName.equalsIgnoreCase("sumot5")||
				fieldName.equalsIgnoreCase("sumot2")||
				fieldName.equalsIgnoreCase("sumot3")
				){
			resultValue =sumTime(oldValue,newValue);
		}else if(fieldName.indexOf("sumleave")>-1){
			resultValue =sumTime(oldValue,newValue);
		}else if(fieldName.equalsIgnoreCase("sumwork")){
			resultValue =sumTime(oldValue,newValue);
		}
		if(resultValue == null){
			resultValue = "0";
		}

		return resultValue;
	}

    /**
     * Works only on the entry at index getGroupSize()-1 and rewrites every udf key containing
     * "sumot" with its rounded value. This happens before super.groupChange(level), so the parent
     * sees the rounded totals.
     */
    protected void groupChange(int level) {

		int g = this.getGroupSize() - 1;
		MyHashMap hm = (MyHashMap)this.getGroupData().get(String.valueOf(g));
		MyHashMap hmUDF = (MyHashMap)hm.get("udf");

		String value="";
		String key="";

		for (Iterator it = hmUDF.keySet().iterator(); it.hasNext();) {
			key = (String) it.next();

			//Detect fields that sum OT hours
			if(key.indexOf("sumot")>-1){
				//Round the OT value
				value = rf.getRoundOTEasy((String)hmUDF.get(key));
				value = value.toString().replaceAll(",","");
				//put replaced value back to the map
				hmUDF.put(key, value);

			}
		}

		hm.put("udf", hmUDF);
		//put the updated map back into the group data
		this.getGroupData().put(String.valueOf(g),hm);
        super.groupChange(level);
    }
	/**
	 * The first matching row yields 1, and each later one adds 1 to the parsed previous count.
	 */
	private String countLate(Object oldValue){
		int result = 0;
		if(oldValue==null){
			result = 1;
		}else{
			result = Integer.parseInt(oldValue.toString());
			result = result +1;
		}
		return String.valueOf(result);
	}
	/**
	 * Rounds hours up to a step of 2, 4, 6 or 8. For example, 3.5 becomes 4, 7 becomes 8, and zero
	 * or negative values become 0.
	 */
	private float chkHour(float time){
		float result = time;
		if(time<=0) result = 0;
		else if(time>0 && time <=2) result = 2;
		else if(time>2 && time <=4) result = 4;
		else if(time>4 && time <=6) result = 6;

		if(time>6) result = 8;
		return result;
	}

	/**
	 * m_lv is bucketed before being added. For example, 1.5 hours of leave on a running 4.0 adds 2
	 * through CscTime.
	 */
	private String sumLeave(Object oldValue){
		float result = 0;
		if(oldValue==null){

			result = chkHour( getFloat("m_lv"));
		}else{
			CscTime ct = new CscTime(Float.parseFloat(oldValue.toString()));
			ct.add(chkHour(getFloat("m_lv")));
			result =ct.getFloat();
		}
		return String.valueOf(result);
	}
	/**
	 * Adds the raw field value, while rounding of overtime totals happens in groupChange.
	 */
	private String sumOT(Object oldValue,String field){
		float result = 0;
		if(oldValue==null){
			result = getFloat(field);
		}else{
			CscTime ct = new CscTime(Float.parseFloat(oldValue.toString()));
			ct.add(getFloat(field));
			result =ct.getFloat();
		}
		return String.valueOf(result);
	}

	/**
	 * Rounds each row's value with getRoundOTEasy before adding it, instead of rounding the total.
	 */
	private String sumOT(Object oldValue,String field,boolean round){
		float result = 0;
		if(oldValue==null){

			String value = rf.getRoundOTEasy(getString(field));
			value = value.toString().replaceAll(",", "");
			result = Float.parseFloat(value);
		}else{
			CscTime ct = new CscTime(Float.parseFloat(oldValue.toString()));
			String value = rf.getRoundOTEasy(getString(field));
			value = value.toString().replaceAll(",", "");
			ct.add(Float.parseFloat(value));
			result =ct.getFloat();
		}
		return String.valueOf(result);
	}


	/**
	 * Work time is hour_d plus lt, combined through CscTime and bucketed by chkHour. Only rows
	 * whose eventgrp is "t" (any case) add to the total, and a first row with another event group
	 * yields "0.0".
	 */
	private String sumWork(Object oldValue){
		float result = 0;
		CscTime ctWork = new CscTime(getFloat("hour_d"));
		ctWork.add(getFloat("lt"));
		if(oldValue==null){
			if(getString("eventgrp").toLowerCase().equals("t")){
				result = chkHour(ctWork.getFloat());}
		}else{
			if(getString("eventgrp").toLowerCase().equals("t")){
			CscTime ct = new CscTime(Float.parseFloat(oldValue.toString()));
			ct.add(chkHour(ctWork.getFloat()));
			result =ct.getFloat();
			}else{
				result = Float.parseFloat(oldValue.toString());
			}

		}
		return String.valueOf(result);
	}

    /**
     * Names containing ":" are read through getSimString, and a null or empty result becomes "0".
     * Other names go straight to the parent.
     */
    public String getString(String fieldName){
        String result = "";
		if(fieldName.indexOf(":")>-1){
			result =super.getSimString(fieldName);
			if( result ==null || result.equals("")){
	      result = "0";
	    }
			return result;
		}else{
			return super.getString(fieldName);
		}
    }
		/**
		 * For example, "deptid" becomes "deptid,employeeid".
		 */
		public void setGroupBy(String o) throws RemoteException{
			o = o+",employeeid" ;
			super.setGroupBy(o);


   	}

}
