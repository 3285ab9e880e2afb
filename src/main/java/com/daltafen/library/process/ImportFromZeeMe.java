/*
 * Pulls attendance swipes from a remote service and writes each one as a row of the Ttimetemp
 * table. The queue's url and token feed the fetch, and the fetched model and user profile are kept
 * in fields for the import step. When the queue's "maplocation" flag is "true", a swipe's machine
 * number and location come from the nearest workplace in Mworkplace. Otherwise they are copied
 * from the swipe itself.
 */
package com.daltafen.library.process;

import com.daltafen.library.interfacemyhr.dao.ExportFromMyhr;
import com.daltafen.library.interfacemyhr.model.MyHrAttendanceModel;
import com.daltafen.library.interfacemyhr.resource.MyHrAttendance;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.SphericalUtil;
import com.daltafen.library.utilities.UProfile;

import java.util.Vector;

public class ImportFromZeeMe extends MyProcess 
{
  private String url;
  private String token; 
  private UProfile upf;
  private MyHrAttendanceModel model;
  
  public ImportFromZeeMe()
  {
    
  }
  
  /**
   * A single entry naming this process; process() never reads this list.
   */
  public Vector getProcessList()
  {
    Vector v = new Vector();
    v.add("ImportFromZeeMe");
    return v;
  }
  
  /**
   * The order matters. Queue parameters must be read before the fetch uses url and token, and the
   * profile must be set before importTime opens records. A failed fetch or import stops the
   * process; reading the parameters catches its own exceptions.
   */
  public void process() throws Exception
  {
    chkParamQueue();
    initUProfile();
    initTransaction();
    importTime();
  } 
  
  private void initUProfile()
  {
    upf = getUProfile();
  }
  
  /**
   * A missing key leaves url or token null, and the fetch still runs with that null value.
   */
  private void chkParamQueue()
  {
    try
    {
      if(data.containsKey("url"))
      {
        url = (String)data.get("url");
      }
      if(data.containsKey("token"))
      {
        token = (String)data.get("token");
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }        
  }  
  
  
  /**
   * The fetch error is rethrown as unchecked, so process() stops before importTime reads a model
   * that was never set.
   */
  private void initTransaction()
  {
    try 
    {      
      ExportFromMyhr e = new ExportFromMyhr();
      model = e.getAttendance(url, token);
    }
    catch (Exception e) 
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  
  private void importTime()
  {
    try
    {     
      // One record object is reused for every swipe; it is cleared before each one.
      DbRecord db = new InitialRecord(upf).getDbRecord("Ttimetemp");
      db.setColumn("companyid,employeeid,swipedate,swipetime,swipetype,machinno,source,docid,location,latitude,longtitude");

      int count = 0;
      for(MyHrAttendance mh :model.getAttendance()) 
      { 
        db.clearField();
        // Every imported row gets the fixed company id "100".
        db.set("companyid","100");
        db.set("employeeid",mh.getEmployeeId());      
        db.set("swipedate",mh.getSwipeDate());
        db.set("swipetime",mh.getSwipeTime());
        // The swipe type is inverted: a source value of "1" is stored as "0", and any other value
        // is stored as "1".
        db.set("swipetype",mh.getSwipeType().equals("1") ? "0" : "1");
        if (data.containsKey("maplocation")
            && data.get("maplocation").toString().equals("true"))
        {
          // match the swipe to the nearest workplace within a lat/lng box around it
          double scope = 0.25;
          // Coordinates arrive as strings. A non-numeric value throws, and because the catch sits
          // outside the loop, it ends the import of all remaining swipes and fails the process.
          double from_latitude = Double.parseDouble(mh.getLat());
          double from_longitude = Double.parseDouble(mh.getLng());
          double to_latitude = 0d;
          double to_longitude = 0d;
          String workplaceid = "";
          Double distance = null;
          DbInquiry inq_wp = new InitialInquiry(upf).getDbInquiry("Mworkplace");
          inq_wp.setColumn("*");
          // The filter is built as SQL text from the parsed doubles. For example, a swipe at
          // latitude 13.75 searches for workplaces whose latitude lies between 13.5 and 14.0, with
          // the same 0.25 margin on longitude.
          inq_wp.setFilter("cast(latitude as float)>=" + (from_latitude - scope)
              + " and cast(latitude as float)<=" + (from_latitude + scope)
              + " and cast(longitude as float)>=" + (from_longitude - scope)
              + " and cast(longitude as float)<=" + (from_longitude + scope) + " ");
          inq_wp.refresh();
          while (inq_wp.next())
          {
            to_latitude = Double.parseDouble(inq_wp.getString("latitude"));
            to_longitude = Double.parseDouble(inq_wp.getString("longitude"));
            Double tmp_distance = SphericalUtil.computeDistanceBetween(from_latitude, from_longitude, to_latitude, to_longitude);
            // Keeps the smallest distance seen so far. Because the comparison is strict, the first
            // row read wins a tie.
            if (distance == null || distance > tmp_distance)
            {
              distance = tmp_distance;
              workplaceid = inq_wp.getString("workplaceid");
            }
          }
          // If no workplace lies inside the box, machinno and location stay cleared for this swipe
          // instead of falling back to the swipe's own values.
          if (!workplaceid.equals(""))
          {
            db.set("machinno", workplaceid);
            db.set("location", distance.doubleValue());
          }
        }
        else
        {
          db.set("machinno",mh.getMachineNo());
          db.set("location", mh.getLocation());
        }
        
        // source "1" and docid "ZEEME" mark every row as coming from this import.
        db.set("source","1");      
        db.set("docid","ZEEME");
        // The raw coordinate strings are stored whether or not workplace matching ran.
        db.set("latitude",mh.getLat());
        db.set("longtitude",mh.getLng());
        // A negative save result becomes an exception, which the outer catch rethrows, so the rows
        // after it are not imported.
        if (db.save() < 0) throw new Exception("swipe of " + mh.getEmployeeId() + " not saved");
        count++;
        MyLog.debug("import no. "+count+" of "+model.getAttendance().size());
        MyLog.debug("import zeeme : "+db.getString("employeeid")+" "+db.getString("swipedate")+" "+db.getString("swipetime")+" "+db.getString("swipetype"));
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    
  }
}
