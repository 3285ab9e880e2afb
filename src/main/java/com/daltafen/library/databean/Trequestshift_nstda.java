package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

import java.util.StringTokenizer;

/////////////////////////////////////////////////////////////////
/**
* Table Name Trequestshift_nstda<br>
* เปลี่ยนกะชั่วคราว<br>
*/
public class Trequestshift_nstda extends RecordCmp
{
	// Constructor 
	public Trequestshift_nstda()
	{
		super("Trequestshift_nstda","Trequestshift_nstda Table");
	}

	/**
	* Trigger method will be called when insert this bean.
	*/
	protected void postInsertTrigger() throws Exception
	{
		// The base trigger runs first; the shift is copied only for status 4 or 6.
		super.postInsertTrigger();
		
		//กรณี อนุมัติสมบูรณ์ บันทึกข้อมูลการลงเวลา
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6"))
			saveShift();
	}
	/**
	* Trigger method will be called when update this bean.
	*/
	protected void postUpdateTrigger() throws Exception
	{
		// An update that keeps status 4 or 6 copies the shift again.
		super.postUpdateTrigger();
	
		//กรณี อนุมัติสมบูรณ์ บันทึกข้อมูลการลงเวลา
		if (getString("wf_status").equalsIgnoreCase("4") || getString("wf_status").equalsIgnoreCase("6"))
			saveShift();
	}
	//คัดลอกทุก field ของเอกสารไปบันทึกที่ MTIME2
	private void saveShift(){
		try{
			DbRecord rec = new InitialRecord(userPro).getDbRecord("MTIME2");
			rec.setColumn("*");
			String field="";
			// Every field in getFieldList() is copied by the same name, so MTIME2 must have
			// matching columns.
			StringTokenizer tokenizer = new StringTokenizer(getFieldList(), ",");
			while (tokenizer.hasMoreTokens()) {
				field = tokenizer.nextToken();
				rec.set(field,getString(field));
			}
			rec.save();
		}catch(Exception ex){
			MyLog.error(this,ex);
		}
	}
}// end of class
////////////////////////////////////////////////////////////////
