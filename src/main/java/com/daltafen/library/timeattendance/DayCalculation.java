/*
 * Computes one day's overtime before and after the shift, late time, absence at the start and end
 * of the day, and fixed-hour working figures. It works from several pairs of CscCalendar times, a
 * break TimeZone and string settings in a shift property map. calculate does all the work and
 * stores results in instance fields; the getters only read or sum them, and some clamp negative OT
 * to zero. The per-day DbRecord time1 comes from a field, so setTime1 must run before calculate;
 * the argument-taking constructor runs calculate before setTime1 can be called, so there those
 * branches see no record. Most failures are caught and logged through MyLog, leaving whatever the
 * earlier steps had written.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Calculate daily OT, Late, Absent, Working Hour. with using CSCTime object
 * <br>
 * OT_COUNT 0 (OvertimePolicy) covers in and out OT after in
 * and before out of shift
 */
public class DayCalculation {
	/**
	 * Overtime before the shift start and after the shift end, in the hour units subForHour
	 * returns; both can go negative inside calculate and are clamped to zero only by some getters.
	 */
	private  float OT_Before = 0;
	private  float OT_After  = 0;
	/**
	 * Late time left after the MAXLATE and LATESTICK rules; it moves to absentIn when it exceeds
	 * MAXLATE.
	 */
	private  float late      = 0;
	/**
	 * Receives late only when late is at most LATESTICK; calculate does not reset it, so an
	 * instance reused for another day keeps the earlier value unless overwritten.
	 */
	private  float actual_late      = 0;
	/**
	 * Absence at the start comes from late beyond MAXLATE or the fixed-hour rule; absence at the
	 * end comes from leaving before the zone end, a forgotten stamp or the HOUR_COUNT rule.
	 */
	private  float absentIn  = 0;
	private  float absentOut = 0;
	private int subOTFlag = 0;
	/**
	 * Property map of the last calculate call, read again by the fixed-hour methods for LATESTICK,
	 * MAXLATE, HOUR_D, HOUR_COUNT and STP_OT.
	 */
	private HashMap shiftPro;
	/**
	 * Break zone, possibly null; setActualWorkHour and the late logic test for null, while
	 * getActualWorkHour reads it without a check, logging the error and returning its input
	 * unchanged.
	 */
	private  TimeZone breakTime;
	/**
	 * HOUR_D from the property map; calOTAfterByFixHour compares it with actualWorkHour to get OT
	 * on normal days.
	 */
	private float workHour;
	/**
	 * Set by setActualWorkHour from mTimeIn/mTimeOut less the break overlap.
	 */
	private float actualWorkHour;
	/**
	 * cDateIn/cDateOut as passed to calculate, kept for the fixed-hour methods.
	 */
	private CscCalendar cTimeIn = new CscCalendar();
	private CscCalendar cTimeOut = new CscCalendar();
	
	 /**
	  * mDateIn/mDateOut as passed, before calculate moves them to the break edges; the fixed-hour
	  * methods use these unmoved values.
	  */
	 private CscCalendar mTimeIn = new CscCalendar();
	 private CscCalendar mTimeOut = new CscCalendar();
	 
	 /**
	  * Written only by calLateByFixHour, which runs when STICKTM is T and the type has no A:
	  * hour_d is the attended hours less break, hour_s the expected hours.
	  */
	 private float hour_d = 0;
	 private float hour_s = 0;

	private String shiftType = "";
	/**
	 * Per-day record read for eventgrp, doctype, forget_in/out, sh_dt_bg, ap_ot and more; when
	 * null, the branches that need it are skipped.
	 */
	private DbRecord time1 = null;
	/**
	 * Must come before calculate for the record to affect the day's figures; getOT_All reads it
	 * directly whenever it is called.
	 */
	public void setTime1(DbRecord time1){
	    this.time1 = time1;
	}
	/**
	 * Constructors, calculates the day at once
	 * @param shiftProperty HashMap property of Day Policy record
	 * @param midDayStop    break zone of day
	 */
	public DayCalculation(HashMap shiftProperty,
	CscCalendar cDateIn               ,
	CscCalendar cDateOut              ,
	CscCalendar mDateIn               ,
	CscCalendar mDateOut              ,
	TimeZone midDayStop               ,
	String previousShiftType     ,
	String nextShiftType , 
	CscCalendar oDateOut   , 
	CscCalendar oDateIn  ,
    CscCalendar shDateIn , 
    CscCalendar shDateOut ,
    String type ,
    String docType)
	{
	   // The constructor takes oDateOut before oDateIn while calculate takes oDateIn first; the
	   // call passes each by name, so each value lands in the matching parameter.
	   calculate(shiftProperty,
	    cDateIn   ,
		cDateOut  ,
		mDateIn   ,
		mDateOut  ,
		midDayStop ,
		previousShiftType,
		nextShiftType,
		oDateIn,
		oDateOut,
		shDateIn  ,
		shDateOut  ,
		type,
		docType
		);
	}

	/**
	 * Leaves every result at zero; call setTime1 and then calculate.
	 */
	public DayCalculation(){
	}
	
