/*
 * Deletes appraisal rows for the chosen forms and employees. process() validates the screen's JSON
 * criteria and builds one SQL filter for the company's YEAR_UPPER year. It then removes matching
 * rows from TAPSTRAN and afterwards from TASTRAN. checked, LIST and RANGE are package-visible and
 * are shared with Delete360DegreeApprisalData.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;

import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeleteApprisalData extends MyProcess
{
  // the screen sends each list as quoted values separated by commas ('A','B') and the employee
  // range as (employeeid between 'a' and 'b'); anything else is refused, as it would run as SQL (Delete360DegreeApprisalData checks its fields here too)
  static final Pattern LIST = Pattern.compile("\\s*(('([^']|'')*+'|\\d+)(\\s*,\\s*('([^']|'')*+'|\\d+))*+)?\\s*");
  /**
   * Matches either the empty string or one range with quoted bounds.
   */
  static final Pattern RANGE = Pattern.compile("(\\(employeeid between '([^']|'')*+' and '([^']|'')*+'\\))?");

  public DeleteApprisalData()
  {
  }

  public Vector getProcessList()
  {
    Vector v_emp = new Vector();
    v_emp.add("Delete Appraisal Data"); //define name
    return v_emp;
  }

  public void process() throws Exception
  {

    JSONObject jsonObj = new JSONObject(getData("empfilter"));
    JSONObject jsObj = jsonObj.getJSONObject("json");
    // The year filter comes from company configuration, not from the screen.
    String apsyear = StaticConfig.getConfigCompany(getUProfile(),"YEAR_UPPER");

    String filter = Getfilter(jsObj,apsyear);

    /*
    * deleting TAPSTRAN
    * */
    DbInquiry inq_tapstran = new InitialInquiry(getUProfile()).getDbInquiry("TAPSTRAN");
    inq_tapstran.setColumn("*");
    inq_tapstran.setFilter(filter);
    inq_tapstran.refresh();

    while(inq_tapstran.next()){
      inq_tapstran.getCurrentDbRecord().cloneRecord(true).delete();
    }

    /*
    * deleting TASTRAN
    * */
    DbInquiry inq_tastran = new InitialInquiry(getUProfile()).getDbInquiry("TASTRAN");
    inq_tastran.setColumn("*");
    inq_tastran.setFilter(filter);
    inq_tastran.refresh();

    while(inq_tastran.next()){
      inq_tastran.getCurrentDbRecord().cloneRecord(true).delete();
    }


  }

  /**
   * The apsid and year tests are always present, and the employee criteria become a subquery on
   * apsassessor. For example, aps "'A1'", EMPLIST "'E1'" and year Y give "apsid in('A1') and
   * apsyear = 'Y' and apsassessor in(select employeeid from memployee where employeeid in('E1'))".
   */
  private String  Getfilter(JSONObject jsObj,String apsyear){

    String bu1 = checked(LIST, jsObj.getString("BU1"));
    String bu2 = checked(LIST, jsObj.getString("BU2"));
    String bu3 = checked(LIST, jsObj.getString("BU3"));
    String bu4 = checked(LIST, jsObj.getString("BU4"));
    String branch = checked(LIST, jsObj.getString("BRANCH"));
    String workarea = checked(LIST, jsObj.getString("WORKAREA"));
    String emplist = checked(LIST, jsObj.getString("EMPLIST"));
    String position = checked(LIST, jsObj.getString("POSITION"));
    String empbet = checked(RANGE, jsObj.getString("EMPBET"));
    String pl = checked(LIST, jsObj.getString("pl"));
    String apsid = checked(LIST, jsObj.getString("aps"));

    String empfilter = "";
    // define query
    if (!emplist.equals(""))
    {
      empfilter = chkFilter(empfilter, "and") + "employeeid in(" + emplist + ")";
    }

    if (!position.equals(""))
    {
      empfilter = chkFilter(empfilter, "and") + "emp_position in(" + position + ")";
    }

    if (!bu1.equals(""))
    {
      empfilter = chkFilter(empfilter, "and") + "bu1 in(" + bu1 + ")";
    }

    if (!bu2.equals(""))
    {
      empfilter = chkFilter(empfilter, "and") + "bu2 in(" + bu2 + ")";
    }

    if (!bu3.equals(""))
    {
      empfilter = chkFilter(empfilter, "and") + "bu3 in(" + bu3 + ")";
    }

    if (!bu4.equals(""))
    {
      empfilter = chkFilter(empfilter, "and") + "bu4 in(" + bu4 + ")";
    }

    if (!branch.equals(""))
    {
      empfilter = chkFilter(empfilter, "and") + "branch in(" + branch + ")";
    }

    if (!workarea.equals(""))
    {
      empfilter = chkFilter(empfilter, "and") + "workarea in(" + workarea + ")";
    }

    if (!empbet.equals("(employeeid between '' and '')"))
    {
      empfilter = chkFilter(empfilter, "or") + empbet;
    }

    // pl is added after the range, joined with "and".
    if (!pl.equals("")){
      empfilter = chkFilter(empfilter, "and") + "pl in(" + pl + ")";
    }



    if (!empfilter.equals(""))
    {
        empfilter = "apsid in("+apsid+") and apsyear = '"+apsyear+"'"
                    +" and apsassessor in(select employeeid from memployee where " + empfilter + ")";
    }
    else
    {
      empfilter = "apsid in("+apsid+") and apsyear = '"+apsyear+"'";
    }
    return empfilter;
  }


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

  /**
   * matches() must cover the whole string. A passing value is returned unchanged; any other value
   * throws IllegalArgumentException, which stops the process before the filter is built.
   */
  static String checked(Pattern form, String value){
    if(!form.matcher(value).matches()){
      throw new IllegalArgumentException("not a filter value of the screen: "+value);
    }
    return value;
  }

  private String getData(String str)
  {
    return (String) data.get(str);
  }

}
