/*
 * Record bean for the Tapstran table that adds appraisal workflow logic to the base record's save
 * triggers. Before an update, an MBO row in state 4 or 5 has its bonus and salary scores and
 * grades worked out from the MBO, CKLC and Mgrade rows. After an update, depending on the database
 * name, postUpdateTrigger stamps the signature table through setSignature, mails the next
 * participant through sendMail and copies grades into mempl_apsgrade through chkSetApsGrade. These
 * helpers compare current values with those in pRemote to detect a state change. Every value built
 * into a filter passes through quoteValue.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

public class Tapstran extends RecordCmp {
    /**
     * Converts the column strings read in preUpdateTrigger to doubles for the score arithmetic.
     */
    private CheckNull chk = CheckNull.getInstance();

    /**
     * Doubles each single quote so the value can sit inside the single-quoted SQL literals built
     * below, e.g. O'Neil becomes O''Neil. Null is returned unchanged, and string concatenation
     * then writes it as the text null.
     */
    private static String quoteValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public Tapstran() {
        super("Tapstran","Tapstran table");
    }

    @Override
    protected void postUpdateTrigger() throws Exception {
    	// The branch is chosen by a case-insensitive substring match on the profile's database
    	// name. For the first two markers, a state change sends a signature and a mail. An MBO row
    	// that stays in state 1 does too, because setSignature and sendMail handle that case
    	// specially.
    	if((this.getUProfile().getDbName().toUpperCase().indexOf("CKT") > -1) || (this.getUProfile().getDbName().toUpperCase().indexOf("CALSONIC") > -1) ){
    		if(!this.pRemote.getString("apsstate").equals(this.getString("apsstate"))){
                this.setSignature();
                this.sendMail();
            }else {
            	if(this.getString("apsid").equals("MBO") && this.getString("apsstate").equals("1")){
            		this.setSignature();
                    this.sendMail();
            	}
            }
    		// Grades are synced on every update in this branch, whether or not the state changed;
    		// chkSetApsGrade applies its own state thresholds.
    		this.chkSetApsGrade();
    	}else if(((this.getUProfile().getDbName().toUpperCase().indexOf("SENA") > -1) || (this.getUProfile().getDbName().toUpperCase().indexOf("SENA_TEST") > -1)) && (!this.pRemote.getString("apsstate").equals(this.getString("apsstate")))){
            this.setSignature();
        }
        // The base post-update logic runs after these side effects, which each log their own
        // errors rather than throwing.
        super.postUpdateTrigger();
    }
    
    @Override
	protected boolean preUpdateTrigger() throws Exception {
    	
    	// Only MBO rows (any case) in state 4 or 5 are rescored; all other rows go straight to the
    	// base trigger.
    	if (this.getString("apsid").equalsIgnoreCase("mbo") && (this.getString("apsstate").equals("4") || this.getString("apsstate").equals("5"))){
    		 	Double score = 0.0;
    		 	DbInquiry mbo = new InitialInquiry(this.getUProfile()).getDbInquiry("MBO",false);
	    		mbo.setColumn("*");
	    		mbo.setFilter("employeeid= '"+quoteValue(this.getString("apsassessy"))+"' and apsyear='"+quoteValue(this.getString("apsyear"))+"'");
	    		mbo.refresh();
	    		while (mbo.next()){
	    			// The score is the sum of weight times result over the assessee's MBO rows for
	    			// the year. For example, weights 60 and 40 with results 3 and 4 give 180 + 160
	    			// = 340.
	    			score = score + chk.chkNullStringToDouble(mbo.getString("weight")) * chk.chkNullStringToDouble(mbo.getString("result"));
	    			
	    		}
	    		if (score > 0){
	    			// The stored bonus score is divided by 100, so 340 becomes 3.4; a total of
	    			// zero or less stores 0.0.
	    			this.set("apsscorebonus",score/100);
	    		}else{
	    			this.set("apsscorebonus",0.0);
	    		}
	    		
	    		
		    	DbInquiry mgrade = new InitialInquiry(getUProfile()).getDbInquiry("Mgrade",false);
				mgrade.setColumn("*");
				// The grade lookup uses the undivided score (340 in the example) against grmin and
				// grmax of the grade group named by astid. If several grade rows match, the last
				// one wins. If none match, apsgradebonus keeps its previous value.
				mgrade.setFilter("ggid='"+quoteValue(this.getString("astid"))+"' and '"+score +"' between grmin and grmax");
				mgrade.refresh();
				while(mgrade.next()){
					this.set("apsgradebonus",mgrade.getString("grade"));
				}
				
				
				Double cklc_score = 0.0;
				DbInquiry cklc = new InitialInquiry(this.getUProfile()).getDbInquiry("Tapstran",false); 
				cklc.setColumn("*");
				cklc.setFilter("apsassessy = '"+quoteValue(this.getString("apsassessy"))+"' and apsid='CKLC' and apsyear='"+quoteValue(this.getString("apsyear"))+"' ");
				cklc.refresh();
				while(cklc.next()){
					// The salary score is apsscore over maxscore times 100 from the assessee's
					// CKLC row for the year, e.g. 45 of 60 gives 75.0. With several rows, the last
					// row with both values positive wins. With none, the score stays 0.
					if (chk.chkNullStringToDouble(cklc.getString("apsscore")) > 0 && chk.chkNullStringToDouble(cklc.getString("maxscore")) > 0){
						cklc_score = (chk.chkNullStringToDouble(cklc.getString("apsscore")) / chk.chkNullStringToDouble(cklc.getString("maxscore"))) * 100;
					}
				}
				
				this.set("apsscoresalary",cklc_score.doubleValue());
				
				DbInquiry mgrade2 = new InitialInquiry(this.getUProfile()).getDbInquiry("Mgrade",false);
				mgrade2.setColumn("*");
				// The salary grade follows the same last-match rule as the bonus grade, using the
				// percentage score and the grade group read from the cklc inquiry.
				mgrade2.setFilter("ggid='"+quoteValue(cklc.getString("astid"))+"' and '"+cklc_score +"' between grmin and grmax");
				mgrade2.refresh();
				while(mgrade2.next()){
					this.set("apsgradesalary",mgrade2.getString("grade"));
				}
    	}
		
		
		
		
		// The score and grade fields are set before the base trigger runs, so the base trigger
		// sees them.
		return super.preUpdateTrigger();
	}
    
    
	/**
	 * Sends a Thai and English progress notice. The tapsstate row for the previous state (from
	 * pRemote) names which record fields hold the present person and the recipient. Their names
	 * and emails come from memployee. The mail goes to the recipient with the present person in
	 * cc. Exceptions are logged and not propagated, so mail problems do not reach the caller.
	 */
	public void sendMail(){
        String field_present    = "";
        String field_next       = "";
        String tfullname_present= "";
        String efullname_present= "";
        String tfullname_next   = "";
        String efullname_next   = "";
        String tstate           = "";
        String estate           = "";
        String aps_tdesc        = "";
        String aps_edesc        = "";
        String email            = "";
        String cc          		 = "";
        String filter           = "";
        
        try{
            //read aps document by apsid -----------------------------------            
            DbInquiry inq_tran0 = new InitialInquiry(this.userPro).getDbInquiry();            
            filter = "apsid='"+quoteValue(this.getString("apsid")) + "' ";
            inq_tran0.initMyTable("tapstran0",filter,"");
            inq_tran0.setColumn("*");
            inq_tran0.refresh();
            // Only the first matching row is used; with none, the descriptions stay empty.
            if(inq_tran0.next()){
                aps_tdesc = inq_tran0.getString("tdesc");
                aps_edesc = inq_tran0.getString("edesc");
            }
            // read aps next state------------------------------------------------
            DbInquiry inq_state = new InitialInquiry(this.userPro).getDbInquiry();
            filter = "apspeid in (select apspeid from tapsperiod where apsid='"+quoteValue(this.getString("apsid")) + "') and stateid='"+quoteValue(this.pRemote.getString("apsstate")) + "' ";
            // When both the old and new state are 1, the lookup uses state 0 instead of the old
            // state.
            if("1".equals(this.pRemote.getString("apsstate")) && "1".equals(this.getString("apsstate"))){
				filter = "apspeid in (select apspeid from tapsperiod where apsid='"+quoteValue(this.getString("apsid")) + "') and stateid='0' ";
			}
            inq_state.initMyTable("tapsstate",filter,"");
            inq_state.setColumn("*");
            inq_state.refresh();
            if(inq_state.next()){
                tstate = inq_state.getString("tdesc");
                estate = inq_state.getString("edesc");
                // apsassessor and sendmail hold names of this record's fields, not employee ids;
                // the ids are read below through getString(field_present) and
                // getString(field_next).
                field_present   = inq_state.getString("apsassessor");
                field_next      = inq_state.getString("sendmail");
                
            }
            
            // For MBO in state 1, the direction depends on the logged-in user. If that user is the
            // assessee, the notice goes from the assessee to apsapprove1; otherwise it goes from
            // apsapprove1 to the assessee.
            if(this.getString("apsid").equals("MBO") && (this.getString("apsstate").equals("1"))){
				if(this.getUProfile().get("employeeid").equals(this.getString("apsassessy"))){
					field_present = "apsassessy";
					field_next		= "apsapprove1";
				}else{
					field_present = "apsapprove1";
					field_next		= "apsassessy";
				}
			}
			
            // read present employee --------------------------------------------
            DbInquiry inq_mem = new InitialInquiry(this.userPro).getDbInquiry();            
            filter = "employeeid='"+quoteValue(this.getString(field_present)) + "' ";
            inq_mem.initMyTable("memployee",filter,"");
            inq_mem.setColumn("fname,lname,efname,elname,email");
            inq_mem.refresh();
            if(inq_mem.next()){
                tfullname_present = inq_mem.getString("fname") + " " + inq_mem.getString("lname");
                efullname_present = inq_mem.getString("efname") + " " + inq_mem.getString("elname");
                // The present person's email becomes the cc address.
                cc = inq_mem.getString("email");
            }
                
            // read next employee --------------------------------------------            
            filter = "employeeid='"+quoteValue(this.getString(field_next)) + "' ";
            // The same inquiry is reinitialised for the recipient, whose email becomes the To
            // address.
            inq_mem.initMyTable("memployee",filter,"");
            inq_mem.setColumn("fname,lname,efname,elname,email");
            inq_mem.refresh();            
            if(inq_mem.next()){
                tfullname_next  = inq_mem.getString("fname") + " " + inq_mem.getString("lname");
                efullname_next  = inq_mem.getString("efname") + " " + inq_mem.getString("elname");
                email           = inq_mem.getString("email");
            }               
                
            InitialEnvironment ine = new InitialEnvironment("GLOBAL");
            String subject = "แจ้งความคืบหน้าการประเมินผลของคุณ"+tfullname_present+"/ Review Performance Appraisal of "+efullname_present;
            // The sender address is the mailauth-username value from the GLOBAL environment.
            String from = ine.getValue("mailauth-username");
            String head = "<b>เรียน "+"คุณ "+tfullname_next+"</b>"+"<br>"
                        + "<b>Dear "+"Khun "+efullname_next+"</b>"+"<br><br>";
            String content  = "เอกสารการประเมินผล "+aps_tdesc+" "+"ของคุณ"+tfullname_present+"<br>";
            content += "รอบ"+tstate+" เสร็จสิ้นแล้ว"+"<br>";
            content += "คุณสามารถตรวจสอบผลการประเมิน หรือดำเนินการประเมินขั้นต่อไป"+"<br>";
            content += "ได้ที่ <u>http://hrportal.example/hr</u> (เอกสารสามารถแสดงได้บน "+"Internet Explorer หรือ Firefox"+" เท่านั้น)"+"<br><br>";
            content += "Performance appraisal "+aps_edesc+" of Khun "+efullname_present+"<br>";
            content += "Period "+estate+" has been already done"+"<br>";
            content += "Please review the performance result or conduct the next process"+"<br>";
            content += "via this link "+"<u>http://hrportal.example/hr</u> (recommend to use only Internet Explorer or Firefox)"+"<br><br>";
            
            
            String footer = "แผนกทรัพยากรบุคคล"+"<br>";
            footer += "HR Department"+"</br><br>";
            
            // When the recipient lookup finds nothing, email stays empty and no mail is sent.
            if(!email.equals("")){
            SendMail sm = new SendMail("",from,email,cc,subject,head+content+footer);
            sm.send();
            }
        }
        catch(Exception e){
        	MyLog.error(this,e);
        }
    }
    
    /**
     * Marks the assessee's signature row for this year and period as Complete in the column named
     * by the previous state's apsassessor, and writes today's date to the matching date column.
     * For example, field apsapprove1 sets apsapprove1 and apsapprove1date.
     */
    public void setSignature(){
        String field    = "";
        String period   = "";
        String filter   = "";
        
        try{
            // read aps next state
            DbInquiry inq_state = new InitialInquiry(this.userPro).getDbInquiry();
            filter = "apspeid in (select apspeid from tapsperiod where apsid='"+quoteValue(this.getString("apsid")) + "') and stateid='"+quoteValue(this.pRemote.getString("apsstate")) + "' ";
            inq_state.initMyTable("tapsstate",filter,"");
            inq_state.setColumn("*");
            inq_state.refresh();
            if(inq_state.next()){
                field   = inq_state.getString("apsassessor");
                period  = inq_state.getString("apspeid");
            }
            // An MBO row that stays in state 1 always signs apsapprove1 for period 01, whatever
            // the state row said.
            if(this.getString("apsid").equals("MBO") && this.pRemote.getString("apsstate").equals("1") && this.getString("apsstate").equals("1")){
            	field = "apsapprove1";
            	period	= "01";
            }
            DbInquiry inq_sig = new InitialInquiry(this.userPro).getDbInquiry();
            filter = "employeeid='"+quoteValue(this.getString("apsassessy")) + "' and apsyear='"+quoteValue(this.getString("apsyear")) + "' and apsperiod='"+quoteValue(period) + "'  ";
            inq_sig.initMyTable("tapstran_signature",filter,"");
            inq_sig.setColumn("*");
            inq_sig.refresh();
            // Only an existing signature row is updated; none is created here. The edits are made
            // on a clone of the current row, which is then saved.
            if(inq_sig.next()){
                DbRecord rec_sig = inq_sig.getCurrentDbRecord().cloneRecord(true);
                rec_sig.set(field,"Complete");
                rec_sig.set(field+"date",new CscCalendar().getDDMMYYYY());
                rec_sig.save();
            }
        }
        catch(Exception e){
            MyLog.error(this,e);
        }
    }
    
    
    
    /**
     * Computes three working fields (maxscore, periodbybu2 and flow_status) on request and passes
     * every other name to the base class.
     */
    @Override
    public FieldManager getField(String fieldName){
        // The language comes from the __language request parameter when present, otherwise from
        // the profile's lang.
        String Lang         = this.param.containsKey("__language") ? (String) this.param.get("__language") : this.getUProfile().get("lang");
        FieldManager fm         = super.getField(fieldName);
        CheckNull chk = CheckNull.getInstance();
    	
        if(fieldName.equalsIgnoreCase("maxscore")){
        	String result ="";
            fm = initField("String","maxscore",30,0,"maxscore");
            fm.setWorking(true);
            try{
                DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("MASANSWER");
                inq.setColumn("*");
                // maxscore is a row count, not a sum. It counts the MASANSWER rows whose ANWSCORE
                // is not '0.00', for any answer set that TASTRAN links to this apsid. On error it
                // stays empty.
                inq.setFilter(" ASID in (select ASID from TASTRAN where APSID='" + quoteValue(getString("apsid"))+"') and ANWSCORE!='0.00' ");
                inq.refresh();
                result = inq.recCount() + "";
                 
                if(Lang.equalsIgnoreCase("eng")){
                    fm.setDescription("maxscore");
                }else{
                    fm.setDescription("maxscore");
                }
                
            }catch(Exception e){
            	MyLog.error(this,e);
            }

            fm.set(result);
        }else if(fieldName.equalsIgnoreCase("periodbybu2")){
        	String result ="";
        	String[] apsapprove_field = {"apsapprove5","apsapprove4","apsapprove3","apsapprove2","apsapprove1"};
        	String apsapprove = "";
            fm = initField("String","periodbybu2",30,0,"periodbybu2");
            fm.setDescription("Period By BU2");
            fm.setWorking(true);
            try{
            	DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("TAPSPERIOD_CONDITION1");
            	inq.setColumn("*");
            	
            	// Approver levels are checked from 5 down to 1. The first level held by the
            	// current user that has a BU2 condition row for the user's bu2 gives
            	// condition_status. Levels the user holds without a condition row are skipped.
            	// With no match, the field is empty.
            	for(int i=0;i<5;i++){
            		if(this.getString(apsapprove_field[i]).equals(this.userPro.get("employeeid"))){
                		apsapprove = apsapprove_field[i];
                		inq.setFilter(" CONDITION_FIELD='BU2' and CONDITION_APPROVER='"+quoteValue(apsapprove)+"' and FIELDID='"+quoteValue(this.userPro.get("bu2"))+"' ");
                		inq.refresh();
                		if(inq.next()){
                			result = inq.getString("condition_status");
                			break;
                		}
                	}	
            	}
            	
            }catch(Exception e){
            	MyLog.error(this,e);
            }
            
            
        	fm.set(result);

            
            
            
        }else if (fieldName.equalsIgnoreCase("flow_status")){
        	String status = "";
        	CscCalendar cal = new CscCalendar();
        	fm = initField("String", "flow_status",30, 0,"flow_status");
            fm.setWorking(true);
            // The state is parsed once and drives both branches below.
            int state = chk.chkNullStringToInt(getString("apsstate"));
            DbInquiry dbper = new InitialInquiry(this.getUProfile()).getDbInquiry("tapsperiod");
            DbInquiry dbstate = new InitialInquiry(this.getUProfile()).getDbInquiry("tapsstate");
            try {
                dbper.setColumn("*");
                dbstate.setColumn("*");
                // Only periods of this apsid whose start and end bracket today, compared as
                // YYYYMMDD strings, contribute to the status.
                dbper.setFilter(" apsid = '"+ quoteValue(getString("apsid")) +"' AND (periodstart <='"+ cal.getYYYYMMDD() +"' AND periodend >='"+ cal.getYYYYMMDD() +"') ");
                dbper.refresh();
                if(dbper.recCount() > 0 ){
                    while(dbper.next()){
                        // For a positive state, the text names the previous state (state - 1) as
                        // finished. For example, state 3 reports state 2's edesc plus a success
                        // suffix, in English or in Thai.
                        if(state > 0){//have old state
                            dbstate.setFilter("apspeid='" + quoteValue(dbper.getString("apspeid")) + "' AND stateid='" + (state-1) + "'");
                            dbstate.refresh();
                            if(dbstate.recCount() > 0 ){
                                while(dbstate.next()){
                                	dbstate.referLangOn();
                                    status += dbstate.getString("edesc" );
                                    if(Lang.equalsIgnoreCase("eng"))
                                    	status += " success";
                                    else
                                    	status += " เสร็จสิ้น";
                                }
                            }
                        }else{
                            // State 0 or below reports the current state as still in progress,
                            // with a prefix before its description. Texts from several matching
                            // periods are joined with no separator.
                            int nextstate = state;
                            dbstate.setFilter("apspeid='" + quoteValue(dbper.getString("apspeid")) + "' AND stateid='" + nextstate + "'");
                            dbstate.refresh();
                            if(dbstate.recCount() > 0 ){
                                while(dbstate.next()){
                                	dbstate.referLangOn();
	                                if(Lang.equalsIgnoreCase("eng"))
	                                	status += "No ";
	                                else
	                                	status += "อยู่ระหว่าง"; 
                                	status += dbstate.getString("edesc");
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // On error, the field keeps whatever status text was built before the failure.
                MyLog.error("Generate error :" + ex.getMessage());
            }
            fm.set(status);
        } else{
            fm = super.getField(fieldName);
        }
        return fm;
    }
    
    /**
     * Grades are copied only once the workflow is far enough along: MBO and PAT from state 4, PAE
     * from state 5. Then both a bonus (B) row and a salary (S) row are written. For example, PAE
     * in state 4 writes nothing.
     */
    public void chkSetApsGrade(){
    	boolean isUpdate = false;
    	//bonus - salary
    	if(new CheckNull().chkNullStringToInt(this.getString("apsstate")) >= 4 && this.getString("apsid").equals("MBO")){
    		isUpdate = true;
    	}
    	 if(new CheckNull().chkNullStringToInt(this.getString("apsstate")) >= 5 && this.getString("apsid").equals("PAE")){
    		isUpdate = true;
    	}
    	if(new CheckNull().chkNullStringToInt(this.getString("apsstate")) >= 4 && this.getString("apsid").equals("PAT")){
    		isUpdate = true;
    	}
    	
    	if(isUpdate){
			this.SetApsGrade("bonus", "B");
    		this.SetApsGrade("salary", "S");
    	}
    }
    
    /**
     * Updates or inserts the mempl_apsgrade row for the assessee, year and type. It copies
     * apsgrade plus field and apsscore plus field, so field bonus reads apsgradebonus and
     * apsscorebonus.
     */
    public void SetApsGrade(String field,String type){
    	//bonus = B , salary = S
    	String filter = "";
    	try{
    		DbInquiry inq = new InitialInquiry(this.userPro).getDbInquiry();
    		filter = "employeeid='"+quoteValue(this.getString("apsassessy")) + "' and year='"+quoteValue(this.getString("apsyear")) + "' and type='"+quoteValue(type) + "'  ";
            inq.initMyTable("mempl_apsgrade",filter,"");
            inq.setColumn("*");
            inq.refresh();
            
            if(inq.next()){
                DbRecord rec = inq.getCurrentDbRecord().cloneRecord(true);
                rec.set("grade",this.getString("apsgrade"+field));
                rec.set("score",this.getString("apsscore"+field));
                rec.save();
            }else{
            	// A new row's line_no is the count of the assessee's rows across all years and
            	// types, plus one; e.g. 3 existing rows give 4.
            	int line_no = 0;
            	filter = "employeeid='"+quoteValue(this.getString("apsassessy")) + "' ";
            	inq.initMyTable("mempl_apsgrade",filter,"");
                inq.setColumn("*");
                inq.refresh();
                line_no = inq.recCount();
                line_no += 1;
                
            	DbRecord rec = new InitialRecord(this.getUProfile()).getDbRecord("mempl_apsgrade");
            	rec.setColumn("*");
            	rec.set("employeeid",this.getString("apsassessy"));
            	// companyid comes from the user profile, not from this record.
            	rec.set("companyid",this.getUProfile().getCompanyid());
            	rec.set("line_no",line_no);
            	rec.set("year",this.getString("apsyear"));
            	rec.set("type",type);
            	rec.set("grade",this.getString("apsgrade"+field));
                rec.set("score",this.getString("apsscore"+field));
                rec.save();
            }
    		
    	}catch(Exception e){
    		MyLog.error(this,e);
    	}
    	
    	
    }

}