	/**
	 * Calculate total OT and LATE in one day 
	 *  
	 * @param shiftProperty HashMap property of Day Policy record
	 * @param midDayStop    break zone of day
	 */
	public void  calculate(
			HashMap shiftProperty             ,
			CscCalendar cDateIn               ,
			CscCalendar cDateOut              ,
			CscCalendar mDateIn               ,
			CscCalendar mDateOut              ,
			TimeZone midDayStop               ,
			String previousShiftType     ,
			String nextShiftType , 
			CscCalendar oDateIn   , 
			CscCalendar oDateOut  ,
            CscCalendar shDateIn , 
            CscCalendar shDateOut ,
            String type ,
            String docType
			)
	{
		
		// Any unchecked failure (missing map value, null argument, bad number) jumps to the final
		// catch, so fields keep whatever earlier steps wrote.
		try
		{
			cTimeIn = cDateIn;
			cTimeOut = cDateOut;
			breakTime = midDayStop;
			/************************************************************************/
			if(shiftProperty.containsKey("HOUR_D")){
			    // A present but empty HOUR_D falls back to 8 hours and is logged; a key mapped to
			    // null throws and aborts the whole calculation.
			    String hrd = (String)shiftProperty.get("HOUR_D");
				if(hrd.equals("")){
					hrd = "8";
					MyLog.error("!! hour_d is empty "+shiftProperty);
				}
				workHour = Float.parseFloat(hrd);
			}
			this.shiftType = (String)shiftProperty.get("STICKTM");
			
			// Saved before the break adjustment below, so the fixed-hour methods see the raw
			// times.
			mTimeIn = mDateIn;
			mTimeOut = mDateOut;
			
			/**
			 * take midday zone out of in-out date that is in begin-end of midday zone
			 */
			if(midDayStop != null){
			    // For types containing neither A nor O, an in time inside the break moves to the
			    // break start and an out time inside it moves to the break end, so later
			    // subtractions do not count break minutes. Only the local parameters change.
			    // Example with break 12:00–13:00: mDateIn 12:20 becomes 12:00.
			    if(mDateIn != null && type.indexOf("A") == -1
		            && type.indexOf("O") == -1
		            && midDayStop.inZone(mDateIn)){
		        mDateIn = midDayStop.getBeginZone();
		    }
		    if(mDateOut != null && type.indexOf("A") == -1
		            && type.indexOf("O") == -1 
		            && midDayStop.inZone(mDateOut)){
		        mDateOut = midDayStop.getEndZone();
		    }
			}
			/****************************************************************************
			 *** Have all time to calculate OT, LATE - START HERE
			 *****************************************************************************/
			//------------------------
			int OT_COUNT = 0;
			// Per-call reset of the main results; actual_late, hour_d and hour_s are not reset
			// here.
			OT_Before = 0 ;
			OT_After  = 0;
			late      = 0;
			absentIn  = 0;
			absentOut = 0;
			shiftPro = shiftProperty;
			
			/**
			 * Set OT_COUNT value
			 */
			try{
			    // A missing, non-string or non-numeric OT_COUNT falls back to 2.
			    String strOTCount = (String)shiftProperty.get("OT_COUNT");
			    OT_COUNT = Integer.parseInt(strOTCount);
			}catch(Exception e){
			    OT_COUNT = 2;
			}
			
			// OT before and late are computed only when an in time exists.
			if(mDateIn != null){
			    // When the shift starts after cDateIn, this path computes OT before the shift;
			    // late is handled only in the else branch.
			    if(shDateIn.after(cDateIn)){
			        try{
			            // A record of group O dated like cDateIn takes the whole zone chosen by
			            // OT_COUNT: 0 uses cDateIn–cDateOut, 1 uses mDateIn–mDateOut, 2 uses their
			            // overlap (later start, earlier end); any other value leaves 0.
			            if(time1 != null && time1.getString("eventgrp").equals("O")
			                && time1.getCscCalendar("sh_dt_bg").equalsDate(cDateIn) ){
			                CscCalendar ost = (cDateIn.afterEqualsDateTime(mDateIn)?cDateIn:mDateIn);
			                CscCalendar oen = (cDateOut.beforeEqualsDateTime(mDateOut)?cDateOut:mDateOut);
			                if(OT_COUNT == 0){
			                    OT_Before = cDateOut.subForHour(cDateIn);
			                 }else if(OT_COUNT == 1){
			                     OT_Before = mDateOut.subForHour(mDateIn);
			                 }else if(OT_COUNT == 2){
			                     OT_Before = oen.subForHour(ost);
			                 }
			            } else{
			                // Other days measure up to the shift start; OT_COUNT 0 takes cDateIn
			                // to shDateIn whatever the attendance.
			                if(OT_COUNT == 0){ // check out at day that has overtime
			                   OT_Before = shDateIn.subForHour(cDateIn);  
			                }else if(OT_COUNT == 1){ // check only only difference time between in and out
			                    // OT_COUNT 1 ends at the shift start, or at mDateOut if the person
			                    // left before it. Example: mDateIn 6, shDateIn 8, mDateOut 17
			                    // gives 2.
			                    if(mDateOut.afterEqualsDateTime(shDateIn)){
			                        OT_Before = shDateIn.subForHour(mDateIn);
			                    }else{
			                        OT_Before = mDateOut.subForHour(mDateIn);
			                    }
			                }else if(OT_COUNT == 2){ // ! VERY IMPORTANT
			                	
			                    // ! shift status in and out is equal or befor actual in and out
			                    if(mDateIn.beforeEqualsDateTime(cDateIn)){
			                        // otst is the later of mDateIn and cDateIn (here cDateIn),
			                        // oten the earlier of mDateOut and cDateOut.
			                        CscCalendar otst = new CscCalendar(mDateIn.beforeDateTime(cDateIn)?cDateIn.getTime():mDateIn.getTime());
			                        CscCalendar oten = new CscCalendar(mDateOut.afterDateTime(cDateOut)?cDateOut.getTime():mDateOut.getTime());
			                        // ! check normal daily if found real time of type H or I
			                        if(time1 != null&&(time1.getString("eventgrp").equals("H")||time1.getString("eventgrp").equals("I")) ){
			                            if(oten.beforeEqualsDateTime(shDateIn))
			                                OT_Before = oten.subForHour(otst);
			                            else
			                                OT_Before = shDateIn.subForHour(otst);
			                        }else{// ! real daily normal
				                        if(mDateOut.afterEqualsDateTime(shDateIn))
				                            OT_Before = shDateIn.subForHour(otst);
				                        else
				                            OT_Before = mDateOut.subForHour(otst);
			                        }
			                    }
			                    // ! shift status in and out is after actual in and out
			                    else{
			                        // In time after cDateIn: for H/I records otst is mDateIn, and
			                        // OT runs to oten if it ends by the shift start, otherwise to
			                        // shDateIn.
			                        if(time1 != null&&(time1.getString("eventgrp").equals("H")||time1.getString("eventgrp").equals("I")) ){
				                        CscCalendar otst = new CscCalendar(mDateIn.beforeDateTime(cDateIn)?cDateIn.getTime():mDateIn.getTime());
				                        CscCalendar oten = new CscCalendar(mDateOut.afterDateTime(cDateOut)?cDateOut.getTime():mDateOut.getTime());
				                        if(oten.beforeEqualsDateTime(shDateIn))
				                            OT_Before = oten.subForHour(otst);
				                        else if(oten.afterEqualsDateTime(shDateOut))
				                            OT_Before = shDateIn.subForHour(otst);
				                        else
				                            OT_Before = shDateIn.subForHour(otst);
			                        }else{
			                            // Other records count from mDateIn to the earlier of
			                            // shDateIn and mDateOut.
			                            if(mDateOut.afterEqualsDateTime(shDateIn))
                    	                    OT_Before = shDateIn.subForHour(mDateIn);
                    	                else
                    	                    OT_Before = mDateOut.subForHour(mDateIn);
			                        }
			                    }  
			                }
			            } 
			        }
			        catch(RemoteException e){e.printStackTrace();}
			    }
			    else if(cDateIn.before(mDateIn) && !mDateIn.equalsDateTime(mDateOut))
				{
			        // Without a break zone, late runs from the checked-in time. Arriving while the
			        // checked-in time is inside the break counts late only from break end.
			        if(midDayStop != null && midDayStop.inZone(cDateIn)){
			            // Example with break 12–13: cDateIn 12:30 and mDateIn 14 give late 1.
			            late=mDateIn.subForHour(midDayStop.getEndZone());
			        }else{
		            	float _lt_nd_time = 0;
			       		// cDateIn before the break and in time after the break end: late adds the
			       		// part before the break to the part after it, skipping the break. Example
			       		// with break 12–13: cDateIn 11 and mDateIn 14 give 1 + 1 = 2.
			       		if(midDayStop != null && mDateIn.afterEquals(midDayStop.en)){
			                late = midDayStop.bg.subForHour(cDateIn);
			                _lt_nd_time = mDateIn.subForHour(midDayStop.en);
			                CscTime lateTime = new CscTime(late);
			                lateTime.add(_lt_nd_time);
			                late = lateTime.getFloat();
			            }else if(midDayStop != null && mDateIn.after(midDayStop.bg) && mDateIn.before(midDayStop.en)){
			            	// An in time strictly inside the break counts from the break start to
			            	// mDateIn.
			            	late = mDateIn.subForHour(midDayStop.bg);
			            }else{
		            		// No break involved: plain mDateIn − cDateIn.
		            		late = mDateIn.subForHour(cDateIn);
			            }
			        }
			        if(
  						        	(
  						        		docType.equalsIgnoreCase("O")
  						        		|| docType.equalsIgnoreCase("B")
  						        		|| docType.equalsIgnoreCase("OM")
									)
							        	&& shDateIn.after(cDateIn)
  						        	){
  						        	if(mDateIn.before(shDateIn)|| mDateIn.equals(shDateIn)){
  						        		late = 0;
  						        	}else{
  						        		late = mDateIn.subForHour(shDateIn);  
  						        	}
  						        }
				}
				// With OT_COUNT 0 on documents O, OM or B, the OT before found above is kept only
				// for type O records dated like cDateIn, and is replaced by the whole
				// cDateIn–cDateOut span when checkout comes before the shift start; every other
				// case is reset to 0.
				if(OT_COUNT == 0 && (docType.equals("O")||docType.equals("OM") || docType.equals("B"))  ){
				    try{
				        if(type.startsWith("O")&& time1 != null &&
				                time1.getCscCalendar("sh_dt_bg").equalsDate(cDateIn)  
				                ){
				            if(cDateOut.beforeDateTime(shDateIn))
				                OT_Before = cDateOut.subForHour(cDateIn);
				        }else{
				            OT_Before = 0;
				        }
				    }catch(RemoteException e){e.printStackTrace();}
				}
			}
			
			/**
			 * calculate OT after and late of shift
			 */
			if(mDateOut != null)			
			{
				//When late exceed shift out time then late regards till 
				//shift end. After shift end is absent 
			    try{

                    //accurate calculating absent OUT of types: O, OM, B
                    CscCalendar zst = null, zen = null;
                    // zen becomes the earlier of cDateOut and shDateOut. Leaving before zen counts
                    // the gap, less any break overlap, as absentOut. Example: shDateOut 17,
                    // cDateOut 18, mDateOut 15 with no break overlap gives absentOut 2.
                    if(cDateOut.afterDateTime(shDateOut)) 
                    {	// check out >!= sh end
                    	if(mDateOut.before(shDateOut)){
                    		// absent out = time between sh end and mDateOut
                    		absentOut = getActualWorkHour(this, mDateOut, shDateOut, shDateOut.subForHour(mDateOut));
                    	}
                		zen = shDateOut;
                    }
                    else
                    {	// check out <= sh end
                    	if(mDateOut.before(cDateOut))
                    	{
                    		// absent out = time between checkout end and mDateOut
                    		absentOut = getActualWorkHour(this, mDateOut, cDateOut, cDateOut.subForHour(mDateOut));
                    	}
                		zen = cDateOut;
                    }
                    // A forgotten in or out stamp, or identical in and out times, replaces the
                    // value above: absentOut becomes the whole zone from the later of cDateIn and
                    // shDateIn to zen, less break overlap.
                    if(time1 != null && mDateIn != null && mDateOut != null)
                    {
                    	if(  time1.getString("forget_in").equals("1") 
                    		|| time1.getString("forget_out").equals("1")
                    		|| mDateIn.equalsDateTime(mDateOut)
	                	)
                    	{
	                		//absent in, or absent out or invalid on money = absent day
	                		if(cDateIn.beforeDateTime(shDateIn)){
	                			zst = shDateIn;
                    		}
	                		else{
	                			zst = cDateIn;
                    		}
	                		// absent out = time between check in - sh - out
	                		absentOut = getActualWorkHour(this, zst, zen, zen.subForHour(zst));
                    	}
                    }
			    }catch(Exception e) {
					// Failures here are logged and the OT-after step below still runs.
					MyLog.error(this, e);
				}
				// OT after depends on OT_COUNT and is computed only for documents O, OM or B;
				// other document types keep 0 here. deductBreak removes STP_OT when the measured
				// zone crosses the shift end.
				if(OT_COUNT == 0){
					// ! calculate forget no out and not equals shift out and mindate out
				    if(docType.equals("O")||docType.equals("OM") || docType.equals("B")){
				        // Type O: OT after is the whole cDateIn–cDateOut span when the record has
				        // the same date and checkout is past the shift end, or when the check zone
				        // starts at or after the shift start and ends past the shift end;
				        // otherwise 0.
				        if(type.startsWith("O")){ 
				            try{
				                if(time1 != null &&
				                        cDateOut.afterDateTime(shDateOut) && 
				                        time1.getCscCalendar("sh_dt_bg").equalsDate(cDateIn)  
				                        ){ // forget in and out same day
				                    OT_After = cDateOut.subForHour(cDateIn);
				                    OT_After = deductBreak(OT_After,shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);
				                } 
				                else
				                	if(time1 != null &&
					                        cDateIn.afterEqualsDateTime(shDateIn) && 
					                        cDateOut.afterDateTime(shDateOut)
					                        ){
						            	CscCalendar otst = new CscCalendar(cDateIn.getTime());
				                        CscCalendar oten = new CscCalendar(cDateOut.getTime());
				                        OT_After = oten.subForHour(otst);
				                        OT_After = deductBreak(OT_After,shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);
					                }
			                	else{
			                		OT_After = 0;
			                	}
			            }catch(RemoteException e){e.printStackTrace();}
				        }else if(type.startsWith("T") && oDateIn.afterDateTime(shDateOut)){
				            if(mDateIn.beforeEqualsDateTime(cDateIn) && mDateOut.afterEqualsDateTime(cDateOut)){
				                OT_After = oDateOut.subForHour(oDateIn);
				                OT_After = deductBreak(OT_After,shiftProperty,oDateIn,cDateOut,shDateIn,shDateOut);
				            }else if(mDateOut.beforeDateTime(cDateOut)){
				                OT_After = mDateOut.subForHour(oDateIn);
				                OT_After = deductBreak(OT_After,shiftProperty,oDateIn,mDateOut,shDateIn,shDateOut);
				            }
				        }else{
				            // Any other type gets checkout end minus shift end, less STP_OT; this
				            // is negative when cDateOut is before shDateOut.
				            OT_After = deductBreak(cDateOut.subForHour(shDateOut),shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);
				        }
				    }
				}else if(OT_COUNT == 1){
					// ! calculate forget no out and not equals shift out and mindate out
				    if(docType.equals("O")||docType.equals("OM") || docType.equals("B")){
				        // OT_COUNT 1 measures from the actual out time; type O on H/I records
				        // gives mDateOut − shDateOut.
				        if(type.startsWith("O") && time1 != null && (time1.getString("eventgrp").equals("H") || time1.getString("eventgrp").equals("I"))){
				            MyLog.debug("!! in type O on H I ");
				            OT_After = mDateOut.subForHour(shDateOut);
				            OT_After = deductBreak(OT_After,shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);
				        }else{
				            MyLog.debug("!! in type O on T ");
				            try{
				                // Group O records: from the shift end to mDateOut if the shift
				                // ended after mDateIn, else the whole mDateIn–mDateOut span.
				                if(time1 != null && time1.getString("eventgrp").equals("O") ){
				                    if(shDateOut.afterDateTime(mDateIn)){
				                        OT_After = mDateOut.subForHour(shDateOut);
				    		            OT_After = deductBreak(OT_After,shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);    
				                    }else{
				                        OT_After = mDateOut.subForHour(mDateIn);
				        	            OT_After = deductBreak(OT_After,shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);
				                    }
				                } 
				                // forget in and out same day
				                else if(time1 != null && 
				                        cDateOut.afterDateTime(shDateOut) && 
				                        time1.getCscCalendar("sh_dt_bg").equalsDate(cDateIn)  
				                        ){ 
						            // Same-date record with checkout past the shift end: mDateOut
						            // − shDateOut.
						            OT_After = mDateOut.subForHour(shDateOut);
						            OT_After = deductBreak(OT_After,shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);
					            }else if(time1 != null &&
                                        cDateIn.afterEqualsDateTime(shDateIn) && 
                                        cDateOut.afterDateTime(shDateOut)
                                        ){
                                    // Check zone starting at or after the shift start and ending
                                    // past the shift end: the whole mDateIn–mDateOut span.
                                    CscCalendar otst = new CscCalendar(mDateIn.getTime());
		                            CscCalendar oten = new CscCalendar(mDateOut.getTime());
		                            OT_After = oten.subForHour(otst);
		                            OT_After = deductBreak(OT_After,shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);
                                }
				                else{
				                    OT_After = 0;  
				             }
				            }catch(RemoteException e){e.printStackTrace();}				            
				        }
					}
				}else{
					// OT_COUNT 2 or any other value: type O clips the in/out times to the check
					// zone and measures from the later of otst and shDateOut. Example: cDateIn 8,
					// cDateOut 20, mDateIn 9, mDateOut 19, shDateOut 17 give otst 9, oten 19 and
					// OT after 19 − 17 = 2, before STP_OT is deducted.
					if(docType.equals("O")||docType.equals("OM")|| docType.equals("B") ){
					    if(type.startsWith("O")){
					        try{
					        	CscCalendar otst = new CscCalendar(mDateIn.beforeDateTime(cDateIn)?cDateIn.getTime():mDateIn.getTime());
					        	CscCalendar oten = new CscCalendar(mDateOut.afterDateTime(cDateOut)?cDateOut.getTime():mDateOut.getTime());
					        	// Identical in and out times give no OT.
					        	if(mDateIn.equalsDateTime(mDateOut))
						        {
						            OT_After = 0;
						        }else if(time1 != null &&  // forget in and out same day
	                                cDateOut.afterEqualsDateTime(shDateOut)&&
	                                time1.getCscCalendar("sh_dt_bg").equalsDate(cDateIn)  
					                ){ 
								    // Group O on a same-date record takes the clipped span from
								    // the shift end (or from otst if later), less STP_OT.
								    if(time1.getString("eventgrp").equals("O")){// daily type O
								    	if(otst.afterEqualsDateTime(shDateOut))
					        				OT_After = oten.subForHour(otst);
					        			else if(otst.beforeDateTime(shDateOut))
					        				OT_After = oten.subForHour(shDateOut);
					        			
						                OT_After = deductBreak(OT_After,shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);
						            }else if(time1 != null && 
						            		(time1.getString("eventgrp").equals("H") || time1.getString("eventgrp").equals("I")) &&
						            		hasOTRequest(time1)
						            		){
						                // daily type H, I
						            	if(otst.afterEqualsDateTime(shDateOut))
					        				OT_After = oten.subForHour(otst);
					        			else if(otst.beforeDateTime(shDateOut))
					        				OT_After = oten.subForHour(shDateOut);
		                        	}else{
			                        	// Other same-date records run from the shift end to the
			                        	// earlier of cDateOut and mDateOut.
			                        	if(mDateOut.after(cDateOut)) {
									      OT_After = cDateOut.subForHour(shDateOut);
									      OT_After = deductBreak(OT_After,shiftProperty,cDateIn
									    		  ,cDateOut,shDateIn,shDateOut);
									    }else{
									        OT_After = mDateOut.subForHour(shDateOut);
									      	OT_After = deductBreak(OT_After,shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);
									    }
			                        }
								}else if(time1 != null && cDateIn.afterEqualsDateTime(shDateIn) && 
		                        cDateOut.afterDateTime(shDateOut)
		                        ){
		                        // Check zone starting at or after the shift start and ending past
		                        // the shift end: same clipped measure as group O above, less
		                        // STP_OT.
		                        if(otst.afterEqualsDateTime(shDateOut))
			        				OT_After = oten.subForHour(otst);
			        			else if(otst.beforeDateTime(shDateOut))
			        				OT_After = oten.subForHour(shDateOut);
		                    	OT_After = deductBreak(OT_After,shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);
		                }else
		                	OT_After = 0;
					    }catch(RemoteException e){
							e.printStackTrace();
						}
					    }
						else if(mDateOut.after(cDateOut)) {
					      OT_After = cDateOut.subForHour(shDateOut);
					      OT_After = deductBreak(OT_After,shiftProperty,cDateIn,
					    		  cDateOut,shDateIn,shDateOut);
					    }else{
					        OT_After = mDateOut.subForHour(shDateOut);
					      	OT_After = deductBreak(OT_After,shiftProperty,cDateIn,cDateOut,shDateIn,shDateOut);
					    }
				}
			}
			}
			// Coming in at or after the shift start, after a previous shift of type A, cancels OT
			// before; previousShiftType must be non-null when both times exist.
			if(mDateIn != null && shDateIn != null && previousShiftType.equalsIgnoreCase("A") && 
			        (mDateIn.after(shDateIn) || mDateIn.equals(shDateIn))){
			    OT_Before = 0;
			}
			// MAXLATE splits late three ways. Above MAXLATE it all becomes absentIn. At most
			// LATESTICK it moves to actual_late and late becomes 0. Between the two it stays late,
			// reduced by LATESTICK when LATE_COUNT is "0". LATESTICK must be present whenever
			// MAXLATE is. Example with MAXLATE 2 and LATESTICK 0.15: late 3 becomes absentIn 3;
			// late 0.10 becomes actual_late; late 0.30 with LATE_COUNT "0" becomes 0.15.
			if(shiftProperty.get("MAXLATE")!=null)
			{
				float maxlate =Float.valueOf((String)shiftProperty.get("MAXLATE")).floatValue();
				if(maxlate<late){
					absentIn=late;
					late=0;
				}else{
					float maxtmlate = Float.valueOf((String)shiftProperty.get(
							"LATESTICK")).floatValue();
					if(maxtmlate>=late){ // ! check maxlate of employee for setting policy
						actual_late=late;
						late=0;
					}
					else {									
						if(shiftProperty.get("LATE_COUNT")!=null) {
							String late_count=shiftProperty.get("LATE_COUNT").toString();
							
							if(late_count.equals("0")){// ! deduct late stick time from late
								float late_tmp = late;
							    CscTime c = new CscTime(late_tmp);
								c.sub(maxtmlate);
								late = c.getFloat();
								if(late<0){
									CscTime c1 = new CscTime(late_tmp);
									c1.sub(maxtmlate);
									late = c1.getFloat();
								}
							}
						}
					}
				}
			}
			
			// check min_ot or max_ot
			if(OT_After > 0){
				// MIN_OT drops a smaller OT after to 0 and MAX_OT caps it. Example: MIN_OT 1 and
				// MAX_OT 4 turn 0.5 into 0 and 6 into 4. Only positive values are checked; MINOT_B
				// and MAXOT_B below do the same for OT before.
				if(shiftProperty.containsKey("MIN_OT")){
					float min_ot = Float.valueOf((String)shiftProperty.get("MIN_OT")).floatValue();
					if(min_ot > OT_After) OT_After = 0;
				}
				if(shiftProperty.containsKey("MAX_OT")){
					float max_ot = Float.valueOf((String)shiftProperty.get("MAX_OT")).floatValue();
					if(max_ot < OT_After) OT_After = max_ot;
				}
			}
			if(OT_Before > 0){
				if(shiftProperty.containsKey("MINOT_B")){
					float min_ot = Float.valueOf((String)shiftProperty.get("MINOT_B")).floatValue();
					if(min_ot > OT_Before) OT_Before = 0;
				}
				if(shiftProperty.containsKey("MAXOT_B")){
					float max_ot = Float.valueOf((String)shiftProperty.get("MAXOT_B")).floatValue();
					if(max_ot < OT_Before) OT_Before = max_ot;
				}
			}
			
			/*********************************************************************
			 * Calculate daily by STICKTM option
			 * N: no absent and late
			 * T: calculate by fix working hour
			 ********************************************************************/
			if(shiftProperty.containsKey("STICKTM")){
				String fix_time = (String)shiftProperty.get("STICKTM");
				if(fix_time.equalsIgnoreCase("N")){
					absentIn = 0;
					absentOut = 0;
					late = 0;
				}else if(fix_time.equalsIgnoreCase("I")){
					OT_After = 0;
				}else if(fix_time.equalsIgnoreCase("O")){
					late = 0;
					OT_Before = 0;
				}else if(fix_time.equalsIgnoreCase("T")){
					// Under T absence out is dropped, and absence in is dropped too when the
					// in/out span (after the break adjustment above) reaches HOUR_D. Example:
					// HOUR_D 8 with mDateIn 8 and mDateOut 17 gives 9, so absentIn becomes 0.
					float m_work = 0;
					absentOut = 0;
					
					if(mDateOut != null && mDateIn != null){
					    m_work = mDateOut.subForHour(mDateIn);
					}
					
					float hour_d = Float.parseFloat((String)shiftProperty.get("HOUR_D")); 					
					if(m_work >= hour_d){	// attend more than working hour
						absentIn = 0;
						absentOut = 0;
						
					}
					// Types containing A skip the fixed-hour pass; others have late, absence and
					// OT recomputed by calWorkByFixHour, which can set absentOut again.
					if(type.indexOf("A") == -1)
					    calWorkByFixHour(this);
				}
			}
			
			/**
			 * mindate in and out with the same value gets no OT
			 */
	    	if(mDateIn != null && mDateOut != null){
	    		// Identical in and out times zero both OTs unless STICKTM is exactly N. STICKTM is
	    		// read without a key check, so a missing value throws and skips the final step
	    		// below.
	    		if(mDateIn.equals(mDateOut)){
	    		    String fix_time = (String)shiftProperty.get("STICKTM");
	    		    if(!fix_time.equals("N")){
	    		        OT_Before = 0;
		    			OT_After = 0;
	    		    }
	    		}
	    	}
	    	 // daily type O, H, I with forget in or out will be not absent
			if(type.indexOf("O") > -1 || type.indexOf("H") > -1 || type.indexOf("I") > -1){
	    			absentIn = 0;
	    			absentOut = 0;
	    			late = 0;
	    	}
		}
		catch(Exception e){
			MyLog.error(this, e);
		}
	}

