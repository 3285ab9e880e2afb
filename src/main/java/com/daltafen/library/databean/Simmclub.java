/*
 * Adds activity statistics for a report period to the Mclub bean and exposes them as extra named
 * fields. After the parent has loaded a row, postInqNext reads the start and end report params and
 * builds a nested inquiry tree: Mactivities holds Mactivities1, which holds Tactivities and
 * Mactivities2. It walks that tree to total joins, count distinct joiners and sum expected cost,
 * then stores the derived averages in instance fields. getField wraps those cached values in
 * FieldManager objects, so it reports whatever the last postInqNext left.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.keepLog;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;

public class Simmclub extends Mclub {
	/**
	 * Counters filled by postInqNext: emp_join totals Tactivities rows, act_sum is the Mactivities
	 * record count, and unique_join counts changes of employeeid.
	 */
	private int emp_join, act_sum, unique_join;
	/**
	 * Ratios derived from the counters; act_cost sums expcost over every Mactivities2 row visited.
	 */
	private float avgpt, costpt, costpp, tpp, unique_tpp, act_cost;


	public Simmclub() {
		setActualName("Simmclub");
	}

	
	public FieldManager getField(String fieldName) {
		// The parent's field is the fallback, so any name not matched below, compared
		// case-insensitively, comes back unchanged.
		FieldManager fm = super.getField(fieldName);

		// Queried afresh on every call; the other fields below report values cached by the last
		// postInqNext.
		if (fieldName.equalsIgnoreCase("unique_join_sum")) {
			fm = initField("String", "unique_join_sum", 0, 0, "UNIQUE_JOIN_SUM");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(getUniqueJoinSum());
		}

		else if (fieldName.equalsIgnoreCase("emp_join")) {
			fm = initField("String", "emp_join", 10, 0, "EMP_JOIN");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(emp_join);
		} else if (fieldName.equalsIgnoreCase("act_sum")) {
			fm = initField("String", "act_sum", 10, 0, "ACT_SUM");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(act_sum);
		} else if (fieldName.equalsIgnoreCase("avgpt")) {
			fm = initField("String", "avgpt", 10, 0, "AVGPT");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(avgpt);
		} else if (fieldName.equalsIgnoreCase("unique_join")) {
			fm = initField("String", "unique_join", 10, 0, "UNIQUE_JOIN");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(unique_join);
		} else if (fieldName.equalsIgnoreCase("act_cost")) {
			fm = initField("String", "act_cost", 10, 0, "ACT_COST");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(act_cost);
		} else if (fieldName.equalsIgnoreCase("costpt")) {
			fm = initField("String", "costpt", 10, 0, "COSTPT");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(costpt);
		} else if (fieldName.equalsIgnoreCase("costpp")) {
			fm = initField("String", "costpp", 10, 0, "COSTPP");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(costpp);
		} else if (fieldName.equalsIgnoreCase("tpp")) {
			fm = initField("String", "tpp", 10, 0, "TPP");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(tpp);
		} else if (fieldName.equalsIgnoreCase("unique_tpp")) {
			fm = initField("String", "unique_tpp", 10, 0, "UNIQUE_TPP");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(unique_tpp);
		}

		
		
		return fm;
	}

	public void postInqNext() {
		super.postInqNext();
		
		try {
			String startdateReport = getParam("STARTDATEREPORT");
			String enddateReport = getParam("ENDDATEREPORT");
			DbInquiry mact = (DbInquiry) getChild("Mactivities");
			mact.refresh();
			DbInquiry mact1 = (DbInquiry) getChild("Mactivities1");

			// Doubling single quotes keeps a quote inside a param from ending the SQL literal
			// early: a'b becomes a''b.
			String startLiteral = escapeLiteral(startdateReport);
			String endLiteral = escapeLiteral(enddateReport);
			// Matches activities overlapping the report period in any way: starting or ending
			// inside it, or spanning either bound.
			String filt = "((startdate between '" + startLiteral + "' and '"
					+ endLiteral + "') or ";
			filt += "(enddate between '" + startLiteral + "' and '"
					+ endLiteral + "') or ";
			filt += "('" + startLiteral + "' between startdate and enddate) or ";
			filt += "('" + endLiteral + "' between startdate and enddate))";
			
			
			// Applied only when both dates are non-empty; otherwise mact1 keeps its existing
			// filter.
			if (startdateReport != null && !startdateReport.equals("") && enddateReport != null && !enddateReport.equals("")) {
				mact1.setFilter(filt);
				MyLog.debug(this,"---------------------------------------------------------------------------"+ filt);
			}
			
			mact1.refresh();
			
			
			DbInquiry tact = (DbInquiry) getChild("Tactivities");
			tact.refresh();
			

			
			DbInquiry mact2 = (DbInquiry) getChild("Mactivities2");
			mact2.refresh();
			
			// Nesting must be complete before refreshChild so each level refreshes under its
			// parent row.
			mact1.putChild(tact);
			mact1.putChild(mact2);
			mact.putChild(mact1);
			putChild(mact);
			refreshChild();
			
			String emp ="";
			// The counters are fields that persist between rows, so each run resets them before
			// walking the tree.
			emp_join = 0;
		
			mact.first();
			mact.refresh();
			emp = "";
		
				unique_join = 0;
				act_cost = 0;
				// The averages below divide by this Mactivities count, not by the number of
				// filtered Mactivities1 rows.
				act_sum = mact.recCount();
			
				while (mact.next()) {
					mact1.first();
					mact1.refresh();
				
					while (mact1.next()) {
						
						// Filter and order are set again on every inner pass, before first and
						// refresh, so each refresh uses them.
						tact.setFilter("actstatus ='0'");
						// Unique counting below relies on this ordering; emp is not reset per
						// activity, so an employee ending one list and starting the next counts
						// once.
						tact.setOrderBy("employeeid");
				
						tact.first();
						tact.refresh();
					
						emp_join += tact.recCount();
					
						while (tact.next()) {
							if (!emp.equals(tact.getString("employeeid"))) {
								
								emp = tact.getString("employeeid");
								unique_join++;
						}

					}
						

					mact2.first();
					mact2.refresh();
					while (mact2.next()) {

						// parseFloat throws NumberFormatException on an empty or non-numeric
						// expcost; the RemoteException catch does not handle it, so it leaves
						// postInqNext.
						act_cost += Float.parseFloat(mact2.getString("expcost"));
							
					}
			}
				
			}

			// Divided as floats so the fraction is kept: 7 joins over 2 activities
			// gives 3.5.
			if (act_sum != 0) {


				// avgpt and tpp get the same value. For example, with act_cost 140 and act_sum 2,
				// costpt is 70.
				avgpt = (float) emp_join / act_sum;
				costpt = act_cost / act_sum;
				tpp = (float) emp_join / act_sum;
				unique_tpp = (float) unique_join / act_sum;
				
			} else {
				avgpt = 0;
				costpt = 0;
				tpp = 0;
				unique_tpp = 0;
			}
			
			// Guards the division; costpp stays 0 when nobody joined.
			if (emp_join != 0)
				costpp = act_cost / emp_join;
			else
				costpp = 0;
				
			
			
		} 
		
		catch (RemoteException e) {
			// On a remote failure, the fields keep whatever values they reached before the
			// exception.
			MyLog.error((keepLog) this, e);
		}

	}
	
	
	/**
	 * A null input stays null. The filter is only applied when both dates are non-empty, so a null
	 * never reaches it.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Counts distinct employees with actstatus '0' across all activities, ignoring the report
	 * period; yields "0" on error.
	 */
	public String getUniqueJoinSum() {
		int unique_join_sum=0; 
		try {
			// A fresh inquiry is used on each call, independent of this bean's child tree and
			// report period.
			DbInquiry tac = new InitialInquiry(userPro).getDbInquiry();
				tac.initMyTable("Tactivities", "", "");
				tac.setColumn("employeeid");
				tac.setFilter("actstatus='0'");
				tac.setOrderBy("employeeid");
				tac.refresh();
				String emp = "";
				unique_join_sum = 0;
				
				// Ordering by employeeid puts equal ids next to each other, so counting changes
				// counts distinct ids: A, A, B gives 2.
				while (tac.next()) {
					if (!emp.equals(tac.getString("employeeid"))) {
						emp = tac.getString("employeeid");
						unique_join_sum++;
					}
				}
		} catch (RemoteException e) {
			MyLog.error((keepLog) this, e);		
		}
		
	return String.valueOf(unique_join_sum);
	}

}
