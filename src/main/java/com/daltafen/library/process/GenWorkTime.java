/*
 * Writes each employee's working shifts from "Memployee_worktime" as fixed-layout text lines into
 * a file named by "__txtname" under the GLOBAL upload directory. The optional "__emp1" and
 * "__emp2" parameters limit which employees are written. getProcessList returns one "All" entry,
 * so the whole export is a single step.
 */
package com.daltafen.library.process;

import com.daltafen.library.databean.Memployee_worktime;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.TimeUtility;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.WriteFile;

import java.util.Iterator;
import java.util.Vector;

public class GenWorkTime extends MyProcess{

	@Override
	public Vector getProcessList() {
		Vector v = new Vector();
		v.addElement("All");
		return v;		
	}

	@Override
	public void process() throws Exception {
		// No "__emp1" means no filter and all employees. A blank "__emp2" or one equal to "__emp1"
		// ignoring case picks one id; otherwise, e.g. A001 and A050 give "(employeeid between
		// 'A001' and 'A050')".
		String filter = "";
		if(data.containsKey("__emp1")){
			if(data.containsKey("__emp2")){
				if(data.get("__emp2").toString().trim().equals("")){
					filter = "employeeid='"+sqlValue(data.get("__emp1"))+"'";
				}
				else if(data.get("__emp1").toString().equalsIgnoreCase(data.get("__emp2").toString()))								
					filter = "employeeid='"+sqlValue(data.get("__emp1"))+"'";
				else
					filter = "(employeeid between '"+sqlValue(data.get("__emp1"))+"' and '"+sqlValue(data.get("__emp2"))+"')";
			}
			else
				filter = "employeeid='"+sqlValue(data.get("__emp1"))+"'";
		}
		String path = new InitialEnvironment("GLOBAL").getValue("DIRUPLOAD-dir");
		
		// The directory value is joined directly to the name, so it must end with a separator.
		WriteFile wf = new WriteFile(path + data.get("__txtname")+".txt");
		// The finally block closes the file even when the query or a record fails.
		try {
		DbInquiry inq = new InitialInquiry(upf).getDbInquiry();

		inq.setParam(data);
		inq.setSchemaName(upf.getSchemaName());
		inq.initMyTable("Memployee_worktime", filter, "");
		inq.setColumn("*");
		inq.refresh();

		while(inq.next()){
			Memployee_worktime rec = (Memployee_worktime)inq.getCurrentDbRecord();
			WorkingShift ws = rec.getWorkingShift();			
			setDataToFile(ws,wf,rec.getString("employeeid"));

		}//while
		} finally {
		wf.closeFile();
		}
	}//process

	// escapes single quotes so a value stays inside its SQL string literal
	private String sqlValue(Object value){
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Each line is the padded id, the day key, the in time, the out time, the first letter of the
	 * type, the leave amount and the leave type; lines follow the maps' key iteration order.
	 */
	private void setDataToFile(WorkingShift ws,WriteFile wf,String employeeid){
		if(!ws.isEmpty()){
			TimeUtility tu = new TimeUtility();
			Iterator IT = ws.keySet().iterator();
			while(IT.hasNext()){
				String key = (String)IT.next();
				DayShift dShift = (DayShift)ws.get(key);
				Iterator IT1 = dShift.keySet().iterator();

				while(IT1.hasNext()){
					String key1 = (String)IT1.next();
					Shift sh = (Shift)dShift.get(key1);
					
					wf.writeString(chkEmployeeLength(employeeid) + key
							+ tu.getTimeFormat(String.valueOf(sh.get_c_dt_in().getCSCTime())) 
							+ tu.getTimeFormat(String.valueOf(sh.get_c_dt_out().getCSCTime()))
							+ sh.getTR_Type().substring(0,1) 
							+ tu.getTimeFormat(String.valueOf(sh.getLv()))
							+ sh.getLV_Type() + "\n");

				}
			}

		}
	}
	
	/**
	 * Pads on the right to 10 characters, so "E12" gains seven spaces; longer ids stay unchanged.
	 */
	private String chkEmployeeLength(String key){
		String data  = key;
		if(key.length()<10){
			int tmp = 10 - key.length();
			for(int i=0;i<tmp;i++)
				data += " ";

			return data;
		}
		else
			return data;
	}

}//class