	// get Actual working hour according to check in, check out, break time
	private float getActualWorkHour(DayCalculation day, CscCalendar st, CscCalendar en, float hourd){
		
		// Starts from hourd and subtracts the part of the st–en zone that overlaps the break: the
		// whole break, break start to en, st to break end, or the full span when both ends lie
		// inside the break. Example with break 12–13: st 11, en 17 and hourd 6 give 5.
		CscTime ct = new CscTime();
		try{
			ct.add(hourd);

			if(st.beforeEqualsDateTime(day.breakTime.getBeginZone())
					&& en.afterEqualsDateTime(day.breakTime.getEndZone()))
			{
				// whole break is inside (st, en)
				ct.sub(day.breakTime.getEndZone().subForHour(day.breakTime.getBeginZone()));
			}
			else if(st.beforeDateTime(day.breakTime.getBeginZone())
					&& en.afterDateTime(day.breakTime.getBeginZone())
					&& en.beforeEqualsDateTime(day.breakTime.getEndZone()))
			{
				// - (break begin, en)
				ct.sub(en.subForHour(day.breakTime.getBeginZone()));
			}
			else if(st.afterEqualsDateTime(day.breakTime.getBeginZone())
					&& st.beforeDateTime(day.breakTime.getEndZone())
					&& en.afterEqualsDate(day.breakTime.getEndZone()))
			{
				// - (st, break end)
				ct.sub(day.breakTime.getEndZone().subForHour(st));
			}
			else if(st.afterEqualsDateTime(day.breakTime.getBeginZone())
					&& st.beforeDateTime(day.breakTime.getEndZone())
					&& en.afterDateTime(day.breakTime.getBeginZone())
					&& en.beforeEqualsDateTime(day.breakTime.getEndZone()))
			{
				// - (st, en)
				ct.sub(en.subForHour(st));
			}
		} catch(Exception e) {
			MyLog.error(this, e);
		}
		return ct.getFloat();
	}
	
