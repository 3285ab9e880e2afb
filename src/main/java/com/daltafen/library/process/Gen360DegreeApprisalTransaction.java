/*
 * Generates appraisal transaction rows for a batch of employees chosen by screen filters.
 * setDefVar reads the screen map first. checkOldData then either deletes earlier rows for the
 * document (override "1") or refuses a document number already in use, and the employee list and
 * assessment definitions are loaded before any row is written. For the AP10, CSN2 and AP40 types
 * the definitions come from the comma-separated FORMS value; for AP30 they are built per job from
 * key-factor tables and split into six buckets by assessment type. Qualifying employees get
 * tapstran_bu header rows and tastran_bu detail rows, one per subdata piece, and a summary message
 * counts successes and failures.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.databean.MyDataList;
import com.daltafen.library.databean.MyTastran;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ThaiUtilities;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

public class Gen360DegreeApprisalTransaction extends MyProcess
{
	/**
	 * Filled from the screen by setDefVar at the start of process(); the defaults only matter if
	 * another method runs before it.
	 */
	protected String apsid = "", override = "0", title = "", objective = ""
			,referid = "", tdesc = "", edesc = "";
	protected String stdate = "",endate="",pstdate="",pendate="",form = "", astype = "",groupGrade = "";
	/**
	 * Codes compared against the ASTYPE screen value to choose between the form-list path and the
	 * competency path.
	 */
	protected String type_year = "AP10", type_comp = "AP30", type_csn02 = "CSN2", type_360 = "AP40";
	/**
	 * h_assform is keyed by form id on the form-list path and by job code on the competency path;
	 * h_ass is keyed by asid. Nothing here clears them, so a later run on the same instance reuses
	 * what is already cached.
	 */
	protected HashMap h_assform = new HashMap(), h_ass = new HashMap();
	protected String confirm_stat = "0";
	protected String apsyear = "", sequence = "";
	
	
	/**
	 * Returns the form-list result for AP10, CSN2 and AP40. For AP30 it still loads the job
	 * definitions but yields false, and process() carries on for that type anyway.
	 */
	protected boolean loadForm()
	{
		try
		{
			if(astype.equals(type_year) || astype.equals(type_csn02) || astype.equals(type_360))
			{
				return loadFormList(form);
			}
			if(astype.equals(type_comp)) loadFormCompetency();
			return false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		
	}
	
	/**
	 * Builds one h_assform entry per form id found in Masform for the company, holding the form
	 * weight and the form's asid array from Masform1, and caches each assessment's details in
	 * h_ass. Returns true when at least one form was loaded.
	 */
	protected boolean loadFormList(String form_list)
	{
		if(form_list.trim().length() > 0)
		{
			String companyid = getUProfile().get("companyid");
			// Pieces are not trimmed one by one; processYear splits the form string the same way,
			// so its lookup keys match these.
			String[] tmp_list = form_list.trim().split(",");
			DbRecord rec_form = new InitialRecord(getUProfile()).getDbRecord("Masform");
			DbInquiry inq_form1 = new InitialInquiry(getUProfile()).getDbInquiry("Masform1");
			
			DbRecord rec_ass = new InitialRecord(getUProfile()).getDbRecord("Massess");
			try
			{
				String list_asid = "";
				HashMap sub_h_assform , sub_h_ass;
				
				for(int i = 0; i < tmp_list.length; i++)
				{
					if(!tmp_list[i].equals(""))
					{
						alive("load data form:" + tmp_list[i]);
					
						rec_form.set("asfid",tmp_list[i]); 
						rec_form.set("companyid",companyid);
						//search form
						if(rec_form.search() == 1)
						{
							// Cleared for each found form so that asids from earlier forms do not
							// leak into this one.
							list_asid = "";
							sub_h_assform = new HashMap();
							sub_h_assform.put("asfid",rec_form.getString("asfid"));
							sub_h_assform.put("asfweight",rec_form.getString("asfweight"));
							
							
							//search ass form detail
							inq_form1.setFilter("asfid = '" + escapeSql(rec_form.getString("asfid")) + "'");
							inq_form1.refresh();
							if(inq_form1.recCount() > 0)
							{
								while(inq_form1.next())
								{
									// Collects the form's asids in query order, e.g. "A1,A2,A3",
									// which is split back into an array below.
									list_asid = list_asid + (list_asid.equals("") ? "" : ",") + inq_form1.getString("asid");
									// An assessment shared by several forms is looked up and
									// stored only once.
									if(!h_ass.containsKey(inq_form1.getString("asid")))
									{
										//search ass detail
										rec_ass.set("asid",inq_form1.getString("asid"));
										rec_ass.set("companyid",companyid);
										if(rec_ass.search() == 1)
										{
											sub_h_ass = new HashMap();
											sub_h_ass.put("asid", rec_ass.getString("asid"));
											sub_h_ass.put("asnecessary", rec_ass.getString("asnecessary"));
											sub_h_ass.put("asgid",rec_ass.getString("asgid"));
											sub_h_ass.put("asweight",rec_ass.getString("asweight"));
											sub_h_ass.put("asmaxscore",rec_ass.getString("asmaxscore"));
											// Maximum weighted score for the item, e.g. asmaxscore
											// 5 and asweight 0.2 give 1.0.
											sub_h_ass.put("assumscoremax", rec_ass.getDouble("asmaxscore") * rec_ass.getDouble("asweight"));
											h_ass.put(rec_ass.getString("asid"), sub_h_ass);
										}
									}
								}
							}
							// A form with no Masform1 rows yields an array holding one empty
							// string; processYear finds no h_ass entry for it and writes no
							// details.
							sub_h_assform.put("sub_asid", list_asid.split(","));
							h_assform.put(tmp_list[i],sub_h_assform);
						}
					}
				}
				if(h_assform.size() > 0) return true;
				else return false;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Loads one definition per distinct job among the filtered employees, built from the job's key
	 * factors (mkeyass_jobcode) and the assessments linked to each key factor (mkeyass_assess).
	 * Results go into h_assform under the job code, with assessments grouped by their astype value
	 * into six vectors.
	 */
	private boolean loadFormCompetency()
	{
		DataSet ds_job = new DataSet();
		try
		{
			// Jobs come from the same employee filter as the process list, so only jobs of
			// selected employees are loaded.
			ds_job.setInfo("select distinct job from memployee where " + getEmpFilter() + "order by job",upf.get("dbname"),"memployee");
			ds_job.initConnection(upf);
			String companyid = getUProfile().get("companyid");
			String job = null;
			DbInquiry inq_kasjob = new InitialInquiry(getUProfile()).getDbInquiry("mkeyass_jobcode");
			DbInquiry inq_kasass = new InitialInquiry(getUProfile()).getDbInquiry("mkeyass_assess");
			DbRecord rec_ass = new InitialRecord(getUProfile()).getDbRecord("Massess");
			HashMap sub_h_assform , sub_h_ass;
			// This local int shadows the astype field within this method.
			int astype = 0;
			inq_kasjob.setOrderBy("keytype,kasid");
			inq_kasass.setOrderBy("asid");
			Vector[] v_type ;
			while(ds_job.next())
			{
				job = ds_job.getString("job");
				// Jobs already cached by an earlier call are not reloaded.
				if(!h_assform.containsKey(job))
				{
					alive("load data form for job:" + job);
					
					//select key factor
					inq_kasjob.setFilter("jobcodeid = '" + escapeSql(job) + "'");
					inq_kasjob.refresh();
					// A job with no key-factor rows gets no entry, and processCompetency then
					// counts its employees under fail_kc.
					if(inq_kasjob.recCount() > 0)
					{
						sub_h_assform = new HashMap();
						sub_h_assform.put("asfid",job);
						sub_h_assform.put("asfweight",0.0);
	
						// One bucket per astype value from 0 to 5.
						v_type = new Vector[6];
						for(int i_v = 0; i_v < v_type.length; i_v++) v_type[i_v] = new Vector();
						
						while(inq_kasjob.next())
						{
							//select ability towards key factor
							inq_kasass.setFilter("kasid = '" + escapeSql(inq_kasjob.getString("kasid")) + "'");
							inq_kasass.refresh();
							
							if(inq_kasass.recCount() > 0)
							{
								while(inq_kasass.next())
								{
									//select ability detail
									rec_ass.set("asid",inq_kasass.getString("asid"));
									rec_ass.set("companyid",companyid);
									if(rec_ass.search() == 1)
									{
										sub_h_ass = new HashMap();
										sub_h_ass.put("asid", rec_ass.getString("asid"));
										sub_h_ass.put("astype", rec_ass.getString("astype"));
										sub_h_ass.put("asnecessary", rec_ass.getString("asnecessary"));
										sub_h_ass.put("asgid",rec_ass.getString("asgid"));
										// Weight and maximum score come from the key-factor row,
										// not from Massess as on the form-list path.
										sub_h_ass.put("asweight",inq_kasjob.getString("weight"));
										sub_h_ass.put("asmaxscore",inq_kasjob.getString("standard"));
										// For example, a standard of 4 and a weight of 25 give
										// 100.0.
										sub_h_ass.put("assumscoremax",inq_kasjob.getCurrentDbRecord().getDouble("standard") * inq_kasjob.getCurrentDbRecord().getDouble("weight"));
										// A later job holding the same asid replaces this h_ass
										// entry, but the vectors keep their own map objects, so
										// each job keeps its own weight and standard.
										h_ass.put(rec_ass.getString("asid"), sub_h_ass);
										
										astype = rec_ass.getInt("astype");
										// Assessments whose astype lies outside 0..5 are left out
										// of every bucket and so produce no detail rows.
										if(astype >= 0 && astype < v_type.length) v_type[astype].add(sub_h_ass);
									}
								}
							}
						}
						// All six keys are stored even when empty; processCompetency reads every
						// one without a null check.
						for(int i_v = 0; i_v < v_type.length; i_v++)
							sub_h_assform.put("asid_type" + i_v, v_type[i_v]);
						h_assform.put(job,sub_h_assform);
					}
				}
			}
			// The connection is also closed in the catch block, so both exits release it.
			ds_job.closeConnection();
			if(h_assform.size() > 0) return true;
			else return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ds_job.closeConnection();
		}
		return false;
	}
	
	
	/**
	 * Returns the single process label shown for this job.
	 */
	public Vector getProcessList()
	{
		Vector v_emp = new Vector();
		v_emp.add("Process Appraisal");
		return v_emp;

	}
	/**
	 * Chooses the employee list builder by type; any other type gives null.
	 */
	protected MyDataList getProcessListAPS()
	{
		try
		{
			if(astype.equalsIgnoreCase(type_year) || astype.equals(type_csn02)  || astype.equals(type_360)) return getProcessListYear();
			else if(astype.equalsIgnoreCase(type_comp)) return getProcessListCompetency();
			else return null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	/**
	 * Lists employees through the APPRAISAL/AS104 definition, filtered by getEmpFilter; an
	 * exception during init is printed and the list is returned anyway.
	 */
	private MyDataList getProcessListYear()
	{
		MyDataList dataList = new MyTastran(getUProfile());
		try
		{
			dataList.setDbXmlName("APPRAISAL/AS104");
			dataList.setFilter(getEmpFilter());
			dataList.init();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return dataList;
	}
	
	/**
	 * Builds the list the same way as the yearly path.
	 */
	private MyDataList getProcessListCompetency()
	{
		MyDataList dataList = new MyTastran(getUProfile());
		try
		{
			dataList.setDbXmlName("APPRAISAL/AS104");
			dataList.setFilter(getEmpFilter());
			dataList.init();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return dataList;
	}
	
	/**
	 * Runs one generation: read the screen, check or clear the document, load employees and
	 * definitions, then write rows by type.
	 */
	@Override
	public void process()
	{
        setDefVar();
		try
		{
			int recCount = 0;
			
			// The current user's employee id is passed as the assessor for the override delete.
			if(!checkOldData(apsid,override,getUProfile().get("employeeid"),apsyear,sequence))
			{
				setFullMessage("Documnet number have already exist. Please change document number!");
				return;
			}
			
			
			MyDataList ds_emp = getProcessListAPS();
			recCount = ds_emp.size();
			if(recCount <= 0)
			{
				setFullMessage("Have no employee for generate assessment form!");
				return;
			}
			// For AP30 the message is set but the run continues; processCompetency's summary then
			// replaces it.
			if(!loadForm())
			{
				setFullMessage("Have no assessment form for generate or wrong form no!");
				if(!astype.equals(type_comp)) return;
			}
			
			// Document key columns are set once here; the save routines fill the per-row columns
			// and save the same record object repeatedly.
			DbRecord tapstran_bu = new InitialRecord(getUProfile()).getDbRecord("tapstran_bu");
			tapstran_bu.set("apsid",apsid);
			tapstran_bu.set("ggid",groupGrade);
			tapstran_bu.set("astid",astype);
			tapstran_bu.set("apsyear",apsyear);
			tapstran_bu.set("sequence",sequence);
			
			tapstran_bu.set("companyid",getUProfile().get("companyid"));
			
			DbRecord tastran_bu = new InitialRecord(getUProfile()).getDbRecord("tastran_bu");
			tastran_bu.set("apsid",apsid);
			tastran_bu.set("apsyear",apsyear);
			tastran_bu.set("sequence",sequence);
			
			tastran_bu.set("companyid",getUProfile().get("companyid"));
			
			
			processByType(ds_emp,tapstran_bu,tastran_bu);
		}
		catch (Exception e)
		{
			MyLog.error(this, e);
		}
		// The early returns above skip this end-time log.
		CscCalendar end = new CscCalendar();
		MyLog.info(this, "----------------------END TIME " + end.getHHMMSSFULL() + "-----------------------------------------------------------");
		
		
	}
	
	/**
	 * Any type other than the four codes writes nothing.
	 */
	protected void processByType(MyDataList ds_emp, DbRecord tapstran_bu,DbRecord tastran_bu)
	{
		if(astype.equals(type_year) || astype.equals(type_csn02) || astype.equals(type_360))	processYear(ds_emp,tapstran_bu,tastran_bu);
		else if(astype.equals(type_comp)) processCompetency(ds_emp,tapstran_bu,tastran_bu);
	}
	
	/**
	 * Writes header rows, then detail rows for every asid of every form in FORMS, for each
	 * employee with a non-empty subdata value.
	 */
	protected void processYear(MyDataList ds_emp, DbRecord tapstran_bu,DbRecord tastran_bu)
	{
		try
		{
			int c_succ = 0, c_fail = 0, i_f, i_as;
			String[] sub_form = form.split(",");
			String[] sub_asid = null;
			HashMap h_form = null, h_as = null;
			StringBuilder succ = new StringBuilder(); 
			StringBuilder fail = new StringBuilder();
			// A cancellation stops the loop, and the summary then reports only the employees
			// handled so far.
			for(int i = 0; ds_emp.next() && !isCancle(); i++)
			{
				if(!ds_emp.getString("subdata").equals(""))
				{
					alive("[" + i + "] ID : " + ds_emp.getString("employeeid"));
					// The header is written before any form lookup, so an employee whose forms all
					// fail to load still gets header rows and counts as a success.
					saveTapstran_bu(tapstran_bu,ds_emp);
					for(i_f = 0; i_f < sub_form.length; i_f++)
					{
						if(!sub_form[i_f].equals(""))
						{
							h_form = (HashMap) h_assform.get(sub_form[i_f]);
							alive("[" + i + "] ID : " + ds_emp.getString("employeeid"));
							// A form id that was not loaded maps to an empty array and adds no
							// details.
							if(h_form != null) sub_asid = (String[])h_form.get("sub_asid");
							else sub_asid = new String[0];
							if(sub_asid.length > 0)
							{
								for(i_as = 0; i_as < sub_asid.length; i_as++)
								{
									h_as = (HashMap) h_ass.get(sub_asid[i_as].trim());
									if(h_as != null)
									{
										alive("[" + i + "] ID : " + ds_emp.getString("employeeid"));
										saveTastran_bu(tastran_bu,ds_emp,h_as,sub_form[i_f]);
									}
								}
							}
						}
						
					}
					c_succ++;
					// Each id ends with ":", and every tenth one adds a line break, e.g. the tenth
					// success appends "E010:\n".
					succ.append(ds_emp.getString("employeeid") + ":" + (c_succ % 10 == 0 ? "\n" : ""));
				}
				else
				{
					c_fail++;
					fail.append(ds_emp.getString("employeeid") + ":" + (c_fail % 10 == 0 ? "\n" : ""));
				}
				
			}
			
			if(getUProfile().getDbName().toUpperCase().indexOf("CKT") > -1) 
			{
			}
			else if(getUProfile().getDbName().toUpperCase().indexOf("CALSONIC") > -1)
			{
				
			}
			setFullMessage("success generate form!\n--------------------\nsuccess : " + c_succ + "\n" 
						+ succ + "\n--------------------\nfail (not have assessor): " + c_fail + "\n" + fail);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * For each employee, needs a non-empty subdata value, a job, and a loaded definition for that
	 * job; otherwise the employee is counted under the matching failure list.
	 */
	private void processCompetency(MyDataList ds_emp, DbRecord tapstran_bu,DbRecord tastran_bu)
	{
		try
		{
			int c_succ = 0, c_fail = 0, c_fail_kc = 0, c_fail_job = 0, i_as, type;
			String job = null;
			HashMap h_form = null, h_as = null;
			Vector sub_asid = null;
			StringBuilder succ = new StringBuilder(); 
			StringBuilder fail = new StringBuilder();
			StringBuilder fail_job = new StringBuilder();
			StringBuilder fail_kc = new StringBuilder();
			for(int i = 0; ds_emp.next() && !isCancle(); i++)
			{
				alive("[" + i + "] ID : " + ds_emp.getString("employeeid"));
				if(!ds_emp.getString("subdata").equals(""))
				{
					job = ds_emp.getString("memployee","job");
					if(!job.equals(""))
					{
						if(h_assform.containsKey(job))
						{
							h_form = (HashMap) h_assform.get(job);

							// Header rows are written only once the job definition is known to
							// exist.
							saveTapstran_bu(tapstran_bu,ds_emp);
							for(type = 0; type < 6; type++)
							{
								sub_asid = (Vector) h_form.get("asid_type" + type);
								if(sub_asid.size() > 0)
								{
									for(i_as = 0; i_as < sub_asid.size(); i_as++)
									{
										h_as = (HashMap) sub_asid.get(i_as);
										// The form id stored on each detail row combines job and
										// bucket, e.g. job J01 with type 2 gives "J01_2".
										if(h_as != null)
											saveTastran_bu(tastran_bu,ds_emp,h_as,job + "_" + type);
									}
								}
							}
							c_succ++;
							succ.append(ds_emp.getString("employeeid") + ":" + (c_succ % 10 == 0 ? "\n" : ""));
						}
						else
						{
							c_fail_kc++;
							fail_kc.append(ds_emp.getString("employeeid") + "(job " + job + "):" + (c_fail_kc % 10 == 0 ? "\n" : ""));
						}
					}
					else
					{
						c_fail_job++;
						fail_job.append(ds_emp.getString("employeeid") + ":" + (c_fail_job % 10 == 0 ? "\n" : ""));
					}
				}
				else
				{
					c_fail++;
					fail.append(ds_emp.getString("employeeid") + ":" + (c_fail % 10 == 0 ? "\n" : ""));
				}
			}
			// Four sections: successes, missing subdata, missing job, and jobs with no key-factor
			// definition.
			setFullMessage("success generate form!\n--------------------\nsuccess : " + c_succ + "\n" 
					+ succ + "\n--------------------\nfail (not have assessor): " + c_fail + "\n" + fail + "\n--------------------\nfail (not have job): " + c_fail_job + "\n" + fail_job + "\n--------------------\nfail (not have keyass_assess): " + c_fail_kc + "\n" + fail_kc);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves one header row per comma-separated subdata piece, copying the employee's organisation
	 * columns onto each.
	 */
	protected void saveTapstran_bu(DbRecord tapstran_bu, MyDataList ds_emp)
	{
		try
		{
			// String.split drops trailing empty pieces, so "a,b," gives two rows.
			String[] subdata = ds_emp.getString("subdata").split(",");
			for(int i = 0; i < subdata.length; i++)
			{
				tapstran_bu.set("apsassessor",ds_emp.getString("employeeid"));
				tapstran_bu.set("subdata",subdata[i]);
				tapstran_bu.set("apsgroup",ds_emp.getString("apsgroup"));
				tapstran_bu.set("job",ds_emp.getString("memployee","job"));
				tapstran_bu.set("emp_position",ds_emp.getString("memployee","emp_position"));
				tapstran_bu.set("emp_group",ds_emp.getString("memployee","emp_group"));
				tapstran_bu.set("branch",ds_emp.getString("memployee","branch"));
				tapstran_bu.set("bu1",ds_emp.getString("memployee","bu1"));
				tapstran_bu.set("bu2",ds_emp.getString("memployee","bu2"));
				tapstran_bu.set("bu3",ds_emp.getString("memployee","bu3"));
				tapstran_bu.set("bu4",ds_emp.getString("memployee","bu4"));
				tapstran_bu.set("bu5",ds_emp.getString("memployee","bu5"));
				tapstran_bu.set("bossid",ds_emp.getString("memployee","bossid"));
				// Only the apsassessy_bu column that matches apsgroup (MBU1 to MBU5) gets the
				// piece; the others are blanked because the record is reused between saves.
				if(ds_emp.getString("apsgroup").equalsIgnoreCase("MBU1")) tapstran_bu.set("apsassessy_bu1",subdata[i]);
				else tapstran_bu.set("apsassessy_bu1","");
				if(ds_emp.getString("apsgroup").equalsIgnoreCase("MBU2")) tapstran_bu.set("apsassessy_bu2",subdata[i]);
				else tapstran_bu.set("apsassessy_bu2","");
				if(ds_emp.getString("apsgroup").equalsIgnoreCase("MBU3")) tapstran_bu.set("apsassessy_bu3",subdata[i]);
				else tapstran_bu.set("apsassessy_bu3","");
				if(ds_emp.getString("apsgroup").equalsIgnoreCase("MBU4")) tapstran_bu.set("apsassessy_bu4",subdata[i]);
				else tapstran_bu.set("apsassessy_bu4","");
				if(ds_emp.getString("apsgroup").equalsIgnoreCase("MBU5")) tapstran_bu.set("apsassessy_bu5",subdata[i]);
				else tapstran_bu.set("apsassessy_bu5","");
				
				// stdate is already reordered to year-month-day by getScreenDate, matching the
				// getYYYYMMDD form of the employee dates.
				tapstran_bu.set("age",diffDateMM(new CscCalendar(ds_emp.getString("memployee","birthday")).getYYYYMMDD(),stdate));
				tapstran_bu.set("workage",diffDateMM(new CscCalendar(ds_emp.getString("memployee","startdate")).getYYYYMMDD(),stdate));
				
				// Approval columns start empty on every generated header.
				tapstran_bu.set("apsapprove1","");
				tapstran_bu.set("apsapprove2","");
				tapstran_bu.set("apsapprove3","");
				tapstran_bu.set("apsapprove4","");
				tapstran_bu.set("apsapprove5","");
				tapstran_bu.set("apsasssource","");
				tapstran_bu.save();
				
				
			}
		}
		catch (Exception e)
		{
			// An exception ends the loop, so pieces after the failing one are not saved.
			MyLog.error(this, e);
		}
	}
	/**
	 * Saves one detail row per non-empty subdata piece for a single assessment item, with asfid
	 * supplied by the caller.
	 */
	private void saveTastran_bu(DbRecord tastran_bu, MyDataList ds_emp, HashMap h_as, String asfid)
	{
		try
		{
			String[] subdata = ds_emp.getString("subdata").split(",");
			for(int i = 0; i < subdata.length; i++)
			{
				if(!subdata[i].equals(""))
				{
					tastran_bu.set("apsassessor",ds_emp.getString("employeeid"));
					tastran_bu.set("subdata",subdata[i]);
					tastran_bu.set("apsgroup",ds_emp.getString("apsgroup"));
					tastran_bu.set("apsyear",apsyear);
					tastran_bu.set("sequence",sequence);
					tastran_bu.set("asfid",asfid);
					// Every key read here is filled by both loaders; a missing key would throw on
					// toString and be logged below.
					tastran_bu.set("asid",h_as.get("asid").toString());
					tastran_bu.set("job",ds_emp.getString("memployee","job"));
					tastran_bu.set("emp_position",ds_emp.getString("memployee","emp_position"));
					tastran_bu.set("emp_group",ds_emp.getString("memployee","emp_group"));
					tastran_bu.set("branch",ds_emp.getString("memployee","branch"));
					tastran_bu.set("bu1",ds_emp.getString("memployee","bu1"));
					tastran_bu.set("bu2",ds_emp.getString("memployee","bu2"));
					tastran_bu.set("bu3",ds_emp.getString("memployee","bu3"));
					tastran_bu.set("bu4",ds_emp.getString("memployee","bu4"));
					tastran_bu.set("bu5",ds_emp.getString("memployee","bu5"));
					tastran_bu.set("bossid",ds_emp.getString("memployee","bossid"));
					tastran_bu.set("asrnecessary", h_as.get("asnecessary").toString());
					tastran_bu.set("asgid", h_as.get("asgid").toString()); 
					tastran_bu.set("asrweight", h_as.get("asweight").toString());
					tastran_bu.set("asrmaxscore", h_as.get("asmaxscore").toString());
					// The Double from the loader is stored as text, e.g. "100.0".
					tastran_bu.set("asrsumscoremax", h_as.get("assumscoremax").toString());
					
					if(ds_emp.getString("apsgroup").equalsIgnoreCase("MBU1")) tastran_bu.set("apsassessy_bu1",subdata[i]);
					else tastran_bu.set("apsassessy_bu1","");
					if(ds_emp.getString("apsgroup").equalsIgnoreCase("MBU2")) tastran_bu.set("apsassessy_bu2",subdata[i]);
					else tastran_bu.set("apsassessy_bu2","");
					if(ds_emp.getString("apsgroup").equalsIgnoreCase("MBU3")) tastran_bu.set("apsassessy_bu3",subdata[i]);
					else tastran_bu.set("apsassessy_bu3","");
					if(ds_emp.getString("apsgroup").equalsIgnoreCase("MBU4")) tastran_bu.set("apsassessy_bu4",subdata[i]);
					else tastran_bu.set("apsassessy_bu4","");
					if(ds_emp.getString("apsgroup").equalsIgnoreCase("MBU5")) tastran_bu.set("apsassessy_bu5",subdata[i]);
					else tastran_bu.set("apsassessy_bu5","");
					tastran_bu.save();
				}
			}
		}
		catch (Exception e)
		{
			MyLog.error(this, e);
		}
	}

	
	
	
	/**
	 * Returns true when generation may proceed. With override "1" the earlier rows are deleted
	 * first; otherwise any Tapstran0 row for the company and document number returns false.
	 */
	protected boolean checkOldData(String docNo,String override, String apsassessor, String apsyear, String sequence)
			throws RemoteException
	{
		boolean flag = true;
		if (override.equals("1")) deleteTransaction(docNo,apsassessor,apsyear,sequence);
		else
		{
			String f = "companyid = '" + escapeSql(upf.get("companyid")) + "'" + " and  apsid = '" + escapeSql(docNo) + "'";
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("Tapstran0", false);
			inq.setFilter(f);
			inq.refresh();

			// One row is enough to refuse the document number.
			while (inq.next())
			{
				flag = false;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Deletes the header rows matching the document, the screen's organisation filter, assessor,
	 * year and sequence, and for each header its detail rows with the same assessor and assessee.
	 */
	private void deleteTransaction(String docNo, String apsassessor, String apsyear, String sequence)
	{
		DbInquiry tapstran_bu = new InitialInquiry(getUProfile()).getDbInquiry("tapstran_bu");
		
		try
		{
			tapstran_bu.setColumn("*");
			tapstran_bu.setFilter("apsid = '" + escapeSql(docNo) + "' and " + getDelTranFilter() + "and apsassessor ='" + escapeSql(apsassessor) + "' and apsyear ='" + escapeSql(apsyear) + "' and sequence ='" +   escapeSql(sequence) + "'");
			tapstran_bu.refresh();

			DbInquiry tastran_bu = new InitialInquiry(getUProfile()).getDbInquiry("tastran_bu");
			tastran_bu.setColumn("*");
			while (tapstran_bu.next())
			{
				alive("delete data form apsid:" + docNo + " assessy:" + tapstran_bu.getString("apsassessy") + " assessor:" + tapstran_bu.getString("apsassessor"));
				// detail rows go first, then the header row they belong to
				tastran_bu.setFilter("apsid='" + escapeSql(docNo) + "' and " +"apsassessor='" + escapeSql(tapstran_bu.getString("apsassessor")) + "' and apsassessy='" + escapeSql(tapstran_bu.getString("apsassessy")) + "'");
				tastran_bu.refresh();
				while(tastran_bu.next())
				{
					// Each row is deleted through a clone of the current record instead of the
					// inquiry's own record.
					tastran_bu.getCurrentDbRecord().cloneRecord(true).delete();
				}
				tapstran_bu.getCurrentDbRecord().cloneRecord(true).delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Reads every screen value into the fields; the rest of process() depends on these being set
	 * first.
	 */
	protected void setDefVar()
	{
		ThaiUtilities th = new ThaiUtilities();
		referid = getScreenValue("ASSESSMENTID");
		groupGrade = getScreenValue("GROUPGRADE");
		
		objective =  getScreenValue("OBJECTIVE");
		apsid = getScreenValue("DOCNO");
		override = getScreenValue("OVERRIDE");
		astype = getScreenValue("ASTYPE");
		// Screen dates are reordered by replaceDate from day-month-year to year-month-day.
		stdate = getScreenDate("ASD$1");
		endate = getScreenDate("ASD$2");
		pstdate = getScreenDate("ASP$1");
		pendate = getScreenDate("ASP$2");
		// Title and descriptions are converted with ThaiUtilities.ASCII2Unicode before use.
		title = th.ASCII2Unicode(getScreenValue("TITLE"));
		tdesc = th.ASCII2Unicode(getScreenValue("TDESC"));
		edesc = th.ASCII2Unicode(getScreenValue("EDESC"));
		form = getScreenValue("FORMS");
		confirm_stat = getScreenValue("CONFIRM_STAT");
		apsyear = getScreenValue("APSYEAR");
		sequence = getScreenValue("SEQUENCE");
	}
	
	
	/**
	 * Builds the employee WHERE clause: the company, an optional range or equality clause for each
	 * screen pair, and a status exclusion. For example, with only JOB$1 = "J01" it adds " and
	 * memployee.job = 'J01'".
	 */
	protected String getEmpFilter()
	{
		String employeeid = getScreenFilter("memployee.employeeid","EMP$1","EMP$2");
		String bu1 = getScreenFilter("memployee.bu1","BU1$1","BU1$2");
		String bu2 = getScreenFilter("memployee.bu2","BU2$1","BU2$2");
		String bu3 = getScreenFilter("memployee.bu3","BU3$1","BU3$2");
		String bu4 = getScreenFilter("memployee.bu4","BU4$1","BU4$2");
		String position = getScreenFilter("memployee.emp_position","POS$1","POS$2");
		String job = getScreenFilter("memployee.job","JOB$1","JOB$2");
		String salatype = getScreenFilter("memployee.salatype","SAL$1","SAL$2");
		String emp_grp = getScreenFilter("memployee.emp_group","GRP$1","GRP$2");
		String branch = getScreenFilter("memployee.branch","BRANCH$1","BRANCH$2");
		String str_date = getScreenFilterDate("memployee.startdate","STARTDATE$1","STARTDATE$2");
		String pl = getScreenFilter("memployee.pl","PL$1","PL$2");
		
		String filter =  "memployee.companyid = '" + escapeSql(getUProfile().get("companyid")) + "'"
		 + (employeeid.equals("") ? "" :  " and " + employeeid)
		 + (bu1.equals("") ? "" :  " and " + bu1)
		 + (bu2.equals("") ? "" :  " and " + bu2)
		 + (bu3.equals("") ? "" :  " and " + bu3)
		 + (bu4.equals("") ? "" :  " and " + bu4)
		 + (position.equals("") ? "" :  " and " + position)
		 + (job.equals("") ? "" :  " and " + job)
		 + (salatype.equals("") ? "" :  " and " + salatype)
		 + (emp_grp.equals("") ? "" :  " and " + emp_grp)
		 + (branch.equals("") ? "" :  " and " + branch)
		 + (str_date.equals("") ? "" :  " and " + str_date)
		 + (pl.equals("") ? "" :  " and " + pl)
		 + " and (memployee.status not in('X','Y','Z','U'))";
		 
		return filter;
	}
	/**
	 * Same screen pairs as getEmpFilter but with unqualified columns, since it filters the
	 * transaction table; it adds bu5 and leaves out employee id and start date.
	 */
	protected String getDelTranFilter()
	{
		String bu1 = getScreenFilter("bu1","BU1$1","BU1$2");
		String bu2 = getScreenFilter("bu2","BU2$1","BU2$2");
		String bu3 = getScreenFilter("bu3","BU3$1","BU3$2");
		String bu4 = getScreenFilter("bu4","BU4$1","BU4$2");
		String bu5 = getScreenFilter("bu5","BU5$1","BU5$2");
		String position = getScreenFilter("emp_position","POS$1","POS$2");
		String job = getScreenFilter("job","JOB$1","JOB$2");
		String salatype = getScreenFilter("salatype","SAL$1","SAL$2");
		String emp_grp = getScreenFilter("emp_group","GRP$1","GRP$2");
		String branch = getScreenFilter("branch","BRANCH$1","BRANCH$2");
		String pl = getScreenFilter("pl","PL$1","PL$2");
		
		String filter =  "companyid = '" + escapeSql(getUProfile().get("companyid")) + "'"
		 + (bu1.equals("") ? "" :  " and " + bu1)
		 + (bu2.equals("") ? "" :  " and " + bu2)
		 + (bu3.equals("") ? "" :  " and " + bu3)
		 + (bu4.equals("") ? "" :  " and " + bu4)
		 + (bu5.equals("") ? "" :  " and " + bu5)
		 + (pl.equals("") ? "" :  " and " + pl)
		 + (position.equals("") ? "" :  " and " + position)
		 + (job.equals("") ? "" :  " and " + job)
		 + (salatype.equals("") ? "" :  " and " + salatype)
		 + (emp_grp.equals("") ? "" :  " and " + emp_grp)
		 + (branch.equals("") ? "" :  " and " + branch);
		
		return filter;
	}
	/**
	 * A missing key gives ""; values are trimmed.
	 */
	protected String getScreenValue(String element)
	{
		String value = "";
		if(data.containsKey(element)) value = data.get(element).toString().trim();
		return value;
	}
	protected String getScreenDate(String element)
	{
		return replaceDate(getScreenValue(element));
	}
	/**
	 * Reverses the three hyphen-separated parts, turning dd-mm-yyyy into yyyy-mm-dd; input without
	 * exactly three parts becomes "".
	 */
	private String replaceDate(String date)
	{
		String result = date;
		if(!result.equals(""))
		{
			String[] tmp_date = result.split("-");
			result = (tmp_date.length == 3 ? tmp_date[2] + "-" + tmp_date[1] + "-" + tmp_date[0] : "");
		}
		return result;
	}
	/**
	 * Both values give an inclusive range, e.g. A and C give "(f >= 'A' and f <= 'C')"; only the
	 * first gives equality; an empty first value adds no clause even when the second is set.
	 */
	private String getScreenFilter(String field, String element1, String element2)
	{
		String filter = "";
		String element1_value = getScreenValue(element1);
		String element2_value = getScreenValue(element2);
		if(!element1_value.equals(""))
		{
			if(!element2_value.equals("")) filter = "(" + field + " >= '" + escapeSql(element1_value) + "' and " + field + " <= '" + escapeSql(element2_value) + "')";
			else filter =  field + " = '" + escapeSql(element1_value)  + "'";
		}
		return filter;
	}
	/**
	 * Doubles single quotes so a value stays inside its SQL literal, e.g. a'b becomes a''b.
	 */
	private String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Same rules as getScreenFilter, with both values first reordered by replaceDate.
	 */
	private String getScreenFilterDate(String field, String element1, String element2)
	{
		String filter = "";
		String element1_value = replaceDate(getScreenValue(element1));
		String element2_value = replaceDate(getScreenValue(element2));
		if(!element1_value.equals(""))
		{
			if(!element2_value.equals("")) filter = "(" + field + " >= '" + escapeSql(element1_value) + "' and " + field + " <= '" + escapeSql(element2_value) + "')";
			else filter =  field + " = '" + escapeSql(element1_value)  + "'";
		}
		return filter;
	}
	/**
	 * Turns a month count into years and two-digit months, e.g. 27 gives "2.03" and 125 gives
	 * "10.05"; non-numeric input gives "0.00".
	 */
	protected String formatM_TO_Y(String month)
	{
		int m;
		try
		{
			m = Integer.parseInt(month);
			return (m / 12) + "." + (m % 12 < 10 ? "0" + (m % 12) : (m % 12));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "0.00";
		}
	}
	/**
	 * Returns the first two values of CscCalendar.getCountDMY joined by a dot; an empty end date
	 * leaves end_date as it was constructed.
	 */
	protected String diffDateMM(String startdate, String enddate)
	{
		CscCalendar start_date = new CscCalendar();
		CscCalendar end_date = new CscCalendar();
		start_date.setDate(startdate);

		if(!startdate.equals("")) 
		{
			start_date.setDate(startdate);
		}
		if(!enddate.equals("")) 
		{
			end_date.setDate(enddate);
		}
		int[] diffDate = start_date.getCountDMY(end_date);
		return diffDate[0] + "." + diffDate[1];
	}
	
	/**
	 * For each tapsperiod row of the document, loads or starts the employee's signature row for
	 * that period and resets the assessee and approvals to empty.
	 */
	protected void genTapstran_signature(MyDataList ds_emp)
	{
		try
		{
			DbRecord sig = null;
			DbInquiry period = new InitialInquiry(getUProfile()).getDbInquiry("tapsperiod");
			period.setColumn("*");
			period.setFilter("apsid='" + escapeSql(apsid) + "' ");
			period.refresh();
			while(period.next())
			{
				sig = new InitialRecord(getUProfile()).getDbRecord("Tapstran_signature");
				sig.setColumn("*");
				sig.set("apsid",apsid);
				sig.set("employeeid",ds_emp.getString("employeeid"));
				sig.set("companyid",getUProfile().getCompanyid());
				sig.set("apsyear",apsyear);
				sig.set("apsperiod",period.getString("apspeid"));
				// The search result is not checked; the row is filled and saved whether or not it
				// already existed.
				sig.search();
				sig.set("apsassessy","");
				sig.set("apsapprove1","");
				sig.set("apsapprove2","");
				sig.set("apsapprove3","");
				sig.set("apsapprove4","");
				sig.set("apsapprove5","");
				sig.set("apsassessydate","1900-01-01");
				sig.set("apsapprove1date","1900-01-01");
				sig.set("apsapprove2date","1900-01-01");
				sig.set("apsapprove3date","1900-01-01");
				sig.set("apsapprove4date","1900-01-01");
				sig.set("apsapprove5date","1900-01-01");
				sig.save();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
