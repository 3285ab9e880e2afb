/*
 * Swipe record for imports that identify employees by card number. set captures SWIPECARDID, and
 * before each insert or update the card is resolved to an employeeid. The lookup tries memployee
 * first, then mempl_cardtemp1 for the swipe's date.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;

public class Ttimetemp_import extends Ttimetemp {
	private DbInquiry inqEmp = null;	
	private DbInquiry inqEmpCardTmp = null;
	private String swipeCard = "";
	
	/**
	 * เก็บค่า swipe card id ที่ส่งมาใน set
	 * @return boolean
	 */
	public boolean set(String field,String data){
		// The field is still passed to the parent; for SWIPECARDID the return value is forced to
		// true whatever the parent returned.
		boolean result = super.set(field, data);
		if(field.equalsIgnoreCase("SWIPECARDID")){
			swipeCard = data;
			return true;			
		}
		return result;
	}
	
	/**
	 * set card swipe to employee id 
	 */
	public void setSwipeCard2TimeTmp(){
		// With no card captured, employeeid is left exactly as it was set.
		if(!swipeCard.equals("")){
			try{
				// Each inquiry is built once per instance and reused, so repeated saves only
				// change the filter and refresh.
				if(inqEmp == null){
					inqEmp = new InitialInquiry(userPro).getDbInquiry();
					inqEmp.setSchemaName(userPro.getSchemaName());
					inqEmp.setParam(param);
					inqEmp.initMyTable("memployee" , "","");
					inqEmp.setColumn("employeeid,swipecardid,companyid");
				}
				String cardLiteral = swipeCard.replace("'", "''");
				inqEmp.setFilter("swipecardid='" + cardLiteral + "'");
				inqEmp.refresh();
				// The first matching employee wins.
				if(inqEmp.next())
					set("employeeid",inqEmp.getString("employeeid"));
				else{
					if(inqEmpCardTmp == null){
						inqEmpCardTmp = new InitialInquiry(userPro).getDbInquiry();
						inqEmpCardTmp.setSchemaName(userPro.getSchemaName());
						inqEmpCardTmp.setParam(param);
						inqEmpCardTmp.initMyTable("mempl_cardtemp1" , "","");
						inqEmpCardTmp.setColumn("swipecardid,employeeid,companyid,dateid");
					}
					
					// The temporary card table is date-specific: a row must have dateid equal to
					// the swipe date as YYYYMMDD.
					CscCalendar _swipedate = new CscCalendar(getString("swipedate"));
					inqEmpCardTmp.setFilter("swipecardid='" + cardLiteral + "'" 
						       + " and dateid='" + _swipedate.getYYYYMMDD().replace("'", "''") + "'");
					inqEmpCardTmp.refresh();
					// If neither table matches, employeeid keeps its earlier value.
					if(inqEmpCardTmp.next())
						set("employeeid",inqEmpCardTmp.getString("employeeid"));
				}				
			}catch(Exception e){
				// Errors are wrapped as unchecked, so the triggering pre-insert or pre-update
				// fails.
				throw new RuntimeException(e);
			}
		}
	}
	
	protected boolean preInsertTrigger()throws Exception {	
		boolean result = super.preInsertTrigger();
		// Runs after the parent check but does not change its result. Any lookup error is raised
		// and stops the save.
		setSwipeCard2TimeTmp();		
		return result;
	}
	
	protected boolean preUpdateTrigger() throws Exception {	
		boolean result = super.preUpdateTrigger();
		setSwipeCard2TimeTmp();
		return result;
	}
	
	
}
