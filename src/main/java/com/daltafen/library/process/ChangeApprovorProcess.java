/*
 * Reassigns the approvers of one employee's appraisal and also generates appraisal forms for
 * groups of employees. For approver changes, process reads request values under APSID, ASTYPE,
 * EMPLOYEEID, COMPANYID and APSAPPROVE1 to APSAPPROVE5. It clears scores in tapstran for each
 * approver level that changed and copies answers from the previous level in tastran, then writes
 * the new approvers into mempl_assessor. For form generation, loadForm or loadFormList fill the
 * shared caches h_assform and h_ass. processByType then reads those caches for each employee to
 * write tapstran and tastran rows, and saveTapstran0 writes the Tapstran0 header with a count of
 * the employees that succeeded.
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

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

public class ChangeApprovorProcess extends MyProcess {
	// data from screen
	protected String apsid = "";
	/**
	 * Value "1" makes checkOldData call deleteTransaction instead of checking for an existing
	 * Tapstran0 header.
	 */
	protected String override = "0";
	protected String title = "";
	protected String objective = "";
	protected String referid = "";
	protected String tdesc = "";
	protected String edesc = "";
	protected String stdate = "";
	protected String endate = "";
	protected String pstdate = "";
	protected String pendate = "";
	protected String form = "";
	protected String astype = "";
	protected String groupGrade = "";

	/**
	 * These two codes decide which path loadForm, getProcessListAPS and processByType take; any
	 * other astype matches neither path.
	 */
	protected String type_year = "AP10";
	protected String type_comp = "AP30";


	/**
	 * Maps a form id (yearly path) or a job code (competency path) to a map holding asfid and
	 * asfweight. It also holds either sub_asid, a String array of assessment ids, or asid_type0 to
	 * asid_type5, six Vectors of assessment maps.
	 */
	protected HashMap h_assform = new HashMap<String, HashMap>();
	/**
	 * Maps an assessment id to its score data. It is shared by every form, so an assessment is
	 * stored once and a later load with the same id replaces it.
	 */
	protected HashMap h_ass = new HashMap<String, HashMap>();
	protected String confirm_stat = "0";

	/**
	 * On the yearly path it returns true without loading anything, so the caches must already have
	 * been filled through loadFormList. The competency path builds the cache by job. Any other
	 * type, or an exception, gives false.
	 */
	protected boolean loadForm() {
		try {
			if(astype.equals(type_year)) {
				return true;
			} else if(astype.equals(type_comp)) {
				return loadFormCompetency();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Takes a comma-separated list of form ids; for example "F1,,F2" loads F1 and F2 and skips the
	 * blank entry. The result is true whenever h_assform holds any entry, including entries from
	 * earlier calls, so it does not show that this list loaded.
	 */
	protected boolean loadFormList(String form_list) {
		if(form_list.trim().length() > 0) {
			String companyid = getUProfile().get("companyid");
			String[] tmp_list = form_list.trim().split(",");

			DbRecord rec_form = new InitialRecord(getUProfile()).getDbRecord("Masform");
			DbInquiry inq_form1 = new InitialInquiry(getUProfile()).getDbInquiry("Masform1");
			DbRecord rec_ass = new InitialRecord(getUProfile()).getDbRecord("Massess");
			try {
				for(int i = 0; i < tmp_list.length; i++) {
					if(!tmp_list[i].equals("")) {
						alive("load data form:" + tmp_list[i]);
						//load masform
						rec_form.set("asfid", tmp_list[i]);
						rec_form.set("companyid", companyid);
						// A result of 1 means the form was found; any other result leaves this
						// form out of h_assform.
						if(rec_form.search() == 1) {
							String list_asid = "";

							// generate weight data for form
							HashMap sub_h_assform = new HashMap();
							sub_h_assform.put("asfid", rec_form.getString("asfid"));
							sub_h_assform.put("asfweight", rec_form.getString("asfweight"));

							//load masform1 by asfid
							inq_form1.setFilter("asfid = '" + rec_form.getString("asfid").replace("'", "''") + "'");
							inq_form1.refresh();
							if(inq_form1.recCount() > 0) {
								while(inq_form1.next()) {
									//set list for key 'sub_asid'
									list_asid += (list_asid.equals("") ? "" : ",") + inq_form1.getString("asid");
									// load data if previous no has
									if(!h_ass.containsKey(inq_form1.getString("asid"))) {
										// load massess from asid
										rec_ass.set("asid", inq_form1.getString("asid"));
										rec_ass.set("companyid", companyid);
										if(rec_ass.search() == 1) {
											// set data
											HashMap sub_h_ass = new HashMap();
											sub_h_ass.put("asid", rec_ass.getString("asid"));
											sub_h_ass.put("asnecessary", rec_ass.getString("asnecessary"));
											sub_h_ass.put("asgid", rec_ass.getString("asgid"));
											sub_h_ass.put("asweight", rec_ass.getString("asweight"));
											sub_h_ass.put("asmaxscore", rec_ass.getString("asmaxscore"));
											// Derived maximum for the assessment, for example
											// asmaxscore 5 times asweight 0.2 gives 1.0.
											sub_h_ass.put("assumscoremax", rec_ass.getDouble("asmaxscore") * rec_ass.getDouble("asweight"));
											h_ass.put(rec_ass.getString("asid"), sub_h_ass);
										}
									}
								}
							}
							// set sub_asid to sub data to key 'sub_asid'
							sub_h_assform.put("sub_asid", list_asid.split(","));
							h_assform.put(tmp_list[i], sub_h_assform);
						}
					}
				}
				// check size of array
				if(h_assform.size() > 0) {
					return true;
				} else {
					return false;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Reads the distinct jobs of the filtered employees. For each job not yet cached, it loads the
	 * job's key assessments ordered by keytype and kasid, then the assessments under each key.
	 * These are grouped into six buckets by their massess astype. The connection is closed on both
	 * the normal path and the error path.
	 */
	private boolean loadFormCompetency() {
		// load employee from memployee
		DataSet ds_job = new DataSet();
		try {
		// export form by job
		ds_job.setInfo("select distinct job from memployee where " + getEmpFilter() + "order by job", upf.get("dbname"), "memployee");
		ds_job.initConnection(upf);

		String companyid = getUProfile().get("companyid");

		DbInquiry inq_kasjob = new InitialInquiry(getUProfile()).getDbInquiry("mkeyass_jobcode");
		DbInquiry inq_kasass = new InitialInquiry(getUProfile()).getDbInquiry("mkeyass_assess");
		DbRecord rec_ass = new InitialRecord(getUProfile()).getDbRecord("Massess");

		// sort
		String job = null;
		// This local int hides the astype field; the field keeps its string code.
		int astype = 0;
		inq_kasjob.setOrderBy("keytype,kasid");
		inq_kasass.setOrderBy("asid");

		while(ds_job.next()) {
			job = ds_job.getString("job");
			// check previous has job
			if(!h_assform.containsKey(job)) {
				alive("load data form for job:" + job);
				inq_kasjob.setFilter("jobcodeid = '" + String.valueOf(job).replace("'", "''") + "'");
				inq_kasjob.refresh();
				if(inq_kasjob.recCount() > 0) {
					// generate form
					// set data
					HashMap sub_h_assform = new HashMap();
					sub_h_assform.put("asfid", job);
					sub_h_assform.put("asfweight", 0.0);
					// Buckets 0 to 5 hold the assessments whose astype is that number; types of 6
					// or more are dropped by the check below.
					Vector[] v_type = new Vector[6]; // indexed by massess astype
					for(int i_v = 0; i_v < v_type.length;i_v++) {
						v_type[i_v] = new Vector<HashMap>();
					}
					// load data form massess
					while(inq_kasjob.next()) {
						// load assessments of the key assessment
						inq_kasass.setFilter("kasid = '" + inq_kasjob.getString("kasid").replace("'", "''") + "'");
						inq_kasass.refresh();
						if(inq_kasass.recCount() > 0) {
							while(inq_kasass.next()) {
								rec_ass.set("asid", inq_kasass.getString("asid"));
								rec_ass.set("companyid", companyid);
								if(rec_ass.search() == 1) {
									// set data
									HashMap sub_h_ass = new HashMap();
									sub_h_ass.put("asid", rec_ass.getString("asid"));
									sub_h_ass.put("astype", rec_ass.getString("astype"));
									sub_h_ass.put("asnecessary", rec_ass.getString("asnecessary"));
									sub_h_ass.put("asgid", rec_ass.getString("asgid"));
									// Weight and standard come from the key-assessment row, not
									// from massess. So the same asid under a later job replaces
									// the h_ass entry, while each bucket keeps its own map.
									sub_h_ass.put("asweight", inq_kasjob.getString("weight"));
									sub_h_ass.put("asmaxscore", inq_kasjob.getString("standard"));
									// For example, standard 4 and weight 0.5 give a maximum sum of
									// 2.0.
									sub_h_ass.put("assumscoremax", inq_kasjob.getCurrentDbRecord().getDouble("standard") * inq_kasjob.getCurrentDbRecord().getDouble("weight"));
									h_ass.put(rec_ass.getString("asid"), sub_h_ass);

									// separate asid by type
									astype = rec_ass.getInt("astype");
									if(astype < v_type.length) {
										v_type[astype].add(sub_h_ass);
									}
								}
							}
						}
					}
					// set sub data to key form
					for(int i_v=0; i_v < v_type.length; i_v++) {
						// All six keys are put even when a bucket is empty, which lets
						// processCompetency read each one without a null check.
						sub_h_assform.put("asid_type" + i_v, v_type[i_v]);

					}
					h_assform.put(job, sub_h_assform);
				}
			}
		}
		ds_job.closeConnection();
		// check size of array
		if(h_assform.size() > 0) {
			return true;
		} else {
			return false;
		}
		} catch(Exception e) {
			e.printStackTrace();
			ds_job.closeConnection();
			return false;
		}
	}

	public Vector getProcessList() {
		Vector v_emp = new Vector();
		v_emp.add("Process Appraisal");
		return v_emp;
	}

	/**
	 * Compares astype ignoring case, unlike loadForm and processByType, and returns null for any
	 * other type.
	 */
	protected MyDataList getProcessListAPS() {
		try {

if(astype.equalsIgnoreCase(type_year))
{	return getProcessListYear();
}else if(astype.equalsIgnoreCase(type_comp))
{	return getProcessListCompetency();
}else
	return null;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private MyDataList getProcessListYear() {
		return getProcessListOfType(type_year);
	}

	/** The assessors of the given appraisal type among the selected employees. */
	private MyDataList getProcessListOfType(String type) {
		// The list is returned even when init throws, so callers get an object whose data may not
		// have been loaded.
		MyDataList mempl_assessor = new MyTastran(getUProfile());
try{
		mempl_assessor.setDbXmlName("APPRAISAL/ASP715");
		mempl_assessor.setFilter("mempl_assessor.astype = '" + type + "' and " + getEmpFilter());
		mempl_assessor.init();
}catch (Exception e) {
	e.printStackTrace();
}
		return mempl_assessor;
	}

	private MyDataList getProcessListCompetency() {
		return getProcessListOfType(type_comp);
	}
	

	@Override
	public void process() {
		try {
			
			processTapstran();
			processAssessor();
			
		} catch(Exception e) {
			MyLog.error(this, getUProfile(), e);
		}
	}
	
	/**
	 * Each level from 1 to 5 whose stored approver differs from the request is given the new
	 * approver. Its score, status and summed score are reset, and the row is saved.
	 */
	public void processTapstran()
	{
		DbInquiry inq_tapstran = new InitialInquiry(getUProfile()).getDbInquiry("tapstran");
		DbInquiry inq_tastran = new InitialInquiry(getUProfile()).getDbInquiry("tastran");
		try{	inq_tapstran.setColumn("*");
				inq_tapstran.setFilter("apsid",(String)super.data.get("APSID"));
				inq_tapstran.setFilter("astid",(String)super.data.get("ASTYPE"));
				inq_tapstran.setFilter("apsassessy",(String)super.data.get("EMPLOYEEID"));
				inq_tapstran.setFilter("companyid",(String)super.data.get("COMPANYID"));
				inq_tapstran.refresh();
				
				inq_tastran.setColumn("*");
				inq_tastran.setFilter("apsid",(String)super.data.get("APSID"));
				inq_tastran.setFilter("apsassessy",(String)super.data.get("EMPLOYEEID"));
				inq_tastran.setFilter("companyid",(String)super.data.get("COMPANYID"));
				inq_tastran.refresh();
				// Only indexes 1 to 5 are used. The flags are overwritten for each tapstran row,
				// so the tastran loop sees the flags of the row read last.
				int [] tmp_chang = new int[6];
				
				while(inq_tapstran.next())
				{
					DbRecord rec =inq_tapstran.getCurrentDbRecord().cloneRecord(true);
					for(int i = 1; i<= 5;i++)
					{	
						if(!rec.getString("apsapprove" + i).equals(super.data.get("APSAPPROVE" + i)))
						{
							rec.set("apsapprove" + i, (String)super.data.get("APSAPPROVE" + i));
							rec.set("apsscore" + i, "0");
							rec.set("apsappstatus" + i, "");
							rec.set("apssumscore" + i, "0");
							rec.save();
							tmp_chang[i] =1;
						}
						else
							tmp_chang[i] =0;
					}
				}
				
				while(inq_tastran.next())
				{
					DbRecord rec_tastran =inq_tastran.getCurrentDbRecord().cloneRecord(true);
					for(int i = 1; i<= 5;i++)
					{	String order_befor = "";
						if(i == 1){
							order_befor ="";
						}else{
							order_befor =(i-1)+"";
						}
						// a changed approver takes over the answers of the previous level
						if( tmp_chang[i] ==1)
						{	
							rec_tastran.set("asranswer" + i, rec_tastran.getString("asranswer" + order_befor));
							rec_tastran.set("asrscore" + i, rec_tastran.getString("asrscore" + order_befor));
							rec_tastran.set("asrsumscore" + i, rec_tastran.getString("asrsumscore" + order_befor));

							rec_tastran.save();
						}
					}
				}
			
			}catch (Exception e) {
				MyLog.error(this, getUProfile(), e);
		}
		}
	/**
	 * Every matching mempl_assessor row gets assessor1 to assessor5 set from the request,
	 * including empty values, so the assessor list mirrors the approvers on the screen.
	 */
	public void processAssessor()
	{
		DbInquiry inq_mempl_assessor = new InitialInquiry(getUProfile()).getDbInquiry("mempl_assessor");
		try {

			processTapstran();
			inq_mempl_assessor.setColumn("*");
			inq_mempl_assessor.setFilter("employeeid",(String)super.data.get("EMPLOYEEID"));
			inq_mempl_assessor.setFilter("companyid",(String)super.data.get("COMPANYID"));
			inq_mempl_assessor.setFilter("astype",(String)super.data.get("ASTYPE"));
			inq_mempl_assessor.refresh();
		

			while(inq_mempl_assessor.next())
			{	DbRecord mempl_assessor =inq_mempl_assessor.getCurrentDbRecord().cloneRecord(true);
				for(int i =1; i <=5; i++)
				{	mempl_assessor.set("assessor"+i, (String)super.data.get("APSAPPROVE"+i));
				}
				mempl_assessor.save();
			}
		
		
		} catch(Exception e) {
			MyLog.error(this, getUProfile(), e);
		}	
	}
	
	/**
	 * Compares astype exactly; for any other type nothing is written and no message is set.
	 */
	protected void processByType(MyDataList ds_emp, DbRecord tapstran, DbRecord tastran) {
			if(astype.equals(type_year)) {

				processYear(ds_emp, tapstran, tastran);
			} else if(astype.equals(type_comp)) {

				processCompetency(ds_emp, tapstran, tastran);
		}
	}

	/**
	 * Each employee with a non-empty assessor1 gets a tapstran row, then one tastran row per
	 * cached assessment of each form in the form field. Employees without assessor1 are counted as
	 * failures. The loop also stops early once isCancle reports true.
	 */
	protected void processYear(MyDataList ds_emp,DbRecord tapstran,DbRecord tastran) {
try
		{	int c_succ = 0;
			int c_fail = 0;
	
			// Form ids missing from h_assform are skipped, so a form that failed to load produces
			// no rows and no failure count.
			String [] sub_form = form.split(",");
			String [] sub_asid = null;
			
			StringBuilder succ = new StringBuilder();
			StringBuilder fail = new StringBuilder();
			
			int i = 0;

			// stop when the process is cancelled
			while(ds_emp.next() && !isCancle()) {
			if(!ds_emp.getString("assessor1").equals("")) {
				// save tapstran
					
					alive("[" + i + "] ID : " + ds_emp.getString("employeeid"));
					saveTapstran(tapstran, ds_emp);

					// load data for tastrn
					for(int i_f = 0; i_f < sub_form.length; i_f++) {
						if(!sub_form[i_f].equals("")) {
							// load masform
							HashMap h_form = (HashMap)h_assform.get(sub_form[i_f]);
							if(h_form == null) {
								continue;
							}

							alive("[" + i + "] ID : " + ds_emp.getString("employeeid"));
							
						// save tastran
							sub_asid= (String[])h_form.get("sub_asid");
							if(sub_asid.length > 0) {
								for(int i_as = 0; i_as < sub_asid.length; i_as++) {
									HashMap h_as = (HashMap)h_ass.get(sub_asid[i_as].trim());
									if(h_as != null) {
										alive("[" + i + "] ID : " + ds_emp.getString("employeeid"));
										saveTastran(tastran, ds_emp, h_as, sub_form[i_f]);
									}
								}
							}
						}
					}
					// set success content
					c_succ += 1;
					// A line break follows every tenth id, for example after the tenth success the
					// text ends "E10:\n".
					succ.append(ds_emp.getString("employeeid") + ":" + (c_succ%10==0?"\n":""));
				} else {
					// set fail content
					c_fail++;
					fail.append(ds_emp.getString("employeeid") + ":" + (c_fail%10==0?"\n":""));
				}
			i++;
		}
		
		//save summary for tapstran
		saveTapstran0(c_succ);

		// set success summary
		setFullMessage("success generate form!" + "\n--------------------\n"
				+ "success : " + c_succ + "\n"
				+ succ
				+ "\n--------------------\n"
				+ "fail (not have assessor): " + c_fail + "\n"
				+ fail);


	}catch (Exception e) {
		e.printStackTrace();
	}

	}

	/**
	 * Sorts employees into success or three failures: no assessor1, an empty job, or a job with no
	 * cached form. Assessments are written in type order 0 to 5 with asfid set to job and type,
	 * for example "J01_2" for type 2 of job J01.
	 */
	private void processCompetency(MyDataList ds_emp, DbRecord tapstran, DbRecord tastran) {
		try
		{
		int c_succ = 0;
		int c_fail = 0;
		int c_fail_kc = 0;
		int c_fail_job = 0;
		
		String job = null;
		Vector sub_asid = null;
		StringBuilder succ = new StringBuilder();
		StringBuilder fail = new StringBuilder();
		StringBuilder fail_job = new StringBuilder();
		StringBuilder fail_kc = new StringBuilder();
		int i = 0;

		// stop when the process is cancelled
		while(ds_emp.next() && !isCancle()) {
			alive("[" + i + "] ID : " + ds_emp.getString("employeeid"));
			if(!ds_emp.getString("assessor1").equals("")) {
				// get job from employee
				job = ds_emp.getString("memployee","job");
				if(!(job.equals(""))) {
					// check availability of data form
					if(h_assform.containsKey(job)) {
						// load masform
						HashMap h_form = (HashMap)h_assform.get(job);

					// save tapstran
						saveTapstran(tapstran, ds_emp);
		
						// load data for tastrn
						for(int type = 0; type < 6; type++) {
							// Never null for a cached job, because loadFormCompetency puts all six
							// asid_type keys.
							sub_asid = (Vector)h_form.get("asid_type" + type);
							if(sub_asid.size() > 0) {
								for(int i_as = 0; i_as < sub_asid.size(); i_as++) {
									HashMap h_as = (HashMap)sub_asid.get(i_as);
									if(h_as != null) {
										saveTastran(tastran, ds_emp, h_as, job + "_" + type);
									}
								}
							}
						}
						// set success content
						c_succ += 1;
						succ.append(ds_emp.getString("employeeid") + ":" + (c_succ%10==0?"\n":""));
					} else {
						c_fail_kc++;
						fail_kc.append(ds_emp.getString("employeeid") + "(job " + job + "):" + (c_fail_kc%10==0?"\n":""));
					}
				} else {
					c_fail_job++;
					fail_job.append(ds_emp.getString("employeeid") + ":" + (c_fail_job%10==0?"\n":""));
				}
			} else {
								
				// set fail content
				c_fail++;
				fail.append(ds_emp.getString("employeeid") + ":" + (c_fail%10==0?"\n":""));
			}
		i++;
		}

		//save summary for tapstran
		saveTapstran0(c_succ);

		// set success summary
		setFullMessage("success generate form!" + "\n--------------------\n"
				+ "success : " + c_succ + "\n"
				+ succ
				+ "\n--------------------\n"
				+ "fail (not have assessor): " + c_fail + "\n"
				+ fail
				+ "\n--------------------\n"
				+ "fail (not have job): " + c_fail_job + "\n"
				+ fail_job
				+ "\n--------------------\n"
				+ "fail (not have keyass_assess): " + c_fail_kc + "\n"
				+ fail_kc);
	
		} catch(Exception e) {
		e.printStackTrace();
		}
	}

	/**
	 * Writes the header keyed by apsid and companyid. If a header exists, its apsamount is kept:
	 * an old header of 40 stays 40 after a rerun that counts 12. A new header takes the given
	 * count.
	 */
	protected void saveTapstran0(int count) {
		try {
			DbRecord tapstran0 = new InitialRecord(getUProfile()).getDbRecord("Tapstran0");
			//set key
			tapstran0.set("apsid", apsid);
			tapstran0.set("companyid", getUProfile().get("companyid"));
			//get old number and no save
			if(tapstran0.search() == 1) {
				count = tapstran0.getInt("apsamount");
			}

			// set data
			tapstran0.set("apstitle", title);
			tapstran0.set("tdesc", tdesc);
			tapstran0.set("edesc", edesc);
			tapstran0.set("ggid", groupGrade);
			tapstran0.set("apsperiodstart", pstdate);
			tapstran0.set("apsperiodend", pendate);
			tapstran0.set("apsstartdate", stdate);
			tapstran0.set("apsenddate", endate);
			tapstran0.set("apsobjective", objective);
			tapstran0.set("apsreference", referid);
			tapstran0.set("apsformat", "");
			tapstran0.set("astid", astype);
			tapstran0.set("apsamount", count);
			tapstran0.set("form", form);
			tapstran0.set("confirm_stat", confirm_stat);
			//save
			tapstran0.save();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * total_assessor starts at 1 and the loop stops at the first non-empty assessor, so
	 * apsasssource is 2 when any assessor is set and 1 otherwise. The same record is reused and
	 * saved for every employee.
	 */
	protected void saveTapstran(DbRecord tapstran, MyDataList ds_emp) {
		try {
			int total_assessor = 1;
			for(int i = 1; i <=5; i ++) {
				if(!ds_emp.getString("assessor" + i).equals("")) {
					total_assessor += 1;
					break;
				}
			}

			tapstran.set("apsassessy", ds_emp.getString("employeeid"));
			tapstran.set("apsassessor", ds_emp.getString("employeeid"));
			tapstran.set("job", ds_emp.getString("memployee","job"));
			tapstran.set("emp_position", ds_emp.getString("memployee","emp_position"));
			tapstran.set("emp_group", ds_emp.getString("memployee","emp_group"));
			tapstran.set("branch", ds_emp.getString("memployee","branch"));
			tapstran.set("bu1", ds_emp.getString("memployee","bu1"));
			tapstran.set("bu2", ds_emp.getString("memployee","bu2"));
			tapstran.set("bu3", ds_emp.getString("memployee","bu3"));
			tapstran.set("bu4", ds_emp.getString("memployee","bu4"));
			tapstran.set("bu5", ds_emp.getString("memployee","bu5"));
			tapstran.set("bossid", ds_emp.getString("memployee","bossid"));
			// Age and work age are measured from birthday and start date up to stdate through
			// diffDateMM.
			tapstran.set("age", diffDateMM(new CscCalendar(ds_emp.getString("memployee","birthday")).getYYYYMMDD(), stdate));
			tapstran.set("workage", diffDateMM(new CscCalendar(ds_emp.getString("memployee","startdate")).getYYYYMMDD(), stdate));
			tapstran.set("apsapprove1", ds_emp.getString("assessor1"));
			tapstran.set("apsapprove2", ds_emp.getString("assessor2"));
			tapstran.set("apsapprove3", ds_emp.getString("assessor3"));
			tapstran.set("apsapprove4", ds_emp.getString("assessor4"));
			tapstran.set("apsapprove5", ds_emp.getString("assessor5"));
			tapstran.set("apsasssource", total_assessor);
		
		tapstran.save();
		} catch(Exception e) {
		MyLog.error(this, e);
		}
	}

	/**
	 * The tastran record is reused across calls. Employee columns are rewritten only when the
	 * record holds a different apsassessy, so repeated calls for one employee change only the form
	 * and assessment columns. asfid is a form id on the yearly path and job plus type on the
	 * competency path.
	 */
	private void saveTastran(DbRecord tastran, MyDataList ds_emp, HashMap h_as, String asfid) {
		try {
			// check old data of different employeeid with current employeeid
			if(!tastran.getString("apsassessy").equals(ds_emp.getString("employeeid"))) {
			tastran.set("apsassessy", ds_emp.getString("employeeid"));
			tastran.set("apsassessor", ds_emp.getString("employeeid"));
			tastran.set("job", ds_emp.getString("memployee","job"));
			tastran.set("emp_position", ds_emp.getString("memployee","emp_position"));
			tastran.set("emp_group", ds_emp.getString("memployee","emp_group"));
			tastran.set("branch", ds_emp.getString("memployee","branch"));
			tastran.set("bu1", ds_emp.getString("memployee","bu1"));
			tastran.set("bu2", ds_emp.getString("memployee","bu2"));
			tastran.set("bu3", ds_emp.getString("memployee","bu3"));
			tastran.set("bu4", ds_emp.getString("memployee","bu4"));
			tastran.set("bu5", ds_emp.getString("memployee","bu5"));
			tastran.set("bossid", ds_emp.getString("memployee","bossid"));
			}
			
			tastran.set("asfid",asfid);
			// Both loaders put these six keys in every assessment map, so toString here has a
			// value to work on.
			tastran.set("asid", h_as.get("asid").toString());
			tastran.set("asrnecessary", h_as.get("asnecessary").toString());
			tastran.set("asgid", h_as.get("asgid").toString());
			tastran.set("asrweight", h_as.get("asweight").toString());
			tastran.set("asrmaxscore", h_as.get("asmaxscore").toString());
			tastran.set("asrsumscoremax", h_as.get("assumscoremax").toString());
			tastran.save();
		} catch(Exception e) {
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Returns true when generation may go on. With override "1" it calls deleteTransaction and
	 * returns true. Otherwise it returns false if a Tapstran0 header with this apsid already
	 * exists for the company.
	 */
	protected boolean checkOldData(String docNo, String override) throws RemoteException {
		boolean flag = true;
		if(override.equals("1")) {
			// click overwrite button
			deleteTransaction(docNo);
		} else {
			// click save button
			String f = "companyid = '" + upf.get("companyid") + "' and  apsid = '" + String.valueOf(docNo).replace("'", "''") + "'";
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("Tapstran0", false);
			inq.setFilter(f);
			inq.refresh();
			if(inq.next()) {
				flag = false;
			}
		}
		return flag;
	}

	private void deleteTransaction(String docNo) {
		new InitialInquiry(getUProfile()).getDbInquiry("tapstran");
	}

	protected void setDefVar() {
	}

	protected String getEmpFilter() {
		return "";
	}

	protected String getDelTranFilter() {
		return "";
	}

	/**
	 * Returns the trimmed request value, or "" when the key is absent.
	 */
	protected String getScreenValue(String element) {
		String value = "";
		if(data.containsKey(element)) {
			value = data.get(element).toString().trim();
		}
		return value;
	}

	protected String getScreenDate(String element) {
		return replaceDate(getScreenValue(element));
	}

	/**
	 * Reverses the order of three dash-separated parts, for example "a-b-c" becomes "c-b-a". A
	 * value with any other number of parts becomes "", and "" stays "".
	 */
	private String replaceDate(String date) {
		String result = date;
		if(!result.equals("")) {
			String[] tmp_date = result.split("-");
			if(tmp_date.length == 3) {
				result = tmp_date[2] + "-" + tmp_date[1] + "-" + tmp_date[0];
			} else {
				result = "";
			}
		}
		return result;
	}

	/**
	 * Both values present give an inclusive range, for example field emp with A100 and A200 gives
	 * "(emp >= 'A100' and emp <= 'A200')". Only the first gives equality, and an empty first value
	 * gives "" even if the second is set.
	 */
	private String getScreenFilter(String field, String element1, String element2) {
		String filter = "";
		String element1_value =  getScreenValue(element1).replace("'", "''");
		String element2_value = getScreenValue(element2).replace("'", "''");
		if(!element1_value.equals("")) {
			if(!element2_value.equals("")) {
				filter = "(" + field + " >= '" + element1_value + "' and "
						+ field + " <= '" + element2_value + "')";
			} else {
				filter += field + " = '" + element1_value + "'";
			}
		}
		return filter;
	}

	/**
	 * Same rules as getScreenFilter, but both values are reordered by replaceDate first, so a
	 * malformed date counts as empty.
	 */
	private String getScreenFilterDate(String field, String element1, String element2) {
		String filter = "";
		String element1_value = replaceDate(getScreenValue(element1)).replace("'", "''");
		String element2_value = replaceDate(getScreenValue(element2)).replace("'", "''");
		if(!element1_value.equals("")) {
			if(!element2_value.equals("")) {
				filter = "(" + field + " >= '" + element1_value + "' and "
						+ field + " <= '" + element2_value + "')";
			} else {
				filter += field + " = '" + element1_value + "'";
			}
		}
		return filter;
	}

	/**
	 * Splits a month count into whole twelves and a two-digit remainder, for example 30 gives
	 * "2.06" and 5 gives "0.05". Text that is not a number gives "0.00".
	 */
	protected String formatM_TO_Y(String month) {
		try {
			int m = Integer.parseInt(month);
			return (m/12) + "." + (m%12<10?"0":"") + (m%12);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "0.00";
	}

	/**
	 * Joins the first two values returned by getCountDMY with a dot. An empty end date leaves
	 * end_date as a CscCalendar built with no arguments.
	 */
	protected String diffDateMM(String startdate, String enddate) {
		CscCalendar start_date = new CscCalendar();
		CscCalendar end_date = new CscCalendar();
		start_date.setDate(startdate);
		if(!startdate.equals("")) {
			start_date.setDate(startdate);
		}
		if(!enddate.equals("")) {
			end_date.setDate(enddate);
		}
		int[] diffDate = start_date.getCountDMY(end_date);
		return diffDate[0] + "." + diffDate[1];
	}
}
