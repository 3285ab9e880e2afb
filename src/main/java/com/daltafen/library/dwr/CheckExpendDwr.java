/*
 * Checks welfare expense claims sent from the browser over DWR against the configured welfare
 * formula. checkAllItems splits each '#'-joined item, runs process on one shared
 * Simmcomplain_nstda record and one RequisitionHistory, and joins the eight results plus the
 * item's first field back into a '#' string at the same index. checkCondition checks a single,
 * already split item with no history. process normalises the date and cost, maps the form's
 * welfare id through findingWelfare and copies optional trailing fields into a data map. It then
 * reads the pass flag, balances, texts, percent and out-of-limit value from the record.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Simmcomplain_nstda;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.RequisitionHistory;
import com.daltafen.library.utilities.UProfile;

import javax.servlet.http.HttpServletRequest;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class CheckExpendDwr 
{
	protected UProfile uprofile ;
	
	public void setUProfile()
	{
		WebContext ctx = WebContextFactory.get();
		HttpServletRequest req = ctx.getHttpServletRequest();		
		uprofile = (UProfile) req.getSession().getAttribute("userprofile");
    }

	public UProfile getUProfile(){ return uprofile ; }
	
	/**
	 * Null entries are skipped and leave null in the matching output slot. Because inqt and recHis
	 * are shared, each item is checked with the history built up by the items before it.
	 */
	public String[] checkAllItems(String[] arrStr) {
		String[] _rechk = null ;
		String[] result = null;
		String[] returnresult = new String[11];
		setUProfile();
		Simmcomplain_nstda inqt = (Simmcomplain_nstda) (new InitialRecord(uprofile)).getDbRecord("Simmcomplain_nstda");
		inqt.setColumn("*");
		RequisitionHistory recHis = new RequisitionHistory(getUProfile());
		for(int n=0; n < arrStr.length; n++){
			if(arrStr[n] != null){
				_rechk = arrStr[n].split("#");
				result = process(_rechk,inqt,recHis);
				returnresult[n] = result[0]+"#"+result[1]+"#"+result[2]+"#"+result[3]+"#"+result[4]+"#"+result[5]+"#"+result[6]+"#"+result[7]+"#"+_rechk[0];
			}
		}
		return returnresult ;
	}
	
	/**
	 * The six-slot array is replaced by the eight-slot result of process; with no history the item
	 * is checked on its own.
	 */
	public String[] checkCondition(String[] arrStr) {
		String[] _rechk = new String[6];
		setUProfile();
		Simmcomplain_nstda inqt = (Simmcomplain_nstda) (new InitialRecord(uprofile)).getDbRecord("Simmcomplain_nstda");		
		_rechk = process(arrStr,inqt,null);
		return _rechk ;
	}
	
	/**
	 * Fields by position: 0 form welfare id, 1 employee id, 2 cost, 3 gainer id, 4 occur date;
	 * fields 5 to 15 are optional extras copied into the data map only when the array is long
	 * enough.
	 */
	private String[] process(String[] arrStr,Simmcomplain_nstda inqt,RequisitionHistory recHis){
		
		String[] _rechk = new String[8];

		setUProfile();
		inqt.setColumn("*");
		String[] welfareArr = null;
		String[] occurdatearr = arrStr[4].split("-");
		
		// accepts yyyy-mm-dd or dd-mm-yyyy, always yields yyyy-mm-dd
		String occurdate = occurdatearr[0].length()==4?(occurdatearr[0]+"-"+occurdatearr[1]+"-"+occurdatearr[2]):
														(occurdatearr[2]+"-"+occurdatearr[1]+"-"+occurdatearr[0]);
		// Thousands separators are stripped in place, so "1,250.50" becomes "1250.50"; arrStr[2]
		// must then parse as a double, or the later parseDouble calls throw.
		if(arrStr[2].indexOf(",") > -1)
			arrStr[2] = arrStr[2].replaceAll(",","");

		inqt.set("welid",findingWelfare(arrStr[0]));
		inqt.set("employeeid",arrStr[1]);
		inqt.set("cost",arrStr[2]);
		inqt.set("gainerid",arrStr[3]);
		inqt.set("occurdate",occurdate);
		inqt.set("companyid",uprofile.get("companyid"));
		
		MyHashMap hm = new MyHashMap(true);

		
		if(arrStr.length>=6)
		{
			hm.put("exp_type",arrStr[5]);
		}
		if(arrStr.length>=7)
		{
			hm.put("location_type",arrStr[6]);
		}
		if(arrStr.length>=8){
			hm.put("proviceid",arrStr[7]);
		}

		if(arrStr.length>=9){
			hm.put("countryid",arrStr[8]);
		}
		if(arrStr.length>=10){
			hm.put("startdate",arrStr[9]);	
		}
		
		if(arrStr.length>=11){
			hm.put("enddate",arrStr[10]);
		}

		if(arrStr.length>=12){
			hm.put("trav_by",arrStr[11]);
		}
		if(arrStr.length>=13){
			hm.put("trav_type",arrStr[12]);
		}
		if(arrStr.length>=14){
			hm.put("vehiclestatus",arrStr[13]);
		}
		if(arrStr.length>=15){
			hm.put("pedestalstatus",arrStr[14]);
		}

		if(arrStr.length>=16){
			hm.put("day",arrStr[15]);
		}

		if(recHis!=null){
			// each item of the form joins the history, so the formula sees it with the items before it
			MyHashMap his = (MyHashMap) hm.clone();
			his.put("welid",arrStr[0]);	his.put("employeeid",arrStr[1]);	his.put("cost",arrStr[2]);
			his.put("gainerid",arrStr[3]);	his.put("occuredate",arrStr[4]);
			recHis.setHData(his);
			inqt.setRequisitionHistory(recHis);
		}

		// The data map, and the history if any, are handed to the record before the formula array
		// is fetched.
		inqt.setHdata(hm);
		welfareArr = inqt.getFormulaArrPtt();

		_rechk[0] = String.valueOf(inqt.checkFormula(welfareArr));

		// An empused value of 0 or -1 gives a balance of 0; any other value gives empused minus
		// this claim's cost.
		if(inqt.getEmpused() != 0 && inqt.getEmpused() != -1)
			_rechk[1] = String.valueOf(inqt.getEmpused() - Double.parseDouble(arrStr[2]));
		else
			_rechk[1] = String.valueOf(0);
		
		_rechk[2] = String.valueOf(welfareArr[2]);
		// Slot 3 is the limit less what was used before this claim: for limit 5000, empused 3000
		// and cost 1000 it is 5000 - (3000 - 1000) = 3000. A zero limit gives 0, and a negative
		// result is shown as 0.00.
		if(Double.parseDouble(welfareArr[2]) == 0){
			_rechk[3] = String.valueOf(0);
		}else{
			if(inqt.getEmpused() != 0 && inqt.getEmpused() != -1)
				_rechk[3] = String.valueOf(Double.parseDouble(welfareArr[2]) - (inqt.getEmpused() - Double.parseDouble(arrStr[2])));
			else
				_rechk[3] = String.valueOf(Double.parseDouble(welfareArr[2]));
		}
		if(Double.parseDouble(_rechk[3])<0 ){
			_rechk[3] = "0.00";
		}

		_rechk[5] = welfareArr[5];

		// Profiles whose lang is "tha" in any case get welfareArr[3]; all others get
		// welfareArr[4].
		if(getUProfile().get("lang").equalsIgnoreCase("tha"))
			_rechk[4] = welfareArr[3];
		else
			_rechk[4] = welfareArr[4];
		
		_rechk[6] = String.valueOf(inqt.getPercent());
		_rechk[7] = String.valueOf(inqt.getOutLimit());

		return _rechk;
	}

	/**
	 * Looks up the welid configured for a form's wf_id in Welfareconfigwf, doubling single quotes
	 * in the filter value. When no row matches, the input id is returned unchanged; a failure is
	 * logged and rethrown unchecked, which ends the whole DWR call.
	 */
	private String findingWelfare(String wfid)
	{
		try
		{
			DbInquiry WelfareInq = (new InitialInquiry(getUProfile())).getDbInquiry();
			WelfareInq.initMyTable("Welfareconfigwf", "", "");
			WelfareInq.setColumn( "welid,wf_id,companyid");
			WelfareInq.setFilter( "wf_id='" + (wfid == null ? null : wfid.replace("'", "''")) + "'" );
			WelfareInq.refresh();

			if(WelfareInq.next()){
				return WelfareInq.getString("welid");
			}else{
				return wfid ;
			}
		}
		catch(Exception ex)
		{
			MyLog.error( this , ex );
			throw new RuntimeException(ex);
		}
	}
	
}
