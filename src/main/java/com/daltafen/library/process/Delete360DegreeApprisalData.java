/*
 * Deletes 360-degree appraisal rows for the employees chosen on a screen. The empfilter parameter
 * holds JSON whose "json" object carries the criteria. Getfilter validates these criteria through
 * DeleteApprisalData.checked and turns them into a subquery on memployee. The company's YEAR_360
 * and SEQUENCE_360 settings are then appended, and matching rows are removed first from
 * TAPSTRAN_BU and then from TASTRAN_BU with the same filter.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;

import java.util.Vector;

import static com.daltafen.library.process.DeleteApprisalData.LIST;
import static com.daltafen.library.process.DeleteApprisalData.RANGE;
import static com.daltafen.library.process.DeleteApprisalData.checked;

import org.json.JSONObject;

public class Delete360DegreeApprisalData extends MyProcess
{
  public Delete360DegreeApprisalData()
  {
  }

  public Vector getProcessList()
  {
    Vector v_emp = new Vector();
    v_emp.add("Delete 360DeeGreeAppraisal"); //define name
    return v_emp;
  }

  public void process() throws Exception
  {

    JSONObject jsonObj = new JSONObject(getData("empfilter"));
    JSONObject jsObj = jsonObj.getJSONObject("json");
    String sequence = StaticConfig.getConfigCompany(getUProfile(),"SEQUENCE_360");
    String appyear = StaticConfig.getConfigCompany(getUProfile(),"YEAR_360");
    // Bad input throws IllegalArgumentException here, before any row is deleted.
    String filter = Getfilter(jsObj,"TAPSTRAN_BU");

    /*
    * Delete From TAPSTRAN_BU
    * */
    System.out.println("----------------------------------------------------------------------");
    System.out.println("********* Filter == " + filter);
    // With no employee criteria, every row of the configured year and sequence is selected.
    if(!filter.equals("")){
      filter = filter + " and APSYEAR = '"+appyear + "' and sequence ='"+sequence+"'";
    }else{
      filter = "APSYEAR = '"+appyear + "' and sequence ='"+sequence+"'";
    }

    DbInquiry inq_tapstranbu = new InitialInquiry(getUProfile()).getDbInquiry("TAPSTRAN_BU");
    inq_tapstranbu.setColumn("*");
    inq_tapstranbu.setFilter(filter);
    inq_tapstranbu.refresh();

    // Each current row is cloned and the clone deleted.
    while(inq_tapstranbu.next()){

      inq_tapstranbu.getCurrentDbRecord().cloneRecord(true).delete();

    }


    /*
    * delete from TASTRAN_BU
    * */

    DbInquiry inq_tastranbu = new InitialInquiry(getUProfile()).getDbInquiry("TASTRAN_BU");
    // The filter built for TAPSTRAN_BU, which tests apsassessor, is reused unchanged on
    // TASTRAN_BU.
    inq_tastranbu.setColumn("*");
    inq_tastranbu.setFilter(filter);
    inq_tastranbu.refresh();

    while(inq_tastranbu.next()){

      inq_tastranbu.getCurrentDbRecord().cloneRecord(true).delete();

    }

  }

  /**
   * Each field must match LIST or RANGE, and a missing key makes getString throw JSONException.
   * Criteria are joined with "and"; for example, EMPLIST "'E1'" and BU1 "'B1'" give "apsassessor
   * in(select employeeid from memployee where employeeid in('E1') and bu1 in('B1'))".
   */
  private String  Getfilter(JSONObject jsObj,String table){

    String fn_employeeid = "employeeid";

    String bu1 = checked(LIST, jsObj.getString("BU1"));
    String bu2 = checked(LIST, jsObj.getString("BU2"));
    String bu3 = checked(LIST, jsObj.getString("BU3"));
    String bu4 = checked(LIST, jsObj.getString("BU4"));
    String branch = checked(LIST, jsObj.getString("BRANCH"));
    String workarea = checked(LIST, jsObj.getString("WORKAREA"));
    String emplist = checked(LIST, jsObj.getString("EMPLIST"));
    String position = checked(LIST, jsObj.getString("POSITION"));
    String empbet = checked(RANGE, jsObj.getString("EMPBET"));
    if(table.equalsIgnoreCase("TAPSTRAN_BU")){fn_employeeid = "apsassessor";}


    String filter = "";
    // define query

      if(!emplist.equals("")){
        filter = chkFilter(filter,"and")+"employeeid in("+emplist+")";
      }

      if(!position.equals("")){
        filter = chkFilter(filter,"and")+"emp_position in("+position+")";
      }

      if(!bu1.equals("")){
        filter = chkFilter(filter,"and")+"bu1 in("+bu1+")";
      }

      if(!bu2.equals("")){
        filter = chkFilter(filter,"and")+"bu2 in("+bu2+")";
      }

      if(!bu3.equals("")){
        filter = chkFilter(filter,"and")+"bu3 in("+bu3+")";
      }

      if(!bu4.equals("")){
        filter = chkFilter(filter,"and")+"bu4 in("+bu4+")";
      }

      if(!branch.equals("")){
        filter = chkFilter(filter,"and")+"branch in("+branch+")";
      }

      if(!workarea.equals("")){
        filter = chkFilter(filter,"and")+"workarea in("+workarea+")";
      }

      // A range with both bounds empty counts as not given; any other range is joined with "or" to
      // what came before.
      if(!empbet.equals("(employeeid between '' and '')")){
        filter = chkFilter(filter,"or")+empbet;
      }


    if(!filter.equals("")){
      filter = fn_employeeid+" in(select employeeid from memployee where " + filter+")";
    }
    return filter;
  }

  /**
   * Adds the connector only when something is already in the filter; any cond other than "and" or
   * "or" adds nothing.
   */
  private String chkFilter(String filter,String cond){

    if(!filter.equals("")){
      if(cond.equals("and")){
        filter+=" and ";
      }else if (cond.equals("or")){
        filter+=" or ";
      }
    }

    return filter;
  }

  private String getData(String str)
  {
    return (String) data.get(str);
  }

}
