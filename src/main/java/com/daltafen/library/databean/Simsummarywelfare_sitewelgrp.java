/*
 * Builds per-unit welfare spending totals for one budget year, for a report page. process()
 * queries welfare claims between 1 October of the year before and 1 October of the budget year,
 * adding an optional employee filter. putBu2Hash() then resets summarydata to one six-slot array
 * per unit. Each claim's cost goes into a slot chosen by the site group code and by whether the
 * claim is for the employee or a family member. setSummary() adds group, owner, family and grand
 * totals to the same map. getField, getVectordata, getArraydata and getDatavalue read from that
 * map, so call them only after process().
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

public class Simsummarywelfare_sitewelgrp extends Memployee{

	/**
	 * Keyed by unit id (a double[6] of costs), by "idlist"/"namelist" (Vectors of unit ids and
	 * short names in query order), and by the total keys written in setSummary.
	 */
	private HashMap summarydata = null;
	/**
	 * Built on the first process() call and kept, with its child records, for later calls.
	 */
	private DbInquiry simdata= null;
	private DecimalFormat df = new DecimalFormat("#,##0.00");
	private int budgetyear = 0;
	private String emplist ="";
	private boolean searchemp = true;
	
	/**
	 * The text is used as-is as a filter fragment and joined to the date-range filter with " and
	 * "; an empty string adds nothing.
	 */
	public void searchEmployeeList(String  filter){
		emplist = filter;
	}
	
	/**
	 * Rebuilds summarydata from scratch, so each process() call starts every unit at zero. Any
	 * exception is rethrown as a RuntimeException.
	 */
	public void putBu2Hash(){

		try{
		DbInquiry emp = new InitialInquiry(this.getUProfile()).getDbInquiry();
		emp.initMyTable("mbu2","","bu2id");
		emp.setColumn("*");
		emp.refresh();

		summarydata = new HashMap();
		Vector vid = new Vector();
		Vector vname = new Vector();
		while(emp.next()){
			// each unit gets its own totals array
			double[] mnt = {0D,0D,0D,0D,0D,0D};
			summarydata.put(emp.getString("bu2id"), mnt);
			vid.add(emp.getString("bu2id"));
			vname.add(emp.getString("tshort_name"));
		}
		summarydata.put("idlist", vid);
		summarydata.put("namelist", vname);
	}catch(Exception e){
		throw new RuntimeException(e);
	}

	}
	
	/**
	 * Integer.parseInt throws NumberFormatException if the text is not a whole number.
	 */
	public void setBudgetyear(String year){
		budgetyear = Integer.parseInt(year);
	}
	
	public void process(){
		
		try{
			
			DbRecord req =null; DbRecord site=null; DbRecord sitegrp=null;
			DbRecord wel=null; 	DbRecord fml=null; DbRecord disease=null; 
			
			//1 ครั้งแรก initialize สร้างตัว DbInquiry   
			if(simdata==null){
				    
					simdata= new InitialInquiry(this.getUProfile()).getDbInquiry();
					
					simdata.initMyTable("Simmcomplain_nstda", "",""); //หารสำหรับการค้นหาข้อมูล
					simdata.setColumn("*");
					simdata.setOrderBy("bu2,employeeid,requisid,sitewelid");
					
					wel= new InitialRecord(this.getUProfile()).getDbRecord("mwelfare",false);
					wel.setColumn("*");
					// Only welfare types with iseducation='0' take part.
					wel.setFilter("iseducation='0'");
					
					req= new InitialRecord(this.getUProfile()).getDbRecord("mrequisitiontype",false);
					req.setColumn("*");
					
					site= new InitialRecord(this.getUProfile()).getDbRecord("msitewel",false);
					site.setColumn("*");
					fml= new InitialRecord(this.getUProfile()).getDbRecord("mempl_family",false);
					fml.setColumn("*");
					
					disease= new InitialRecord(this.getUProfile()).getDbRecord("mdisease",false);
					disease.setColumn("*");
					
					
					sitegrp= new InitialRecord(this.getUProfile()).getDbRecord("msitewelgrp",false);
					sitegrp.setColumn("*");
					
					site.putChild(sitegrp);
					simdata.putChild(wel);
					simdata.putChild(req);
					simdata.putChild(site);
					simdata.putChild(fml);
					simdata.putChild(disease);
			}else{
				
				//ได้ bean database หลังจากค้น 1 ครั้งแล้ว 
				req  = (DbRecord) simdata.getChild("mrequisitiontype");
				site = (DbRecord) simdata.getChild("msitewel");
				sitegrp = (DbRecord) site.getChild("msitewelgrp");
				wel  = (DbRecord) simdata.getChild("mwelfare");
				
				fml = (DbRecord) simdata.getChild("mempl_family");
				disease = (DbRecord) simdata.getChild("mdisease");
			}  
		 
			
                Vector data= new Vector();
                String date1="";
                String date2="";
                CscCalendar cs= new CscCalendar();
                // The budget year runs from October to October, e.g. budgetyear 2020 gives
                // 2019-10-01 up to but not including 2020-10-01, compared as epoch milliseconds
                // against approvetime.
                date1=(this.budgetyear-1)+"-10-01";
                date2=this.budgetyear+"-10-01";
                
				cs = new CscCalendar(date1);
				long time1 =cs.getTimeInMillis();
				cs = new CscCalendar(date2);
				long time2 = cs.getTimeInMillis();
				    
                String filter ="approvetime >='"+time1+"' and approvetime<'"+time2+"'";
                if(this.emplist.length()>0){
                	// The filter always holds the date range here, so an employee filter is always
                	// joined with " and ".
                	if(filter.length()>0){
                		filter+=" and ";
                	}
                	filter+=emplist;
                }
				simdata.setFilter(filter);
				simdata.setRequireFoundTable("mwelfare,mrequisitiontype");
				//4. ทำการประมวลผล
	
				simdata.refresh();
               
                //ดึงข้อมูลมาเก็บไต้ใน vector hashtable
                this.putBu2Hash();
               
				while(simdata.next()){
					
					// Claims whose trimmed bu2 is not a known unit are skipped.
					if(summarydata.containsKey(simdata.getString("bu2").trim())){
						//ถ้ามีหน่อยงานนี้สารวจดูว่ามี welfare นี้ไหม
						  double[] month = (double[]) summarydata.get(simdata.getString("bu2").trim());
						// Slot pairs are 0/1 for site group "01", 2/3 for "02" and 4/5 for "03".
						// The even slot is used when gainerid is empty (the employee), the odd
						// slot otherwise; any other group code adds nothing.
						if(site.getString("sitewelgid").equalsIgnoreCase("01")){
							 
							if(simdata.getString("gainerid").length()==0)//ช่วยสำหรับตัวเอง
								month[0] += simdata.getCurrentDbRecord().getDouble("cost");
							else
								month[1] += simdata.getCurrentDbRecord().getDouble("cost");
							
						}else if(site.getString("sitewelgid").equalsIgnoreCase("02")){
							
							if(simdata.getString("gainerid").length()==0)//ช่วยสำหรับตัวเอง
								month[2] += simdata.getCurrentDbRecord().getDouble("cost");
							else
								month[3] += simdata.getCurrentDbRecord().getDouble("cost");
						}else if(site.getString("sitewelgid").equalsIgnoreCase("03")){
							
							if(simdata.getString("gainerid").length()==0)//ช่วยสำหรับตัวเอง
								month[4] += simdata.getCurrentDbRecord().getDouble("cost");
							else
								month[5] += simdata.getCurrentDbRecord().getDouble("cost");
						}
						summarydata.put(simdata.getString("bu2").trim(), month);
					}
				}
				this.setSummary();
				
		}catch(Exception ex){
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * For each unit, adds each group pair into "<id>1_groupsum", "<id>2_groupsum" and
	 * "<id>3_groupsum", plus "<id>_ownersum" and "<id>_familysum". For example, {10,5,0,0,3,2}
	 * gives group sums 15, 0 and 5, owner 13 and family 7. Cross-unit totals are stored under
	 * ownersum, familysum, summonth (per-slot array), summonths and sumg01 to sumg03.
	 */
	private void setSummary(){
		if(summarydata!=null){
			Vector vc = this.getVectordata("idlist");
			String id = "";
			double[] sumrow = {0D,0D,0D,0D,0D,0D};
			double summ = 0.0 ;
			
			
			double sumbg1 = 0.0;
			double sumbg2 = 0.0;
			double sumbg3 = 0.0;
			double ownersum =0D;
			double familysum =0D;
			for(int i=0;i<vc.size();i++){
				id = (String)vc.get(i);
				
				double[] month = (double[])summarydata.get(id);
				
				double sumcol = 0.0 ;
				
				double owner =0D;
				double family =0D;
				
				double sumg = 0.0;
				
				for(int v = 0 ; v < month.length ; v++){
						sumcol += month[v];
						sumrow[v] += month[v];
						summ += month[v];
						
						// Even slots are owner costs and odd slots are family costs. Each odd slot
						// closes its group pair, so sumg is stored and then reset there.
						if(v%2 == 0){
							owner += month[v];
							ownersum+= month[v];
							sumg +=month[v];
						}else{
							family += month[v];
							familysum += month[v];
							sumg +=month[v];
							
							if(v==1){
								sumbg1 +=sumg;
								summarydata.put(id+"1_groupsum", sumg);
								sumg = 0.0;
							}else if(v==3){
								
								sumbg2+=sumg;
								summarydata.put(id+"2_groupsum", sumg);
								sumg = 0.0;
							}else if(v==5){
								sumbg3 += sumg;
								summarydata.put(id+"3_groupsum", sumg);
								sumg = 0.0;
							}
						}
				}
				summarydata.put(id+"_ownersum", owner);
				summarydata.put(id+"_familysum", family);
				
			}//End for
			
			summarydata.put("ownersum", ownersum );
			summarydata.put("familysum", familysum );
			summarydata.put("summonth", sumrow);
			summarydata.put("summonths",summ);
			
			summarydata.put("sumg01", sumbg1);
			summarydata.put("sumg02", sumbg2);
			summarydata.put("sumg03", sumbg3);
		}
		
	}
	
	/**
	 * Keys found in summarydata come back as a String field formatted with grouping and two
	 * decimals, e.g. 1234.5 becomes "1,234.50". Any other name falls through to the parent bean.
	 */
	public FieldManager getField(String fieldName){
		FieldManager fm = null;
		if(summarydata != null && summarydata.containsKey(fieldName)){
			
			fm=initField("String",fieldName,80,0,fieldName);
			fm.setWorking(true);
			fm.setUProfile(this.userPro);
			fm.set(df.format(Double.parseDouble(summarydata.get(fieldName).toString())));
		}else{
			fm = super.getField(fieldName);
		}
		return fm;
	}
	
	public Vector getVectordata(String fname){
		if(summarydata.containsKey(fname)){
			return (Vector) summarydata.get(fname);
		}else{
			return null;
		}
	}
	public String[] getArraydata(String fname){
		if(summarydata.containsKey(fname)){
			return (String[]) summarydata.get(fname);
			
		}else{
			return null;
		}
	}
	
	/**
	 * position is parsed as an index into the unit's six-slot array, e.g. "3" is site group "02"
	 * family cost; an unknown key gives 0.0.
	 */
	public double getDatavalue(String fname,String position){
		if(summarydata.containsKey(fname)){
			double[] v = (double[]) summarydata.get(fname);
			return v[Integer.parseInt(position)];
		}else{
			return 0.0;
		}
	}
	
	/**
	 * Reads a scalar total such as "ownersum" by parsing its text form; an unknown key gives 0.0.
	 */
	public double getDatavalue(String fname){
		if(summarydata.containsKey(fname)){
			return Double.parseDouble(String.valueOf(summarydata.get(fname)));
		}else{
			return 0.0;
		}
	}

}
