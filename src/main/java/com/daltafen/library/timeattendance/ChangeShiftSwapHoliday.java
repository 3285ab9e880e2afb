package com.daltafen.library.timeattendance;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.service.TA_Service;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Replaces holiday days in an added working shift with the holiday variant of the new shift.
 */
public class ChangeShiftSwapHoliday extends TA_Service{
	private DbRecord recTime0exists = null;
	
	public ChangeShiftSwapHoliday(UProfile up) {
		setUProfile(up);
	}
	
	/**
	 * check workingshift(ws) that have Holiday eventgroup. If ws have then genWorkingShift to add swap holiday to wsAdd 
	 * @param newShift
	 * @param dbEMP
	 * @param stDate
	 * @param enDate
	 * @param ws working shift original
	 * @param wsAdd working shift to add shift
	 * @return wsAdd was modify
	 */
	public WorkingShift genWorkingShiftAddSwapHoliday(String newShift, DbRecord dbEMP, String stDate, String enDate, WorkingShift ws, WorkingShift wsAdd){
		// wsAdd is changed in place and the same object is returned, also after an exception.
		WorkingShift wsAddNew = wsAdd;
		try{
			/* only case config SWAP_SH = Y and shift change is not Holiday type */
			if(StaticConfig.getConfigCompany(getUProfile(), "SWAP_SH").equals("Y") && newShift.indexOf("H")==-1	){
				/* Step 1 : Get holiday list. That have changed shift with event holiday */
				List<String> listHoliday = new Vector<String>();
				Iterator it =  ws.keySet().iterator();
				while(it.hasNext()){
					String dsKey = it.next().toString();
					DayShift ds = (DayShift)ws.get(dsKey);
					Iterator it2 = ds.keySet().iterator();
					// Only the first shift of each day is checked for a holiday event group.
					if(it2.hasNext()){
						Shift sh = (Shift)ds.get(it2.next().toString());
						if(sh.getEventGroup().indexOf("H")>=0){
							listHoliday.add(dsKey);
						}
					}
				}//end while
				
				/* Step 2 : Make sure that holiday type for shift holiday(new ShiftHoliday) is exists in mtime0*/
				String newShiftHoliday = newShift+"H";
				if(listHoliday.size()>0 && isExistsTime0(newShiftHoliday)){
					/* Step 3 : Gen workingshift for shift holiday(new ShiftHoliday)*/
					Mtime0 recAdd = (Mtime0) new InitialRecord(getUProfile()).getDbRecord("Mtime0");
					recAdd.set("companyid", getUProfile().get("companyid"));
					recAdd.setEmpRec(dbEMP);
					CscCalendar cst = new CscCalendar();
					CscCalendar cen = new CscCalendar();
					for(String strDate : listHoliday){
						recAdd.set("time0id", newShiftHoliday);
						if(recAdd.search()==1){
							cst.setCscCalendar(strDate);cen.setCscCalendar(strDate);
							// Generates a one-day working shift for that holiday date only.
							WorkingShift wsHol = recAdd.genWorkingShift(cst, cen, "true");
							if(wsHol.containsKey(strDate) && wsAddNew.containsKey(strDate)){
								DayShift dsNew = (DayShift)wsHol.get(strDate);
								DayShift dsAdd = (DayShift)wsAddNew.get(strDate);
								Iterator itNew = dsNew.keySet().iterator();
								Iterator itAdd = dsAdd.keySet().iterator();
								// Only the first shift of the day in wsAdd is swapped. Any further
								// shifts that day stay.
								if(itNew.hasNext() && itAdd.hasNext()){
									Shift shNew = (Shift)dsNew.get(itNew.next().toString());
									String keyShAdd = itAdd.next().toString();
									dsAdd.remove(keyShAdd);
									dsAdd.put(shNew);
								}
							}//end if
						}//end if
					}//end for
					return wsAddNew;
				}else return wsAddNew;
			}//end if
		}catch(Exception e){
			MyLog.error(this,getUProfile(), e);
		}
		return wsAddNew;	
	}
	
	private boolean isExistsTime0(String time0id){
		boolean result = false;
		try{
			// The lookup record is created once and reused for every later call on this instance.
			if(recTime0exists == null){
				recTime0exists = new InitialRecord(getUProfile()).getDbRecord("mtime0");
				recTime0exists.setColumn("*");
			}
			recTime0exists.set("companyid", getUProfile().get("companyid"));
			recTime0exists.set("time0id", time0id);
			result = recTime0exists.search()==1;
			
		}catch(Exception e){
			MyLog.error(this,getUProfile(), e);
		}
		return result;
	}
	

}
