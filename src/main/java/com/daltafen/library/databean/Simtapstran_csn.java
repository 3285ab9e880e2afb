/*
 * Tapstran subclass that moves the appraisal state forward and keeps answer lines and section
 * totals in step. Before insert and update, saveNextStep raises APSSTATE by one when __nextstep is
 * "1". After update, when ass_level is posted, saveTastran copies posted answers into this
 * record's tastran lines. saveTapstran2 then rebuilds per-section totals in tapstran2. getTastran
 * supplies the shared base inquiry, and subclasses reuse all three helpers.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.ThaiUtilities;

import java.rmi.RemoteException;

public class Simtapstran_csn extends Tapstran {
    
	private static final long serialVersionUID = 1L;
	@Override
	protected void postUpdateTrigger() throws Exception {
		// Answer lines are written only when the form posts ass_level.
		if (getParam("ass_level") != null) {
			 saveTastran(getString("apsid"), getString("apsassessor"), getString("apsassessy"));
		}
		super.postUpdateTrigger();
		
	}

	@Override
	protected boolean preUpdateTrigger() throws Exception {
		
		this.saveNextStep();
		return super.preUpdateTrigger();
	}

	@Override
	protected boolean preInsertTrigger() throws Exception {
		this.saveNextStep();
		return super.preInsertTrigger();
	}
	
	protected void saveNextStep() {
		
		// For example, state "2" with __nextstep "1" becomes "3"; any other __nextstep leaves the
		// state unchanged.
		int x = new CheckNull().chkNullStringToInt(getString("APSSTATE"));
		if("1".equals(getParam("__nextstep"))) {
			x++;
			set("APSSTATE",String.valueOf(x));
		}
	}
	
	protected void saveTastran(String apsid, String apsassessor, String apsassessy) {
		try 
		{
			DbInquiry tastran = this.getTastran();
			// Matches lines by id, assessor and assessee across all years and sequences.
			tastran.setFilter("apsid='" + apsid + "' and apsassessor='" + apsassessor + "' and apsassessy='" + apsassessy + "'");
			tastran.refresh();
			String mykey = null;
			String [] hasField = {"asrscore","asrsumscore","asranswer","asranswer1","answerdesc","asrdetail"};
			ThaiUtilities format_tha = new ThaiUtilities();
			while(tastran.next()){
				DbRecord rec = tastran.getCurrentDbRecord().cloneRecord(true);
				mykey = "__tas$"+tastran.getString("asfid")+"$";
				mykey += tastran.getString("asid")+"$";
				for(int i=0;i<hasField.length;i++){
					if(param.containsKey(mykey+hasField[i])){
						rec.set(hasField[i],format_tha.ASCII2Unicode(param.get(mykey+hasField[i]).toString()));
					}
				}
				// Every matched line is saved, even when no posted key changed it.
				rec.save();
			}
			
			this.saveTapstran2();
		}catch(RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lines are ordered by section then question; if the inquiry cannot be created the error is
	 * printed and null is returned.
	 */
	protected DbInquiry getTastran() {
		DbInquiry tastran = null;
		try {
			tastran = (new InitialInquiry(getUProfile())).getDbInquiry("tastran");
			tastran.setColumn("*");
			tastran.setOrderBy("asfid,asid");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return tastran;
	}
	/**
	 * Sums score, summed score, max score and summed max per section (asfid) over all tastran
	 * lines for this record, then saves one tapstran2 row per section.
	 */
	protected void saveTapstran2() {
		try {
			String apsid = this.getString("apsid");
			String apsassessor = this.getString("apsassessor");
			String apsassessy = this.getString("apsassessy");
			String companyid = this.getString("companyid");
			String filter = "apsid = '"+apsid+"' and apsassessor = '"+apsassessor+"' "
			+"and apsassessy = '"+apsassessy+"'";

			DataSet ds = new DataSet();
			ds.setInfo("select distinct apsid,asfid, sum(asrscore) asrscore,"+
			" sum(asrsumscore) asrsumscore  ,"+
			" sum(asrmaxscore) asrmaxscore, sum(asrsumscoremax) asrsumscoremax  from tastran "+
			" where "+filter+" group by apsid, asfid", getUProfile().get("dbname"), "tastran");
			ds.initConnection(getUProfile());
			try {

			DbRecord tapstran2 = new InitialRecord(getUProfile()).getDbRecord("tapstran2");
			tapstran2.setColumn("apsid,apsassessor,apsassessy,companyid,asfid,apsscore,apssumscore,apsmaxscore,apssumscoremax");
			// The same record object is reused for each section, with every column set again
			// before each save.
			while(ds.next()){
				tapstran2.set("apsid",apsid);
				tapstran2.set("apsassessor", apsassessor);
				tapstran2.set("apsassessy", apsassessy);
				tapstran2.set("companyid", companyid);
				tapstran2.set("asfid", ds.getString("asfid"));
				tapstran2.set("apsscore",ds.getString("asrscore"));
				tapstran2.set("apssumscore",ds.getString("asrsumscore"));
				tapstran2.set("apsmaxscore",ds.getString("asrmaxscore"));
				tapstran2.set("apssumscoremax",ds.getString("asrsumscoremax"));
				tapstran2.save();

			}
			} finally {
				// The connection is closed even when a save fails.
				ds.closeConnection();
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
