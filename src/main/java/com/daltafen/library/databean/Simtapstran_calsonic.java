/*
 * Extends the csn appraisal bean with a bulk save path and looked-up display fields. When an
 * update comes from the APP_PAT_ADMIN screen, preUpdateTrigger clears this record's assessee and
 * assessor, loads each matching row for the assessees in __assessyList, copies posted answers into
 * that row's tastran lines through saveTastran, and saves the row. saveTastran first fills bu3/bu4
 * through setBu and sets kpitype from apsid. saveMkpis and setMkpis1 then read that shared state,
 * so this call order must hold. getField answers names starting with lv_, and the names verbal,
 * letter and suspend, with values queried per assessee instead of stored columns.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ThaiUtilities;

import java.rmi.RemoteException;

public class Simtapstran_calsonic extends Simtapstran_csn {

	/**
	 * Business units of the last assessee passed to setBu; they keep their previous values, null
	 * at first, when no employee row matches.
	 */
	protected String bu3;
	protected String bu4;
	/**
	 * Set to A or B only when apsid contains PAE or PAT; otherwise it keeps its previous value,
	 * and saveMkpis and setMkpis1 treat anything but A as B.
	 */
	protected String kpitype="";

	@Override
	protected boolean preUpdateTrigger() throws Exception {
                try {
                    // Only the admin screen takes the bulk path; every other update goes straight
                    // to the csn trigger.
                    if (param.containsKey("__screen") && param.get("__screen").equals("APP_PAT_ADMIN")) {
                        this.set("apsassessy", "");
                        this.set("apsassessor", "");
			
                        // The empty-string prefix turns a missing list into the text "null" rather
                        // than throwing, and doubling single quotes lets the list sit inside a
                        // quoted SQL literal.
                        String assessyList = (""+(String) param.get("__assessyList")).replace("'", "''");
                        DbInquiry inq = (new InitialInquiry(getUProfile())).getDbInquiry("Simtapstran_calsonic");
                        inq.setColumn("*");
                        // Matches rows whose assessee id followed by a comma occurs in the list,
                        // so each id in the list must be comma-terminated: "E01,E02," matches E01
                        // and E02. Rows with an empty assessee are excluded.
                        inq.setFilter((String) param.get("__filter_tapstran")+" and '"+assessyList+"' like '%'+APSASSESSY+',%' and APSASSESSY!='' ");
                        inq.refresh();
                        while (inq.next()) {
                            DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
                            // A second clone cast to this class gives saveTastran its own kpitype,
                            // bu3 and bu4 state and the same param map, leaving this record
                            // untouched.
                            Simtapstran_calsonic sm = (Simtapstran_calsonic) rec.cloneRecord(false);
                            sm.setParam(param);
                            // The state, id, assessor, assessee, year and sequence all come from
                            // the current row, so each row's tastran lines are found by that row's
                            // own keys.
                            sm.saveTastran(rec.getString("apsstate"), rec.getString("apsid"), inq.getString("apsassessor"), inq.getString("apsassessy"), inq.getString("apsyear"), inq.getString("sequence"));
                            // Sets the state straight to "1" instead of incrementing it as
                            // saveNextStep does.
                            if("1".equals(getParam("__nextstep")))
				rec.set("APSSTATE", "1");
                            rec.save();
                        }
                    }
                } catch (Exception e) {
                    // The error is logged and rethrown, so the update stops and
                    // super.preUpdateTrigger is not reached. Rows saved earlier in the loop stay
                    // saved.
                    MyLog.error(this, e);
                    throw e;
                }
                // Still runs for this record on every path that does not throw, so saveNextStep
                // applies here too.
                return super.preUpdateTrigger();
        }
    @Override
    public FieldManager getField(String fieldName) {

        String Lang = (this.param.containsKey("__language")) ? (String) this.param.get("__language") : getUProfile().get("lang");
        // Names not handled below return the inherited field unchanged.
        FieldManager fm = super.getField(fieldName);
        String field = "";
        String value = "";

        // The text after the lv_ prefix is used as a column of mempl_leavesummary, so lv_abc reads
        // column abc. A bare "lv_" is not handled here.
        if (fieldName.indexOf("lv_") == 0 && fieldName.length() > 3) {
            field = fieldName.substring(3, fieldName.length());
            fm = this.initField("String", fieldName, 80, 0, fieldName);
            fm.setWorking(true);
            fm.setUProfile(userPro);
            try {
                DbInquiry memplleave = (new InitialInquiry(userPro)).getDbInquiry("mempl_leavesummary");
                memplleave.setColumn("*");
                // Only the first row for this assessee and appraisal year is read; with no row the
                // field is set to an empty string.
                memplleave.setFilter("employeeid = '" + getString("apsassessy") + "' and yearid='"+getString("apsyear")+"' ");
                memplleave.refresh();
                if (memplleave.next()) {
                    value = memplleave.getString(field);
                }
                fm.set(value);
            } catch (Exception e) {
                // Query errors are only logged, and the field is returned without the looked-up
                // value.
                MyLog.error(this, e);
            }
        } else if (fieldName.equalsIgnoreCase("verbal")) {

            fm = this.initField("String", fieldName, 80, 0, "verbal");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            value = "";
            try {
                DbInquiry memplmerit = (new InitialInquiry(userPro)).getDbInquiry("mempl_merit");
                memplmerit.setColumn("*");
                // Counts merit rows with reward B02 for the assessee across all years, since the
                // filter has no year condition; the field holds that count.
                memplmerit.setFilter("employeeid = '" + getString("apsassessy") + "' and rewardid in('B02')");
                memplmerit.refresh();
                fm.set(memplmerit.recCount());
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        } else if (fieldName.equalsIgnoreCase("letter")) {

            fm = this.initField("String", fieldName, 80, 0, "letter");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            value = "";
            try {
                DbInquiry memplmerit = (new InitialInquiry(userPro)).getDbInquiry("mempl_merit");
                memplmerit.setColumn("*");
                // Same count as verbal, for reward B03.
                memplmerit.setFilter("employeeid = '" + getString("apsassessy") + "' and rewardid in('B03')");
                memplmerit.refresh();
                fm.set(memplmerit.recCount());
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        } else if (fieldName.equalsIgnoreCase("suspend")) {
            fm = this.initField("String", fieldName, 80, 0, "suspend");
            fm.setWorking(true);
            fm.setUProfile(userPro);
            value = "";
            try {

                DbInquiry memplmerit = (new InitialInquiry(userPro)).getDbInquiry("mempl_merit");
                memplmerit.setColumn("*");
                // Counts all three reward codes B04, B05 and B06 together.
                memplmerit.setFilter("employeeid = '" + getString("apsassessy") + "' and rewardid in('B04','B05','B06')");
                memplmerit.refresh();
                fm.set(memplmerit.recCount());
            } catch (Exception e) {
                MyLog.error(this, e);
            }
        }
        return fm;
    }    
	/**
	 * Unlike the csn version, this one narrows the lines to one year and sequence. It may create
	 * KPI rows from the answers.
	 */
	protected void saveTastran(String apsstate, String apsid, String apsassessor, String apsassessy, String apsyear, String sequence) {
		try
		{
			// Must come before any saveMkpis call, which builds its filters and new rows from bu3
			// and bu4.
			this.setBu(apsassessy);
			
			if (apsid.indexOf("PAE") > -1)
				kpitype = "A";
			else if (apsid.indexOf("PAT") > -1)
				kpitype = "B";
			
			DbInquiry tastran = getTastran();
			tastran.setFilter("apsid='" + apsid + "' and apsassessor='" + apsassessor + "' and apsassessy='" + apsassessy + "' and apsyear ='"+apsyear+"' and sequence ='"+sequence+"' ");
			tastran.refresh();
			
			String mykey = null;
			// Param keys take the form __tas$<asfid>$<asid>$<field>. For example,
			// __tas$F1$PAE0301$answerdesc updates answerdesc on the line with asfid F1 and asid
			// PAE0301.
			String [] hasField = {"asrscore","asrsumscore","asrsumscore1","asranswer","asranswer1","asranswer2","asranswer3","asranswer4","answerdesc","asrdetail","kpid","rate5","rate4","rate3","rate2","rate1","asrweight","asrscore1","asrscore2","asrscore3","asrscore4"};
			ThaiUtilities format_tha = new ThaiUtilities();
			int isSuccess=0;
while(tastran.next()){
				mykey = "__tas$"+tastran.getString("asfid")+"$";
				mykey += tastran.getString("asid")+"$";
				DbRecord rec = tastran.getCurrentDbRecord().cloneRecord(true);
				for(int i=0;i<hasField.length;i++){
					if(param.containsKey(mykey+hasField[i])){
						// Only fields present in param are overwritten, and each value is
						// converted with ASCII2Unicode before it is set.
						rec.set(hasField[i],format_tha.ASCII2Unicode(param.get(mykey+hasField[i]).toString()));
					}
				}
				isSuccess=rec.save();
				
				// A KPI row is created only when the save returns 2, asid contains PAE03 or PAT03,
				// the answer description is not blank, and the passed state is "0".
				if(isSuccess == 2 && 
					(rec.getString("asid").indexOf("PAE03") > -1 ||
					rec.getString("asid").indexOf("PAT03") > -1) && 
					!rec.getString("answerdesc").trim().equals("") && "0".equals(apsstate)){
					this.saveMkpis(rec);
				}
			}
			
			// Recomputes section totals from this bean's apsid, assessor and assessee fields after
			// all lines are saved.
			this.saveTapstran2();
		}catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void setBu(String apsassessy) {
		DbInquiry mempl = null;
    	try {
			mempl = new InitialInquiry(getUProfile()).getDbInquiry("Memployee");
			mempl.setColumn("employeeid,companyid,bu3,bu4");
			mempl.setFilter("employeeid='"+apsassessy+"' and companyid='"+getUProfile().getCompanyid()+"' ");
			mempl.refresh();
			
			// With several matching rows the last one wins.
			while(mempl.next()){
				this.bu3 = mempl.getString("bu3");
				this.bu4 = mempl.getString("bu4");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void saveMkpis(DbRecord tasRec) {
		try
		{
			DbInquiry inq1 = null;
			DbRecord rec0 = null;
			String filter = "";
			// Type A KPIs are kept per employee. Any other type is shared by all employees of the
			// same business units, year and company.
			if(this.kpitype.equals("A")){
				filter = "bu3='"+this.bu3+"' and bu4='"+this.bu4+"' and apsyear='"+tasRec.getString("apsyear")+"' and kpitype='A' and employeeid='"+tasRec.getString("apsassessy")+"' and companyid='"+getUProfile().getCompanyid()+"' ";
			}else{
				filter = "bu3='"+this.bu3+"' and bu4='"+this.bu4+"' and apsyear='"+tasRec.getString("apsyear")+"' and kpitype='B' and companyid='"+getUProfile().getCompanyid()+"' ";
			}
			inq1 = (new InitialInquiry(getUProfile())).getDbInquiry("Mkpis1");
			inq1.setColumn("*"); 
			inq1.setFilter(filter);
			// Ordering by line_no means the loop ends holding the highest line number.
			inq1.setOrderBy("line_no");
			inq1.refresh();
			
			int line_no = 0;
			boolean isDuplicate = false;
			if(inq1.recCount()>0){
				while(inq1.next()){
					line_no = Integer.parseInt(inq1.getString("line_no"));
					// A line counts as a duplicate when its trimmed description equals the trimmed
					// answer description.
					if(!isDuplicate && tasRec.getString("answerdesc").trim().equals(inq1.getString("kpidesc").trim())){
						isDuplicate = true;
					}
				}
				if(!isDuplicate){
					this.setMkpis1(tasRec, inq1.getString("kpiid"), ++line_no);
				}
			}else{
				rec0 = new InitialRecord(getUProfile()).getDbRecord("Mkpis0");
				rec0.setColumn("*");
				rec0.set("kpiid", "0");
				rec0.set("companyid", getUProfile().getCompanyid());
				rec0.set("apsyear", tasRec.getString("apsyear"));
				if(this.kpitype.equals("A"))
					rec0.set("employeeid", tasRec.getString("apsassessy"));
				rec0.set("kpitype", this.kpitype);
				rec0.set("bu3", this.bu3);
				rec0.set("bu4", this.bu4);
				rec0.save();
				
				this.setMkpis1(tasRec,rec0.getString("kpiid"),1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Copies the answer description, the five rate columns and the weight from the tastran line
	 * into a new Mkpis1 row under the given header key.
	 */
	private void setMkpis1(DbRecord tasRec,String kpiid,int line_no) {
		try
		{
			DbRecord rec1 = new InitialRecord(getUProfile()).getDbRecord("Mkpis1");
			rec1.setColumn("*");
			rec1.set("kpiid", kpiid);
			rec1.set("companyid", getUProfile().getCompanyid());
			rec1.set("line_no", line_no);
			rec1.set("apsyear", tasRec.getString("apsyear"));
			if(this.kpitype.equals("A"))
				rec1.set("employeeid", tasRec.getString("apsassessy"));
			rec1.set("kpitype", this.kpitype);
			rec1.set("bu3", this.bu3);
			rec1.set("bu4", this.bu4);
			rec1.set("kpidesc", tasRec.getString("answerdesc"));
			rec1.set("rate5", tasRec.getString("rate5"));
			rec1.set("rate4", tasRec.getString("rate4"));
			rec1.set("rate3", tasRec.getString("rate3"));
			rec1.set("rate2", tasRec.getString("rate2"));
			rec1.set("rate1", tasRec.getString("rate1"));
			rec1.set("weight", tasRec.getString("asrweight"));
			rec1.save();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
