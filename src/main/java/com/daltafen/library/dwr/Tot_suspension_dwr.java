/*
 * Finds which of a set of employees have Tadjtime0 rows with eventgrp 'O' in a date range.
 * chkOTAdjust builds a filter from the dates and an employee list quoted by quoteList, runs it
 * through a single inquiry that is built lazily and kept for the instance, and returns the
 * distinct employee ids found. chkUProfile and chkAdjInq make sure the profile and the inquiry
 * exist before use.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.Vector;

public class Tot_suspension_dwr extends DWR_base {
    
    /**
     * Built once by chkAdjInq and reused on later calls; it is reset to null on failure, so the
     * next call tries again.
     */
    private DbInquiry inqAdj = null;

    private void chkUProfile()
    {
        // setUProfile runs only while no profile is loaded, so later calls reuse the same up.
        if(up == null)
        {
            setUProfile();
        }
    }
    
    private void chkAdjInq()
    {
        try{
            chkUProfile();
            if(inqAdj == null)
            {
                 inqAdj = new InitialInquiry(up).getDbInquiry();
                 inqAdj.initMyTable("Tadjtime0","","");
            }
        }catch(Exception ex){
            inqAdj = null;
            MyLog.error(this,ex);
        }
    }

    /**
     * data[0] and data[1] are the start and end dates and data[2] a comma-separated employee list.
     * Returns null when data has fewer than three elements, when the inquiry cannot be built, or
     * when RemoteException is thrown.
     */
    public String[] chkOTAdjust(String[] data)
    {
        chkUProfile();
        int i=0;
        String otPermission[] = null;
        Vector vPermission = new Vector();
        String filter = "";
       
        MyHashMap hm = new MyHashMap();
        
        if(data.length >= 3)
        {
            CscCalendar startDate = new CscCalendar(data[0]);
            CscCalendar endDate = new CscCalendar(data[1]);
            String empList = data[2];

            // Both dates are written as YYYYMMDD for the inclusive between test on docdate.
            filter="eventgrp = 'O' and (employeeid in(" + quoteList(empList)+") and docdate between '" +
                    startDate.getYYYYMMDD() + "' and '" + endDate.getYYYYMMDD() + "')";     
   
            try {
                chkAdjInq();
                if(inqAdj == null)
                {
                    return otPermission;
                }
                inqAdj.setColumn("employeeid,companyid,docdate,eventgrp");
                inqAdj.setFilter(filter);
                inqAdj.refresh();
                    String strList = "";
                    while(inqAdj.next())
                    {
                        // Each employee id is kept once, in the order the rows arrive.
                        if(vPermission.contains(inqAdj.getString("employeeid")) == false)
                        {
                            vPermission.add(inqAdj.getString("employeeid"));
                            strList += inqAdj.getString("employeeid") + ",";
                        }
                    }
                    if(strList.length() > 0)
                    {
                        strList = strList.substring(0,strList.length() - 1);
                    }
                    // With no rows, strList is empty and split returns a one-element array holding
                    // "", not an empty array.
                    otPermission = strList.split(",");
            }catch(RemoteException e){
               MyLog.error(this,e);
            }
        }
        
        return otPermission;
    }

    /**
     * Trims each item, strips one surrounding pair of single quotes, skips empty items, doubles
     * inner quotes and requotes the result. For example, " a1,'b2',,c'd" becomes 'a1','b2','c''d',
     * and a list with only empty items gives "".
     */
    private String quoteList(String list)
    {
        StringBuilder sb = new StringBuilder();
        String[] items = list.split(",");
        for(int k = 0; k < items.length; k++)
        {
            String item = items[k].trim();
            if(item.length() >= 2 && item.startsWith("'") && item.endsWith("'"))
            {
                item = item.substring(1, item.length() - 1);
            }
            if(item.length() == 0)
            {
                continue;
            }
            if(sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append("'").append(item.replace("'", "''")).append("'");
        }
        return sb.toString();
    }
 
}
