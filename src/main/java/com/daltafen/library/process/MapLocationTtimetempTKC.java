/*
 * Assigns a nearby workplace to each GPS-stamped swipe in Ttimetemp whose machine number is empty
 * or not found in mworkplace. getProcessList gathers those swipes into maps. process then takes
 * each swipe in turn: it boxes the point with the scope parameter and picks the workplace at the
 * smallest computed distance. It writes that workplace id and the distance back onto the matching
 * Ttimetemp rows. Errors are logged per swipe, so one bad row does not stop the rest, and
 * chkParamQueue rewrites startDate and endDate in the shared data map.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.SphericalUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

public class MapLocationTtimetempTKC extends MyProcess {
	/**
	 * Returns one map per swipe that has both coordinates set. The table column longtitude is read
	 * but stored under the key longitude, and process reads that key. On a query error the rows
	 * gathered so far are returned.
	 */
	public Vector getProcessList(){
		Vector v = new Vector();
		try{
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry("Ttimetemp");
			inq.setColumn("*");
			inq.setFilter(" latitude!='' and longtitude!='' and (machinno is null or machinno not in (select workplaceid from mworkplace)) ");
			inq.refresh();
			while(inq.next()){
				HashMap hm = new HashMap();
				hm.put("employeeid", inq.getString("employeeid"));
				hm.put("swipedate", inq.getString("swipedate"));
				hm.put("swipetime", inq.getString("swipetime"));
				hm.put("latitude", inq.getString("latitude"));
				hm.put("longitude", inq.getString("longtitude"));
				v.add(hm);
			}
		} catch (Exception e){
			MyLog.error(this, upf, e);
		}
		return v;
	}
	
	public void process() throws Exception {
		Vector vt = getProcessList();
		// scope is a half-width in the same units as the stored coordinates. With a latitude of
		// 13.75 and a scope of 0.01, the box spans 13.74 to 13.76.
		Double scope = new CheckNull().chkNullStringToDouble((String)data.get("scope"));
		String emp = "";
		double from_latitude = 0;
		double from_longitude = 0;
		double to_latitude = 0;
		double to_longitude = 0;
		
		// isCancle is checked before each swipe, so a cancelled run stops between swipes and keeps
		// the updates already saved.
		for (int i = 0; i < vt.size() && !isCancle() ; i++) {
			
			String workplaceid = "";
			Double distance = null;
			try{
				HashMap hm = (HashMap)vt.get(i);
				emp = (String)hm.get("employeeid");
				from_latitude = Double.parseDouble((String)hm.get("latitude"));
				from_longitude = Double.parseDouble((String)hm.get("longitude"));
			
				DbInquiry inq_wp = new InitialInquiry(upf).getDbInquiry("Mworkplace");
				inq_wp.setColumn("*");
				// The rectangle only narrows the candidates; the distance comparison below makes
				// the actual choice. The stored coordinates are cast to float so they compare as
				// numbers.
				inq_wp.setFilter("cast(latitude as float)>="+(from_latitude-scope)+" and cast(latitude as float)<="+(from_latitude+scope)+" and cast(longitude as float)>="+(from_longitude-scope)+"" +
						" and cast(longitude as float)<="+(from_longitude+scope)+" "); 
				inq_wp.refresh();
				// keep the nearest workplace within the scope box
				while(inq_wp.next()){
					to_latitude = Double.parseDouble(inq_wp.getString("latitude"));
					to_longitude = Double.parseDouble(inq_wp.getString("longitude"));
					Double tmp_distance = SphericalUtil.computeDistanceBetween(from_latitude, from_longitude, to_latitude, to_longitude);
					// The strict comparison keeps the first workplace met when two lie at equal
					// distance.
					if(distance == null || distance > tmp_distance){
						distance = tmp_distance;
						workplaceid = inq_wp.getString("workplaceid");
					}
				}
				
				// An empty id means no workplace fell inside the box, so the swipe is left
				// unchanged.
				if(!workplaceid.equals("")){
					DbInquiry inq_ttt = new InitialInquiry(upf).getDbInquiry("Ttimetemp");
					inq_ttt.setColumn("employeeid,companyid,swipedate,swipetime,machinno,location");
					// swipetime is run through BigDecimal so it can be compared unquoted as a
					// number. For example, " 8.50 " becomes 8.50 and 8.5E+2 becomes 850.
					String swipetime = new BigDecimal(((String)hm.get("swipetime")).trim()).toPlainString();
					inq_ttt.setFilter("employeeid='"+quoteText((String)hm.get("employeeid"))+"' and swipedate='"+quoteText((String)hm.get("swipedate"))+"' and swipetime="+swipetime+" ");
					inq_ttt.refresh();
					while(inq_ttt.next()){
						DbRecord rec = inq_ttt.getCurrentDbRecord().cloneRecord(true);
						rec.set("machinno", workplaceid);
						// The location column receives the distance to the chosen workplace, not a
						// place name.
						rec.set("location", distance);
						rec.save();
					}
				}
			} catch (Exception e){
				MyLog.error(this, upf, e);
			}
		}
	}	
	
	private String quoteText(String value){
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Returns the parsed startDate when the key is present. When the key is absent, or parsing
	 * fails, it returns a calendar from the no-argument constructor.
	 */
	private CscCalendar getStartPeriod(){
		CscCalendar st = new CscCalendar();
		try{
			if(data.containsKey("startDate"))
				st = new CscCalendar((String)data.get("startDate"));
			
		} catch (Exception e){
			MyLog.error(this, upf,e);
			return new CscCalendar();
		}
		return st;
	}
	
	/**
	 * Mirrors getStartPeriod for endDate, with the same fallback on a missing key or a parse
	 * failure.
	 */
	private CscCalendar getEndPeriod(){
		CscCalendar en = new CscCalendar();
		
		try{
			if(data.containsKey("endDate"))
				en = new CscCalendar((String)data.get("endDate"));
			
		} catch (Exception e){
			MyLog.error(this, upf,e);
			return new CscCalendar();
		}
		return en;
	}
	
	/**
	 * Rewrites startDate and endDate in data as DDMMYYYY strings. "today" takes c1's date, a value
	 * containing "last" is moved back by its digits, and a missing key is filled with c1's date.
	 * Any other value is left as given.
	 */
	private void chkParamQueue(){
		 try{
			CscCalendar c1 = new CscCalendar();
			if(data.containsKey("startDate")){
				if(((String)data.get("startDate")).equals("today")){
					data.put("startDate", c1.getDDMMYYYY() );
				}else if(((String)data.get("startDate")).indexOf("last")>-1){
					CscCalendar c2 = new CscCalendar();
					try{
						String st = (String)data.get("startDate");
						// The number is the count passed to decDate. For example, last3 gives 3.
						int i = Integer.parseInt(st.replaceAll("\\D+", ""));
						c2.decDate(i);
					} catch (Exception e2){
						MyLog.error(this, e2);
					}
					// If the digits do not parse, the error is logged and c2 is stored without
					// being moved back.
					data.put("startDate", c2.getDDMMYYYY());
				}
				
			} else {
				data.put("startDate", c1.getDDMMYYYY());
			}
			
			if(data.containsKey("endDate")){
				if(((String)data.get("endDate")).equals("today")){
					data.put("endDate", c1.getDDMMYYYY() );
				}else if(((String)data.get("endDate")).indexOf("last")>-1){
					CscCalendar c3 = new CscCalendar();
					try{
						String st = (String)data.get("endDate");
						int j = Integer.parseInt(st.replaceAll("\\D+", ""));
						c3.decDate(j);
					} catch (Exception e2){
						MyLog.error(this, e2);
					}
					data.put("endDate", c3.getDDMMYYYY());
				}
				
			} else {
				data.put("endDate", c1.getDDMMYYYY());
			}
						
		} catch(Exception e){
			MyLog.error(this, e);
		}
	}
}
