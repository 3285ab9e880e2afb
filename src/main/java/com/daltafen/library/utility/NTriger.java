/*
 * Fills the previousshift and nextshift columns of TTIME_CURRENT1 rows in a date range with a
 * one-letter code for the shift on the calendar day before and after each row.
 * triggerPreviousAndNextShift reads the range twice: first it copies every record into the
 * dtbUpdate table, then it walks the records again, taking neighbours from that table and querying
 * the days just outside the range for the first and last rows. getShift reads a single value from
 * the same table for one window. getWhereClause builds the date and employee filter for both
 * methods, and the FIRST_SHIFT, CURRENT_SHIFT and LAST_SHIFT constants select its window.
 */
package com.daltafen.library.utility;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;

import std.library.DataTable;

public class NTriger{
    /**
     * Columns copied from each query record, in this index order, by the copy loop; neighbour rows
     * are later read back from dtbUpdate by these names.
     */
    private String columnName[] = {"EMPLOYEEID","COMPANYID","DATEID","SEQUENCE","TR_TYPE","LV_TY"};
    private String columnType[] = {"varchar","varchar","varchar","varchar","varchar","varchar"};
    /**
     * Buffer for the second pass, which reads row n as the nth record of the query. It is an
     * instance field, so rows from every call on the same object stay in it.
     */
    private DataTable dtbUpdate = new DataTable(columnName,columnType);
    /**
     * These three values pick the date window in getWhereClause and the SEQUENCE sort direction in
     * getShift.
     */
    private final int FIRST_SHIFT = 1;
    private final int CURRENT_SHIFT = 2;
    private final int LAST_SHIFT = 3;
    
