/*
 * Read-only view of one computed attendance result. It covers the time code and event group with
 * their old values, document and old document, leave and overtime amounts, forget-in and
 * forget-out flags, and sources and machines. Further members carry in-zone and out-zone bounds,
 * neighbouring shift types and swipes, errors and status. Every member is a getter, so callers
 * read a finished result and never change it through this type.
 */
package com.daltafen.library.timeinterface;

import com.daltafen.library.timeattendance.TimeZone;
import com.daltafen.library.utilities.CscCalendar;

import java.util.HashMap;

public interface TimeResult {	

	public String getResultTimeCode();

	/**
	 * The Old getters pair with the current values, as AdjustTime does with getOldTime0 and
	 * getOldEventGroup.
	 */
	public String getResultOldTimeCode();

	public CscCalendar getResultShiftCalendar();

	public String getResultEventGroup();

	public String getResultOldEventGroup();

	public String getResultIsWork();

	public String getResultDocType() ;

	public String getResultDocNo() ;
	
	/**
	 * The c_, m_, o_, sh_ and ot_ getters each come as a dt_in and dt_out CscCalendar pair and
	 * should be read together.
	 */
	public CscCalendar getResult_c_dt_in();

	public CscCalendar getResult_c_dt_out();

	public CscCalendar getResult_m_dt_in() ;

	public CscCalendar getResult_m_dt_out() ;

	public float getResultLT();

	public float getResultC_LV();

	public float getResultM_LV();
	
	public String getResultLV_Type() ;

	public String getResultTR_Type() ;

	public float getResultAc_ot();

	public float getResultAp_ot();

	public String getResultForget_in();

	public String getResultForget_out();

	/**
	 * The in-zone and out-zone getters each give a begin and end CscCalendar bounding one window.
	 */
	public CscCalendar getResult_Inzone_begin();

	public CscCalendar getResult_Inzone_end();

	public CscCalendar getResult_Outzone_begin();

	public CscCalendar getResult_Outzone_end();

	public float getResultOT1();

	public float getResultOT5();

	public float getResultOT2() ;

	public float getResultOT3() ;

	/**
	 * Errors and shift properties are returned as raw HashMaps, so callers must know the key and
	 * value types they hold.
	 */
	public HashMap getResultError();

	public TimeZone getResultMidDayStop();

	public String getResultPreviousShiftType();

	public String getResultNextShiftType();

	public HashMap getResultPropertyShf();

	public String getResultStatus();

	public String getResultAdjustTemp();

	public float getResultHour_s();

	public CscCalendar getResult_o_dt_in();

	public CscCalendar getResult_o_dt_out();

	public String getResult_Sourcein();

	public String getResult_Sourceout();

	public String getResult_Workarea();

	public String getResult_Salatype();

	public String getResult_OT_type();

	public CscCalendar getResult_sh_dt_in();

	public CscCalendar getResult_sh_dt_out();

	public String getResult_Machinein();

	public String getResult_Machineout() ;

	public String getResult_OT_time0();

	public String getResultOldDocType();

	public String getResultOldDocNo();

	public String getResult_DocStatus() ;

	public String getActualEvent();
	
	public String getActualDate();

	public CscCalendar getResultNextShiftSwipe();

	public CscCalendar getResultPrevShiftSwipe();
	
	public CscCalendar getResult_ot_dt_in();
	
	public CscCalendar getResult_ot_dt_out();
	

	
}
