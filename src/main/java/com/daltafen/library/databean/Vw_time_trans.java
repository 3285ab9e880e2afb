/*
 * Backs a time-transaction view record with computed working fields. The reason and outside_detail
 * fields come from forgotten-card remarks for the record's employee and date, while ot_timein and
 * ot_timeout come from adjusted-time rows for the record's document. getField creates each
 * computed field and fills it through the private retrieveData, which opens a connection, runs one
 * prepared query and closes everything in finally. The four plan-time fields are shared state: the
 * public retrieveData overload sets them, and once set they replace the record's own plan columns
 * in later overtime lookups. getDataTimeTrans separately loads a month of view rows into a
 * DataTable.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

import java.sql.SQLException;

public class Vw_time_trans extends com.daltafen.library.session.RecordCmp0
{
    /**
     * Each method reopens this from the profile's database name and closes it in finally, so it is
     * only usable during a single call.
     */
    private com.daltafen.library.database.CscConnection conn = null;
    /**
     * Holds the statement last prepared so retrieveData's finally block can close it;
     * getDataTimeTrans also stores its statement here.
     */
    private java.sql.Statement stmt = null;
    /**
     * Starts as the base record's static profile; setUserProfile replaces it for this instance
     * only.
     */
    private com.daltafen.library.utilities.UProfile userProFile = com.daltafen.library.session.RecordCmp0.userPro;        
    
    //Plan times set by the public retrieveData overload; when all are null
    //the record's own c_dt_bg/c_tm_bg/c_dt_en/c_tm_en values are used
     private String c_dt_bg = null;
     private String c_tm_bg = null;
     private String c_dt_en = null; 
     private String c_tm_en = null;


    /**
     * Registers the record with the base class under the view name and its description.
     */
    public Vw_time_trans()
    {
        super("Vw_time_trans" ,
              "Vw_time_trans View");
    }


    /**
     * Each computed name gets a fresh working 250-character string field, refilled by a database
     * lookup on every call; other names fall through to the base record's field.
     */
    public com.daltafen.library.database.FieldManager getField(String fieldName) 
    {
        com.daltafen.library.database.FieldManager fm;

        // Every branch below reassigns fm, including the final else, which calls super again.
        fm = super.getField(fieldName);

        if (fieldName.equalsIgnoreCase("reason"))
        {
            fm = initField("String", fieldName, 250, 0 , ""); 

            fm.setWorking(true);

            // Empty strings fill the doctype and docno slots because the reason query binds only
            // the employee and the date.
            fm.set(retrieveData(getString("employeeid"),getString("dateid"), "","","reason")); 
        } 
        else if (fieldName.equalsIgnoreCase("outside_detail"))
        {
            fm = initField("String", fieldName, 250, 0 , ""); 

            fm.setWorking(true);

            fm.set(retrieveData(getString("employeeid"),getString("dateid"), "","","outside_detail")); 
        }
        else if (fieldName.equalsIgnoreCase("accu"))
        {
            // accu is created as an empty working field, and no lookup fills it.
            fm = initField("String", fieldName, 250, 0 , ""); 

            fm.setWorking(true);
        }     
        else if (fieldName.equalsIgnoreCase("ot_timein"))
        {
            fm = initField("String", fieldName, 250, 0 , ""); 

            fm.setWorking(true);
            // Nulls become empty strings so the check below can skip the query when any key is
            // missing; a record with no docno, for example, gets "" without a database call.
            String employeeid=getString("employeeid")==null?"":getString("employeeid");
            String dateid=getString("dateid")==null?"":getString("dateid");
            String doctype=getString("doctype")==null?"":getString("doctype");
            String docno=getString("docno")==null?"":getString("docno");
            if(!employeeid.equals("")&&!dateid.equals("")&&!doctype.equals("")&&!docno.equals(""))
               fm.set(retrieveData(employeeid,dateid,doctype, docno, "ot_timein"));
            else fm.set("");
        } 
         else if (fieldName.equalsIgnoreCase("ot_timeout"))
        {
            // Same checks as ot_timein, but the lookup returns the matching row's end time instead
            // of its start time.
            fm = initField("String", fieldName, 250, 0 , ""); 

            fm.setWorking(true);
            String employeeid=getString("employeeid")==null?"":getString("employeeid");
            String dateid=getString("dateid")==null?"":getString("dateid");
            String doctype=getString("doctype")==null?"":getString("doctype");
            String docno=getString("docno")==null?"":getString("docno");
             if(!employeeid.equals("")&&!dateid.equals("")&&!doctype.equals("")&&!docno.equals(""))
               fm.set(retrieveData(employeeid,dateid,doctype, docno,"ot_timeout"));
             else fm.set("");
       }     
        else {
            fm = super.getField(fieldName);
        }

        return fm;
    }

      /**
       * The window is stored in the instance fields before delegating and stays set afterwards, so
       * later ot_timein and ot_timeout lookups from getField also use it. Passing all four as null
       * brings back the record-based window.
       */
      public String retrieveData(String employeeid,String dateid, String c_dt_bg,String c_tm_bg, String c_dt_en,String c_tm_en, String doctype, String docno, String fieldName)
      {
        this.c_dt_bg=c_dt_bg;
        this.c_tm_bg=c_tm_bg;
        this.c_dt_en=c_dt_en;
        this.c_tm_en=c_tm_en;
        return retrieveData(employeeid, dateid, doctype, docno, fieldName);
      }
      /**
       * Returns "" when no row matches or fieldName is none of the four handled names. It also
       * returns "" when an exception occurs before a value is found, because the catch only
       * prints.
       */
      private String retrieveData(String employeeid,String dateid, String doctype, String docno, String fieldName)
      {
        String SQLQuery = "";        
        java.sql.ResultSet resultSet = null;
        String strReturn = "";
        try
        {     
               // Falls back to the shared static profile when this instance's profile has no
               // database name, for example after setUserProfile was given a profile without one.
               if(userProFile.get("dbname") == null)
                        userProFile = RecordCmp0.userPro;   //Reinitialize when the profile has no database name
            
             // A new connection is taken on every call, and the finally block closes it.
             this.conn = (com.daltafen.library.database.CscConnection) com.daltafen.library.database.StaticProperties.myConnection.getConnection(userProFile.get("dbname"));

             if (fieldName.equalsIgnoreCase("reason"))
             {
                  SQLQuery = getSQLQuery();  
                  java.sql.PreparedStatement pstmt = conn.prepareStatement(SQLQuery);
                  pstmt.setString(1, employeeid);
                  // The date goes through CscCalendar to reach the YYYYMMDD form that the query
                  // compares with forget_date.
                  pstmt.setString(2, new com.daltafen.library.utilities.CscCalendar(dateid).getYYYYMMDD());
                  this.stmt = pstmt;
                  resultSet = pstmt.executeQuery();

                 // Only the first row in forget_date, line_no order is used. When the outer join
                 // finds no reason for the remark, reasonchangeid is SQL NULL, so the result is
                 // null rather than "".
                 if (resultSet.next() )
                    strReturn=resultSet.getString("reasonchangeid");
                 else 
                    strReturn="";                  
             }
             else if (fieldName.equalsIgnoreCase("outside_detail"))
             {
                  SQLQuery = getSQLQuery();  
                  java.sql.PreparedStatement pstmt = conn.prepareStatement(SQLQuery);
                  pstmt.setString(1, employeeid);
                  pstmt.setString(2, new com.daltafen.library.utilities.CscCalendar(dateid).getYYYYMMDD());
                  this.stmt = pstmt;
                  resultSet = pstmt.executeQuery();

                 if (resultSet.next() )
                    strReturn=resultSet.getString("remark");
                 else 
                    strReturn="";  
             }
             else if (fieldName.equalsIgnoreCase("ot_timein"))
             {
                  // Both overtime branches bind the employee, the normalized date, the document
                  // type and the document number to the adjusted-time query.
                  SQLQuery = getSQLQueryAdjDateTime();  
                  java.sql.PreparedStatement pstmt = conn.prepareStatement(SQLQuery);
                  pstmt.setString(1, employeeid);
                  pstmt.setString(2, new com.daltafen.library.utilities.CscCalendar(dateid).getYYYYMMDD());
                  pstmt.setString(3, doctype);
                  pstmt.setString(4, docno);
                  this.stmt = pstmt;
                  resultSet = pstmt.executeQuery();

                  com.daltafen.library.utilities.CscCalendar stDateTimePlan=null;
                  com.daltafen.library.utilities.CscCalendar endDateTimePlan=null;
                  // c_dt_bg here is the field, since no parameter shadows it. The record's plan
                  // columns are used only when all four fields are null; any mix of null and
                  // non-null takes the else branch.
                  if(c_dt_bg==null&&this.c_tm_bg==null&&this.c_dt_en==null&&this.c_tm_en==null){
                     stDateTimePlan = new com.daltafen.library.utilities.CscCalendar(getString("c_dt_bg"));
                     // Times are parsed as doubles, so a null or non-numeric value throws, and the
                     // catch then leaves the result empty.
                     stDateTimePlan.setCSCTime(Double.valueOf(getString("c_tm_bg")).doubleValue());
                     endDateTimePlan = new com.daltafen.library.utilities.CscCalendar(getString("c_dt_en"));
                     endDateTimePlan.setCSCTime(Double.valueOf(getString("c_tm_en")).doubleValue());
                  }else{
                     stDateTimePlan = new com.daltafen.library.utilities.CscCalendar(c_dt_bg);
                     stDateTimePlan.setCSCTime(Double.valueOf(c_tm_bg).doubleValue());
                     endDateTimePlan = new com.daltafen.library.utilities.CscCalendar(c_dt_en);
                     endDateTimePlan.setCSCTime(Double.valueOf(c_tm_en).doubleValue());
                  }
                  // The first row in query order that lies wholly inside the plan window wins. For
                  // example, a row starting before the plan start is skipped even if a later row
                  // fits, and that later row's start time is returned.
                  while(resultSet.next()){
                     com.daltafen.library.utilities.CscCalendar stDateTimeOT = new com.daltafen.library.utilities.CscCalendar(resultSet.getString("dt_bg"));
                     stDateTimeOT.setCSCTime(Double.valueOf(resultSet.getString("tm_bg")).doubleValue());
                     com.daltafen.library.utilities.CscCalendar endDateTimeOT = new com.daltafen.library.utilities.CscCalendar(resultSet.getString("dt_en"));
                     endDateTimeOT.setCSCTime(Double.valueOf(resultSet.getString("tm_en")).doubleValue());

                     if (stDateTimeOT.afterEqualsDateTime(stDateTimePlan) && endDateTimeOT.beforeEqualsDateTime(endDateTimePlan) ){
                        // Returns the row's raw tm_bg string, not the parsed calendar value.
                        strReturn=resultSet.getString("tm_bg");
                        break;
                     }
                  }
             }
             else if (fieldName.equalsIgnoreCase("ot_timeout"))
             {
                  // Uses the same query and plan window as ot_timein; only the column returned on
                  // a match differs.
                  SQLQuery = getSQLQueryAdjDateTime();  
                  java.sql.PreparedStatement pstmt = conn.prepareStatement(SQLQuery);
                  pstmt.setString(1, employeeid);
                  pstmt.setString(2, new com.daltafen.library.utilities.CscCalendar(dateid).getYYYYMMDD());
                  pstmt.setString(3, doctype);
                  pstmt.setString(4, docno);
                  this.stmt = pstmt;
                  resultSet = pstmt.executeQuery();
                  com.daltafen.library.utilities.CscCalendar stDateTimePlan=null;
                  com.daltafen.library.utilities.CscCalendar endDateTimePlan=null;
                  if(c_dt_bg==null&&this.c_tm_bg==null&&this.c_dt_en==null&&this.c_tm_en==null){
                     stDateTimePlan = new com.daltafen.library.utilities.CscCalendar(getString("c_dt_bg"));
                     stDateTimePlan.setCSCTime(Double.valueOf(getString("c_tm_bg")).doubleValue());
                     endDateTimePlan = new com.daltafen.library.utilities.CscCalendar(getString("c_dt_en"));
                     endDateTimePlan.setCSCTime(Double.valueOf(getString("c_tm_en")).doubleValue());
                  }else{
                     stDateTimePlan = new com.daltafen.library.utilities.CscCalendar(c_dt_bg);
                     stDateTimePlan.setCSCTime(Double.valueOf(c_tm_bg).doubleValue());
                     endDateTimePlan = new com.daltafen.library.utilities.CscCalendar(c_dt_en);
                     endDateTimePlan.setCSCTime(Double.valueOf(c_tm_en).doubleValue());
                  }
                  while(resultSet.next()){
                     com.daltafen.library.utilities.CscCalendar stDateTimeOT = new com.daltafen.library.utilities.CscCalendar(resultSet.getString("dt_bg"));
                     stDateTimeOT.setCSCTime(Double.valueOf(resultSet.getString("tm_bg")).doubleValue());
                     com.daltafen.library.utilities.CscCalendar endDateTimeOT = new com.daltafen.library.utilities.CscCalendar(resultSet.getString("dt_en"));
                     endDateTimeOT.setCSCTime(Double.valueOf(resultSet.getString("tm_en")).doubleValue());

                     if (stDateTimeOT.afterEqualsDateTime(stDateTimePlan) && endDateTimeOT.beforeEqualsDateTime(endDateTimePlan) ){
                        // Returns the raw tm_en string of the first row contained in the plan
                        // window.
                        strReturn=resultSet.getString("tm_en");
                        break;
                     }
                  }                  
             }
        }        
        catch (Exception ex)
        {
            // The exception is swallowed here, so callers just see whatever strReturn held,
            // usually "".
            System.out.print(">>>>>Error on Vw_time_trans.retrieveData()" + ex.getStackTrace());                  
        }
        finally
        {
            try 
            {
                if (resultSet != null) resultSet.close();
                if (this.stmt != null) this.stmt.close();
                if (conn != null) conn.close();
            } 
            catch (SQLException ex) 
            {
                ex.printStackTrace();
            }				                                  
        }
        
        return strReturn;        
    }
    private String getSQLQueryAdjDateTime(){
        String SQLQuery = "";
        // Binds in order: employee, document date, document type and document id; getField passes
        // the record's docno as the document id.
        SQLQuery = "SELECT employeeid,docdate,docid,doctype " +
                    ",dt_bg,tm_bg,dt_en,tm_en " +
                    " FROM tadjtime0 " +
                    " WHERE employeeid = ? and docdate = ? and doctype= ?" +
                    " and docid = ? "+
                    " ORDER BY employeeid,docdate,docid,doctype " +
                    " ,dt_bg,tm_bg,dt_en,tm_en";
        return SQLQuery;
    }
    private String getSQLQuery()
    { 
        String SQLQuery = "";
        
        // Two bind parameters: the employee id first, then the forget date.
        String whereClause = " and f0.employeeid= ?" +
                             " and f1.forget_date= ?";
        
        // The outer join matches any reason whose tdesc or edesc is a non-empty prefix of the
        // remark, so one remark can produce several rows, of which retrieveData reads only the
        // first.
        SQLQuery = "SELECT f0.employeeid,f0.fscardid  " +
                    ",f1.forget_date,f1.line_no,f1.remark,mr.reasonchangeid " +
                    "FROM  tforgetcard0 f0,tforgetcard1 f1 left outer join mreasonchange mr on( " +
                    "(mr.tdesc is not null and mr.tdesc<>'' and f1.remark like mr.tdesc+'%') " +                            
                    " OR(mr.edesc is not null and mr.edesc<>'' and f1.remark like mr.edesc+'%')) " +
                    "WHERE  f1.fscardid=f0.fscardid " +
                    whereClause  + " " +
                    "ORDER BY f1.forget_date,f1.line_no ASC";
       
      return SQLQuery;        
  
    }
    
    /**
     * Selects all view columns for one employee and month, ordered by dateid. The year and month
     * ints are concatenated into the SQL, while the employee id is bound. SQLExceptions propagate
     * to the caller after finally closes the resources.
     */
    public std.library.DataTable getDataTimeTrans(String employeeid, int yearOfData, int monthOfData) throws SQLException
    {
        std.library.DataTable dtbTimeTrans = null;

        
        java.sql.ResultSet resultSet = null;
        java.sql.ResultSetMetaData rsMtd = null;
        
        String[] colName = null;
        String[] colType = null;
         
        // Unlike retrieveData, this uses the profile's dbname directly, with no fallback to the
        // static profile.
        this.conn = (com.daltafen.library.database.CscConnection) com.daltafen.library.database.StaticProperties.myConnection.getConnection(userProFile.get("dbname"));                        
        java.sql.PreparedStatement pstmt = null;
        try
        {
        pstmt = this.conn.prepareStatement("SELECT * FROM vw_time_trans  " +
                                "WHERE employeeid = ?" +
                                " and yearid =" + yearOfData + " and monthid =" + monthOfData +
                                " ORDER BY dateid");
        pstmt.setString(1, employeeid);
        this.stmt  = pstmt;                
                
        resultSet = pstmt.executeQuery();
        
        rsMtd = resultSet.getMetaData();

        // The table's schema is built from the result metadata, so it follows whatever columns the
        // view returns.
        colName = new String[rsMtd.getColumnCount()];
        colType = new String[rsMtd.getColumnCount()];

        for(int colIndex = 1; colIndex <= colName.length; colIndex ++)
        {
            colName[colIndex - 1]  = rsMtd.getColumnName(colIndex);
            colType[colIndex - 1] = rsMtd.getColumnTypeName(colIndex);
        }

        dtbTimeTrans = new std.library.DataTable(colName, colType);
        
        //--- Insert data to DataTable
        int row = 0;
        while(resultSet.next()){
            // row is the 1-based count of result rows read so far, and setItem uses it to address
            // the row.
            row += 1;                                   
            dtbTimeTrans.insertRow(1);
            for(int col=1;col<=colName.length;col++){
                // Values are read by column name as plain objects, keeping the JDBC driver's
                // types.
                dtbTimeTrans.setItem(row,colName[col-1],resultSet.getObject(colName[col-1]));
            }
        }    
        
        }
        finally
        {
        if (resultSet != null) resultSet.close();
        if (pstmt != null) pstmt.close();
        this.conn.close();        
        
        }
        // When no rows match, the table has the view's columns but no rows.
        return dtbTimeTrans;
    }
    
    /**
     * Later lookups take the database name from this profile; retrieveData falls back to the
     * static profile only when this profile's dbname is null.
     */
    public void setUserProfile(com.daltafen.library.utilities.UProfile userProFile)
    {
        this.userProFile = userProFile;
    }                
    
}