	/**
	 * Each step catches and logs its own errors, so a failure in one does not stop the next;
	 * actualWorkHour is set inside the OT-after step.
	 */
	private void calWorkByFixHour(DayCalculation day){
		try{
			day.calLateByFixHour(day);
			day.calOTBeforeByFixHour(day);
			day.calOTAfterByFixHour(day);
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void calLateByFixHour(DayCalculation day){
		try{
			// maxLateTime is cTimeIn advanced by LATESTICK and absentTime is cTimeIn advanced by
			// MAXLATE plus 0.01, so an in time exactly at the MAXLATE mark still counts as late.
			// Between the two marks late is the full mTimeIn − cTimeIn, not reduced by LATESTICK;
			// at or before maxLateTime late is 0.
			CscCalendar maxLateTime = new CscCalendar(day.cTimeIn.getYYYYMMDD());
			maxLateTime.setCSCTime(day.cTimeIn.getCSCTime());
			maxLateTime.incTime(Float.parseFloat((String)day.shiftPro.get("LATESTICK")));
			CscCalendar absentTime = new CscCalendar(day.cTimeIn.getYYYYMMDD());
			absentTime.setCSCTime(day.cTimeIn.getCSCTime());
			absentTime.incTime(Float.parseFloat((String)day.shiftPro.get("MAXLATE")));
			absentTime.incTime(0.01f);
			//La=(from a,b) 
			if(day.mTimeIn.after(maxLateTime) && day.mTimeIn.beforeDateTime(absentTime)){	
				//calculate Late
				day.late = mTimeIn.subForHour(day.cTimeIn);
			}else if(day.mTimeIn.afterEqualsDateTime(absentTime)
				){//mTimeIn > absend
				// At or past absentTime there is no late; absentIn runs from cTimeIn to mTimeIn,
				// or only to the break start when mTimeIn falls within the break. The other
				// branches leave absentIn as calculate set it.
				day.late = 0;
				//(absend, b)
				if(		day.breakTime != null
						&& day.mTimeIn.afterEqualsDateTime(day.breakTime.getBeginZone())
						&& day.mTimeIn.beforeEqualsDateTime(day.breakTime.getEndZone())){
					day.absentIn = day.breakTime.getBeginZone().subForHour(day.cTimeIn);//absenIn
				}
				else{//mTimeIn - absend
					day.absentIn = day.mTimeIn.subForHour(day.cTimeIn); 
				}
			}else{//Lb
				day.late = 0;
			}
			
			//final checking before calculate day
			
			float hourd = 0;
			
			// hourd is the raw in/out span; hours is the expected length from HOUR_D, else from
			// the shift times on time1, else from the check zone.
			if(day.mTimeIn != null && day.mTimeOut != null){
			    hourd = day.mTimeOut.subForHour(day.mTimeIn);
			}
			
			// define hour_s
			float hours = 0;
			if(day.shiftPro != null && day.shiftPro.containsKey("HOUR_D")){
			    hours = Float.parseFloat(day.shiftPro.get("HOUR_D").toString());
			}
			else if(time1 != null){
			    
			    CscCalendar sh_bg = new CscCalendar(time1.getString("sh_dt_bg"));
			    sh_bg.setCSCTime(time1.getDouble("sh_tm_bg"));
			    
			    CscCalendar sh_en = new CscCalendar(time1.getString("sh_dt_en"));
			    sh_en.setCSCTime(time1.getDouble("sh_tm_en"));
			    
			    hours = sh_en.subForHour(sh_bg);
			}else{
			    hours = day.cTimeOut.subForHour(day.cTimeIn);
			}
			
			CscTime actual_hourd = new CscTime(hourd);
			if(day.breakTime != null){
				// The break part removed is the value getDiffIntersectZone returns for the check
				// zone cTimeIn–cTimeOut against the break zone, not for the attended span.
				MyTimeZone tzC = new MyTimeZone(day.cTimeIn, day.cTimeOut);
				actual_hourd.sub(tzC.getDiffIntersectZone(
						new MyTimeZone(day.breakTime.getBeginZone(), day.breakTime.getEndZone())));
			}
			
			CscTime actual_hours = new CscTime(hours);
			
			hour_s = actual_hours.getFloat();
			hour_d = actual_hourd.getFloat();
			
			/**
			 * Hour_count is working hour count method
			 * 0 = ||mreal# - hourc# ||
			 * 1 = mreal# - hourc# 
			 * 
			 * check if period work hour as full hour and actual hour > full count is day
			 */
			if(day.shiftPro != null && day.shiftPro.containsKey("HOUR_COUNT")){
			    
				// HOUR_COUNT "0" with attendance of at least the expected hours caps hour_d at
				// hour_s and leaves absence alone. Otherwise absentIn is cleared and absentOut
				// becomes hour_s − hour_d, which is negative when a non-"0" setting meets longer
				// attendance. Example: hour_s 8 and hour_d 6 give absentOut 2. Without HOUR_COUNT
				// neither happens.
				String hrc = (String)day.shiftPro.get("HOUR_COUNT");
				if(hrc.equals("0") && hour_d >= hour_s){
					hour_d = hour_s;
				}else{					
					absentIn = 0; // remove absent when only period is present
					CscTime cst = new CscTime();
					cst.add(hour_s);
					cst.sub(hour_d);
					absentOut = cst.getFloat();					
				}
			}
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void calOTBeforeByFixHour(DayCalculation day){
		try{
			if(day.time1 != null){
				//rule for type O, H, I
				if(day.time1.getString("eventgrp").equals("O") || day.time1.getString("eventgrp").equals("H") || day.time1.getString("eventgrp").equals("I")){
					if(day.OT_Before > 0 && day.OT_Before > day.time1.getFloat("ap_ot")){
						day.OT_Before = day.time1.getFloat("ap_ot");
					}
				}
				//rule for type T
				else if(day.time1.getString("eventgrp").equals("T")){
					day.OT_Before = 0;
				}
				
			}

			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Same overlap rules as getActualWorkHour, applied to the unmoved mTimeIn–mTimeOut span, with
	 * a null break handled up front; with mTimeOut null the result is 0.
	 */
	private void setActualWorkHour(DayCalculation day){
		CscTime ct = new CscTime();
		try{
			if(mTimeOut != null){
				ct.add(mTimeOut.subForHour(mTimeIn));
				if(day.breakTime == null){
					// no break zone to remove
				}
				else if(mTimeIn.beforeEqualsDateTime(day.breakTime.getBeginZone())
						&& mTimeOut.afterEqualsDateTime(day.breakTime.getEndZone()))
				{
					ct.sub(day.breakTime.getEndZone().subForHour(day.breakTime.getBeginZone()));
				}
				else if(mTimeIn.beforeDateTime(day.breakTime.getBeginZone())
						&& mTimeOut.afterDateTime(day.breakTime.getBeginZone())
						&& mTimeOut.beforeEqualsDateTime(day.breakTime.getEndZone()))
				{
					ct.sub(mTimeOut.subForHour(day.breakTime.getBeginZone()));
				}
				else if(mTimeIn.afterEqualsDateTime(day.breakTime.getBeginZone())
						&& mTimeIn.beforeDateTime(day.breakTime.getEndZone())
						&& mTimeOut.afterEqualsDate(day.breakTime.getEndZone()))
				{
					ct.sub(day.breakTime.getEndZone().subForHour(mTimeIn));
				}
				else if(mTimeIn.afterEqualsDateTime(day.breakTime.getBeginZone())
							&& mTimeIn.beforeDateTime(day.breakTime.getEndZone())
							&& mTimeOut.afterDateTime(day.breakTime.getBeginZone())
							&& mTimeOut.beforeEqualsDateTime(day.breakTime.getEndZone()))
				{
					ct.sub(mTimeOut.subForHour(mTimeIn));
				}
			}
			
			actualWorkHour = ct.getFloat();
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}

	/**
	 * Calculate OT after shift for fix working hour, from actual working hour
	 * without break time; daily types O, H, I use actual check in and out
	 */
	private void calOTAfterByFixHour(DayCalculation day){
		// setActualWorkHour must run first because the normal-day branch compares actualWorkHour
		// with workHour. OT is kept only when time1's DOCTYPE is OM, O or B; wrapping the value in
		// quotes before searching the list stops partial matches such as M from passing.
		try{
			//check actual working hour to calculate ot of O, H, I
			setActualWorkHour(day);
			
			// calculate OT only for OT requests
			if(day.time1 != null && "'OM','O','B'".indexOf("'" + day.time1.getString("DOCTYPE")+"'") > -1)
			{
				// daily types O, H, I
				if(day.time1 != null && (day.time1.getString("EVENTGRP").equals("O") || day.time1.getString("EVENTGRP").equals("H") || day.time1.getString("EVENTGRP").equals("I")) ){
					
					CscTime ct = new CscTime();
					
					// st and en clip the check zone to the in/out times: later start, earlier end.
					CscCalendar st = (day.cTimeIn.afterDateTime(day.mTimeIn)?day.cTimeIn:day.mTimeIn);
					CscCalendar en = (day.cTimeOut.beforeDateTime(day.mTimeOut)?day.cTimeOut:day.mTimeOut);
					ct.add(en.subForHour(st));
					
					float hourd = Float.valueOf((String)shiftPro.get("HOUR_D")).floatValue();
					CscCalendar bkin = day.time1.getCscCalendar("dt_breakin");
		            bkin.setCSCTime(day.time1.getFloat("tm_breakin"));
		            CscCalendar bkout = day.time1.getCscCalendar("dt_breakout");
		            bkout.setCSCTime(day.time1.getFloat("tm_breakout"));
					
					// Group O keeps a positive OT after as ap_ot when it is above ap_ot, and
					// otherwise replaces it with the full clipped span.
					if(day.time1.getString("eventgrp").equals("O")){
						if(day.OT_After > 0){
							// check com.ap_ot
							if( day.OT_After > day.time1.getFloat("ap_ot"))
								day.OT_After = day.time1.getFloat("ap_ot");
							else
								day.OT_After = ct.getFloat();
						}
					}else if(day.OT_After > 0 && (day.time1.getString("eventgrp").equals("H")|| day.time1.getString("eventgrp").equals("I") ) ){						
						// OT calculated from actual working hour
						if(ct.getFloat() > hourd){
							// H/I: the clipped span beyond HOUR_D, less the record's break, then
							// less STP_OT if the rest exceeds it, floored at 0 and capped at
							// ap_ot. Example: span 11, HOUR_D 8, break 1 and STP_OT 1 give 1. At
							// or under HOUR_D the earlier OT after is kept.
							ct.sub(hourd);
							ct.sub(bkout.subForHour(bkin));
							float stp_ot = Float.valueOf((String)shiftPro.get("STP_OT")).floatValue();
							if(ct.getFloat() > stp_ot)
								ct.sub(stp_ot);
							day.OT_After = ct.getFloat();
							
							if(day.OT_After < 0){
								day.OT_After = 0;
							}else if( day.OT_After > day.time1.getFloat("ap_ot")) // check com.ap_ot
								day.OT_After = day.time1.getFloat("ap_ot");
						}
					}
				}else{
					// normal daily: OT is actual working hour over working hour
					if(actualWorkHour > workHour){
						// Normal days: the excess of actualWorkHour over workHour, less STP_OT; an
						// excess below STP_OT gives 0. Example: 10 worked, workHour 8 and STP_OT 1
						// give 1.
						float stp_ot = Float.valueOf((String)shiftPro.get("STP_OT")).floatValue();
						CscTime ct = new CscTime();
						ct.add(actualWorkHour);
						ct.sub(workHour);
						
						if(ct.getFloat() >= stp_ot){
							ct.sub(stp_ot);
							day.OT_After = ct.getFloat();
						}else{
							day.OT_After = 0;
						}
					}else{
						day.OT_After = 0;
					}
				}
				
			}else{
				// Without an OT document, or without time1, there is no OT after.
				day.OT_After = 0;
			}

			// check com.ap_ot
			if(day.OT_After > 0 ){				
				// OT_After can be positive here only when time1 was non-null, so this final ap_ot
				// cap reads it without a check.
				if(day.OT_After > day.time1.getFloat("ap_ot"))
					day.OT_After = day.time1.getFloat("ap_ot");
			}
			
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Return OT before shift, never negative
	 * @return float OT before
	 */
	public float getOT_Before()
	{
		if(OT_Before<0)
		{
			return 0;
		}
		else
			return OT_Before;
	}
	
	/**
	 * Return OT after shift, never negative
	 * @return float OT after
	 */
	public float getOT_After()
	{
		if(OT_After<0)
		{
			return 0;
		}
		else
			return OT_After;
	}
	
	/**
	 * True when time1 is an OT document (doctype O, OM or B); a null record or a read failure
	 * gives false.
	 */
	private boolean isHavingOTRequest(){
		try{
			if(time1 != null && (time1.getString("doctype").equals("O") || time1.getString("doctype").equals("OM") || time1.getString("doctype").equals("B")))
				return true;
			else 
				return false;
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return false;
	}
	public float getOT_All(){
		CscTime t = new CscTime(0.f);
		try{
		    if( isHavingOTRequest() ){
				if((time1.getString("eventgrp").equals("H")|| time1.getString("eventgrp").equals("I"))){
				    CscCalendar c_dt_bg = new CscCalendar(time1.getCscCalendar("c_dt_bg").getTimestamp());
		            c_dt_bg.setCSCTime(time1.getFloat("c_tm_bg"));
		            
		            CscCalendar c_dt_en = new CscCalendar(time1.getCscCalendar("c_dt_en").getTimestamp());
		            c_dt_en.setCSCTime(time1.getFloat("c_tm_en"));
		            
		            CscCalendar m_dt_bg = new CscCalendar(time1.getCscCalendar("m_dt_bg").getTimestamp());
		            m_dt_bg.setCSCTime(time1.getFloat("m_tm_bg"));
		            
		            CscCalendar m_dt_en = new CscCalendar(time1.getCscCalendar("m_dt_en").getTimestamp());
		            m_dt_en.setCSCTime(time1.getFloat("m_tm_en"));
		            
					if(!m_dt_bg.equalsDateTime(m_dt_en) ){
						if(c_dt_bg.beforeDateTime(m_dt_bg))
		        			c_dt_bg = m_dt_bg;
		        		if(c_dt_en.afterDateTime(m_dt_en))
		        			c_dt_en = m_dt_en;	        		
		        		t.add(c_dt_en.subForHour(c_dt_bg));
					}
				}else{
					if(OT_After > 0){
						t.add(getOT_After());
					}
					if(getOT_Before() > 0){
	        			t.add(getOT_Before());
					}
				}
			}
		}
		catch(Exception e) {
			MyLog.error(this, e);
		}
		return t.getFloat();
	}
	
	public float getLate(){
		return late;
	}
	
	public float getAbsentIn(){
		return absentIn;
	}
	
	public float getAbsentOut(){
		return absentOut;
	}
	
	public float getAbsentAll(){
		// absentIn plus absentOut through CscTime arithmetic, with no clamping, so a negative
		// absentOut from the HOUR_COUNT rule lowers the total.
		CscTime t = new CscTime(absentIn);
		t.add(absentOut);
		return t.getFloat();
	}
	
	/**
	 * Return CSCTime of OT before shift 
	 * @return CSCTime
	 */
	public CscTime getCscTimeOT_Before()
	{
		if(OT_Before<0)
		{
			return new CscTime(0.f);
		}
		else
			return new CscTime(OT_Before);
	}
	
	/**
	 * Return CSCTime of OT after shift 
	 * @return CSCTime
	 */
	public CscTime getCscTimeOT_After()
	{
		if(OT_After<0)
		{
			return new CscTime(0.f);
		}
		else
			return new CscTime(OT_After);
	}
	
	/**
	 * Return CSCTime of OT before && after shift 
	 * @return CSCTime
	 */
	public CscTime getCscTimeOT_All(){
		// Sums positive OT after and OT before whether or not time1 holds an OT request, unlike
		// getOT_All.
		CscTime t = new CscTime(0.f);
		if(OT_After > 0){
			t.add(getOT_After());
		}
		if(getOT_Before() > 0){
			t.add(getOT_Before());
		}
		return t;
	}
	
	/**
	 * Return CSCTime of LATE  
	 * @return CSCTime
	 */
	public CscTime getCscTimeLate()
	{
		return new CscTime(late);
	}
	
	public CscTime getCscTimeAbsentIn(){
		return new CscTime(absentIn);
	}
	
	public CscTime getCscTimeAbsentOut(){
		return new CscTime(absentOut);
	}
	
	public CscTime getCscTimeAbsentAll(){
		CscTime t = new CscTime(absentIn);
		t.add(absentOut);
		return t;
	}

	/**
	 * Meaningful only after a fixed-hour calculation; otherwise it returns 0 or the value from an
	 * earlier call.
	 */
	public float getHourD(){
		return hour_d;
	}
	public float getHourS(){
		return hour_s;
	}
	/**
	 * HOUR_D of the last calculation that had the key, or 8 when it was empty.
	 */
	public float getWorkingHour(){
		return workHour;
	}
	
	/**
	 * Deduct STP_OT from OT after when the check zone passes the shift end
	 * @param ot_after
	 * @param shiftProperty
	 * @param cscstart
	 * @param cscend
	 * @param csshstart
	 * @param csshend
	 * @return OT after with STP_OT deducted
	 */
	private float deductBreak (float ot_after,HashMap shiftProperty,
								CscCalendar cscstart,CscCalendar cscend,
								CscCalendar csshstart,CscCalendar csshend)
	{
		// Example: ot_after 3 and STP_OT 1, for a zone starting by the shift end and ending after
		// it, give 2; ot_after 0.5 with STP_OT 1 gives 0. Zones lying wholly before or after the
		// shift end keep ot_after, and a missing or bad STP_OT is logged and returns it unchanged.
		try{
			float stp_ot =Float.valueOf((String)shiftProperty.get("STP_OT")).floatValue();
			if(cscstart.beforeEqualsDateTime(csshend) && cscend.afterDateTime(csshend))
			{
				if(ot_after >= stp_ot)
				{
					CscTime c2 = new CscTime(ot_after);
					c2.sub(stp_ot);
					ot_after = c2.getFloat();
				}
				else
					ot_after = 0;
			}
		}
		catch(Exception e){
			MyLog.error(this, e);
		}
		return ot_after;
	}
	
	/**
	 * Late that fell within LATESTICK in the last calculation that reached that rule.
	 */
	public float getActualLate(){
		return actual_late;
	}
	
	private boolean hasOTRequest(DbRecord tcur1){
		try{
			if(tcur1.getString("doctype").equals("O") || tcur1.getString("doctype").equals("OM") || tcur1.getString("doctype").equals("B"))
				return true;
			else 
				return false;
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return false;
	}
}
