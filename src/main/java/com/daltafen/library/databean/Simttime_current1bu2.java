/*
 * Builds monthly attendance totals for each bu2 row of a report. When assignField receives a row
 * with a non-empty bu2id, it zeroes the counters data1 to data16. On the first such row only, it
 * also loads the language, hours per day, holidays, working days, the leave column setup and the
 * corporate titles excluded from overtime. It then reads the month's Ttime_current1 records for
 * each employee of that bu2, collects leave, lateness and overtime in hm_tmp, and adds each
 * employee's totals into hm_data through sumAllEmp. Finally it counts employees and derives
 * overtime per head; getString serves hm_data keys first, so the report reads these totals by
 * their data names.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.CscTime;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadXml;

import java.text.DecimalFormat;
import java.util.Iterator;

import org.jdom.Element;

public class Simttime_current1bu2 extends Mbu2 {
	
/**
 * Values for the current row: the data keys are reset per row, while dataWorkDay and colH1 to
 * colH4 are written only during the first-row load and then kept.
 */
private MyHashMap hm_data = new MyHashMap();
/**
 * Maps employeeid to the number of time records seen for the current row; its key count becomes
 * data2.
 */
private MyHashMap hm_emp = new MyHashMap();
/**
 * Holiday dates of the chosen month, one key per date, created once in the first-row load.
 */
private MyHashMap hm_dateH = null;
/**
 * Holds col_id01 to col_id04 leave group ids alongside each group id's description.
 */
private MyHashMap hm_dataL = null;
private MyHashMap hm_Corperate = new MyHashMap();
private String lang = "ENG";
/**
 * Set after the first bu2 row so the one-time loads do not run again.
 */
private boolean flag = false ;
private String employeeCodeProcess = "";
/**
 * Per-employee accumulator, zeroed on data1 to data16 before each employee and then added into
 * hm_data.
 */
private MyHashMap hm_tmp = new MyHashMap();
/**
 * Employees whose corporate title appears in the XML list; their overtime is skipped. It is never
 * cleared, so entries gather across rows.
 */
private MyHashMap hm_Employee = new MyHashMap();
/**
 * Hours per day, 8.00 unless HOUR_D is given.
 */
