/*
 * Imports approved leave records from a comma-separated file in the import directory and books
 * each one through the TABSENT_NSTDA record's leave-balance calculation. getProcessList yields a
 * single "All" entry, so process() reads the file named by the fileName input exactly once. When a
 * calculation result starts with "7", process() retries with leave type AAL and, for full-day
 * leave, splits the day into two halves. Per-line outcomes are collected and printed, and the
 * final message reports the size of the process list, not the number of lines.
 */
package com.daltafen.library.process;

import com.daltafen.library.databean.Tabsent_nstda;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadFile;

import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Automate Leave Process
 */

public class AutomateLeave extends ProcessTimeBase{

  public AutomateLeave()throws java.rmi.RemoteException
  {
    super();
  }

  @Override
  public Vector getProcessList() {
    Vector v = new Vector();
    v.addElement("All");
    return v;
  }

  @Override
  public void process() throws Exception  {
    long start = System.currentTimeMillis();
    Vector vt = processList;
    String errorResult = "";
    String errorProcess ="";
    String data = "";
    String result = "";
    String fileName = (String) this.data.get("fileName"); // getting filename from step-process
    InitialEnvironment en = new InitialEnvironment("GLOBAL"); // get variable from Global
    en.getValue("import-dir");
    // Only dirimport-dir is used to locate the file; fileName is appended directly, so the
    // directory value must end with a separator.
    String importPath = en.getValue("dirimport-dir");
    en.getValue("dirimport_error-dir");

    for (int i = 0; i < vt.size() && !isCancle(); i++) {
      String id = (String) vt.elementAt(i);
      ReadFile reader = new ReadFile(importPath + fileName); // path + filename parameter from step-process
      String x = reader.readLine();
      while (x != null) {
        System.out.println("===> " + x);
        // StringTokenizer collapses consecutive commas, so an empty field shifts later values
        // left; lines with fewer than five tokens are skipped and extra tokens are ignored.
        StringTokenizer s = new StringTokenizer(x, ",");
        if (s.countTokens() < 5) {
          x = reader.readLine();
          continue;
        }

        String emp = s.nextToken();
        String lv_type = s.nextToken();
        String lv_date = s.nextToken();
        String lv_format = s.nextToken();
        String lv_count = s.nextToken();
        // A fresh record is built for each line, with fields taken in order: employee, leave type,
        // date, format and count. The leave spans the whole date from 0.00 to 23.59.
        Tabsent_nstda rec = (Tabsent_nstda) new InitialRecord(upf).getDbRecord("TABSENT_NSTDA"); //Table tabsent_nstda
        rec.setParam(this.data);
        rec.set("ABSENTID", "0");
        rec.set("EMPLOYEEID", emp);
        rec.set("TYPE_ABSENT", lv_type);
        rec.set("START_DATE", lv_date);
        rec.set("START_TIME", "0.00");
        rec.set("END_DATE", lv_date);
        rec.set("END_TIME", "23.59");
        rec.set("WF_STATUS", "4"); // 0 = waiting , 4 = approve
        rec.set("COMPANYID", upf.get("companyid"));
        rec.set("LEAVE_FORMAT", lv_format);
        // 0 = Leave all day, 1 = Leave of Hour , 2 = Leave 1 half day , 3 = Leave 2 half day
        if (rec.getString("LEAVE_FORMAT").equals("1")) {
          rec.set("LEAVE_HOUR", lv_count);
        } else {
          rec.set("LEAVE_HOUR", lv_count);
        }

        // Follow is calculation logic of Leave
        String flag = rec.calulateLeaveRemain(Integer.parseInt(lv_count), Integer.parseInt(lv_format), 0F, "0");
        System.out.println("*** step 1 Leave All Day====> " + flag);
        data = data + flag + "\n";

        // A result starting with "7" triggers a retry with type AAL
        if (flag.substring(0, 1).equals("7")) {
          // Half-day formats are retried once with the same format as AAL leave.
          if (lv_format.equals("2") || lv_format.equals("3")) { // Step 2
            rec.set("TYPE_ABSENT", "AAL");
            flag = rec.calulateLeaveRemain(Integer.parseInt(lv_count), Integer.parseInt(lv_format), 0F, "0");
            System.out.println("step 2 Leave Haft of Day====> " + flag);
            data = data + flag + "\n";
          } else if (lv_format.equals("0")) { // Step 3
            rec.set("LEAVE_FORMAT", "2");
            rec.set("LEAVE_HOUR", lv_count);
            flag = rec.calulateLeaveRemain(Integer.parseInt(lv_count), 2, 0F, "0");
            System.out.println("step 3 Leave 1 Haft ====> " + flag);
            data = data + flag + "\n";

            if (!flag.substring(0, 1).equals("7")) { // Step 4
              rec.set("LEAVE_FORMAT", "3");
              rec.set("LEAVE_HOUR", lv_count);
              rec.set("TYPE_ABSENT", "AAL");
              flag = rec.calulateLeaveRemain(Integer.parseInt(lv_count), 3, 0F, "0");
              System.out.println("step 4 Leave 2 Haft [New] ====> " + flag);
              data = data + flag + "\n";
            } else {
              rec.set("LEAVE_FORMAT", "0");
              rec.set("TYPE_ABSENT", "AAL");
              flag = rec.calulateLeaveRemain(Integer.parseInt(lv_count), 0, 0F, "0");
              System.out.println("step 5 Leave All Day [New]====> " + flag);
              data = data + flag + "\n";
            }
          }
        }
        result += x + " ==> " + flag + " \n";
        x = reader.readLine();
      }
      System.out.println("=== RESULT ===");
      System.out.println(result);
      System.out.println("DATA===>" + data);
      // With the single "All" entry, the progress text reads "[0 of 1]".
      alive("Process EmployeeID : " + id + " [" + i + " of " + vt.size() + "]");
    }
    setMessage("Successful of  : " + vt.size());
    setFullMessage("Successful of  : " + vt.size() + "\n" + "Error Process : " + errorProcess);

    long end = System.currentTimeMillis();
    MyLog.debug(this, "Process >>> End Process :>>> time  : " + ((end - start) / 1000) + "Total Process=" + vt.size());
  }

}