    /**
     * hmParam must hold "startDate" and "endDate"; a missing key makes toString throw inside
     * getWhereClause. Every record in the range is saved again with both shift columns set, and ""
     * means no record on the adjacent day.
     */
    public void triggerPreviousAndNextShift(HashMap hmParam,UProfile upf){
    try{
         DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
         // The employee filter is fixed to '0' here. The order by date and sequence is what lets
         // row-1 and row+1 stand for the neighbouring records.
         inq.initMyTable("TTIME_CURRENT1", getWhereClause(hmParam,CURRENT_SHIFT,"0"), "EMPLOYEEID, COMPANYID, DATEID, SEQUENCE");
         inq.setColumn("EMPLOYEEID, COMPANYID, DATEID, SEQUENCE, TR_TYPE,LV_TY,previousshift,nextshift");
         inq.refresh();
         // First pass: only copies, so the second pass can look ahead to row+1 before that record
         // is reached.
         while(inq.next()){
           dtbUpdate.insertRow(1);
           dtbUpdate.setItem(dtbUpdate.rowCount(),columnName[0],inq.getCurrentDbRecord().getString(columnName[0]));
           dtbUpdate.setItem(dtbUpdate.rowCount(),columnName[1],inq.getCurrentDbRecord().getString(columnName[1]));
           dtbUpdate.setItem(dtbUpdate.rowCount(),columnName[2],inq.getCurrentDbRecord().getString(columnName[2]));
           dtbUpdate.setItem(dtbUpdate.rowCount(),columnName[3],inq.getCurrentDbRecord().getString(columnName[3]));
           dtbUpdate.setItem(dtbUpdate.rowCount(),columnName[4],inq.getCurrentDbRecord().getString(columnName[4]));
           dtbUpdate.setItem(dtbUpdate.rowCount(),columnName[5],inq.getCurrentDbRecord().getString(columnName[5]));
         }
         int row = 0;
         // Second pass over the same records in the same order, with row counting from 1 to match
         // dtbUpdate.
         inq.refresh();
         while(inq.next()){
             row++;
             
             String previousShift = "";
             String nextShift = "";
             
             // The first row has no earlier row in the buffer and the last row has no later one,
             // so those cases query the day just outside the range. Middle rows use only the
             // buffer.
             if( row == 1 ) {
                 
                 /** Get the previous shift */
                    DbInquiry inqFirst = new InitialInquiry(upf).getDbInquiry();
                    // SEQUENCE DESC puts the highest sequence of the day before startDate first,
                    // so next() below gives the last shift of that day.
                    inqFirst.initMyTable("TTIME_CURRENT1", getWhereClause(hmParam,FIRST_SHIFT,"0"), "EMPLOYEEID ASC , COMPANYID ASC , DATEID ASC , SEQUENCE DESC");
                    inqFirst.setColumn("EMPLOYEEID, COMPANYID, DATEID, SEQUENCE, TR_TYPE,LV_TY,previousshift,nextshift");
                    inqFirst.refresh();
                    if(inqFirst.recCount()== 0 ){
                        previousShift = "";
                    }else {
                        inqFirst.next();
                        // The outside record counts only if it falls exactly one day before this
                        // row: a record on day D matches a first row on D+1, while a first row on
                        // D+2 leaves previousShift as "".
                        CscCalendar seriesDate1 =new CscCalendar(inqFirst.getCurrentDbRecord().getString("DATEID")).incDate(1);
                        CscCalendar seriesDate2 = new CscCalendar(dtbUpdate.getItem(row,"DATEID").toString());
                        if( seriesDate1.equalsDate(seriesDate2)){
                            // The shift code is the first letter of TR_TYPE, except for "H", where
                            // LV_TY is used. An empty TR_TYPE throws here, and the catch below
                            // then ends the loop for all remaining rows and passes it on.
                            if( inqFirst.getCurrentDbRecord().getString("TR_TYPE").substring(0,1).equals("H")) {
                                previousShift = inqFirst.getCurrentDbRecord().getString("LV_TY");
                            }else{
                                previousShift = inqFirst.getCurrentDbRecord().getString("TR_TYPE").substring(0,1);
                            }
                         }
                    }
                    
                    /** The first record is also the last one */
                    if( inq.recCount() == 1 ) {
                        /** Get the next shift */
                        DbInquiry inqLast1 = new InitialInquiry(upf).getDbInquiry();
                        // SEQUENCE ASC puts the lowest sequence of the day after endDate first.
                        inqLast1.initMyTable("TTIME_CURRENT1", getWhereClause(hmParam,LAST_SHIFT,"0"), "EMPLOYEEID ASC , COMPANYID ASC , DATEID ASC , SEQUENCE ASC");
                        inqLast1.setColumn("EMPLOYEEID, COMPANYID, DATEID, SEQUENCE, TR_TYPE,LV_TY,previousshift,nextshift");
                        inqLast1.refresh();
                        if(inqLast1.recCount()== 0 ){
                            nextShift = "";
                        }else {
                            inqLast1.next();
                            CscCalendar seriesDate13 =new CscCalendar(dtbUpdate.getItem(row,"DATEID").toString()).incDate(1);
                            CscCalendar seriesDate14 = new CscCalendar(inqLast1.getCurrentDbRecord().getString("DATEID"));
                            if( seriesDate13.equalsDate(seriesDate14)){
                                if( inqLast1.getCurrentDbRecord().getString("TR_TYPE").substring(0,1).equals("H")) {
                                    nextShift = inqLast1.getCurrentDbRecord().getString("LV_TY");
                                }else{
                                    nextShift = inqLast1.getCurrentDbRecord().getString("TR_TYPE").substring(0,1);
                                }
                             }
                        }
                    }else {
                        /** Get the next shift */
                        CscCalendar seriesDate3 =new CscCalendar(dtbUpdate.getItem(row,"DATEID").toString()).incDate(1);
                        CscCalendar seriesDate4 = new CscCalendar(dtbUpdate.getItem(row+1,"DATEID").toString());
                        if( seriesDate3.equalsDate(seriesDate4)){
                            // Buffered values go through toString, so a null item throws here and
                            // ends the loop through the catch.
                            if( dtbUpdate.getItem(row+1,"TR_TYPE").toString().substring(0,1).equals("H")) {
                                nextShift = dtbUpdate.getItem(row+1,"LV_TY").toString();
                            }else{
                                nextShift = dtbUpdate.getItem(row+1,"TR_TYPE").toString().substring(0,1);
                            }
                         }
                    }
            } else if (  row == inq.recCount()) {
                 
                    /** Get the previous and the next shift */
                    DbInquiry inqLast = new InitialInquiry(upf).getDbInquiry();
                    inqLast.initMyTable("TTIME_CURRENT1", getWhereClause(hmParam,LAST_SHIFT,"0"), "EMPLOYEEID ASC , COMPANYID ASC , DATEID ASC , SEQUENCE ASC");
                    inqLast.setColumn("EMPLOYEEID, COMPANYID, DATEID, SEQUENCE, TR_TYPE,LV_TY,previousshift,nextshift");
                    inqLast.refresh();
                          
                    // The previous shift comes from the buffer, because row-1 is inside the range.
                    CscCalendar seriesDate5 =new CscCalendar(dtbUpdate.getItem(row-1,"DATEID").toString()).incDate(1);
                    CscCalendar seriesDate6 = new CscCalendar(dtbUpdate.getItem(row,"DATEID").toString());
                    if( seriesDate5.equalsDate(seriesDate6)){
                        if( dtbUpdate.getItem(row-1,"TR_TYPE").toString().substring(0,1).equals("H")) {
                            previousShift = dtbUpdate.getItem(row-1,"LV_TY").toString();
                        }else{
                            previousShift = dtbUpdate.getItem(row-1,"TR_TYPE").toString().substring(0,1);
                        }
                     }
                          
                  // No records on the day after endDate leaves nextShift empty.
                  if(inqLast.recCount()== 0 ){
                       nextShift = "";
                  }else {
                       inqLast.next();
                       CscCalendar seriesDate7 =new CscCalendar(dtbUpdate.getItem(row,"DATEID").toString()).incDate(1);
                       CscCalendar seriesDate8 = new CscCalendar(inqLast.getCurrentDbRecord().getString("DATEID"));
                       if( seriesDate7.equalsDate(seriesDate8)){
                           if( inqLast.getCurrentDbRecord().getString("TR_TYPE").substring(0,1).equals("H")) {
                               nextShift = inqLast.getCurrentDbRecord().getString("LV_TY");
                           }else{
                               nextShift = inqLast.getCurrentDbRecord().getString("TR_TYPE").substring(0,1);
                           }
                        }
                     }                    
             }else {
                 // Middle rows: row-1 and row+1 both exist in the buffer, so no extra query is
                 // needed.
                 CscCalendar seriesDate9 =new CscCalendar(dtbUpdate.getItem(row-1,"DATEID").toString()).incDate(1);
                 CscCalendar seriesDate10 = new CscCalendar(dtbUpdate.getItem(row,"DATEID").toString());
                 if( seriesDate9.equalsDate(seriesDate10)){
                     if( dtbUpdate.getItem(row-1,"TR_TYPE").toString().substring(0,1).equals("H")) {
                         previousShift = dtbUpdate.getItem(row-1,"LV_TY").toString();
                     }else{
                         previousShift = dtbUpdate.getItem(row-1,"TR_TYPE").toString().substring(0,1);
                     }
                  }
                 // Same one-day rule as above: only a following row dated the next day gives
                 // nextShift.
                 CscCalendar seriesDate11 =new CscCalendar(dtbUpdate.getItem(row,"DATEID").toString()).incDate(1);
                 CscCalendar seriesDate12 = new CscCalendar(dtbUpdate.getItem(row+1,"DATEID").toString());
                 if( seriesDate11.equalsDate(seriesDate12)){
                     if( dtbUpdate.getItem(row+1,"TR_TYPE").toString().substring(0,1).equals("H")) {
                         nextShift = dtbUpdate.getItem(row+1,"LV_TY").toString();
                     }else{
                         nextShift = dtbUpdate.getItem(row+1,"TR_TYPE").toString().substring(0,1);
                     }
                  }                 
             }
             /* Update */
                DbRecord dbRecord = inq.getCurrentDbRecord().cloneRecord(true);
                dbRecord.set("previousshift",previousShift);
                dbRecord.set("nextshift",nextShift);
                dbRecord.save();
       }
    } catch (Exception ex) {
        // Any exception stops the loop and is passed on. Rows saved before it stay saved.
        System.out.print("Error in NTriger.triggerPreviousAndNextShift() "+ex.getStackTrace());
        throw new RuntimeException(ex);
    }
  }
  /**
   * Returns "X" when the window has no record. It returns "A" when the first record's DOCTYPE is
   * "A", otherwise the first letter of TR_TYPE or the whole EVENTGRP, chosen by columnName. Any
   * other columnName returns "".
   */
  public String  getShift(HashMap hmParam,UProfile upf,int shiftType,String columnName,String employeeid){
  String shiftValues = "";
  String strOrder    = "";
  // FIRST_SHIFT sorts sequences descending, so the first record is the last shift of the day
  // before startDate. The other two types take the lowest sequence.
  switch(shiftType) {
      case FIRST_SHIFT:
          strOrder = "SEQUENCE DESC";
          break;
      case CURRENT_SHIFT:
          strOrder = "SEQUENCE ASC";
          break;
      case LAST_SHIFT:
          strOrder = "SEQUENCE ASC";
          break;
    }
  
    try{
      DbInquiry inqShift = new InitialInquiry(upf).getDbInquiry();
      inqShift.initMyTable("TTIME_CURRENT1", getWhereClause(hmParam,shiftType,employeeid), "EMPLOYEEID ASC , COMPANYID ASC , DATEID ASC , "+strOrder);
      inqShift.setColumn("EMPLOYEEID, COMPANYID, DATEID, SEQUENCE, TR_TYPE,EVENTGRP,DOCTYPE,previousshift,nextshift");
      inqShift.refresh();
      if(inqShift.recCount() == 0 ){
          shiftValues ="X";
      } else {
          inqShift.next();
          // DOCTYPE "A" wins over the requested column. columnName here is the parameter, which
          // hides the field of the same name.
          if( inqShift.getCurrentDbRecord().getString("DOCTYPE").equals("A") ) {
              shiftValues= "A";
          }else if(columnName.equals("TR_TYPE")) {
              shiftValues = inqShift.getCurrentDbRecord().getString("TR_TYPE").substring(0,1) ;
          }else if(columnName.equals("EVENTGRP")) {
              shiftValues = inqShift.getCurrentDbRecord().getString("EVENTGRP");
          }
      }
    } catch (Exception ex) {
      System.out.print("Error in NTriger.getShift() "+ex.getStackTrace());
    }
    return shiftValues;
   }
   /**
    * Gives " 1=1 " followed by an inclusive dateid range and an employeeid match, ready to use as
    * a where clause on ttime_current1.
    */
   private String getWhereClause(HashMap hmParam,int forType,String employeeid) {
        StringBuffer whereClause = new StringBuffer(" 1=1 ");
        String stDate = "";
        String endDate = "";
        switch(forType) {
            case FIRST_SHIFT:
                 // FIRST_SHIFT gives a one-day window on the day before startDate.
                 stDate = new CscCalendar( hmParam.get("startDate").toString() ).decDate(1).getYYYYMMDD();
                 endDate = stDate;
                 break;
            case CURRENT_SHIFT:
                 // CURRENT_SHIFT passes both strings through unchanged; they are reformatted and
                 // ordered below.
                 stDate = hmParam.get("startDate").toString();
                 endDate = hmParam.get("endDate").toString();
                 break;
            case LAST_SHIFT:
               // LAST_SHIFT gives a one-day window on the day after endDate.
               endDate = new CscCalendar( hmParam.get("endDate").toString() ).incDate(1).getYYYYMMDD();
               stDate = endDate;
               break;
          }        
        // For the three known types both dates are non-empty, which leads to the comparison below.
        // Any other forType leaves both empty and falls to the last else.
        if( (stDate != null && !stDate.equals("")) || (endDate != null && !endDate.equals("")) ) {
            if((stDate == null && stDate.equals("")) || (endDate != null && !endDate.equals("")) ) {
                  if( (stDate != null && !stDate.equals("")) || (endDate == null && endDate.equals("")) ) {
                        if( (stDate != null || !stDate.equals("")) && (endDate != null || !endDate.equals(""))) {
                              // Reversed bounds are swapped. For example, a start of day D+3 with
                              // an end of day D gives a range from D to D+3, so the filter still
                              // matches.
                              if( new CscCalendar(stDate).equalsDate(new CscCalendar(endDate)) || new CscCalendar(stDate).beforeDate(new CscCalendar(endDate)) ) {
                                    stDate = new CscCalendar(stDate).getYYYYMMDD();
                                    endDate = new CscCalendar(endDate).getYYYYMMDD();
                              }else {
                                    String swapDate = stDate;
                                    stDate = new CscCalendar(endDate).getYYYYMMDD();
                                    endDate = new CscCalendar(swapDate).getYYYYMMDD();
                              }
                        }
                  }else {
                        stDate = new CscCalendar(endDate).getYYYYMMDD();
                        endDate = new CscCalendar(endDate).getYYYYMMDD();
                  }
            }else {
                  stDate = new CscCalendar(stDate).getYYYYMMDD();
                  endDate = new CscCalendar(stDate).getYYYYMMDD();
            }
        }else {
            // Both bounds come from a CscCalendar built with no argument.
            stDate =new CscCalendar().getYYYYMMDD();
            endDate =new CscCalendar().getYYYYMMDD();      
        }
        // Both bounds are inclusive and compared as text in the getYYYYMMDD form.
        whereClause.append(" and ttime_current1.dateid >= '"+stDate+"' ");
        whereClause.append(" and ttime_current1.dateid <= '"+endDate+"' ");
        // Quotes are doubled so the id cannot break out of the SQL literal
        whereClause.append(" and ttime_current1.employeeid = '"+(employeeid == null ? null : employeeid.replace("'", "''"))+"' ");
        return whereClause.toString();
  }
}
