/*
 * Carries the leave figures for one leave type as day:hour:minute strings, and the leave record in
 * lvdata decides which figure counts as the limit. Every figure starts at "00:00:00". The int
 * setters and addUsed convert minutes through DHMConvert using an hours-per-day base; for the
 * setters that base is hourd, which defaults to 8. getRemain derives the remainder from getLimit
 * and getUsed on every call, so setHourd, setLvData and the limit fields should be set before it
 * is read. Errors in conversions or record reads are logged, not thrown.
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utility.DHMConvert;

public class LeaveStatProp {
	/**
	 * These are the event group ids that getLimit and setLimit match against to pick com_ot,
	 * com_off or ph.
	 */
	private String COM_OT = "COT";
	private String COM_OFF = "COF";
	private String PH = "PH";
	private DbRecord lvdata;
	private String limit="00:00:00";
	private String used="00:00:00";
	private String remain = "00:00:00";
	private String vacation0="00:00:00", vacation1="00:00:00";
	private String privilege_emp = "00:00:00";
	private String com_ot = "00:00:00";
	private String com_off = "00:00:00";
	private String ph = "00:00:00";
	private String v0_previous = "00:00:00";
	private String v1_previous = "00:00:00";
	private String v0_next = "00:00:00";
	private String v1_next = "00:00:00";
	private int usedcount = 0;
	/**
	 * Hours in one leave day, used by the int setters and by getRemain when converting minutes.
	 */
	private double hourd = 8;

	public LeaveStatProp(){}

	public static LeaveStatProp newInstance(){
		return new LeaveStatProp();
	}

	public LeaveStatProp(DbRecord db){
		lvdata = db;
	}

	public DbRecord getLvData(){
		return lvdata;
	}

	/**
	 * When daytype is ANNUALLEAVE this returns limit. For other records it returns com_ot, com_off
	 * or ph when eventgrpid matches COT, COF or PH, ignoring case, and limit otherwise.
	 */
	public String getLimit(){
		String ANNUALLEAVE = "7";

		new DHMConvert();
		try {
			if (getLvData().getString("daytype").equals(ANNUALLEAVE))
				return limit;
			else {
				if (getLvData().getString("eventgrpid").equalsIgnoreCase(COM_OT))
					return com_ot;
				else if (getLvData().getString("eventgrpid").equalsIgnoreCase(COM_OFF))
					return com_off;
				else if (getLvData().getString("eventgrpid").equalsIgnoreCase(PH))
					return ph;
			}
		}
		catch (Exception e){
			MyLog.error(this, e);
		}
		finally {
			// Fields left null by the plain setters are replaced here by the zero string for later
			// calls.
			if (limit == null) limit = "00:00:00";
			if (com_ot == null) com_ot = "00:00:00";
			if (com_off == null) com_off = "00:00:00";
			if (ph == null) ph = "00:00:00";
		}
		return limit;
	}

	public String getUsed(){
		return used;
	}

	public String getRemain(){
		try {
			DHMConvert dhm = new DHMConvert();
			int limit = dhm.DHMToMin(getLimit(), Double.toString(this.getHourd()));
			int used = dhm.DHMToMin(getUsed(),Double.toString(this.getHourd()));
			// Both sides are compared in minutes; for example, a limit of 480 and a used figure of
			// 600 give MinToDHM(120) with a leading "-".
			if (limit >= used)
				remain = dhm.MinToDHM(limit - used,getHourd());
			else {
				remain = dhm.MinToDHM(used - limit,getHourd());
				remain = "-"+remain;
				MyLog.debug("!! Leave used is greater than limit, result will be negative value !! ");
			}
		} catch (Exception e){
			MyLog.error(this, e);
		}
		return remain;
	}

	public int getCount(){
		return usedcount;
	}

	public void setLvData(DbRecord db){
		this.lvdata = db;
	}

	/**
	 * Also copies the value into com_ot or com_off when eventgrpid equals COT or COF exactly.
	 * limit is stored first, so it is set even if reading the record fails.
	 */
	public void setLimit(String limit){
		try {
			this.limit = limit;
			if (getLvData().getString("eventgrpid").equals(COM_OT))
				this.com_ot = limit;
			else if (getLvData().getString("eventgrpid").equals(COM_OFF))
				this.com_off = limit;
		} catch (Exception e){
			MyLog.error(this, e);
		}
	}

	public void setLimit(int limit){
		try {
			DHMConvert dhm = new DHMConvert();
			// The conversion uses the current hourd, so setHourd has to come first when the base
			// is not 8.
			this.limit = dhm.MinToDHM(limit,hourd);
		} catch (Exception e){
			MyLog.error(this, e);
		}
	}

	public void setUsed(String used){
		this.used = used;
	}

	public void setUsed(int used){
		try {
			DHMConvert dhm = new DHMConvert();
			this.used = dhm.MinToDHM(used, hourd);
		} catch (Exception e){
			MyLog.error(this, e);
		}
	}

	public void setRemain(String remain){
		this.remain = remain;
	}

	public void setRemain(int remain){
		try {
			DHMConvert dhm = new DHMConvert();
			this.remain = dhm.MinToDHM(remain, hourd);
		} catch (Exception e){
			MyLog.error(this, e);
		}
	}

	public void setHourd(double hourd){
		this.hourd = hourd;
	}

	public double getHourd(){
		return hourd;
	}

	public void addUsed(float val, double hour){
		try {
			DHMConvert dhm = new DHMConvert();
			// val is converted through timeToMin, while used is re-read with the given hour base,
			// not hourd, and written back in that base.
			int mm = dhm.timeToMin(val);
			int total = dhm.DHMToMin(used,hour)+mm;
			used = dhm.MinToDHM(total,hour);
		} catch (Exception e){
			MyLog.error(this, e);
		}
	}

	public void addUsedCount(){
		addUsedCount(1);
	}

	public void addUsedCount(int c){
		try {
			this.usedcount += c;
		}catch (Exception e){
			MyLog.error(this, e);
		}
	}

	public void setVacation0(String vacation0){
		this.vacation0 = vacation0;
	}

	public String getVacation0(){
		return vacation0;
	}

	public void setVacation1(String vacation1){
		this.vacation1 = vacation1;
	}

	public String getVacation1(){
		return vacation1;
	}

	public void setPreviousYearV0(String v0_previous){
		this.v0_previous = v0_previous;
	}

	public String getPreviousYearV0(){
		return v0_previous;
	}

	public void setPreviousYearV1(String v1_previous){
		this.v1_previous = v1_previous;
	}

	public String getPreviousYearV1(){
		return v1_previous;
	}

	public void setNextYearV0(String v0_next){
		this.v0_next = v0_next;
	}

	public String getNextYearV0(){
		return v0_next;
	}

	public void setNextYearV1(String v1_next){
		this.v1_next = v1_next;
	}

	public String getNextYearV1(){
		return v1_next;
	}

	public void setCompensateOT(String com1){
		// Both null and the single-digit "0:00:00" are normalised to "00:00:00".
		if (com1==null) com_ot = "00:00:00";
		else if (com1.equals("0:00:00")) com_ot = "00:00:00";
		else com_ot = com1;
	}

	public String getCompensateOT(){
		return com_ot;

	}

	public void setCompensateDayOFF(String com1){
		if (com1==null) com_off = "00:00:00";
		else if (com1.equals("0:00:00")) com_off = "00:00:00";
		else com_off = com1;
	}

	public String getCompensateDayOFF(){
		return com_off;

	}

	public void setPublicHoliday(String ph){
		this.ph = ph;
	}

	public String getPublicHoliday(){
		return ph;
	}

	public void setPrivilege_emp(String privilege_emp) {
		this.privilege_emp = privilege_emp;
	}

	public String getPrivilege_emp() {
		// A null or empty value reads back as "00:00:00".
		if (privilege_emp == null || privilege_emp.equals(""))
			return "00:00:00";
		else
			return privilege_emp;
	}

	/**
	 * Resets only used; usedcount and the other figures keep their values.
	 */
	public void clearUsed() {
		used = "00:00:00";
	}
}
