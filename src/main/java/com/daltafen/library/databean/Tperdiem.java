/*
 * Per diem record whose triggers keep the linked Ttraveler row in step. Before insert or update it
 * copies four travel times from the request parameters to Ttraveler and resets status_pd to 0.
 * After update, for one fixed workflow name, it sets status_pd from __doc_type and can mail the
 * traveler. After delete it sets status_pd back to 1, using the travelerid captured before the
 * delete. getField adds two working fields that find the last workflow actor and that actor's
 * first name.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp0;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;

public class Tperdiem extends RecordCmp0 
{

  /**
   * Carries travelerid from preDeleteTrigger to postDeleteTrigger, so both must run on the same
   * instance.
   */
  private String travelid = "";
  public Tperdiem()
  {
    super("Tperdiem", "Tperdiem table");
  }

  //when adding trv , need to update status in Ttraveler
  protected void postUpdateTrigger() throws Exception {
		// Runs before the parent post-update trigger; an exception here skips that trigger and
		// propagates.
		updateStatus2(); 
    super.postUpdateTrigger();
  }

  protected boolean preInsertTrigger(){
    try {
       // Ttraveler is written before the parent check runs, so it is updated even when the parent
       // rejects the insert; any exception is logged and the insert is refused.
       updateTtravelTime();
      
      return super.preInsertTrigger();
    } catch(Exception exception) {
      MyLog.error(this, userPro, exception);
    }
    return false;
  }
  
  protected boolean preUpdateTrigger(){
    try {
       updateTtravelTime();
       
      return super.preUpdateTrigger();
    } catch(Exception exception) {
      MyLog.error(this, userPro, exception);
    }
    return false;
  }

  // Update Status2
  private void updateStatus2()throws RemoteException{
       String from = ((new InitialEnvironment("GLOBAL")).getValue("MAILAUTH-username"));
       String doc_type = getParam("__doc_type");
       String sendmail = getParam("__sendmail");
      String remark = getParam("__remark");
      String travelerid = getParam("__travelerid");
     getParam("__tperdiemid");
     String wf_name = getParam("__wf_name");
      String name = null;
      String email = null;
      String wf_ref_doc = null;
     // Nothing happens, not even the mail, unless the workflow name matches this fixed form name.
     if(wf_name.equals("แบบฟอร์มเบิกค่าเบี้ยเลี้ยง")){
           // Document type 2 marks the traveler with STATUS_PD 1 and any other type sets it to 0;
           // the row is saved only when the search finds exactly one.
           if(doc_type.equals("2")){
                DbRecord trav = new InitialRecord(this.getUProfile(),this.param).getDbRecord("Ttraveler");
                trav.set("travelerid", travelerid);
                if(trav.search() == 1){
                      trav.set("STATUS_PD", "1");
                      trav.save();
                }
        }else {
               DbRecord trav = new InitialRecord(this.getUProfile(),this.param).getDbRecord("Ttraveler");
                trav.set("travelerid", travelerid);
                if(trav.search() == 1){
                      trav.set("STATUS_PD", "0");
                      trav.save();
                }
       }
      DbInquiry emp = new InitialInquiry(this.getUProfile()).getDbInquiry("MEMPLOYEE");
      emp.setColumn("*");
      emp.clearOldCondition();
      // Finds the employee recorded as EMP_TRANVELER on the traveler row; only the first match
      // supplies name and email.
      emp.setFilter("EMPLOYEEID in (select EMP_TRANVELER from TTRAVELER where TRAVELERID='"+sqlLiteral(travelerid)+"')");
      emp.refresh();
      if(emp.next()){
             name = emp.getString("FNAME")+" "+emp.getString("LNAME");
             email = emp.getString("EMAIL");
      }
      emp.closeConnection();
      // Reloads this record by TRAVELERID to read WF_REF_DOC for the mail subject.
      this.setColumn("*");
      this.setFilter("TRAVELERID='"+sqlLiteral(travelerid)+"'");
      this.refresh();
      wf_ref_doc = this.getString("WF_REF_DOC");
      String subject = "เรียนคุณ " + name + " " + wf_name + " เลขที่เอกสาร  "  +  wf_ref_doc + " " + "ได้มีการยกเลิกเอกสาร";
      String content = subject +" " +"เพราะ" +"  " +  remark ; 
      
      // Mail goes out only for document type 2 with __sendmail set to 1, sent from the configured
      // MAILAUTH-username address.
      if(doc_type.equals("2")&&sendmail.equals("1")){
				SendMail sm = new SendMail("", from, email, "", subject, content);
				sm.send();	
		}
    }
   }

  // Quote a value for use inside a single-quoted SQL string literal
  private static String sqlLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  // set trav status = 1 after delete
  protected boolean preDeleteTrigger() {
    try {
        // Captured before the parent trigger runs; returns the parent's result, false when reading
        // the field throws.
        travelid = getString("travelerid");
        return super.preDeleteTrigger();
    } catch(Exception exception) {
      MyLog.error(this, userPro, exception);
    }
    return false;
  }
  
  protected void postDeleteTrigger() {
    try {
        // Runs before the parent trigger; an exception in either one is logged and not rethrown.
        updateStatus();
        super.postDeleteTrigger();
    } catch(Exception exception) {
          MyLog.error(this, userPro, exception);
    }
  }
  
  /**
   * Updates only when the traveler is found exactly once in the user's company; a RemoteException
   * is printed and logged, not rethrown.
   */
  private void updateStatus(){
        DbRecord rec = new InitialRecord(this.getUProfile()).getDbRecord("Ttraveler");
        try{
        rec.set("travelerid", travelid);
        rec.set("companyid", this.getUProfile().getCompanyid());
        if (rec.search() == 1){
            rec.set("status_pd","1");
            rec.save();
        }
        }catch(RemoteException e){
            e.printStackTrace();
            MyLog.error(e.getMessage());
        }
  }
  
  private void updateTtravelTime(){
      String fstarttime = "0.00";
      String fendtime = "0.00";
      String lstarttime = "0.00";
      String lendtime = "0.00";
      CheckNull chk = new CheckNull();
      // Each time stays 0.00 unless at least one of its two parameter keys is present; then both
      // values go to chkNullString.
      if(getParam().containsKey("__startdate_ftime") || getParam().containsKey("__trav_fstarttime"))
      fstarttime = chk.chkNullString(getParam("__startdate_ftime"), getParam("__trav_fstarttime"));
      if(getParam().containsKey("__startdate_etime") ||  getParam().containsKey("__trav_fendtime") )
      fendtime = chk.chkNullString(getParam("__startdate_etime"), getParam("__trav_fendtime"));
      if(getParam().containsKey("__enddate_ftime") || getParam().containsKey("__trav_lstarttime") )
      lstarttime = chk.chkNullString(getParam("__enddate_ftime"), getParam("__trav_lstarttime"));
      if(getParam().containsKey("__enddate_etime") || getParam().containsKey("__trav_lendtime") )
      lendtime = chk.chkNullString(getParam("__enddate_etime"), getParam("__trav_lendtime"));
      DbRecord rec = new InitialRecord(this.getUProfile()).getDbRecord("Ttraveler");
      try{
         rec.set("travelerid",getParam("__travelerid"));
         rec.set("companyid",this.getUProfile().get("companyid"));
         // Loads the traveler row by travelerid and companyid before the four times and status_pd
         // 0 overwrite it.
         rec.refresh();
         rec.set("fstarttime", fstarttime);
         rec.set("fendtime", fendtime);
         rec.set("lstarttime",lstarttime);
         rec.set("lendtime",lendtime);
         rec.set("status_pd","0");
         rec.save();
      }catch(RemoteException e){
          MyLog.error(this, userPro, e);
      }
      
  }
  
    public FieldManager getField(String fieldName){
       // Language comes from the __language parameter when present, else from the user profile;
       // eng picks the English descriptions and anything else picks the local-language ones.
       String Lang = "";
       if(param.containsKey("__language"))
           Lang = (String)param.get("__language");
       else 
           Lang = this.getUProfile().get("lang");
       FieldManager fm = super.getField(fieldName);
       String result = "";
       String runno = "";
       if(fieldName.equalsIgnoreCase("approve_id")){
            fm = this.initField("String", "approve_id", 50, 0, "approve_id");
            fm.setWorking(true);
            DbInquiry inqwf_data = null;
            DbInquiry inqwf_ac = null;
             try {
                 inqwf_data = new InitialInquiry(this.getUProfile()).getDbInquiry("Workflow_data");
                 inqwf_data.setColumn("*");
                 // Finds the workflow run for this document's wf_ref_doc; its runno links it to
                 // the actors.
                 inqwf_data.setFilter("doc_no = '"+sqlLiteral(getString("wf_ref_doc"))+"'");
                 inqwf_data.refresh();
                 if(inqwf_data.next()){
                        runno = inqwf_data.getString("runno");
                 }
                 
                 if(!runno.equalsIgnoreCase("")){
                      inqwf_ac = new InitialInquiry(this.getUProfile()).getDbInquiry("Actor_incident");              
                      inqwf_ac.setColumn("*");
                      inqwf_ac.setFilter("wf_seq_no = '"+sqlLiteral(runno)+"'");
                      // Ordered by step_seq_no descending so the first row is the actor of the
                      // highest step, e.g. steps 1, 2, 3 give the step 3 actor.
                      inqwf_ac.setOrderBy("step_seq_no desc");
                      inqwf_ac.refresh();
                      
                      if(inqwf_ac.next()){
                           result = inqwf_ac.getString("actor_id");
                      }
                  }
                 
                 if(Lang.equalsIgnoreCase("eng"))
                   fm.setDescription("Approve ID");
               else
                  fm.setDescription("รหัสผู้อนุมัติ");
              // Empty when either lookup finds nothing; on an exception neither the description
              // nor the value is set.
              fm.set(result);
             } catch (RemoteException e1) {
                MyLog.error(this, userPro, e1);
             } catch (Exception e) {
                MyLog.error(this, userPro, e);
          } finally {
            // Both inquiries are closed whether or not the lookup succeeded.
            if( inqwf_data != null )
              inqwf_data.closeConnection();
            if( inqwf_ac != null )  
              inqwf_ac.closeConnection();
          }
        }else if(fieldName.equalsIgnoreCase("approve_by")){
            fm = this.initField("String", "approve_by", 50, 0, "approve_by");
            fm.setWorking(true);           
            DbRecord rec_emp = new InitialRecord( this.getUProfile() ).getDbRecord("Memployee");
             try {
                 rec_emp.isSave(false);
                 rec_emp.set("employeeid", getString("approve_id"));
                 rec_emp.set("companyid", this.getUProfile().getCompanyid());
                 // fname is used only when exactly one employee matches in the user's company;
                 // otherwise the field is empty.
                 if (rec_emp.search() == 1) {	
	   	          result =rec_emp.getString("fname");	
                 }
                 
                if(Lang.equalsIgnoreCase("eng"))
                    fm.setDescription("Approve By");
                else
                   fm.setDescription("อนุมัติโดย");
               fm.set(result);
            } catch (Exception e) {
                  MyLog.error(this, e);
          }
        }

      return fm;
    }	
}
