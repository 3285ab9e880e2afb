/*
 * Builds, for one budget year, a table of welfare costs per organisational unit (bu2) and per
 * month, plus row, column and grand totals. setBudgetyear and optionally searchEmployeeList must
 * run before process(). process() queries Simmcomplain_nstda with its child lookup records, then
 * putBu2Hash() rebuilds the shared summarydata map from mbu2. Each row's cost is added into its
 * unit's twelve-slot array, and setSummary() adds the totals. getField and the get* accessors then
 * read summarydata by key, so they need a finished process() first.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;

import java.util.HashMap;
import java.util.Vector;

/**
 * Remember the term Data Bean in J2EE programming, Data Bean is a middle
 * man between user and persistence database system, it's like transaction
 * 
 */
public class Simsummarywelfare_bu2 extends Memployee{
	/**
	 * Values differ by key: each bu2id maps to a double[12], "idlist" and "namelist" to parallel
	 * Vectors, id+"_sum" and "summonths" to boxed Doubles, and "summonth" to a double[12] of
	 * per-month totals.
	 */
	private HashMap summarydata=null;	
	/**
	 * Kept across calls so later process() runs reuse the same inquiry and its child records
	 * instead of rebuilding them.
	 */
	private DbInquiry simdata=null;
	private java.text.DecimalFormat df=new java.text.DecimalFormat("#,##0.00");
	private int budgetyear=0;
	/**
	 * SQL condition fragment, appended verbatim to the date filter with " and "; empty means no
	 * extra restriction.
	 */
	private String emplist="";
	private boolean searchemp=true;
	public Simsummarywelfare_bu2(){
	}	
	public void searchEmployeeList(String xwhere){
		emplist=xwhere;
	}
	/**
	 * Replaces summarydata entirely, so totals from any earlier run are discarded; the id and name
	 * vectors stay in the same order as the mbu2 rows.
	 */
	public void putBu2Hash(){
		try{
			DbInquiry emp=new InitialInquiry(getUProfile()).getDbInquiry();
			emp.initMyTable("mbu2", "", "bu2id");
			emp.setColumn("*");
			emp.refresh();
			summarydata=new HashMap();
			Vector vid=new Vector();
			Vector vname=new Vector();
			while(emp.next()){
				// Slot 0 is October and slot 11 is September, matching the budget-year order used
				// in process().
				double[] mnt={0,0,0,0,0,0,0,0,0,0,0,0};
				summarydata.put(emp.getString("bu2id"), mnt);	
				vid.add(emp.getString("bu2id"));
				vname.add(emp.getString("tshort_name"));
			}
			summarydata.put("idlist", vid);
			summarydata.put("namelist", vname);
		}catch(Exception e){throw new RuntimeException(e);}
	}
	public void setBudgetyear(String xyear){
		budgetyear=Integer.parseInt(xyear);
	}
	public void process(){
		try{
			DbRecord req=null; DbRecord site=null;
			DbRecord sitegrp=null;
			DbRecord wel=null; DbRecord fml=null;
			DbRecord disease=null;
			// On later calls the children are fetched by table name; msitewelgrp hangs under
			// msitewel, not under simdata, so it is reached through site.
			if(simdata==null){
				simdata=new InitialInquiry(getUProfile()).getDbInquiry();
				simdata.initMyTable("Simmcomplain_nstda", "", "");
				simdata.setColumn("*");
				simdata.setOrderBy("bu2,employeeid,requisid,sitewelid");
				wel=new InitialRecord(getUProfile()).getDbRecord("mwelfare", false);
				wel.setColumn("*");
				wel.setFilter("iseducation='0'");
	 			req=new InitialRecord(getUProfile()).getDbRecord("mrequisitiontype", false);
	 			req.setColumn("*");
	 			site=new InitialRecord(getUProfile()).getDbRecord("msitewel", false);
	 			site.setColumn("*");
	 			fml=new InitialRecord(getUProfile()).getDbRecord("mempl_family", false);
	 			fml.setColumn("*");
	 			disease=new InitialRecord(getUProfile()).getDbRecord("mdisease", false);
	 			disease.setColumn("*");
	 			sitegrp=new InitialRecord(getUProfile()).getDbRecord("msitewelgrp", false);
	 			sitegrp.setColumn("*");
	 			site.putChild(sitegrp);
				simdata.putChild(wel); 
				simdata.putChild(req);
				simdata.putChild(site);	
				simdata.putChild(fml);
				simdata.putChild(disease);
			}else{
				req=(DbRecord)simdata.getChild("mrequisitiontype");
				site=(DbRecord)simdata.getChild("msitewel");
				sitegrp=(DbRecord)site.getChild("msitewelgrp");
				wel=(DbRecord)simdata.getChild("mwelfare");
				fml=(DbRecord)simdata.getChild("mempl_family");
				disease=(DbRecord)simdata.getChild("mdisease");
			} 
			java.util.Vector vc=new java.util.Vector();	
			String date1="",date2="";
			com.daltafen.library.utilities.CscCalendar cs=new com.daltafen.library.utilities.CscCalendar();
			// budget year runs from October of the previous year to September
			date1=(budgetyear-1)+"-10-01";
			date2=(budgetyear)+"-09-30";
			cs=new com.daltafen.library.utilities.CscCalendar(date1);
			cs.getTimeInMillis();
			cs=new com.daltafen.library.utilities.CscCalendar(date2);
			cs.getTimeInMillis();
			String filter="occurdate >='"+date1+"' and occurdate<='"+date2+"'";
			if(this.emplist.length()>0){
				// The date filter is never empty at this point, so " and " is always inserted.
				filter=(filter.length()>0)? filter+" and ":filter;
				filter+=this.emplist;
			}
			simdata.setFilter(filter);
			simdata.setRequireFoundTable("mwelfare,mrequisitiontype");
			simdata.refresh();
			putBu2Hash();
			int a=1;
			while(simdata.next()){
				// Rows whose trimmed bu2 is not a unit loaded from mbu2 add to no total.
				if(summarydata.containsKey(simdata.getString("bu2").trim())){
					double[] month=(double[]) summarydata.get(simdata.getString("bu2").trim());
					// The month is chosen by the "-MM-" substring of occurdate. For example, a
					// date in March contains "-03-" and adds its cost to month[5]. The arrays are
					// updated in place.
					if((simdata.getString("occurdate").indexOf("-10-"))!=-1)
						month[0]+=simdata.getCurrentDbRecord().getDouble("cost");
					else if((simdata.getString("occurdate").indexOf("-11-"))!=-1)
						month[1]+=simdata.getCurrentDbRecord().getDouble("cost");
					else if((simdata.getString("occurdate").indexOf("-12-"))!=-1)
						month[2]+=simdata.getCurrentDbRecord().getDouble("cost");
					else if((simdata.getString("occurdate").indexOf("-01-"))!=-1)
						month[3]+=simdata.getCurrentDbRecord().getDouble("cost");
					else if((simdata.getString("occurdate").indexOf("-02-"))!=-1)
						month[4]+=simdata.getCurrentDbRecord().getDouble("cost");
					else if((simdata.getString("occurdate").indexOf("-03-"))!=-1)
						month[5]+=simdata.getCurrentDbRecord().getDouble("cost");
					else if((simdata.getString("occurdate").indexOf("-04-"))!=-1)
						month[6]+=simdata.getCurrentDbRecord().getDouble("cost");
					else if((simdata.getString("occurdate").indexOf("-05-"))!=-1)
						month[7]+=simdata.getCurrentDbRecord().getDouble("cost");
					else if((simdata.getString("occurdate").indexOf("-06-"))!=-1)
						month[8]+=simdata.getCurrentDbRecord().getDouble("cost");
					else if((simdata.getString("occurdate").indexOf("-07-"))!=-1)
						month[9]+=simdata.getCurrentDbRecord().getDouble("cost");
					else if((simdata.getString("occurdate").indexOf("-08-"))!=-1)
						month[10]+=simdata.getCurrentDbRecord().getDouble("cost");
					else if((simdata.getString("occurdate").indexOf("-09-"))!=-1)
						month[11]+=simdata.getCurrentDbRecord().getDouble("cost");
					summarydata.put(simdata.getString("bu2").trim(), month);
				}
			}
			setSummary();
		}catch(Exception ex){ex.printStackTrace();throw new RuntimeException(ex);}
	}
	/**
	 * For each unit, sumcol totals its twelve months and is stored as id+"_sum". sumrow
	 * accumulates each month across units into "summonth", and summ is the grand total in
	 * "summonths". Example: a unit with 100 in October and 50 in November gets _sum 150, adds 100
	 * to summonth[0] and 150 to summonths.
	 */
	private void setSummary(){
		if(summarydata!=null){
			Vector vc=this.getVectordata("idlist");
			String id="";
			double[] month=null,sumrow={0,0,0,0,0,0,0,0,0,0,0,0};
			double sumcol=0,summ=0;
			for(int i=0;i<vc.size();i++){
				id=(String) vc.get(i); 
				month=(double[]) summarydata.get(id); sumcol=0;
				for(int v=0;v<month.length;v++){
					sumcol+=month[v];
					sumrow[v]+=month[v];
					summ+=month[v];
				}
				summarydata.put(id+"_sum", sumcol);
			}
			summarydata.put("summonth", sumrow);
			summarydata.put("summonths", summ);
		}
	}
	@Override
	public FieldManager getField(String name){
		FieldManager fm=null;
	  	// Any name found in summarydata is served from it, formatted with two decimals and
	  	// grouping, so 1234.5 becomes "1,234.50". The Double entries (_sum, summonths) print as
	  	// parseable numbers. Other names go to the parent class.
	  	if(summarydata!=null&&summarydata.containsKey(name)){
	  		fm=initField("String", name, 80, 0, name);
	  		fm.setWorking(true);
	  		fm.setUProfile(userPro);
	  		fm.set(df.format(Double.parseDouble(summarydata.get(name).toString())));
	  	}else
	  		fm=super.getField(name);
		return fm;
	}
	public java.util.Vector getVectordata(String fname){
		if(summarydata.containsKey(fname))
			return ((java.util.Vector)summarydata.get(fname));
		return null;
	}
	public String[] getArraydata(String fname){
		if(summarydata.containsKey(fname))
			return ((String[])summarydata.get(fname));
		return null;
	}
	/**
	 * position is a month index string from "0" (October) to "11" (September); an unknown fname
	 * yields 0.0.
	 */
	public double getDatavalue(String fname,String position){
		if(summarydata.containsKey(fname))
			return (((double[]) summarydata.get(fname))[Integer.parseInt(position)]);
		return 0.0;
	} 
	/**
	 * Reads the boxed Double entries such as id+"_sum" or "summonths"; an unknown fname yields
	 * 0.0.
	 */
	public double getDatavalue(String fname){
		if(summarydata.containsKey(fname))
			return Double.parseDouble(String.valueOf(summarydata.get(fname)));
		return 0.0;
	} 
}