private double hour_d = 8.00;

	public int assignField(DataSet rs)  {

		int result = super.assignField(rs);
		if(!getString("bu2id").equals("")){
			
			// Zeroing first keeps one bu2's totals from carrying into the next row.
			setHashData();
			hm_emp.clear();
			
			// Order matters here: setMonth counts hm_dateH, so setHoliday must fill it first;
			// setDataLeave later reads hm_dataL, and setEmpCodeForNotProcessOT needs hm_Corperate.
			if(!flag){
				hm_dateH = new MyHashMap();
				hm_dataL = new MyHashMap();
				setLang();
				setHour_D();
				setHoliday();
				setMonth();
				getDataML();	
				hm_Corperate = getCorperate_Title();
				flag = true;
			}
			
			// Exclusions come before totals; data16 is computed last because it divides by the
			// data2 that countEmp sets.
			setEmpCodeForNotProcessOT();
			setData();
			countEmp();
			setCalPerHead();
			MyLog.debug(this,"hm_data -->> " + hm_data);
		}
		return result;
	}
	
	private void setHashData(){
		// Stores Integer 0; later readers parse the value's toString, which accepts both "0" and
		// formatted strings such as "1.50".
		for(int i=1;i<=16;i++){
			hm_data.put("data"+i,0);
		}
	}
	private MyHashMap setHashData(MyHashMap hm){
		for(int i=1;i<=16;i++){
			hm.put("data"+i,0);
		}
		return hm;
	}
	
	private static String quote(String value){
		// Doubles single quotes so a value stays inside the quoted SQL literal it is placed in;
		// null passes through.
		return value == null ? null : value.replace("'", "''");
	}
	
	private void setLang(){
		if(param.containsKey("LANGUAGE"))
			lang = (String)param.get("LANGUAGE");
	}
	private void setHour_D(){
		if(param.containsKey("HOUR_D"))
			hour_d = Double.parseDouble((String)param.get("HOUR_D"));
	}
	/* วันหยุด */
 	private void setHoliday(){

		try{
			
			String filter = "";
			
			// Without DATE the current month is used, as in setMonth. HOLIDAY_CODE narrows the
			// month filter further.
			CscCalendar csD = new CscCalendar();
			if(param.containsKey("DATE")){
				String date = (String)param.get("DATE");
				csD = new CscCalendar(date);
			}
			// For a 30-day month this yields a range from day 01 to day 30 of that year and month.
			String dateS = csD.getYear()+"-"+csD.getMM()+"-01";
			String dateE = csD.getYear()+"-"+csD.getMM()+"-"+csD.getEndDateOfMonth();
			filter = "hdate between '"+dateS+"' and '"+dateE+"'";	
			
			String holidayCode = "";
			if(param.containsKey("HOLIDAY_CODE"))
				holidayCode = (String)param.get("HOLIDAY_CODE");
				
			// The month filter is never empty at this point, so only HOLIDAY_CODE decides whether
			// holidayid is added.
			if(!filter.equals("") && !holidayCode.equals(""))
				filter +=" and holidayid='"+quote(holidayCode)+"'";
				
			DbInquiry inH = new InitialInquiry(getUProfile()).getDbInquiry();
			inH.initMyTable("Mholiday1", "", "");
			inH.setColumn("holidayid,hdate,companyid,edesc,tdesc");
			if(!filter.equals(""))
				inH.setFilter(filter);
			inH.refresh();
			while(inH.next()){
				CscCalendar cs = new CscCalendar();
				cs.setDate(inH.getString("hdate"));
				// Keying by date merges duplicate hdate rows, so a date listed twice counts as one
				// holiday in setMonth.
				hm_dateH.put(cs.getYYYYMMDD() ,Integer.parseInt(cs.getMM()));
			}
				
		}catch(Exception e){
			// Holidays read before the failure stay in hm_dateH.
			MyLog.error(this,e);
		}		
	}
	private void setMonth(){
		CscCalendar csc = new CscCalendar();
		String year = String.valueOf(csc.getYear());
		String month = csc.getMM();
		int days = csc.getWorkDayInM();
		
		if(param.containsKey("DATE")){
			String date = (String)param.get("DATE");
			CscCalendar csD = new CscCalendar(date);
			year = String.valueOf(csD.getYear());
			month = csD.getMM(); 
			days = csD.getWorkDayInM();
		}
		int size = 0;
		if(!hm_dateH.isEmpty()){
			size = hm_dateH.size();
		}
		// Example: 23 working days and 2 holiday dates give 21. setHashData zeroes data1 on every
		// row, while dataWorkDay keeps this value.
		hm_data.put("data1", days-size);
		hm_data.put("dataWorkDay", days-size);
	}
	/* Method Get Data Leave & Event */
	private void getDataML(){
		
		try{
					
			String codecol = "";
			String sql = "";
			String key = "";
			String sqlMev = "";
			
			if(param.containsKey("CODEID")){
				String code = (String)param.get("CODEID");
				if(!code.trim().equals("")){
					codecol = code;
				}
			}
			
			// Without a non-blank CODEID the filter stays empty.
			if(!codecol.equals("")){
				sql = "CODEID='"+quote(codecol)+"'";
			}

			DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
			in1.initMyTable("MLEAVE_REPORT", "", "");
			in1.setColumn("*");
			in1.setFilter(sql);
			in1.refresh();
			// Only the first MLEAVE_REPORT row is used.
			in1.next();
	            
			for(int i=1;i<=4;i++){

				// Blank columns are skipped, so only configured groups enter the IN list; col01 A
				// and col03 C give 'A','C'.
				if(!in1.getString("col0"+i).equals("")){
					
					hm_dataL.put("col_id0"+i, in1.getString("col0"+i));
					
					// Create string value ON 'xx','nn','mm'
					if(key.equals(""))
						key = key+"'"+quote(in1.getString("col0"+i))+"'";
					else
						key = key+","+"'"+quote(in1.getString("col0"+i))+"'";
					
				}
					
			}
			
			if(!key.equals(""))
				sqlMev = "eventgrpid in ("+key+")";
			
			DbInquiry in2 = new InitialInquiry(getUProfile()).getDbInquiry();
			in2.initMyTable("MEVENTGRP", "", "");
			in2.setColumn("*");
			in2.setFilter(sqlMev);
			in2.refresh();
			while(in2.next()){
				// Any LANGUAGE other than ENG, in any case, selects tdesc.
				if(lang.equalsIgnoreCase("ENG")){
					hm_dataL.put(in2.getString("eventgrpid"),in2.getString("edesc"));
				}else{
					hm_dataL.put(in2.getString("eventgrpid"),in2.getString("tdesc"));
				}
			}
			
			for(int i=1;i<=4;i++){
				// Two-step lookup: col_id0i gives a group id, and that id's description becomes
				// header colHi; an unconfigured or unknown group gets an empty header.
				if(hm_dataL.get(hm_dataL.get("col_id0"+i))!=null)
					hm_data.put("colH"+i,hm_dataL.get(hm_dataL.get("col_id0"+i)));
				else
					hm_data.put("colH"+i,"");
			}
	           	
				
		}catch(Exception e){
			MyLog.error(this,e);
		}
        
	}
	private MyHashMap getCorperate_Title(){
		
		MyHashMap hm = new MyHashMap();
		MyLog.debug(this,"**** LOAD XML CORPERATE_TITLE FILE****");
		try{

			String fileName = "CORPERATE_TITLE_TAR022.xml";
			InitialEnvironment en = new InitialEnvironment("GLOBAL");
			// The directory value and file name are joined directly, so the directory value must
			// end with a path separator.
			String xmlPath = en.getValue("dirimport-dir");
			ReadXml read = new ReadXml();
			read.setDataManager(xmlPath+fileName);
			Element root= read.getRootElement();

			Iterator it = root.getChildren().iterator();

			while(it.hasNext()) {
				Element obj=(Element)it.next();
				// Each child's trimmed text is both key and value, so only membership is used.
				hm.put(obj.getText().trim() ,obj.getText().trim());
			}
				
		}catch(Exception e){
			// On failure the titles read so far are returned; an empty map excludes nobody from
			// overtime.
			MyLog.error(this,e);
		}		
		return hm;
	}
	/* Method Get Employee Code For Not process OT */
	private void setEmpCodeForNotProcessOT(){
		
		try{
			
			String sql = "";
			
			// Without EMP_SALATYPE the filter stays empty, so Memployee is read with no bu2 limit;
			// a blank EMP_SALATYPE limits by bu2 only.
			if(param.containsKey("EMP_SALATYPE")){
				if(!((String)param.get("EMP_SALATYPE")).equalsIgnoreCase("")){
					sql = "salatype='"+quote((String)param.get("EMP_SALATYPE"))+"' and bu2='"+quote(getString("bu2id"))+"'";
				}else{
					sql = "bu2='"+quote(getString("bu2id"))+"'";
				}
			}
			/* Seach Emp */
			DbInquiry inqEmp = new InitialInquiry(getUProfile()).getDbInquiry();
			inqEmp.initMyTable("Memployee", sql, "employeeid");
			inqEmp.setColumn("employeeid, companyid, corperate_title, bu2");
			inqEmp.refresh();
			while(inqEmp.next()){
				if(hm_Corperate.containsKey(inqEmp.getString("corperate_title"))){
					hm_Employee.put(inqEmp.getString("employeeid") ,inqEmp.getString("employeeid"));
				}
			} /* End While EMP */
				
		}catch(Exception e){
			MyLog.error(this,e);
		}
	}
		
		
	private void setData(){
		
		try{
			
			CscCalendar csc = new CscCalendar();
			String year = String.valueOf(csc.getYear());
			String month = csc.getMM();
			String days = String.valueOf(csc.getEndDateOfMonth());
			// The current month is the default; DATE replaces it below.
			String sql = "dateid between '"+year+"-"+month+"-01' and '"+year+"-"+month+"-"+days+"'";
			String monthFull = "";
			String yearName = "";
			// With ENG and no DATE, yearName stays empty.
			if(lang.equals("ENG")){
				monthFull = csc.getEngLongMonth()+" "+csc.getYear();
			}else{
				monthFull = csc.getThaiLongMonth()+" "+csc.getYear();
				yearName = csc.getThaiYYYY();
			}
	
			if(param.containsKey("DATE")){
				CscCalendar csD = new CscCalendar((String)param.get("DATE"));
				year = String.valueOf(csD.getYear());
				month = csD.getMM(); 
				days = String.valueOf(csD.getEndDateOfMonth());
				sql = "dateid between '"+year+"-"+month+"-01' and '"+year+"-"+month+"-"+days+"'";	
	
				if(lang.equals("ENG")){
					monthFull = csD.getEngLongMonth()+" "+csD.getYear();
					yearName = csD.getEngYYYY();
				}else{
					monthFull = csD.getThaiLongMonth()+" "+csD.getYear();
					yearName = csD.getThaiYYYY();
				}
			}
			// setHashData resets only data keys, so year survives the per-employee resets.
			hm_tmp.put("year",yearName);
			hm_data.put("monthfull", monthFull);
			
			DbInquiry in1 = new InitialInquiry(getUProfile()).getDbInquiry();
			in1.initMyTable("Ttime_current1", "", "bu2, dateid, employeeid");
			in1.setColumn("employeeid,companyid,dateid,sequence,lv_ty,c_dt_bg,c_dt_en,c_tm_bg,c_tm_en,m_tm_bg,m_tm_en,"+
							"m_dt_bg,m_dt_en,bu1,ot1,ot5,ot3,hour_d,m_lv,lt,time0id,ac_ot,eventgrp,bu2");
			in1.setFilter(sql);
			
			
			String sqlEmp = "";
			if(param.containsKey("EMP_SALATYPE")){
				if(!((String)param.get("EMP_SALATYPE")).equalsIgnoreCase("")){
					sqlEmp = "salatype='"+quote((String)param.get("EMP_SALATYPE"))+"' and bu2='"+quote(getString("bu2id"))+"'";
				}else{
					sqlEmp = "bu2='"+quote(getString("bu2id"))+"'";
				}
			}else{
				sqlEmp = "bu2='"+quote(getString("bu2id"))+"'";
			}

			DbInquiry inqEmp = new InitialInquiry(getUProfile()).getDbInquiry();
			inqEmp.initMyTable("Memployee", sqlEmp, "");
			inqEmp.setColumn("employeeid, companyid, bu2");
			// The time query becomes a child of the employee query and is fetched through getChild
			// for each employee row.
			inqEmp.putChild(in1);
			inqEmp.refresh();
			while(inqEmp.next()){
				
				DbInquiry child = (DbInquiry)inqEmp.getChild("Ttime_current1");
				hm_tmp = setHashData(hm_tmp);
				
				// do-while handles the current child record before advancing; foundData skips an
				// employee with no time record.
				do{
				
					DbRecord rec = child.getCurrentDbRecord();
					
					if(rec.foundData()){
						
						// Every found record registers the employee, so data2 counts employees
						// with at least one time record.
						setDataEmp(rec);
						
						if(rec.getDouble("m_lv")>0.00){ // Miss Leave
							// For Data Tab 1
							setDataLeave(rec);
						}
						if(rec.getDouble("lt")>0.00){ // Late
							setDataLate(rec.getDouble("lt"));
						}
						
						// Excluded employees still add leave and lateness; only their overtime is
						// skipped.
						if(!hm_Employee.containsKey(rec.getString("employeeid"))){
							if(rec.getDouble("ot1")>0 || rec.getDouble("ot5")>0 || rec.getDouble("ot3")>0){
								/*
								 * Tab 2
								 * 1. จำนวนชั่วโมง OT
								 * 2. จำนวนชั่วโมง OT x 1.5
								 * 3. จำนวนชั่วโมง OT x 3
								 * 4. รวมเวลา OT
								 */
								setDataOT(rec);
							}	
						}
						
						
					}
					
					
				}while(child.next());
				MyLog.debug(this,">> hm_tmp="+hm_tmp);
				MyLog.debug(this,">> hm_data="+hm_data);
				// Runs once per employee, after all of that employee's records.
				sumAllEmp();
			}
			
		}catch(Exception e){
			MyLog.error(this,e);
		}
		
	}
	/* Sum Data */
	private void sumAllEmp(){
		
		ReportUDF rUDF = new ReportUDF();
		DecimalFormat df =new DecimalFormat("0.00");
		
		Iterator it = hm_data.keySet().iterator();
		while(it.hasNext()){
			String key = (String)it.next();
				
			// data1 is skipped so working days are not added up. Keys outside data1 to data16
			// match no branch and are left as they are.
			if(!key.equals("data1")){
								
				// data2 and data9 to data11 are integer counts; data2 adds hm_tmp's zero, so only
				// countEmp sets it.
				if(!key.equals("data2") && !key.equals("data9") && !key.equals("data10") && !key.equals("data11")){
					if(!key.equals("data12") && !key.equals("data13") && !key.equals("data14") && !key.equals("data15") && !key.equals("data16")){
						// Leave totals data3 to data8 are added as doubles.
						if(key.equals("data3") || key.equals("data4") || key.equals("data5") || key.equals("data6") ||  key.equals("data7") || key.equals("data8")){
							double data = hm_data.getDouble(key) + hm_tmp.getDouble(key);
							hm_data.put(key,data);
						}
						
					}else{
						
						// Overtime keys data12 to data16 are added with CscTime after each
						// employee's value is rounded by getRoundOTEasy.
						CscTime t = new CscTime(hm_data.getFloat(key));
						// data15 is rebuilt from this employee's rounded data12 to data14, not
						// from its own data15, so the total equals the sum of the rounded parts.
						if(key.equals("data15")){ // Total OT Time
							for(int i=12;i<=14;i++){
								// Going through String.valueOf keeps the float's short decimal
								// form: 1.1f becomes 1.1 rather than 1.100000023841858.
								double value = Double.valueOf((String.valueOf(hm_tmp.getFloat("data"+i))));
								String data = df.format(value);
								data = rUDF.getRoundOTEasy(data);
								// Commas are removed so Float.parseFloat accepts the output.
								data = data.replaceAll(",", "");	
								t.add(Float.parseFloat(data));
							}
						}else{
							double value = Double.valueOf((String.valueOf(hm_tmp.getFloat(key))));
							String data = df.format(value);
							data = rUDF.getRoundOTEasy(data);
							data = data.replaceAll(",", "");	
							t.add(Float.parseFloat(data));
						}	
						hm_data.put(key,df.format(t.getFloat()));
					}
				}else{
					int data = hm_data.getInt(key)+ hm_tmp.getInt(key);
					hm_data.put(key,data);
				}
				
			}
			
		}	
	}
	
	private float getLeave(float time){
			
		float result = time;
		
		// Rounds up to the next step of 2, 4, 6 or 8: 0.5 gives 2, 3.5 gives 4, 7 gives 8; zero or
		// negative values pass through unchanged.
		if(time>0 && time<=2)
			result = 2;
		else if (time>2 && time<=4)
			result = 4;
		else if (time>4 && time<=6)
			result = 6;
		
		if(time>6)
			result = 8;
		
		return result;
		
	}
	
	private void setDataLeave(DbRecord rec){
		try{
			boolean dataL = true;
			int colLv = 2;
			float lv = 0;
			String tmp = "";
			float other = 0;
			float total = 0;
			FormulaString fun = new FormulaString();
			
			// lv_ty is matched without regard to case; column i adds to data(2+i), which is data3
			// to data6.
			for(int i=1;i<=4;i++){
				tmp = (String)hm_dataL.get("col_id0"+i);
				if(tmp != null && tmp.equalsIgnoreCase(rec.getString("lv_ty"))){
					colLv = colLv+i;
					lv =Float.parseFloat(hm_tmp.get("data"+colLv).toString());
					CscTime c = new CscTime(lv);
						c.add(getLeave(rec.getFloat("m_lv")));
					hm_tmp.put("data"+colLv,c.getFloat());
					dataL = false;
				}
			}
			/* not found leave type */
			if(dataL){
				other = Float.parseFloat(hm_tmp.get("data7").toString());
				CscTime c = new CscTime(other);
					c.add(getLeave(rec.getFloat("m_lv")));
				hm_tmp.put("data7",c.getFloat());
			}
			// Every leave record also adds to data8, the leave total.
			total = Float.parseFloat(hm_tmp.get("data8").toString());
			CscTime c = new CscTime(total);
				c.add(getLeave(rec.getFloat("m_lv")));
			hm_tmp.put("data8",c.getFloat());
		}catch(Exception e){
			MyLog.error(this,e);
		}
	}
	private void setDataLate(double late){
		int calT = 0;
		// lt 0.10 counts in data9 and lt 0.30 in data10; either one also counts in data11, so
		// data11 equals data9 plus data10.
		if(late<=0.15){ // Below 15 minute
			calT = Integer.parseInt(hm_tmp.get("data9").toString());
			calT++;
			hm_tmp.put("data9",calT);
		}else if (late>0.15){ // Over 15 minute
			calT = Integer.parseInt(hm_tmp.get("data10").toString());
			calT++;
			hm_tmp.put("data10",calT);
		}
		if(late>0){
			calT = Integer.parseInt(hm_tmp.get("data11").toString());
			calT++;
			hm_tmp.put("data11",calT);
		}
	}
	private void setDataOT(DbRecord rec){
		try{
			DecimalFormat df =new DecimalFormat("0.00");	
			float ot = 0;
			// ot1 adds to data12, ot5 to data13 and ot3 to data14, each stored as a "0.00" string
			// that parseFloat reads back on the next record.
			if(rec.getDouble("ot1")>0){
				ot =Float.parseFloat(hm_tmp.get("data12").toString());
				CscTime cs = new CscTime(ot);					
					cs.add(rec.getFloat("ot1"));
				hm_tmp.put("data12",df.format(cs.getFloat()));
			}
			
			if(rec.getDouble("ot5")>0){
				ot =Float.parseFloat(hm_tmp.get("data13").toString());
				CscTime cs = new CscTime(ot);					
					cs.add(rec.getFloat("ot5"));
				hm_tmp.put("data13",df.format(cs.getFloat()));
			}
			if (rec.getDouble("ot3")>0){
				ot =Float.parseFloat(hm_tmp.get("data14").toString());
				CscTime cs = new CscTime(ot);					
					cs.add(rec.getFloat("ot3"));
				hm_tmp.put("data14",df.format(cs.getFloat()));
			}
			
			// or All OT
			if(rec.getDouble("ot1")>0 || rec.getDouble("ot5")>0 || rec.getDouble("ot3")>0){
				ot =Float.parseFloat(hm_tmp.get("data15").toString());
				CscTime cs = new CscTime(ot);					
					cs.add(rec.getFloat("ot1"));
					cs.add(rec.getFloat("ot5"));
					cs.add(rec.getFloat("ot3"));
				hm_tmp.put("data15",df.format(cs.getFloat()));
			}
			
		}catch(Exception e){
			MyLog.error(this,e);
		}
	}
	private void setDataEmp(DbRecord rec){
		try{
			
			int ie = 0;
			// The counts are unused; countEmp only needs the distinct keys.
			if(hm_emp.containsKey(rec.getString("employeeid"))){
				ie = Integer.parseInt(hm_emp.getString(rec.getString("employeeid")));
				ie++;
				hm_emp.put(rec.getString("employeeid"), ie);
			}else{
				hm_emp.put(rec.getString("employeeid"), 1);
			}
			
		}catch(Exception e){
			MyLog.error(this,e);
		}
	}
	private void countEmp(){
		try{
			int iemp = 0;
			Iterator it = hm_emp.keySet().iterator();
			// Counting the keys gives the number of distinct employees.
			while(it.hasNext()){
				it.next();
				iemp++;
			}
			hm_data.put("data2",iemp);
		}catch(Exception e){
			MyLog.error(this,e);
		}
	}
	private void setCalPerHead(){
		ReportUDF udf = new ReportUDF();
		DecimalFormat df =new DecimalFormat("0.00");
		
		// data15 is rounded, stripped of commas and reparsed at two decimals before the per-head
		// steps.
		String tmp = udf.getRoundOTEasy(hm_data.getString("data15"));
			tmp = tmp.replaceAll(",", "");
		double ot = Double.parseDouble(tmp);
		String x = df.format(ot);
		ot = Double.parseDouble(x);
		int emp = Integer.parseInt(hm_data.getString("data2"));
		
		MyLog.debug(this,"step 0 ==== tmp="+tmp+" : emp="+emp);
		// With no employees, data16 keeps the value sumAllEmp left.
		if(emp>0){	
			FormulaString util = new FormulaString();
				/* STEP 1 */
				int OTperStaff = (int)ot/emp;
				MyLog.debug(this,"step 1 ==== "+OTperStaff);
			/* STEP 2 */
				double totalOTbase100 = util.Tm_To_Dec(ot);
				
				DecimalFormat d = new DecimalFormat();
				d.applyPattern("0");	
				// Pattern "0" rounds half-even: if Tm_To_Dec gives 25.5, 25.5*60/4 = 382.5 becomes
				// 382.
				int result2 = Integer.parseInt(d.format(totalOTbase100*60/emp));	
				MyLog.debug(this,"step 2 ==== "+result2);
			/* STEP 3 */
				int result3 = OTperStaff*60;
				MyLog.debug(this,"step 3 ==== "+result3);
				
			/* STEP 4 */
				int result4 = result3-result2;
				// The difference is taken as an absolute value: 382 - 360 = 22, which becomes
				// 0.22.
				if(result4<0)
					result4 = result4*(-1);
					
				double result4Total = result4*0.01;
				MyLog.debug(this,"step 4 ==== "+result4Total);

			/* STEP 5 */	
				double value = OTperStaff+result4Total;		
				MyLog.debug(this,"step 5 ==== "+value);
				hm_data.put("data16", df.format(value));
		}
		
	}
	
	/**
	 * hm_data keys hide base-class fields with the same name.
	 */
	public String getString(String field){
		if(hm_data.containsKey(field))
			return hm_data.get(field).toString();
		else
			return super.getString(field);
	}
	
}
