/*
 * Holds one swipe record's fields as strings; the setters store values as given, and the date and
 * time getters normalize them on each read.
 */
package com.daltafen.library.process;

import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;

public class GPFSwipeProp {

	private String id;
	private String TrDate;
	private String TrTime;
	private String CardNo;
	private String UnitNo;
	private String TrCode;
	

	public GPFSwipeProp() {
		super();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTrDate(String TrDate) {
		
		this.TrDate = TrDate;
	}
	public void setTrTime(String TrTime) {
		this.TrTime = TrTime;
	}
	public void setCardNo(String CardNo) {
		this.CardNo = CardNo;
	}
	public void setUnitNo(String UnitNo) {
		this.UnitNo= UnitNo;
	}
	public void setTrCode(String TrCode) {
		this.TrCode = TrCode;
	}
	
	
	
	public String getId() {
		return id;
	}
	/**
	 * Reparses TrDate through CscCalendar and returns it as YYYYMMDD; a TrDate that does not parse
	 * is returned as it was given.
	 */
	public String getTrDate() {
		CscCalendar cs = null;
		try {
			cs = new CscCalendar(TrDate); 
		} catch (Exception e) {
			MyLog.error(this, e);
		}
		return cs == null ? TrDate : cs.getYYYYMMDD();
	}
	/**
	 * Splits on ':' and joins hour and minute, each formatted to two digits, with '.': 7:5:30
	 * becomes 07.05 and the seconds are dropped. If the hour part fails the result is 00:00:00; if
	 * only the minute part fails, that text follows the hour already appended.
	 */
	public String getTrTime() {
		DecimalFormat df = new DecimalFormat("00");
		StringBuffer tr = new StringBuffer();
		
		try {
			String[] tmp = TrTime.split(":");
			tr.append(df.format(Double.parseDouble(tmp[0]))).append(".");
			tr.append(df.format(Double.parseDouble(tmp[1])));
		} catch (Exception e) {
			MyLog.error(this, e);
			tr.append("00:00:00");
		}
		return tr.toString();
	}
	public String getCardNo() {
		return CardNo;
	}
	public String getUnitNo() {
		return UnitNo;
	}
	public String getTrCode() {
		return TrCode;
	}
	
}
