/*
 * Checks welfare requisitions sent from the browser over DWR against the configured welfare
 * formula, in the same way as the expense check but with a workflow parameter map. checkAllItems
 * splits each '#'-joined item and stores a padded twelve-field copy in a shared
 * RequisitionHistory. It then runs process on one shared Simmcomplain_nstda record and joins the
 * results, the item's field 12 and its first field into a '#' string at the same index.
 * checkCondition checks one item with no history. process sets most input fields both on the
 * record and in the param map, then reads the pass flag, balances, texts, percent, out-of-limit
 * value and welfareArr[9].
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

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class CheckRequisition 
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
	 * Null entries leave null in the matching slot. The record and history are reused, so each
	 * item's history copy is added before its check and later items see those of earlier ones.
	 */
	public String[] checkAllItems(String[] arrStr) {
		String[] _rechk = null ;
		String[] result = null;
		String[] returnresult = new String[25];
		setUProfile();

		Simmcomplain_nstda inqt = (Simmcomplain_nstda) (new InitialRecord(uprofile)).getDbRecord("Simmcomplain_nstda");
		inqt.setColumn("*");
		RequisitionHistory recHis = new RequisitionHistory(getUProfile());

		for(int n=0; n < arrStr.length; n++){
			if(arrStr[n] != null){
				_rechk = arrStr[n].split("#");
				// the history needs twelve fields; missing trailing ones are empty
				String[] hisData = Arrays.copyOf(_rechk, Math.max(_rechk.length, 12));
				// copyOf pads with null, so the padded tail is filled with empty strings. An item
				// of 8 fields gets slots 8 to 11 set to "", while an item of 12 or more fields has
				// nothing to fill.
				Arrays.fill(hisData, _rechk.length, hisData.length, "");
				recHis.setHData(hisData);
				result = process(_rechk,inqt,recHis);
				// Output order: result 0 to 5, input field 12 (or "" when absent), result 6 to 8,
				// then the item's first field.
				returnresult[n] = result[0]+"#"+result[1]+"#"+result[2]+"#"+result[3]+"#"+result[4]+"#"+result[5]+"#"+(_rechk.length > 12 ? _rechk[12] : "")+"#"+result[6]+"#"+result[7]+"#"+result[8]+"#"+_rechk[0];
			}
		}
		return returnresult ;
	}
	
	public String[] checkCondition(String[] arrStr) {
		String[] _rechk = new String[6];
		setUProfile();

		Simmcomplain_nstda inqt = (Simmcomplain_nstda) (new InitialRecord(uprofile)).getDbRecord("Simmcomplain_nstda");
		
				
		_rechk = process(arrStr,inqt,null);

		return _rechk ;
	}
	
	/**
	 * Fields by position: 0 form welfare id, 1 employee id, 2 cost, 3 gainer id, 4 occur date,
	 * then optional fields 5 to 20. Field 12 is not read here, field 13 goes only to the record,
	 * and field 14 drives setFull and the isfulllimit parameter.
	 */
	private String[] process(String[] arrStr,Simmcomplain_nstda inqt,RequisitionHistory recHis) {
		String[] _rechk = new String[9];

		setUProfile();
		inqt.setColumn("*");
		MyHashMap param = new MyHashMap(true) ;
		String[] welfareArr = null;
		String[] occurdatearr = arrStr[4].split("-");
		
		// accepts yyyy-mm-dd or dd-mm-yyyy, always yields yyyy-mm-dd
		String occurdate = occurdatearr[0].length()==4?(occurdatearr[0]+"-"+occurdatearr[1]+"-"+occurdatearr[2]):
														(occurdatearr[2]+"-"+occurdatearr[1]+"-"+occurdatearr[0]);

		if(arrStr[2].indexOf(",") > -1)
			arrStr[2] = arrStr[2].replaceAll(",","");

		// findingWelfare runs its query twice, once for the record and once for the map; on a
		// lookup error both get an empty welid.
		inqt.set("welid",findingWelfare(arrStr[0]));		
		param.put("welid",findingWelfare(arrStr[0]));		
		
		inqt.set("employeeid",arrStr[1]);
		param.put("employeeid",arrStr[1]);
	
		inqt.set("cost",arrStr[2]);
		param.put("cost",arrStr[2]);
		
		inqt.set("gainerid",arrStr[3]);		
		param.put("gainerid",arrStr[3]);
		
		inqt.set("occurdate",occurdate);
		param.put("occurdate",occurdate);
				
		inqt.set("companyid",uprofile.get("companyid"));
		param.put("companyid",uprofile.get("companyid"));
		
		if(arrStr.length>=6)
		{
			inqt.set("degreeid",arrStr[5]);
			param.put("degreeid",arrStr[5]);
		}
		if(arrStr.length>=7)
		{
			inqt.set("requisid",arrStr[6]);
			param.put("requisid",arrStr[6]);
		}
		
		if(arrStr.length>=8){
			inqt.set("sitewelid",arrStr[7]);
			param.put("sitewelid",arrStr[7]);
		}
		
		if(arrStr.length>=9){
			inqt.set("reqcost",arrStr[8]);
			param.put("reqcost",arrStr[8]);
		}
		
		if(arrStr.length>=10){
			inqt.set("reqtype",arrStr[9]);
			param.put("reqtype",arrStr[9]);
		}
		
		if(arrStr.length>=11) {
			inqt.set("terminal",arrStr[10]);
			param.put("terminal",arrStr[10]);
			// A terminal value containing a slash also yields eduyear, taken from the part after
			// the first slash; for example "A/B" gives "B".
			if(arrStr[10].indexOf("/")>-1){
				String[] edu = arrStr[10].split("/");
				String eduyear = edu[1];
				inqt.set("eduyear", eduyear);
				param.put("eduyear",eduyear);				
			}			
			
		}
		
		if(arrStr.length>=12){
			inqt.set("sitewelgid",arrStr[11]);
			param.put("sitewelgid",arrStr[11]);	
		}		
		
		if(arrStr.length>=14){
			
			inqt.set("refno",arrStr[13]);
		}
		
		if(arrStr.length>=15){
			
			inqt.setFull(arrStr[14]);
			param.put("isfulllimit",arrStr[14]);
		}
		
		if(arrStr.length>=16){
			
			param.put("major",arrStr[15]);
		}
		
		if(arrStr.length>=17){
			param.put("encourage",arrStr[16]);
		}
		
		if(arrStr.length>=18){
			
			param.put("requisgid",arrStr[17]);
		}
		
		if(arrStr.length>=19){
			param.put("jobgradeid",arrStr[18]);

		}
		
		if(arrStr.length>=20) {			
			param.put("budmonth",arrStr[19]);
			inqt.set("budmonth",arrStr[19]);
		}

		if(arrStr.length>=21) {
			param.put("budyear",arrStr[20]);
			inqt.set("budyear",arrStr[20]);				
		}
		
		if(recHis!=null)
			inqt.setRequisitionHistory(recHis);
		
		// The history and the parameter map are handed to the record before the formula array is
		// fetched.
		inqt.setParamWorkflow(param);
		welfareArr = inqt.getFormulaArr();
		_rechk[0] = String.valueOf(inqt.checkFormula(welfareArr));

		// As in the expense check, empused 0 or -1 gives balance 0, and slot 3 is the limit less
		// prior use, clamped at 0.00.
		if(inqt.getEmpused() != 0 && inqt.getEmpused() != -1)
			_rechk[1] = String.valueOf(inqt.getEmpused() - Double.parseDouble(arrStr[2]));
		else
			_rechk[1] = String.valueOf(0);
		
		_rechk[2] = String.valueOf(welfareArr[2]);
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

		if(getUProfile().get("lang").equalsIgnoreCase("tha"))
			_rechk[4] = welfareArr[3];
		else
			_rechk[4] = welfareArr[4];

		_rechk[6] = String.valueOf(inqt.getPercent());
		_rechk[7] = String.valueOf(inqt.getOutLimit());

		// welfareArr needs at least ten entries, since slot 8 copies welfareArr[9].
		_rechk[8] = String.valueOf(welfareArr[9]);
		
		return _rechk;
	}
	
	
	/**
	 * Maps the form's wf_id to its welid in Welfareconfigwf, with single quotes doubled. When no
	 * row matches, the input id is returned; any failure is logged and yields an empty string
	 * instead of an exception.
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
		}
		return "";
	}
	/**
	 * Prints the part count and the parts of a sample '#' split, "3 aaaa#bbbbb#cccc"; nothing else
	 * in this class calls it.
	 */
	public static void main ( String[]args) {
			String aaa = "aaaa#bbbbb#cccc";
			String[] a=aaa.split("#");
			System.out.println(a.length+" "+a[0]+"#"+a[1]+"#"+a[2]);
	}
}
