/*
 * Admits a new card-borrow record only when three checks pass. Mcardtemp must show the card with
 * card_status '1', the employee must hold no borrow with borrow_status '1', and no borrow with
 * status '1' may use the same card. If any check fails, preInsertTrigger returns false.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;

public class Tcardtemp_borrow extends RecordCmp implements DbRecord {


  /**
   * Default Constructor.
   */
  public Tcardtemp_borrow() {
    super("Tcardtemp_borrow", "Tcardtemp_borrow Table");
  }

  @Override
  protected boolean preInsertTrigger() throws Exception {
    boolean result = super.preInsertTrigger();
    
    // If either lookup throws a RemoteException, it is logged and counts as a failed check, so the
    // insert is refused.
    if (this.chkCardtemp(this.getString("cardtempid")) && this.chkDupEmp(this.getString("employeeid"))) {
      DbInquiry inq = new InitialInquiry(userPro).getDbInquiry();
      inq.setSchemaName(userPro.getSchemaName());
      inq.initMyTable("Tcardtemp_borrow", "borrow_status='1'", "borrowid");
      inq.setColumn("cardtempid,employeeid,borrow_date,return_date,borrow_status,borrowid");
      inq.refresh();
      while (inq.next()) {
        DbRecord rec = inq.getCurrentDbRecord();
        // The card ids are compared without regard to case across every open borrow, read in
        // borrowid order; the first match refuses the insert.
        if (this.getString("cardtempid").equalsIgnoreCase(rec.getString("cardtempid"))) {
          result = false;
          break;
        } //end if same_status
      }  //end while
    }else {
      result = false;
    }
    return result;
  }
  
  
  private boolean chkCardtemp(String cardtempid) {
    boolean confirm = false;
    DbInquiry inqCard = new InitialInquiry(userPro).getDbInquiry();
    try {
      inqCard.initMyTable("Mcardtemp", "cardtempid='"+sqlText(cardtempid)+"' and card_status='1'" , "");
      inqCard.setColumn("*");
      inqCard.refresh();
      if (inqCard.recCount() > 0) {
        confirm = true;
      }
    } catch (RemoteException e) {
      MyLog.error(this, e);
    }//end catch error
    return confirm;
  }
  
  private boolean chkDupEmp(String employeeid) {
    boolean confirm = false;
    DbInquiry inqEmp = new InitialInquiry(userPro).getDbInquiry();
    try {
      inqEmp.setSchemaName(userPro.getSchemaName());
      inqEmp.initMyTable("Tcardtemp_borrow", "borrow_status='1' and employeeid='"+sqlText(employeeid)+"'", "borrowid");
      inqEmp.setColumn("cardtempid,employeeid,borrow_date,return_date,borrow_status,borrowid");
      inqEmp.refresh();
      // Passes only when the employee has no borrow with status '1'.
      if (inqEmp.recCount() <= 0) {
        confirm = true;
      }
    } catch (RemoteException e) {
      MyLog.error(this, e);
    }//end catch error
    return confirm;
  }

  private static String sqlText(String value) {
    return String.valueOf(value).replace("'", "''");
  }
}
