/*
 * Extends the group-total inquiry so that, after the parent's groupDataProcess, the current record
 * manager, cast to Simtapstran_report, runs summaryData.
 */
package com.daltafen.library.inqbean;

import com.daltafen.library.database.MyInquirySumByGroupTotal;
import com.daltafen.library.databean.Simtapstran_report;

import java.rmi.RemoteException;

public class Simtapstran_inqreport extends MyInquirySumByGroupTotal {



  protected void groupDataProcess() throws RemoteException {
    super.groupDataProcess();
    Simtapstran_report emp = (Simtapstran_report) getCurrentRecordManager(); //Get report databean class
    emp.summaryData();
  }

}
