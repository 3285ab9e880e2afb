/*
 * Computes two count fields for an activity record from the tactivities table. Names containing
 * "regcount" count rows with the same activitiesid and activid where regfrom='0'. Names containing
 * "inccount" count rows where actstatus='0'. Any other name is served by the parent.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp0;
import com.daltafen.library.session.keepLog;
import com.daltafen.library.utilities.MyLog;

import org.apache.log4j.Logger;

public class Tactivities extends RecordCmp0{
	
	private  static final Logger Log = Logger.getLogger(Tactivities.class); 

	public Tactivities(){
		super("Tactivities","Tactivities Table");	
      
	}

	public FieldManager getField(String fieldName){
		FieldManager fm = super.getField(fieldName);
		if (fieldName.indexOf("regcount") != -1) {
			fm = initField(fieldName);
			Log.info("///////////////////"+"FieldName"+"/////////////="+initField(fieldName));
			fm.set(getRegCount(" and regfrom='0'"));
		} 
		else if (fieldName.indexOf("inccount") != -1) {
			fm = initField(fieldName);
			Log.info("///////////////////"+"FieldName"+"/////////////="+initField(fieldName));
			fm.set(getRegCount(" and actstatus='0'"));
		} 
		return fm;		
	
	} 

	/**
	 * The extra filter must start with " and ". The count comes back as text, or "" after a logged
	 * error.
	 */
	private String getRegCount(String Filter)
	{
		try
		{
		DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry();
		inq.initMyTable("tactivities", "", "");
		inq.setColumn(this.getFieldList());
		inq.setFilter("activitiesid='"+quoteLiteral(getString("activitiesid"))+"' and activid='"+quoteLiteral(getString("activid"))+"'"+Filter);
		inq.refresh(); 
		return String.valueOf(inq.recCount());
		}
		catch (Exception e){MyLog.error((keepLog) this,e);}
		return "";
	}

	private static String quoteLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
}
