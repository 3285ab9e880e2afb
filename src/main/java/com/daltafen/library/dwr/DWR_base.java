/*
 * Gives remote-call classes a shared base that reads the session user profile and builds HTML
 * frame fragments. It also runs table lookups through DbInquiry objects made by getInquiry.
 * setUProfile must fill up before the lookup methods pass it on. getTimeDesc keeps found
 * descriptions in hmTime for the life of the instance, so a repeated code skips the database.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.FindingOrganizationChart;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class DWR_base {
    /**
     * Session user profile; null until setUProfile runs, and handed to every inquiry and to the
     * organization-chart lookup.
     */
    UProfile up;
    /**
     * Cache from time code to its tdesc; only codes found in Mtime0 are stored, so an unknown code
     * is queried again each time.
     */
    MyHashMap hmTime = new MyHashMap();
    /**
     * Works only inside a DWR call, where WebContextFactory.get() returns the request-bound
     * context; each call overwrites up with the current session's "userprofile".
     */
    public void setUProfile(){
        WebContext ctx = WebContextFactory.get();
        HttpServletRequest req = ctx.getHttpServletRequest();
        up = (UProfile)req.getSession().getAttribute("userprofile");

    }
    /**
     * Opening half of a framed box: a top row of corner images, then an open cell and FONT tag
     * that getBelowFrame closes, so content goes between the two strings.
     */
    public String getHeaderFrame(){
	   String data = "";
       data+= "<TABLE WIDTH='95%' BORDER='0' ALIGN='center' CELLPADDING='0' CELLSPACING='0'>";
       data+= "<TR>";
       data+= "	<TD WIDTH='5' HEIGHT='5'><IMG SRC='../IMAGES/MYNOTE/C-T-L.gif' WIDTH='5' HEIGHT='5'></TD>";
	   data+= "	<TD HEIGHT='5'><IMG SRC='../IMAGES/MYNOTE/T.gif' WIDTH='100%' HEIGHT='5'></TD>";
       data+= "<TD WIDTH='5' HEIGHT='5'><IMG SRC='../IMAGES/MYNOTE/C-T-R.gif' WIDTH='5' HEIGHT='5'></TD>";
       data+= "</TR>";
       data+= "<TR>";
       data+= "<TD WIDTH='5' BACKGROUND='../IMAGES/MYNOTE/L2.gif'><FONT COLOR='#FFFFFF'></FONT></TD>";
       data+= "<TD VALIGN='middle'>";
       data+= "<FONT FACE='MS Sans Serif' SIZE='1' COLOR='#FFFFFF'>";

	   return data;
   }
   public String getBelowFrame(){
		String data = "";
		data+= "	</FONT>";
		data+= "</TD>";
		data+= "<TD WIDTH='5' BACKGROUND='../IMAGES/MYNOTE/R2.gif'><FONT COLOR='#FFFFFF'></FONT></TD>";
		data+= "</TR>";
		data+= "<TR>";
		data+= "<TD WIDTH='5' HEIGHT='5'><IMG SRC='../IMAGES/MYNOTE/C-B-L.gif' WIDTH='5' HEIGHT='5'></TD>";
		data+= "<TD HEIGHT='5'><IMG SRC='../IMAGES/MYNOTE/B.gif' WIDTH='100%' HEIGHT='5'></TD>";
		data+= "<TD WIDTH='5' HEIGHT='5'><IMG SRC='../IMAGES/MYNOTE/C-B-R.gif' WIDTH='5' HEIGHT='5'></TD>";
		data+= "</TR>";
		data+= "</TABLE>";
		return data;
	}
	/**
	 * Returns a refreshed inquiry on the table with the raw SQL filter and order, or null on
	 * RemoteException; the caller must close its connection.
	 */
	public DbInquiry getInquiry(String tablename,String column,String filter, String orderby,UProfile up){
	    DbInquiry inq = null;

	    inq = new InitialInquiry(up).getDbInquiry();

		try {
		    inq.initMyTable(tablename,filter,orderby);
		    inq.setColumn(column);
		    inq.refresh();
		}catch (RemoteException e) {
	    	MyLog.error(this,e);
	    	return null;
	    }
	    return inq;
	}
	/**
	 * Returns str[index], or "" after logging the index when the access throws; e.g. index 3 on a
	 * two-element array yields "".
	 */
	public String chkEmptyData(String [] str,int index){
        try {
            return str[index];
        }catch (Exception e) {
        	MyLog.error(this, e);
            MyLog.debug(this," ERROR :::: "+index);
            return "";
        }
	}
	// Doubles single quotes so a value can sit inside a quoted SQL literal
	protected String escapeSql(String value) {
	    return value == null ? null : value.replace("'", "''");
	}
	/**
	 * On a cache miss, reads tdesc from the first Mtime0 row with the code; no match leaves "" and
	 * caches nothing, and a null inquiry fails at inq.next() and lands in the catch.
	 */
	public String getTimeDesc(String timeCode) {
        String result = "";
        if(hmTime.containsKey(timeCode)) {
            result = hmTime.getString(timeCode);
        }else {
            DbInquiry inq = null;
            try {
                inq = getInquiry("Mtime0",
                        "time0id, tdesc, edesc, companyid", "time0id='"
                                + escapeSql(timeCode) + "'", "", up);
                if (inq.next()) {
                    hmTime.put(timeCode, inq.getString("tdesc"));
                    result = inq.getString("tdesc");
                }
            }catch (Exception e) {
                MyLog.error(this, e);
                return "";
            }finally {
                // Runs even after the early return in the catch, so the connection is closed on
                // every path once the inquiry exists.
                if (inq != null) inq.closeConnection();
            }
        }
        return result;
    }
    /**
     * Reads the first matching Memployee row; returns "" when no row matches or any exception is
     * thrown.
     */
    public String getEmployeeName(String empCode) {
        String empName = "";
        DbInquiry inq = null;
        try {
            inq = getInquiry("Memployee",
                    "employeeid, emp_prefix, fname, lname, efname, elname, companyid", "employeeid='" + escapeSql(empCode) + "'", "", up);
            if (inq.next()) {
                empName = inq.getString("fullname");
            }
        }catch (Exception e) {
            MyLog.error(this, e);
        }finally {
            if (inq != null) inq.closeConnection();
        }
        return empName;
    }
    /**
     * Reloads the profile, then asks FindingOrganizationChart for all subordinates of empid; an
     * empty id returns "" without a lookup.
     */
    public String getDWRSubordinate(String empid) {
        setUProfile();
        String subordinate = "";
        if (!empid.equals("")) {
            FindingOrganizationChart foc = new FindingOrganizationChart(up);
            subordinate = foc.getSubOrdinateAll(empid);
        }
        return subordinate;
    }
}
