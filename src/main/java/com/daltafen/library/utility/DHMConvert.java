/*
 * Converts between minute counts, hh.mm decimal times and "dd:HH:mm" strings, where one day is a
 * configurable number of hours, not 24. Inputs are turned into minutes by timeToMin. parseDay,
 * parseHour and parseMin then split them into day, hour and minute strings kept in fields, and
 * parseDHM joins those fields. DHMToMin reverses the process. Conversions write the shared fields
 * and negInput, so parseDHM reports whatever conversion ran last on that object. Errors are caught
 * and printed or logged, leaving defaults such as "00" or 0.
 */
package com.daltafen.library.utility;

import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class DHMConvert {
	/**
	 * Set only by MinToDHM(int, double) for a negative input; parseDHM then prefixes "-".
	 */
	boolean negInput = false;
	private static DHMConvert dhmConvert;
	/**
	 * Written by each conversion and read by parseDHM; they stay null until a conversion has run.
	 */
	private String strDay, strHour, strMin;

	public DHMConvert() {
	
	}
	
	/**
	 * Lazily fills the static field and returns that same object on every call, so every caller of
	 * getInstance shares its day, hour and minute fields and negInput.
	 */
	public DHMConvert getInstance(){
		if (dhmConvert == null)
			dhmConvert = new DHMConvert();
		return dhmConvert;
	}
	
	public DHMConvert(String dTime, String dHour ) {

		// Both strings must parse as doubles; a NumberFormatException here is not caught.
		DHMConvert(Double.parseDouble(dTime), Double.parseDouble(dHour));
	}

	public DHMConvert(double dTimes, double dHour) {
		DHMConvert(dTimes, dHour);
	}
	
	public DHMConvert(double dTimes, float dHour) {

		// Going through Float.toString keeps the float's short decimal form, so 8.3f becomes 8.3
		// rather than 8.300000190734863.
		DHMConvert(dTimes, Double.parseDouble(Float.toString(dHour)));
	}
	

	public DHMConvert(float dTimes, float dHour) {

		DHMConvert(Double.parseDouble(Float.toString(dTimes))
				, Double.parseDouble(Float.toString(dHour)));

	}
	
	/**
	 * A void method that shares the class name and is not a constructor. The constructors call it,
	 * and calling it again recomputes the fields; for example, (16.40, 8) gives 1000 and 480
	 * minutes, and so "02", "00" and "40".
	 */
	public void DHMConvert(double dTimes, double dHour){
		
		int minTime = 0, minHour=0;
		
		try {
	
			minTime = timeToMin(dTimes);
			minHour = timeToMin(dHour);

			strDay = parseDay(minTime, minHour);

			strHour = parseHour(minTime, minHour);

			strMin = parseMin(minTime, minHour);

		} catch (Exception e) {

			System.out.print("!! Error : DHMConvert from input --> ["
					+ dTimes + "," + dHour + "]");

		}
	}

	/**
	 * แปลงจำนวนนาที เป็นเวลาในรูป ชช.นน ไม่สนใจวัน
	 * 
	 * @param min
	 * @return
	 */
	public String MinToTime(int min) {
		String time = "0.00";
		DecimalFormat df = new DecimalFormat("00");
		
		try {
		
			// Hours are not capped by a day, so 125 gives "2.05" and 1500 gives "25.00".
			int hh = (min) / 60;
			String mm = df.format(min % 60);
			
			time = hh + "." + mm;
		
		}catch(Exception e) {
			
			MyLog.error(this, e);
		}
		
		return time;
	}

	/**
	 * แปลงจำนวนนาที(Min) ให้ออกมาเป็น วัน:ชั่วโมง:นาที
	 * 
	 * @param min
	 * @return "dd:HH:mm"
	 */
	public String MinToDHM(float min, double hour_d) {
		String dhm ="00:00:00";
		try {
		
			// The cast truncates toward zero, so 90.9 is treated as 90 minutes.
			int imin = (int) min;
			dhm = MinToDHM(imin, hour_d);
		
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		
		return dhm;
	}

	/**
	 * แปลงจำนวนนาที(Min) ให้ออกมาเป็น วัน:ชั่วโมง:นาที
	 * 
	 * @param min
	 * @return "dd:HH:mm"
	 */
	public String MinToDHM(int min, double hour_d) {
		//Cut time to set number of DHM
		
		int minHour=0;		
		negInput = false;
		
		try {
		
			minHour = timeToMin(hour_d);
			
			// The sign is stripped here and restored by parseDHM through negInput.
			if (min < 0) {
				negInput = true;
				min = min * -1;
			}
			// Example with hour_d 8: minHour is 480, and 1000 minutes gives day 1000/480=2, hour
			// (1000%480)/60=0 and minute 40%60=40, which is "02:00:40".
			strDay = parseDay(min, minHour);

			strHour = parseHour(min, minHour);

			strMin = parseMin(min, minHour);
		
		} catch (Exception e) {

			System.out.print("!! Error : DHMConvert from input --> ["
					+ min + "," + hour_d + "]");
		
		}
		
		return parseDHM();
	}

	/**
	 * @return Format of input string
	 */
	public String parseDHM() {
		StringBuffer sbDHM = new StringBuffer();

		// This needs a conversion to have set strDay first, or strDay.length() throws on null.
		// parseDay already yields two or more digits, so this padding only matters for values set
		// some other way.
		if (strDay.length() == 1)
			strDay = "0" + strDay;

		sbDHM.append(strDay).append(":").append(strHour).append(":").append(
				strMin);

		if (negInput)
			return "-" + sbDHM.toString();
		else
			return sbDHM.toString();
			
	}

	public int timeToMin(double dTime){
		
		int intTotal = 0;		
		int before = 0, after=0; 
		DecimalFormat df = new DecimalFormat("#00.00");
		
		try{
			
			// The digits after the point are read as minutes, not as a fraction: 8.5 formats as
			// "08.50" and gives 8*60+50=530, while 8.30 gives 510.
			String strHour = df.format(dTime);
			
			before = (Integer.parseInt(strHour.substring(0, strHour.indexOf("."))))*60;
			after = Integer.parseInt(strHour.substring(strHour.indexOf(".") + 1, strHour.length()));
			
			intTotal = before + after;
		
		}catch(Exception e){
			
			System.out.print("!! Error : parseMin from input --> ["
					+ dTime + "]");
		}
			
		return intTotal;
		
	}
	
	
	/**
	 * แปลงจำนวนนาที(Min) ให้ออกมาเป็น นาที(ไม่เกิน 60 นาที)
	 * 
	 * @param dTimes
	 * @param dHour
	 * @return นาที(00-60)
	 */
	public static String parseMin(int dTimes, int dHour) {
		DecimalFormat df = new DecimalFormat("00");
		String strMin = "00";
		int intTemp = 0;

		try {

			// A zero total or a zero-length day gives "00" rather than dividing by zero; parseHour
			// and parseDay do the same.
			if((dTimes == 0) || (dHour == 0))
				return strMin;
			
			// The remainder after whole days is taken first, so the minute part is what is left
			// after whole hours of that remainder.
			intTemp = dTimes % dHour;

			strMin = df.format(intTemp % 60);

		} catch (Exception e) {
			System.out.print("!! Error : parseMin from input --> [" + dTimes
					+ "," + dHour + "]");

		}

		return strMin;
	}

	/**
	 * แปลงจำนวนนาที(Min) ให้ออกมาเป็น ชั่วโมง(ไม่เกิน 24 ชั่วโมง)
	 * 
	 * @param dTimes
	 * @param dHour
	 * @return ชั่วโมง(00-24)
	 */
	public static String parseHour(int dTimes, int dHour) {
		DecimalFormat df = new DecimalFormat("#00.00");
		String strHour = "00";
		int intTemp = 0;
		try {
			if((dTimes == 0) || (dHour == 0))
				return strHour;
			
			intTemp = dTimes % dHour;

			// Integer division keeps whole hours only; the remainder is below dHour, so the hour
			// part stays under the configured day length and not under 24.
			strHour = df.format(intTemp / 60);

			strHour = strHour.substring(0, strHour.indexOf("."));

		} catch (Exception e) {
			System.out.print("!! Error : parseHour from input --> ["
					+ dTimes + "," + dHour + "]");
		}

		return strHour;
	}

	/**
	 * แปลงจำนวนนาที(Min) ให้ออกมาเป็น วัน
	 * 
	 * @param dTimes
	 * @param dHour
	 * @return วัน(00-nn)
	 */
	public static String parseDay(int dTimes, int dHour) {

		String strDay = "00";
		DecimalFormat df = new DecimalFormat("#00.00");
		try {
			if((dTimes == 0) || (dHour == 0))
				return strDay;
			
			// whole days only
			double dTemp = dTimes / dHour;

			String strResult = df.format(dTemp);

			// A total shorter than one configured day gives "00".
			if (dTemp >= 1) {

				strDay = strResult.substring(0, strResult.indexOf("."));

			} else {
				strDay = "00";
			}

		} catch (Exception e) {

			System.out.print("!! Error : parseDay from input --> ["
					+ dTimes + "," + dHour + "]");

		}

		return strDay;
	}

	/**
	 * แปลง จำนวน DHM ให้เป็น จำนวนนาที
	 * 
	 * @param hour_d คือ ชั่วโมงหนึ่งวัน
	 * @return
	 */
	public int DHMToMin(String dhm, float hour_d){
		
		return DHMToMin(dhm, Float.toString(hour_d));
	}
	
	/**
	 * แปลง จำนวน DHM ให้เป็น จำนวนนาที
	 * 
	 * @param hour_d คือ ชั่วโมงหนึ่งวัน
	 * @return
	 */
	public int DHMToMin(String dhm, double hour_d){
	
		return DHMToMin(dhm, Double.toString(hour_d));
	}
	
	
	/**
	 * แปลง DHM ให้เป็น จำนวนนาที
	 * 
	 * @param hour_d คือ ชั่วโมงหนึ่งวัน
	 * @return
	 */
	public int DHMToMin(String dhm, String hour_d){
		
		int minOfDHM = 0, minOfHourd = 0;
		String[] items = {"00","00","00"};
		
		try{
			
			// The day length uses hh.mm notation as well, so "8.30" means 510 minutes per day.
			minOfHourd = timeToMin(Double.parseDouble(hour_d));
			
			if (checkDHMFormat(dhm)){
			
				items = dhm.split(":");
				
				// The sign is dropped from the day part and reapplied to the whole sum. For
				// "-01:02:03" with 8 hours per day this gives 480+120+3=603, negated to -603.
				// "02:00:40" gives 1000, which undoes MinToDHM.
				int day = DayToMin(Integer.parseInt(items[0].replace("-","")), minOfHourd);
				int hour = HourToMin(Integer.parseInt(items[1]));
				int min = Integer.parseInt(items[2]);
				
				minOfDHM = day + hour + min;
				
				if (dhm.startsWith("-"))
					minOfDHM = minOfDHM * -1;
				
			}
		}catch(Exception e){
			
			MyLog.error(this, e);
		}
		
		return minOfDHM;
	}
	
	/**
	 * แปลง วัน ให้เป็น จำนวนนาที
	 * 
	 * @param DD, min_d
	 */
	private int DayToMin(int day, int min_d){
		
		int min = 0;
		
		try{
			
			min = day * min_d;
			
		}catch(Exception e){
			
			MyLog.error(this, e);
		}
		
		return min;
	}
	
	
	/**
	 * แปลง ชั่วโมง ให้เป็น จำนวนนาที
	 * 
	 * @param HH
	 */
	private int HourToMin(int hour){
		return hour * 60;
	}
	
	/**
	 * ตรวจสอบ รูปแบบ DHM ว่าถูกต้องรึเปล่า และต้องมีเครื่องหมาย “:” ทำหน้าที่เป็น ตัวคั่น
	 * วันชั่วโมง และ นาที
	 * 
	 * @param dhm
	 */
	private boolean checkDHMFormat(String dhm){
	
		try{
			
			// Only the number of colon-separated parts is checked; "01:02" fails and DHMToMin then
			// returns 0, while non-numeric parts fail later in parseInt.
			if (dhm.split(":").length == 3)
					return true;
			else
				MyLog.error("\ufffd\u067b\u1eba \ufffd\u0479.\ufffd\ufffd.\ufffd\u04b7\ufffd \ufffd\ufffd\u0367\ufffd\ufffd : \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04a7 \ufffd\u0479 \ufffd\ufffd \ufffd\u04b7\ufffd");
		}catch(Exception e){
			
			MyLog.error(this, e);			
		}
		
		return false;
	}
}
