/*
 * Generates an employee's missing working-time history rows. initWorkTime builds a WorkingShift
 * schedule from the employee's time code, covering lastEffDate up to the day before eff_dayoff.
 * initTime0Trans collects the start dates already stored in Mempl_time0trans for that range.
 * saveTime0Trans then writes one Mempl_time0trans row for each generated shift whose date is not
 * among them. process runs the three in that order because the save step reads the fields the two
 * earlier steps fill, and each step logs its own exceptions.
 */
package com.daltafen.library.process;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;
import java.util.Iterator;

public class GenWorkTimeHistory {
	private UProfile upf = null ;
	private DbRecord dbEmp = null ;
	
	private String lastEffDate = "" ;
	/**
	 * Stays null when the time code is not found or the date range is empty, and then
	 * saveTime0Trans saves nothing.
	 */
	private WorkingShift ws = null ;
	
	/**
	 * Keys are the start_date values already stored; the values are empty strings, so only key
	 * membership matters.
	 */
	private HashMap hmExistTime0 = new HashMap() ;
	
	/**
	 * db is the employee record, read for employeeid, companyid, time0 and eff_dayoff; ls_eff is
	 * the first date of the range.
	 */
	public GenWorkTimeHistory( DbRecord db , String ls_eff ) {
		upf = db.getUProfile() ;
		dbEmp = db ;
		lastEffDate = ls_eff ;
	}
	
	public void process( ) {
		try {
			// init working time
			initWorkTime() ;
			// init time0trans
			initTime0Trans() ;
			// save data
			this.saveTime0Trans() ;
		} catch( Exception e ) { 
			MyLog.error( this , upf , e ) ;
		}	
	}
	
	/**
	 * save a time0trans record for every generated shift date not yet stored
	 */
	public void saveTime0Trans() {
		try {
			// no working time generated : nothing to save
			if( ws != null ) {
				Iterator it = ws.keySet().iterator() ;
				while( it.hasNext() ) {
					DayShift ds = (DayShift) ws.get( (String) it.next() ) ;
					Iterator its = ds.keySet().iterator() ;
					while( its.hasNext() ) {
						
						Shift sh = (Shift) ds.get( (String) its.next() ) ;
						// recheck is exist yet
						if( !hmExistTime0.containsKey( sh.getShiftDate().getYYYYMMDD() ) ) {
							saveTime0( sh ) ;
						}
					}
				}
			}
		} catch( Exception e ) { 
			MyLog.error( this , upf , e ) ;
		}	
	}
	
	public void saveTime0( Shift sh ) {
		try {
			//mempl_time0trans
			DbRecord dbTime0 = new InitialRecord( upf ).getDbRecord( "Mempl_time0trans" ) ;
			dbTime0.setGroupfield( "defaultsave" ) ;
			
			dbTime0.set( "employeeid" , dbEmp.getString( "employeeid" ) ) ;
			dbTime0.set( "companyid" , dbEmp.getString( "companyid" ) ) ;
			dbTime0.set( "start_date" , sh.getShiftDate().getYYYYMMDD() ) ;
			dbTime0.set( "end_date" , sh.getShiftDate().getYYYYMMDD() ) ;
			dbTime0.set( "time0id" , sh.getTimeCode() ) ;
			// Every row written here carries the fixed document number GENHIS.
			dbTime0.set( "docno" , "GENHIS" ) ;
			// save data
			dbTime0.save() ;
		} catch( Exception e ) { 
			MyLog.error( this , upf , e ) ;
		}
	}
	
	
	
	/**
	 * get the existing time0data
	 */
	public void initTime0Trans() {
		try {
			DbInquiry inq = new InitialInquiry( upf ).getDbInquiry( "Mempl_time0trans" ) ;
			inq.setColumn( "*" ) ;
			inq.setFilter( "employeeid = '" + dbEmp.getString( "employeeid" ) + "' " +
						   "and start_date between '" + lastEffDate + "' " +
						   "and '" + dbEmp.getString( "eff_dayoff" ) + "'" ) ;
			inq.refresh() ;
			while( inq.next() ) {
				hmExistTime0.put( inq.getString( "start_date" ) , "" ) ;
			}
		} catch( Exception e ) { 
			MyLog.error( this , upf , e ) ;
		}
		
	}
	
	/**
	 * initial working time data from lastEffDate to the day before eff_dayoff
	 */
	public void initWorkTime() {
		try {
			Mtime0 rec = (Mtime0) new InitialRecord( upf ).getDbRecord( "Mtime0" ) ;
			rec.setColumn( "*" ) ;
			rec.setEmpRec( dbEmp ) ;
			rec.set( "time0id" , dbEmp.getString( "time0" ) ) ;
			
			// Only a search result of exactly 1 builds a schedule; any other result leaves ws
			// null.
			if( rec.search() == 1 ) {
				CscCalendar cs1 = new CscCalendar( lastEffDate ) ;
				CscCalendar cs2 = new CscCalendar( dbEmp.getString( "eff_dayoff" ) ) ;
				// Moves the end back one day so eff_dayoff itself is excluded; if eff_dayoff
				// equals lastEffDate, the end falls before the start and nothing is generated.
				cs2.decDate() ;
				
				// check date 
				if( cs1.beforeEqualsDate( cs2 ) ) {
					// generate
					ws = rec.genWorkingShift( new CscCalendar( cs1.getYYYYMMDD() ) , new CscCalendar( cs2.getYYYYMMDD() ) , "true"  ) ;
					ws.setUProfile( upf ) ;
					// merger with shift
					ws.meargeWithShiftTrans( dbEmp , new CscCalendar( cs1.getYYYYMMDD() ) , new CscCalendar( cs2.getYYYYMMDD() ) ) ;
				}
			}
		} catch( Exception e ) { 
			MyLog.error( this , upf , e ) ;
		}
	}

}
