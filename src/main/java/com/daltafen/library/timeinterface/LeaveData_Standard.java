/*
 * Read-only input for one leave record: document, employee, leave type and amount, table name,
 * begin and end dates as strings, times as floats.
 */
package com.daltafen.library.timeinterface;

public interface LeaveData_Standard {
	
	// Data input getter
	public String getDocNo() ;
	public String getDocType() ;
	public String getDateID() ;
	public float getM_LV() ;
	public String getTable_Name() ;
	public String getLV_Type() ;
	public String getEmployeeID() ; 
	public String getLV_BG_Date() ;
	public String getLV_EN_Date() ;
	public float getLV_BG_Time() ;
	public float getLV_EN_Time() ;	


}
