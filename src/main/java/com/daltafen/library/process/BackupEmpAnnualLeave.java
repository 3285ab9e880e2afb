/*
 * Copies each active employee's annual-leave position into the MEMPL_ANNUALLEAVE_HIS table.
 * getProcessList supplies the ids of employees whose status is 'A' or 'V'. process then reads the
 * budget-year start and end dates from company config, picks the annual-leave event group code,
 * and walks this.processList to build one history row per employee. For each id, retrieveData runs
 * a query that asks a stored function for the leave hours used within the budget year. save
 * converts those hours to a day-hour-minute string and adds the leave still remaining as of today,
 * with every failure logged and swallowed so the loop carries on.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.ManageEmpLeaveStat;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utility.DHMConvert;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class BackupEmpAnnualLeave extends MyProcess
{
    /**
     * Event group id for annual leave. initAnnualLeaveCode fills it, and both getQuery and save
     * read it, so it must be set before backup runs.
     */
    String strAnnualCode = "";
    String startdate = "";
    String enddate = "";

    Vector vcData = new Vector();
    private String getAnnualCode()
    {
        return strAnnualCode;
    }

    /**
     * Returns ids only. On a query error it returns whatever ids were collected before the
     * failure, possibly none.
     */
    public Vector getProcessList()
    {
        Vector v = new Vector();

        try
        {
            System.out.print("Get ProcessList BackupEmp ");
            DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPLOYEE");
            inq.setParam("rsc_skip", "true");
            inq.setColumn("employeeid");
            inq.setFilter("status in ('A','V')");
            inq.refresh();

            while(inq.next())
            {
                v.add(inq.getString("employeeid"));
            }
            System.out.print("Get ProcessList BackupEmp list : "+v.size());
        }
        catch(Exception e)
        {
            MyLog.error(this, e);
        }
        return v;
    }

    public void process() throws Exception
    {
        System.out.print("!! Start Process Backup Annual Leave !!");
        // The order matters: the query and the history row need both the budget-year dates and the
        // annual code, and each stays at its previous value if its init step fails.
        this.initBudgetYear();
        this.initAnnualLeaveCode();
        this.backup();
    }

    private void initBudgetYear()
    {
        try
        {
            startdate = StaticConfig.getConfigCompany(upf,"TA1001");
            enddate   = StaticConfig.getConfigCompany(upf,"TA1002");
        }
        catch(Exception e)
        {
            MyLog.error(this, e);
        }
    }

    private void backup()
    {
        try
        {
            // Iterates the inherited processList instead of calling getProcessList here; an
            // employee whose query returns no row produces an empty map and is skipped.
            Vector v = this.processList;
            for(int i=0; i<v.size(); i++)
            {
                HashMap data = this.retrieveData((String)v.get(i));
                if(!data.isEmpty())
                    this.save(data);
            }
        }
        catch(Exception e)
        {
            MyLog.error(this, e);
        }
    }

    /**
     * Asks ManageEmpLeaveStat for the limit left on the given code, using today as both request
     * start and end. Returns "00:00:00" if the lookup throws.
     */
    private String getRemain(String emp,String code)
    {
        String rtn = "00:00:00";

        try
        {
            CscCalendar cur = new CscCalendar();
            ManageEmpLeaveStat mels = new ManageEmpLeaveStat(getUProfile(),emp,code);
            mels.setRequestDate(cur.getYYYYMMDD(),cur.getYYYYMMDD());  //เหลือเท่าไหร่ของปี ณ วันปัจจุบัน
            rtn = mels.getLimitLeave(code);

        }
        catch(Exception e)
        {
            MyLog.error(this, e);
        }
        return rtn;
    }

    /**
     * Writes one history row per call. A failure is logged and loses only this employee's row,
     * since backup keeps looping.
     */
    private void save(HashMap data)
    {
        try
        {
            DHMConvert cvt = new DHMConvert();
            DbRecord db = new InitialRecord(getUProfile()).getDbRecord("MEMPL_ANNUALLEAVE_HIS");
            db.set("employeeid",   (String)data.get("employeeid"));
            db.set("companyid",    (String)data.get("companyid"));
            db.set("vacation0",    (String)data.get("vacation0"));
            db.set("vacation1",    (String)data.get("vacation1"));
            db.set("leave_used",   this.getLeaveUsed((String)data.get("leave_used"),(String)data.get("hour_d")));
            // Remaining leave is computed live from the leave statistics rather than taken from
            // the queried row.
            db.set("remain",       this.getRemain((String)data.get("employeeid"),strAnnualCode));
            db.set("start_date",   (String)data.get("startdate"));
            db.set("end_date",     (String)data.get("enddate"));
            db.set("lastupdate",   new CscCalendar().getYYYYMMDD());
            db.save();
        }
        catch(Exception e)
        {
            MyLog.error(this, e);
        }
    }

    /**
     * Converts used leave, a decimal value, to a day-hour-minute string by way of minutes, with
     * hour_d as the length of a working day. Zero or negative input, such as the "0.00" default
     * from retrieveData, stays "00:00:00", as does any value that fails to parse.
     */
    private String getLeaveUsed(String lv,String hour_d)
    {
        String rtn = "00:00:00";
        try
        {
            if(Double.parseDouble(lv)>0)
            {
                DHMConvert dhm = new DHMConvert();
                rtn = dhm.MinToDHM(dhm.timeToMin(Double.parseDouble(lv)),Double.parseDouble(hour_d));
            }
        }
        catch(Exception e)
        {
            MyLog.error(this, e);
        }
        return rtn;
    }

    /**
     * Opens its own connection to the database named in the profile, and closes the result set,
     * statement and connection in finally even when the query fails. Null columns fall back to
     * defaults: "00:00:00" for both vacation fields, "0.00" for used leave and "8.00" hours per
     * day; the last covers an employee whose time0 has no match in the left-joined mtime0.
     */
    private HashMap retrieveData(String empid)
    {
        CscConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        HashMap hm = new HashMap();
        try
        {
            CheckNull chknull = new CheckNull();
            conn = (CscConnection)StaticProperties.myConnection.getConnection(upf.get("dbname"));
            stmt = conn.createStatement();
            System.out.print("!! SQL gen backup : "+this.getQuery(empid));
            rs = stmt.executeQuery(this.getQuery(empid));
            // If several rows match, the last one wins. If none match, the map stays empty and
            // nothing is saved for that employee.
            while (rs.next())
            {
                hm.put("employeeid",   rs.getString("employeeid"));
                hm.put("companyid",    rs.getString("companyid"));
                hm.put("vacation0",    chknull.chkNullString(rs.getString("vacation0"),"00:00:00"));
                hm.put("vacation1",    chknull.chkNullString(rs.getString("vacation1"),"00:00:00"));
                hm.put("leave_used",   chknull.chkNullString(rs.getString("lv_used"),"0.00"));
                // The dates come from the config fields, not from the row, so every employee's
                // history row gets the same budget-year range.
                hm.put("startdate",    new CscCalendar(startdate).getYYYYMMDD());
                hm.put("enddate",      new CscCalendar(enddate).getYYYYMMDD());
                hm.put("hour_d",       chknull.chkNullString(rs.getString("hour_d"),"8.00"));
            }
        }
        catch(Exception e)
        {
            MyLog.error(this, e);
        }
        finally
        {
            try
            {
                if(rs!=null)   rs.close();
                if(stmt!=null) stmt.close();
                if(conn!=null) conn.close();
            }
            catch(Exception e)
            {
                MyLog.error(this, e);
            }
        }
        return hm;
    }

    /**
     * Builds the per-employee query from the datasource-dbtype setting. For PGSQL it calls
     * fc_getleavehour; for other non-ORACLE types it calls the dbo-qualified FC_GETLEAVEHOUR. Both
     * pass the employee id, the annual code and the budget-year bounds in YYYYMMDD, and alias the
     * result lv_used for retrieveData.
     */
    private String getQuery(String empid)
    {
        StringBuffer sql = new StringBuffer();
        try
        {
            InitialEnvironment inv = new InitialEnvironment(upf.getDbName());
            String dbType = inv.getValue("datasource-dbtype");
            if(!dbType.equals("ORACLE"))
            {
                if(dbType.equals("PGSQL"))
                {
                    sql.append("select m.employeeid,m.companyid,m.vacation0,m.vacation1,m.time0,m0.hour_d,");
                    sql.append(" fc_getleavehour('").append(empid).append("','");
                    sql.append(strAnnualCode).append("','").append(new CscCalendar(startdate).getYYYYMMDD()).append("','");
                    sql.append(new CscCalendar(enddate).getYYYYMMDD()).append("') as lv_used ");
                    sql.append(" from memployee m left join mtime0 m0 on m.time0 = m0.time0id ");
                    sql.append(" where m.employeeid = '").append(empid).append("'");
                }
                else
                {
                    sql.append("select m.employeeid,m.companyid,m.vacation0,m.vacation1,m.time0,m0.hour_d,");
                    sql.append("dbo.FC_GETLEAVEHOUR('").append(empid).append("','");
                    sql.append(strAnnualCode).append("','").append(new CscCalendar(startdate).getYYYYMMDD()).append("','");
                    sql.append(new CscCalendar(enddate).getYYYYMMDD()).append("') as lv_used ");
                    sql.append(" from memployee m left join mtime0 m0 on m.time0 = m0.time0id ");
                    sql.append(" where m.employeeid = '").append(empid).append("'");    
                }
            }
        }
        catch(Exception e)
        {
            MyLog.error(this, e);
        }
        return sql.toString();
    }

    /**
     * If several event groups have daytype '7', the last row read wins. If none match,
     * strAnnualCode keeps its previous value.
     */
    private void initAnnualLeaveCode()
    {
        try
        {
            DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("MEVENTGRP");
            inq.setColumn("eventgrpid,daytype");
            inq.setFilter("daytype = '7'");
            inq.refresh();
            while(inq.next())
                strAnnualCode = inq.getString("eventgrpid");
        }
        catch(Exception e)
        {
            MyLog.error(this, e);
        }
    }
}
