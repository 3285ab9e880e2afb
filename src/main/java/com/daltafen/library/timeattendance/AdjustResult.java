/*
 * Holds one time-attendance adjustment record. It keeps a begin/end window in timing, an
 * adjustment date, old and new time and event-group codes, document fields, an optional break and
 * work window, and a float hour value. The constructors fill fields through the setters, and
 * clear() resets them to defaults. Derived values such as get_LV, get_DT_BG and get_TM_BG all read
 * through timing, so timing and its begin and end calendars must be set before they are called.
 * toString also needs adjDate.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.timeinterface.AdjustTime;
import com.daltafen.library.utilities.CscCalendar;

public class AdjustResult implements AdjustTime{
	/**
	 * Begin and end of the adjusted period; get_DT_BG, get_DT_EN, get_LV, get_TM_BG, get_TM_EN and
	 * toString dereference it without a null check.
	 */
	private TimeZone timing;
	private String type;
	private String tr_type;
	private String timeCode;
	private String eventGroup;
	private CscCalendar adjDate;
	private String lv_ty;
	private String oldtimeCode;
	private String oldeventGroup;
	private String docNo;
	private String docType;
	private String updateType;
	private TimeZone timeBreak;
	private String status;
	private String adjustTemp;
	private String workarea;
	private String salatype;
	private String ot_type;
	private String ot_time0;
	private String docStatus;
	private String actual_date = "";
	private String appStatus;
	private String inHoliday = "";
	private TimeZone timeWork;
	/**
	 * Set only through setHour_s or reset to 0 by clear; neither argument constructor assigns it.
	 */
	private float hour_s;
	/**
	 * Sets type, eventGroup and tr_type to "T", gives timing and adjDate fresh objects, nulls
	 * timeBreak and timeWork, and empties the other strings. actual_date and inHoliday are not
	 * touched, so they keep whatever value they had.
	 */
	public void clear(){
		timing = new TimeZone();
		type = "T";
		eventGroup = "T";
		tr_type = "T";
		timeCode = "";
		adjDate = new CscCalendar(); 
		oldtimeCode = "";
		oldeventGroup = "";
		docNo = "";
		docType = "";
		updateType = "";
		lv_ty = "";
		timeBreak = null;
		timeWork = null;
		status = "";
		adjustTemp = "";	
		workarea = "";
		salatype = "";
		ot_type = "";
		ot_time0 = "";
		hour_s = 0.00f;
		docStatus = "";
		appStatus = "";	
	}
	/**
	 * Only this constructor runs clear(); the other two leave status, adjustTemp, appStatus and
	 * timeBreak null and hour_s at 0.
	 */
	public AdjustResult(){
		clear();	
	}
	/**
	 * Stores the given TimeZone z as timing by reference. The argument order starts adjDate,
	 * tr_type, timeCode, type, while the other constructor starts adjDate, type, timeCode,
	 * tr_type, so switching constructors means swapping these two strings. actual_date stays "".
	 */
	public AdjustResult(CscCalendar adjDate,String tr_type,String timeCode
			,String type,String eventGroup,TimeZone z,String lv_ty
			,String oldtimeCode,String oldeventGroup,String docNo
			,String docType,String updateType, String workarea
			,TimeZone tz, String salatype, String ot_type, String ot_time0
			, String docStatus){
		setTiming(z);
		setType(type);
		setTimeCode(timeCode);
		setEventGroup(eventGroup);
		set_tr_type(tr_type);
		setAdjDate(adjDate);
		setlv_ty(lv_ty);
		setoldtimeCode(oldtimeCode);
		setoldeventGroup(oldeventGroup);
		setdocNo(docNo);
		setdocType(docType);
		setupdateType(updateType);	
		setWorkarea(workarea);
		setTimeWork(tz);
		setSalatype(salatype);
		setOT_type(ot_type);
		setOT_time0(ot_time0);
		setDocStatus(docStatus);
	}	
	/**
	 * Builds a new TimeZone whose begin and end zones are the caller's dt_bg and dt_ed calendars,
	 * and also sets actual_date.
	 */
	public AdjustResult(CscCalendar adjDate,String type,String timeCode
			,String tr_type,String eventGroup
			,CscCalendar dt_bg,CscCalendar dt_ed,String lv_ty
			,String oldtimeCode,String oldeventGroup,String docNo,String docType
			,String updateType, String workarea,TimeZone tz, String salatype, String ot_type, String ot_time0
			, String docStatus, String actual_date){
		TimeZone z = new TimeZone();
		z.setBeginZone(dt_bg);
		z.setEndZone(dt_ed);
		setTiming(z);
		setType(type);
		setTimeCode(timeCode);
		setEventGroup(eventGroup);
		set_tr_type(tr_type);
		setAdjDate(adjDate);
		setlv_ty(lv_ty);
		setoldtimeCode(oldtimeCode);
		setoldeventGroup(oldeventGroup);
		setdocNo(docNo);
		setdocType(docType);
		setupdateType(updateType);	
		setWorkarea(workarea);
		setTimeWork(tz);
		setSalatype(salatype);
		setOT_type(ot_type);
		setOT_time0(ot_time0);
		setDocStatus(docStatus);
		setActualDate(actual_date);
	}			
	public TimeZone getTiming(){
		return timing;
	}
	public void setTiming(TimeZone z){
		timing = z;
	}
	public String getType(){
		return type;
	}
	public void setType(String t){
		type = t;
	}
	public String getEventGroup(){
		return eventGroup;
	}
	public void setEventGroup(String eg){
		eventGroup = eg;
	}
	public String get_tr_type(){
		return tr_type;
	}
	public void set_tr_type(String t){
		tr_type = t;
	}
	public String getTimeCode(){
		return timeCode;
	}
	public void setTimeCode(String t){
		timeCode = t;
	}
	/**
	 * These four act on the timing object itself, so setting a begin or end here also changes the
	 * TimeZone that was passed to setTiming or the first constructor.
	 */
	public CscCalendar get_DT_BG(){
		return getTiming().getBeginZone();
	}
	public CscCalendar get_DT_EN(){
		return getTiming().getEndZone();
	}
	public void set_DT_BG(CscCalendar d){
		getTiming().setBeginZone(d);
	}
	public void set_DT_EN(CscCalendar d){
		getTiming().setEndZone(d);
	}
	public CscCalendar getAdjDate(){
		return adjDate;
	}
	public void setAdjDate(CscCalendar d){
		adjDate = d;
	}
	/**
	 * Joins fields with fixed separators; type appears both first and after the end time, and
	 * get_LV adds the computed hours.
	 */
	public String toString(){
		return getType()
		+ " : "
		+ adjDate.getDDMMYYYY()
		+ " :> "
		+ getTimeCode()
		+ "     -     "
		+ getEventGroup()
		+ "     -     "
		+ getTiming().getBeginZone().getYYYYMMDDHHMMSS()
		+ "     -     "
		+ getTiming().getEndZone().getYYYYMMDDHHMMSS()
		+ "     -     "
		+ getType()
		+ "     -     "
		+ get_LV()
		+ "     -     "
		+ getWorkarea();
		
	}
	/**
	 * Computed as the end calendar's subForHour applied to the begin calendar, so both calendars
	 * must be non-null.
	 */
	public float get_LV(){
		return get_DT_EN().subForHour(get_DT_BG());
	}
	public void setoldtimeCode(String oldtimeCode){
		this.oldtimeCode = oldtimeCode;	
	}	
	
	public void setoldeventGroup(String oldeventGroup){
		this.oldeventGroup = oldeventGroup;	
	}	
	public void setdocNo(String docNo){
		this.docNo = docNo;
	}
	public void setdocType(String docType){
		this.docType = docType;
	}
	public void setupdateType(String updateType){
		this.updateType = updateType;
	}
	public void setlv_ty(String lv_ty){
		this.lv_ty = lv_ty;
	}
	public String getUpdateType(){
		return updateType;
	}
	public String getDocNo(){
		return docNo;
	}
	public String getDocType(){
		return docType;
	}
	/**
	 * Returns timeCode, the same value as getTimeCode; getOldTime0 likewise returns oldtimeCode.
	 */
	public String getTime0(){
		return timeCode;
	}
	public String getOldTime0(){
		return oldtimeCode;
	}
	public String getOldEventGroup(){
		return oldeventGroup;
	}	
	public String get_LV_TY(){
		return lv_ty;
	}	
	/**
	 * Returns tr_type, the same value as get_tr_type.
	 */
	public String get_TR_Type(){
		return tr_type;
	}
	/**
	 * Reads getCSCTime of the begin calendar; get_TM_EN does the same for the end, and the
	 * getString_ variants turn the float into text with String.valueOf, so 8.5f becomes "8.5".
	 */
	public float get_TM_BG(){
		return timing.getBeginZone().getCSCTime();
	}
	public float get_TM_EN(){
		return timing.getEndZone().getCSCTime();
	}
	public String getString_TM_BG(){
		return String.valueOf(timing.getBeginZone().getCSCTime());
	}
	public String getString_TM_EN(){
		return String.valueOf(timing.getEndZone().getCSCTime());
	}	
	public TimeZone getTimeBreak(){
		return timeBreak;
	}
	public void setTimeBreak(TimeZone tz){
		timeBreak = tz;
	}
	public void setStatus(String str){
		status = str;
	}
	public String getStatus(){
		return status;
	}
	public void setAdjustTemp(String tmp){
		adjustTemp = tmp;
	}
	public String getAdjustTemp(){
		return adjustTemp;
	}
	public void setWorkarea(String workarea){
		this.workarea = workarea;
	}
	public String getWorkarea(){
		return workarea;
	}
	public void setSalatype(String salatype){
		this.salatype = salatype;
	}
	public String getSalatype(){
		return salatype;
	}
	public void setOT_type(String ot_type){
		this.ot_type = ot_type;
	}
	public String getOT_type(){
		return ot_type;
	}	
	public void setOT_time0(String ot_time0){
		this.ot_time0 = ot_time0;
	}
	public String getOT_time0(){
		return ot_time0;
	}
	/**
	 * Returns adjDate, the same object as getAdjDate.
	 */
	public CscCalendar getDocDate() {
		return adjDate;
	}
	public TimeZone getTimeWork() {
		return timeWork;
	}
	public void setTimeWork(TimeZone tz) {
		timeWork = tz;
	}
	public float getHour_s() {
		return hour_s;
	}
	public void setHour_s(float s) {
		hour_s = s;
	}
	public void setDocStatus(String docStatus){
		this.docStatus = docStatus;
	}
	public String getDocStatus(){
		return docStatus;
	}
	/**
	 * actual_date and inHoliday start as "" and change only through their setters or the second
	 * constructor.
	 */
	public String getActualDate(){
		return this.actual_date;
	}
	public void setActualDate(String d){
		this.actual_date = d;
	}
	public String getInHoliday() {
		return inHoliday;
	}
	public void setInHoliday(String inHoliday) {
		this.inHoliday = inHoliday;
	}
	

}
