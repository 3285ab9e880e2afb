/*
 * Report row over Vw_emp_d_pea that exposes up to 21 swipe times for the row's day as virtual
 * fields SWIPE0 to SWIPE20. After each inquiry step, postInqNext resets the array to "--:--" and
 * refills it from the ttimetemp child, filtered to SWIPETIME of at least 6.00. getField serves
 * SWIPEn from slot n and passes every other name to the parent.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscException;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;

public class Vw_emp_d_pea extends RecordCmp {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(Vw_emp_d_pea.class);
	
	/**
	 * Slot 0 holds the first swipe minus 9 when that swipe is past 9; slots 1 to 20 hold the
	 * swipes in order, starting again from that same first record.
	 */
	String[] swipe = new String[21];

	public Vw_emp_d_pea(){
		super("Vw_emp_d_pea", "Vw_emp_d_pea Table");
		reSetSwipe();
	}
	private void reSetSwipe() {
		for(int i=0;i<swipe.length;i++){
			swipe[i] = "--:--";
		}
	}
	private void getSwipetime() {
		DbInquiry inq = null;
		// Without a ttimetemp inquiry child, the array keeps its "--:--" defaults.
		if(getChild("ttimetemp") instanceof DbInquiry ){
			inq = ((DbInquiry)getChild("ttimetemp"));
		}else{
			return;
		}
		
		try{
			CscCalendar cDate = getCscCalendar("SWIPEDATE");
			cDate.setSecond(0);
			cDate.setHour(0);
			cDate.setMinute(0);
			inq.setFilter("SWIPETIME >= '6.00'");
			refreshChild("ttimetemp");
			float f = 0;
			// Example: a first swipe of 17.30 gives 8.30, formatted by "00.00" as 08.30 and shown
			// as 08:30.
			if(inq.getCurrentDbRecord().getFloat("SWIPETIME") > 9){
					
				try{
					CscCalendar swTime = getCscCalendar("SWIPEDATE");
					swTime.setSecond(0);
					swTime.setHour(0);
					swTime.setMinute(0);
					swTime.setCSCTime(inq.getCurrentDbRecord().getFloat("SWIPETIME") - 9);
					f = inq.getCurrentDbRecord().getFloat("SWIPETIME") - 9;
										
					DecimalFormat df = new DecimalFormat("00.00");
					swipe[0] = df.format((f)).replace('.', ':');

				}catch(Exception e){
					MyLog.error(this, e);
				}
				
			}							
			
			// Each pass reads the current record and then advances; a time of zero or less leaves
			// the slot at "--:--", and the loop stops after slot 20 or when no records remain.
			for(int i=1;i<swipe.length;i++){
				if(inq.getCurrentDbRecord().getFloat("SWIPETIME") > 0){
					try {
						cDate.setCSCTime(inq.getCurrentDbRecord().getFloat("SWIPETIME"));
					} catch (CscException e1) {
						MyLog.error(this, (Exception)e1);
					}
					swipe[i] = cDate.getHHMM();
				}
				if(!inq.next()){
					break;
				}			
			}
		}catch(RemoteException e){
			MyLog.error(this, e);
		}
	}
	@Override
	public FieldManager getField(String fieldName) {
		
		FieldManager fm = null;
		int point = 0;
		String Fname = "";
		// The text after SWIPE must be a number, e.g. swipe3 gives point 3 and matches SWIPE3; a
		// non-numeric suffix throws here, and a number above 20 fails on the array read below, is
		// logged, and returns null.
		if(fieldName.toUpperCase().indexOf("SWIPE")>=0 && !fieldName.equalsIgnoreCase("SWIPEDATE")){
			point = Integer.parseInt(fieldName.toUpperCase().substring(
					fieldName.toUpperCase().indexOf("SWIPE")+5,fieldName.length()));	
			Fname = "SWIPE"+point;
			
			
		}
		if(fieldName.equalsIgnoreCase(Fname)) {
			try {
				point = Integer.parseInt(fieldName.toUpperCase().substring(
						fieldName.toUpperCase().indexOf("SWIPE")+5,fieldName.length()));
				fm = initField("String", "SWIPE"+point, 100, 0,"SWIPETIME_LIST");
				fm.setWorking(true);
				fm.set(swipe[point]);
			} catch (Exception e) {
				MyLog.error(this,e);
			}				
		} else {	
			
			
			fm = super.getField(fieldName);
		
		}
	
		return fm;
	}
	@Override
	public void postInqNext() {
		reSetSwipe();
		getSwipetime();
	}
	
}
