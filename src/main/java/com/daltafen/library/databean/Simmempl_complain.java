/*
 * After each employee row is read, postInqNext totals the cost of that employee's approved
 * complaints per welfare id for a year or a year and month, and counts the attached document
 * descriptions into welData. getField turns names the parent does not know into string fields read
 * from welData, and turns BUDGETYEAR into the last queried year. The complaint-to-document inquiry
 * chain is built on the first call and reused with a new filter, so the fields reflect only the
 * latest postInqNext.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class Simmempl_complain extends Memployee {
	/**
	 * Lowercased welid keys hold the summed cost as a String, and the extra key "empdoc" holds a
	 * LinkedHashMap from document description to Integer count; postInqNext makes a fresh map on
	 * every call.
	 */
	HashMap welData=null;
	DbInquiry complain=null;
	String years="";
	public void postInqNext(){
		try{ 
			welData=new HashMap();
			CscCalendar cs=new CscCalendar();
			String month=param.containsKey("MONTH")?param.get("MONTH").toString():"";
			String years=param.containsKey("YEARS")&&param.get("YEARS").toString().length()>0?param.get("YEARS").toString():String.valueOf(cs.getYear());
			// quote-escape request values used inside SQL literals
			String safeYears=years.replace("'", "''");
			String safeMonth=month.replace("'", "''");
			// With YEARS 2023 and no MONTH this matches approvedate values starting with "2023";
			// with MONTH "05" it matches any approvedate containing "2023-05".
			String yearFilter=month.length()==0?" approvedate like '"+safeYears+"%'":"approvedate like '%"+safeYears+"-"+safeMonth+"%'"; 
		 
			this.years=years; 
			DbRecord doc=null;
			DbInquiry cdoc=null;
			if(complain==null){ 
				complain=new InitialInquiry(getUProfile()).getDbInquiry();
				complain.initMyTable("mcomplain","","employeeid");
				complain.setColumn("welid,complainid,caseid,companyid,employeeid,cost,reqcost,status,approvestatus,approvedate"); 
				cdoc=new InitialInquiry(getUProfile()).getDbInquiry();
				cdoc.initMyTable("mcomplaindoc","","");
				cdoc.setColumn("*");
				doc=new InitialRecord(getUProfile()).getDbRecord("mdocument");
				doc.setColumn("*");
				cdoc.putChild(doc);
				complain.putChild(cdoc);
			}else{
				cdoc=(DbInquiry) complain.getChild("mcomplaindoc");
				doc=(DbRecord) cdoc.getChild("mdocument");
			}
			String filter="status='1' and approvestatus='1' and employeeid='"+getString("employeeid")+"'"; 
			complain.setFilter(filter+" and "+yearFilter); 
			complain.refresh(); 
			String welid=""; 
			HashMap doclist=null;
			String document="";
			double cost=0,hcost=0;
			if(complain.recCount()==0){
				foundData=false;
			} 
			while(complain.next()){  
				 new LinkedHashMap();
				welid=complain.getString("welid").toLowerCase();
				cost=complain.getCurrentDbRecord().getDouble("cost");
				// Running totals are stored as strings and parsed back, so costs of 100 and 250
				// under the same welid end as "350.0".
				if(welData.containsKey(welid)){
					hcost=Double.valueOf((String)welData.get(welid))+cost;
				}else{
					hcost=cost;
				} 
				if(welData.containsKey("empdoc")){
					doclist=(LinkedHashMap) welData.get("empdoc");
				}else{
					doclist=new LinkedHashMap();
				}
				document="";
				// The do-while reads the current mdocument row before advancing cdoc, so one
				// description is taken per complaint even when cdoc has no further rows; the
				// user's lang picks tdesc for THA and edesc otherwise.
				do{ 
					document=getUProfile().get("lang").toString().equalsIgnoreCase("THA")?doc.getString("tdesc"):doc.getString("edesc");
					
					// Empty descriptions are not counted, and a repeat adds one, so two "Receipt"
					// documents give Receipt mapped to 2.
					if(document.length()>0){
						if(doclist.containsKey(document)){
							Integer tmpcount=new Integer(((Integer)doclist.get(document)).intValue()+1);
							doclist.put(document, tmpcount);
						}else{
							Integer tmpcount=new Integer(1);
							doclist.put(document, tmpcount); 
						}
					}
					
  				}while(cdoc.next()); 
				welData.put(welid, String.valueOf(hcost));
				welData.put("empdoc", doclist);
			}  
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public FieldManager getField(String fieldName){
		FieldManager fm=super.getField(fieldName);  
		if(fieldName.equalsIgnoreCase("BUDGETYEAR")){
			fm=initField("String", fieldName, 100, 0, fieldName);
			fm.setWorking(true);
			fm.setUProfile(getUProfile());
			fm.set(this.years);
		}else if(fm==null&&welData!=null){
			fm=initField("String", fieldName, 100, 0, fieldName);
			fm.setWorking(true);
			fm.setUProfile(getUProfile());  
			String value="0.0";
			if(fieldName.equals("empdoc")){
				value="";
			}
			if(welData.containsKey(fieldName)){
				if(fieldName.equals("empdoc")){
					HashMap vdoc=(LinkedHashMap)welData.get("empdoc");
					Iterator it=vdoc.keySet().iterator();
					String tmp;
					Integer ndoc;
					while(it.hasNext()){
						tmp=(String) it.next(); 
						ndoc=(Integer)vdoc.get(tmp);
						// Entries are joined in insertion order with a trailing separator, e.g.
						// "Receipt(2) ,Certificate(1) ,".
						value+=tmp+"("+ndoc+") ,";
					}
				}else{
					value=(String) welData.get(fieldName);
					if(value.length()==0){
						value="0.0";
					}
				}
			} 
			fm.set(value);
		}
		return fm;
	}
}
