/*
 * Writes edited assessment answers back to tastran after an update, then rebuilds per-form score
 * totals in tapstran2. postUpdateTrigger calls saveTastran only when the request carries
 * ass_level, and does so before the parent trigger runs. saveTastran reads every tastran row of
 * the assessment and copies any matching request parameters onto it. It then calls saveTapstran2,
 * which sums those rows' scores per asfid and saves one tapstran2 record per group.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.ThaiUtilities;

import java.rmi.RemoteException;

public class Simtapstran_gpf extends Tapstran {
	private static final long serialVersionUID = 1L;
	@Override
	protected void postUpdateTrigger() throws Exception {
		if(getParam("ass_level")!=null){
			saveTastran(getString("apsid"),getString("apsassessor"),getString("apsassessy"));
		}
		super.postUpdateTrigger();
	}

	protected void saveTastran(String apsid,String apsassessor,String apsassessy){
		try {
			DbInquiry tastran = getTastran();
			
			tastran.setFilter(("apsid='"+sqlText(apsid)+"' and ")+
				"apsassessor='"+sqlText(apsassessor)+"' and "+
				"apsassessy='"+sqlText(apsassessy)+"'"
			);
			tastran.refresh();
			String mykey=null;
			DbRecord rec;
			String[] hasField={"asrscore","asrsumscore","asranswer","answerdesc","asrdetail"};
			ThaiUtilities format_tha =new ThaiUtilities();
			while(tastran.next()){
				// Parameter names follow __tas$<asfid>$<asid>$<field>; for asfid F1 and asid 3 the
				// score arrives as __tas$F1$3$asrscore. Fields without a parameter keep their
				// stored values.
				mykey = "__tas$"+tastran.getString("asfid")+"$"+tastran.getString("asid")+"$";
				rec = tastran.getCurrentDbRecord().cloneRecord(true);
				for(int i=0;i<hasField.length;i++){
					if(param.containsKey(mykey+hasField[i])){
						rec.set(hasField[i],format_tha.ASCII2Unicode(param.get(mykey+hasField[i]).toString()));
					}
				}
				rec.save();
			}
			// Runs only after every row is saved, so the sums read the new scores.
			saveTapstran2();
		} catch (RemoteException e) {throw new RuntimeException(e);}
	}
	
	private static String sqlText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns the tastran inquiry with its columns and asfid, asid order set, but with no filter.
	 * It returns null if creating the inquiry throws.
	 */
	protected DbInquiry getTastran(){
		DbInquiry tastran = null;
		try {
			tastran = new InitialInquiry(getUProfile()).getDbInquiry("tastran");
			tastran.setColumn("apsid,apsassessor,apsassessy,asfid,asid,asgid,asrscore,asrsumscore,asranswer,answerdesc,companyid,asrdetail,asrmaxscore,asrsumscoremax,asrweight");
			tastran.setOrderBy("asfid,asid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tastran;
	}
	protected void saveTapstran2() {
		try {			
			String apsid = this.getString("apsid");
			String apsassessor = this.getString("apsassessor");
			String apsassessy = this.getString("apsassessy");
			String companyid = this.getString("companyid");
			String filter =  "apsid = '"+sqlText(apsid)+"' and apsassessor = '"+sqlText(apsassessor)+"' "
					       + "and apsassessy = '"+sqlText(apsassessy)+"'";
			
			DataSet ds = new DataSet();
			// Gives one row per asfid. For example, two F1 rows scoring 3 and 4 give asrscore 7
			// for F1. The filter uses the same three keys as saveTastran.
			ds.setInfo("select distinct apsid,asfid, sum(asrscore) asrscore, sum(asrsumscore) asrsumscore"
					 + "  , sum(asrmaxscore) asrmaxscore, sum(asrsumscoremax) asrsumscoremax "
					 + " from tastran "
					 + " where "+filter
					 + " group by apsid, asfid", getUProfile().get("dbname"), "tastran");
			ds.initConnection(this.getUProfile());
			try {
			
			// One record object is refilled and saved for each group, with all key columns set
			// again on every pass.
			DbRecord tapstran2 = new InitialRecord(this.getUProfile()).getDbRecord("tapstran2");
			tapstran2.setColumn("apsid,apsassessor,apsassessy,companyid,asfid,apsscore,apssumscore,apsmaxscore,apssumscoremax");
			while(ds.next()){
				tapstran2.set("apsid", apsid);
				tapstran2.set("apsassessor", apsassessor);
				tapstran2.set("apsassessy", apsassessy);
				tapstran2.set("companyid", companyid);
				tapstran2.set("asfid", ds.getString("asfid"));
				tapstran2.set("apsscore", ds.getString("asrscore"));
				tapstran2.set("apssumscore", ds.getString("asrsumscore"));
				tapstran2.set("apsmaxscore", ds.getString("asrmaxscore"));
				tapstran2.set("apssumscoremax", ds.getString("asrsumscoremax"));
				tapstran2.save();
			}
			
			} finally {
				// Closes the connection even when reading or saving fails. Such failures are then
				// printed and swallowed, so the update that triggered this is not stopped.
				ds.closeConnection();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
