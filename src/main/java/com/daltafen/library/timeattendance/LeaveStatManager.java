/*
 * Totals leave amounts that may use different hours-per-day bases into one day:hour:minute string.
 * Callers add items, then call allocateLeaveHour to sum the hours for each base, then sumLeaveHour
 * to convert and combine those sums, and then read getLeaveStat. Until that sequence runs,
 * getLeaveStat returns "00:00:00".
 */
package com.daltafen.library.timeattendance;

import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utility.DHMConvert;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class LeaveStatManager {
	private Vector allLeave = new Vector();
	/**
	 * Maps each hours-per-day base, held as a Float, to the hours taken at that base. It is never
	 * cleared, so a second call to allocateLeaveHour adds every item again.
	 */
	private HashMap hm = new HashMap();
	private float curHour_d = 0;
	private String leaveStat = "00:00:00";

	private void setLeaveStatValue(String stat){
		this.leaveStat = stat;
	}

	public String getLeaveStat(){
		return leaveStat;
	}

	public int getRecCount(){
		return allLeave.size();
	}

	/**
	 * The first item's base serves as the day length for the final roll-over; with no items it
	 * returns zero, which turns the roll-over off.
	 */
	private float getCurHourDay() {
		if (allLeave != null && allLeave.size() > 0) {
			LeaveItems lt = (LeaveItems)allLeave.get(0);
			return lt.getDayHour();
		}
		return 0;
	}

	/**
	 * @param hour 	user input
	 * @param dayhour 	user hourd
	 */
	public void addItem(float hour, float dayhour){
		allLeave.add(new LeaveItems(hour, dayhour));
	}

	public void allocateLeaveHour(){
		LeaveItems lt = null;
		try {
			for (int i=0; i < allLeave.size(); i++) {
				lt =  (LeaveItems)allLeave.get(i);
				if (hm.containsKey(lt.getDayHour())) {
					float leave = ((Float) hm.get(lt.getDayHour())).floatValue();
					CscTime ct = new CscTime();
					// Sums go through CscTime rather than plain float addition, so the stored
					// value is CscTime's float form of the combined time.
					ct.add(leave);
					ct.add(lt.getHour());
					hm.put(lt.getDayHour(), ct.getFloat());
				}
				else
					hm.put(lt.getDayHour(), lt.getHour());
			}
		} catch(Exception e) {
			MyLog.error(this, e);
		}
	}

	public void sumLeaveHour(){
		int day = 0;
		int hour = 0;
		int min = 0;
		float keyHour = 0;
		float curHour_d = 0;
		String dhmValue = "00:00:00";
		DecimalFormat df = new DecimalFormat("00");
		String [] dhmItems;

		try  {
			Iterator iterator = hm.keySet().iterator();
			while (iterator.hasNext()) {
				keyHour = ((Float)iterator.next()).floatValue();
				// Each base converts its own total with its own day length before the day, hour
				// and minute parts are added across bases.
				DHMConvert dhm = new DHMConvert(((Float)hm.get(new Float(keyHour))).floatValue(), keyHour);
				dhmValue = dhm.parseDHM();
				dhmItems = dhmValue.split(":");
				day += Integer.parseInt(dhmItems[0]);
				hour += Integer.parseInt(dhmItems[1]);
				min += Integer.parseInt(dhmItems[2]);
			}

			// Minutes carry into hours; for example, 150 minutes becomes 2 hours and 30 minutes.
			hour += min / 60;
			min = min % 60;
			curHour_d = getCurHourDay();
			CscTime ct = new CscTime();
			ct.setHour(hour);
			ct.setMinute(min);
			// At most one extra day is taken out of the hours, and only when they reach the first
			// item's day length.
			if (curHour_d > 0 && ct.getFloat() >= curHour_d) {
				day++;
				ct.sub(curHour_d);
				hour = ct.getHour();
				min = ct.getMinute();
			}
			setLeaveStatValue(df.format(day) + ":" + df.format(hour) + ":" + df.format(min));
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
}
