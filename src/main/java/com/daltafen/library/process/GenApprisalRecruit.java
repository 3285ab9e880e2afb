/*
 * Generates recruitment appraisal records from a hiring request. process() first calls setDefVar,
 * then loads the form definitions, then queries applicant and committee-member pairs. processRec
 * walks the pairs, and for each pair listed on the screen it saves one tapstran row plus one
 * tastran row per assessment item of each sub-form. It reuses the same two DbRecord objects, whose
 * shared columns process() sets once.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.HashMap;

public class GenApprisalRecruit extends GenApprisalTransaction
{
	/**
	 * Set from the screen in setDefVar and stored by saveTapstran as apsasssource.
	 */
	private String requestid = "";
	private String apsid = "";
	private String form = "";
    protected String type_rec = "RC10";
	private String apsyear ="";
	private String sequence ="";

	/**
	 * apsyear defaults to the current calendar year as text and sequence to "1".
	 */
	public GenApprisalRecruit()
	{
		apsyear = new CscCalendar().getYear() + "";
		sequence = "1";

	}

	// doubles single quotes so the value stays inside its SQL literal
	private String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Selects distinct applicant, company and committee-member rows for the screen's request with
	 * interviewstatus '0'. If setInfo throws, the error is printed and the DataSet is still
	 * returned.
	 */
	private DataSet getProcessListRec()
	{

		DataSet ds_emp = null;
		String dbtype = "";
		try
		{
			dbtype = ((CscConnection)StaticProperties.myConnection.getConnection(getUProfile().get("dbname"),getUProfile())).getVendor();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		String plus = dbtype.equalsIgnoreCase("ORACLE") ? "||" : "+";
		String requestid = getScreenValue("requestid");
		ds_emp = new DataSet();
		try
		{
			ds_emp.setInfo(
				" select distinct mp.applicantid employeeid, mp.companyid " +
					"\t, mc.employeeid assessor " +
					" from mappointment mp, mcommittee mc, mcandidatere md " +
					" where mc.requestid = '"+escapeSql(requestid)+"' " +
					"\tand mc.requestid = mp.requestid " +
					" \tand md.requestid = mp.requestid " +
					"\tand md.applicantid = mp.applicantid " +
					"\tand mp.interviewstatus = '0' "
			, upf.get("dbname"), "tapstran");
			ds_emp.initConnection(upf);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return ds_emp;
	}

	/**
	 * Must run before loadForm. It sets apsid from the request's interviewform, then form, a comma
	 * list of sub-forms, from the Tapstran0 row for that apsid; when a lookup finds no row, the
	 * field keeps its earlier value.
	 */
	protected void setDefVar(){
		requestid = getScreenValue("requestid");
		DbInquiry inq_req = new InitialInquiry(getUProfile()).getDbInquiry("Mrequest");
		try {
			inq_req.setColumn("*");
			inq_req.setFilter("requestid = '"+escapeSql(requestid) + "' and companyid = '"+getUProfile().getCompanyid() + "' ");
			inq_req.refresh();
			if (inq_req.next()){
				apsid = inq_req.getString("interviewform");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbInquiry inq_form = new InitialInquiry(getUProfile()).getDbInquiry("Tapstran0");
		try {
			inq_form.setColumn("*");
			String filter = "apsid = '"+apsid + "' and companyid = '"+getUProfile().getCompanyid() + "' " ;
			inq_form.setFilter(filter);
			inq_form.refresh();
			if (inq_form.next()){
				form = inq_form.getString("form");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		astype = type_rec;

	}

	/**
	 * Always true, so the document check in process() never stops this generation.
	 */
	protected boolean checkOldData(String docNo, String override, String apsyear, String sequence)
		throws RemoteException{
		return true;
	}

	protected boolean loadForm(){

		return super.loadFormList(form);
	}

	protected void saveTapstran0(int count) {

	}

	protected String getValidCode(String pl){
		return "APSGRADE4";
	}

	public void process()
	{
		setDefVar();
		try
		{
			int recCount = 0;
			if (checkOldData(apsid, override, apsyear, sequence)==false){
				setFullMessage("Documnet number have already exist. Please change document number!");
				return;
			}
			DataSet ds_emp = getProcessListRec();
			// If the form cannot be loaded, the run ends here with a message and nothing saved.
			if(!loadForm())
			{
				setFullMessage("Have no assessment form for generate or wrong form no!");
				return;
			}
			// Only per-pair and per-item columns change later, before each save.
			DbRecord tapstran = new InitialRecord(getUProfile()).getDbRecord("tapstran");
			tapstran.setColumn("*");
			tapstran.set("apsid", apsid);
			tapstran.set("ggid", groupGrade);
			tapstran.set("astid", astype);
			tapstran.set("companyid", getUProfile().get("companyid"));
			tapstran.set("apsyear", apsyear);
			tapstran.set("sequence", sequence);

			DbRecord tastran = new InitialRecord(getUProfile()).getDbRecord("tastran");
			tastran.setColumn("*");
			tastran.set("apsid", apsid);
			tastran.set("companyid", getUProfile().get("companyid"));
			tastran.set("apsyear", apsyear);
			tastran.set("sequence", sequence);


			processRec(ds_emp, tapstran, tastran);

		} catch (Exception e)
		{
			MyLog.error(this, e);
		}
		// Reached after caught errors too, but not after the early returns above.
		CscCalendar end = new CscCalendar();
		MyLog.info(this, "----------------------END TIME " + end.getHHMMSSFULL() + "-----------------------------------------------------------");
	}

	/**
	 * A pair is generated only if ",employee:assessor," appears in list_gen. For example,
	 * ",E1:A1,E2:A2," selects E1 with A1, while E1 with A3 counts as a failure. isCancle() stops
	 * the loop early, and an exception keeps the rows already saved.
	 */
	protected void processRec(DataSet ds_emp, DbRecord tapstran, DbRecord tastran) {
		try
		{

			String list_gen = getScreenValue("list_gen");
			int c_succ = 0;
			int c_fail = 0;

			String[] sub_form = form.split(",");
			String[] sub_asid = null;

			StringBuilder succ = new StringBuilder();
			StringBuilder fail = new StringBuilder();

			for (int i = 0; ds_emp.next() && !isCancle(); i++)
			{
				// Commas on both sides stop E1:A1 from matching inside E11:A1.
				String gen_list = "," + ds_emp.getString("employeeid") + ":" + ds_emp.getString("assessor") + ",";
				if (list_gen.indexOf(gen_list) > -1){
					alive("[" + i + "] ID : " + ds_emp.getString("employeeid"));
					saveTapstran(tapstran, ds_emp);
					for (int i_f = 0; i_f < sub_form.length; i_f++)
					{
						if (sub_form[i_f].equals("")){
							continue;
						}
						// sub_asid lists the item ids of the sub-form; ids absent from h_ass are
						// skipped.
						HashMap h_form = (HashMap) h_assform.get(sub_form[i_f]);
						alive("[" + i + "] ID : " + ds_emp.getString("employeeid"));
						sub_asid = (String[]) h_form.get("sub_asid");
						if (sub_asid.length > 0)
						{
							for (int i_as = 0; i_as < sub_asid.length; i_as++)
							{
								HashMap h_as = (HashMap) h_ass.get(sub_asid[i_as].trim());
								if (h_as == null)
								{
									continue;
								}
								alive("[" + i + "] ID : " + ds_emp.getString("employeeid"));
								saveTastran(tastran, ds_emp, h_as, sub_form[i_f]);

							}

						}
					}
					c_succ ++;
					// A line break follows every tenth id, for example after the 10th and 20th.
					succ.append(ds_emp.getString("employeeid") + ":" + (c_succ % 10 == 0 ? "\n" : ""));
				}else{
					c_fail ++;
					fail.append(ds_emp.getString("employeeid") + ":" + (c_fail % 10 == 0 ? "\n" : ""));
				}

			}
			saveTapstran0(c_succ);
			setFullMessage("success generate form!\n--------------------\n" +
				"success : " + c_succ + "\n" +
				succ + "\n" +
				"--------------------\n" +
				"fail (not have assessor): " + c_fail + "\n" +
				fail
			);
		}catch (Exception e){
			e.printStackTrace();
			setFullMessage("Generate form failed, some records may have been saved!\n" + e.getMessage());
		}
	}

	protected void saveTapstran(DbRecord tastran, DataSet ds_emp) {
		try{
			tastran.set("apsassessy", ds_emp.getString("employeeid"));
			tastran.set("apsassessor", ds_emp.getString("assessor"));
			tastran.set("apsasssource", requestid);
			tastran.save();

		}catch (Exception e){
			MyLog.error(this, e);
		}
	}

	/**
	 * Copies one item's settings from h_as. If a key is missing, toString() throws
	 * NullPointerException, which is logged, and only that item is skipped.
	 */
	private void saveTastran(DbRecord tastran, DataSet ds_emp, HashMap h_as, String asfid){
		try{
			tastran.set("apsassessy", ds_emp.getString("employeeid"));
			tastran.set("apsassessor", ds_emp.getString("assessor"));
			tastran.set("asfid", asfid);
			tastran.set("asid", h_as.get("asid").toString());
			tastran.set("asrnecessary", h_as.get("asnecessary").toString());
			tastran.set("asgid", h_as.get("asgid").toString());
			tastran.set("asrweight", h_as.get("asweight").toString());
			tastran.set("asrmaxscore", h_as.get("asmaxscore").toString());
			tastran.set("asrsumscoremax", h_as.get("assumscoremax").toString());
			tastran.save();

		}catch (Exception e){
			MyLog.error(this, e);
		}
	}

}
