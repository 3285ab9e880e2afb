/*
 * Generates appraisal transactions for a document number from screen inputs held in `data`.
 * `process` runs the steps in this order: `setDefVar` fills the fields, `checkOldData` either
 * deletes earlier rows or refuses a reused number, an employee list is built, and `loadForm` fills
 * the `h_assform` and `h_ass` caches. `processByType` then walks the employees and reads those
 * caches to write one tapstran header per employee and one tastran row per assessment. It finishes
 * with a Tapstran0 summary row. `astype` selects the mode: AP10, CSN2 and RAM1 take a comma list
 * of form ids from FORMS, while AP30 builds one form per job from key-assessment mappings.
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

public class GenApprisalTransaction extends MyProcess{
	protected String apsid 		= "";
	/**
	 * Compared with "1" in checkOldData; only that value deletes existing transactions for the
	 * document instead of rejecting it.
	 */
	protected String override 	= "0";
	protected String title 		= ""; 
	protected String objective 	= "";
	protected String referid 	= "";
	protected String tdesc 		= "";
	protected String edesc 		= "";
	protected String stdate 	= "";
	protected String endate 	= "";
	protected String pstdate 	= "";
	protected String pendate 	= "";
	protected String form 		= "";
	protected String astype 	= "";
	protected String groupGrade = "";
	/**
	 * These four codes are matched against astype to choose between the form-list path and the
	 * per-job path in loadForm, getProcessListAPS and processByType.
	 */
	protected String type_year 	= "AP10";
	protected String type_comp 	= "AP30";
	protected String type_csn02 = "CSN2";
	protected String type_ram 	= "RAM1";
	/**
	 * Keyed by form id in the form-list path or by job code in the per-job path. Each value holds
	 * asfid and asfweight plus either a String[] under sub_asid or six Vectors under asid_type0 to
	 * asid_type5. Entries already present are not reloaded, and no shown code clears the map.
	 */
	protected HashMap h_assform = new HashMap();//for Masform and Masform1
	/**
	 * Keyed by asid and shared by every form. Each value holds the assessment's necessity, group,
	 * weight, max score and the product assumscoremax, which saveTastran copies into tastran.
	 */
	protected HashMap h_ass = new HashMap();	//for Massess
	protected String confirm_stat = "0";
	protected String apsyear = "";
	protected String sequence = "";
	
	/**
	 * Returns false when astype matches none of the known codes or when loading throws.
	 */
	protected boolean loadForm(){
		try {
			if(astype.equals(type_year)||astype.equals(type_csn02)||astype.equals(type_ram)){//type current year
				return loadFormList(form);
			}else if(astype.equals(type_comp)){//type competency
				return loadFormCompetency();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * For each non-empty id in the comma list, e.g. "F1,,F2" gives F1 and F2, it looks up Masform
	 * for the company and collects the asids listed in Masform1 for that form. Each asid's Massess
	 * data is loaded only the first time it is seen. Ids whose Masform search does not return 1
	 * are skipped without any entry. The result is true if h_assform holds any entry, which can
	 * include entries from earlier calls.
	 */
	protected boolean loadFormList(String form_list){//load assessment form and assessment sub process
		if(form_list.trim().length()>0){
			String companyid = getUProfile().get("companyid");
			String[] tmp_list = form_list.trim().split(",");
			DbRecord rec_form = new InitialRecord(getUProfile()).getDbRecord("Masform");
			DbInquiry inq_form1 = new InitialInquiry(getUProfile()).getDbInquiry("Masform1");
			DbRecord rec_ass = new InitialRecord(getUProfile()).getDbRecord("Massess");
			String list_asid = "";
			try {
				for (int i = 0; i < tmp_list.length; i++) {
					if(!tmp_list[i].equals("")){
						alive("load data form:"+tmp_list[i]);
						//load from Masform
						rec_form.set("asfid",tmp_list[i]);
						rec_form.set("companyid",companyid);
						if (rec_form.search()==1){
							list_asid = "";//clear assessment subject(form1)
							HashMap sub_h_assform = new HashMap();
							sub_h_assform.put("asfid",rec_form.getString("asfid"));
							sub_h_assform.put("asfweight",rec_form.getString("asfweight"));
							//load assessment subject(form1)
							inq_form1.setFilter("asfid = '"+sqlValue(rec_form.getString("asfid"))+"'");
							inq_form1.refresh();
							if(inq_form1.recCount()>0){
								while(inq_form1.next()){
									list_asid = list_asid+(list_asid.equals("")?"":",")+inq_form1.getString("asid");
									// The asid is already appended to this form's list, so a
									// subject shared by several forms is still referenced by each
									// of them while its details are fetched once.
									if(h_ass.containsKey(inq_form1.getString("asid"))){
										continue;
									}
									//load required assessment form
									rec_ass.set("asid", inq_form1.getString("asid"));
									rec_ass.set("companyid",companyid);
									if(rec_ass.search()==1){
										HashMap sub_h_ass = new HashMap();
										sub_h_ass.put("asid",rec_ass.getString("asid"));
										sub_h_ass.put("asnecessary",rec_ass.getString("asnecessary"));
										sub_h_ass.put("asgid",rec_ass.getString("asgid"));
										sub_h_ass.put("asweight",rec_ass.getString("asweight"));
										sub_h_ass.put("asmaxscore",rec_ass.getString("asmaxscore"));
										// The max-score total is the product of the two, e.g. a
										// max score of 5 and a weight of 20 store 100.0.
										sub_h_ass.put("assumscoremax",rec_ass.getDouble("asmaxscore")
												*rec_ass.getDouble("asweight"));
										h_ass.put(rec_ass.getString("asid"), sub_h_ass);
									}
								}// end while inq_form1
							}//end inq_form1
							// A form with no Masform1 rows stores [""], because splitting an empty
							// string yields one empty item. processYear finds no h_ass entry for
							// "" and writes nothing for that form.
							sub_h_assform.put("sub_asid",list_asid.split(","));
							h_assform.put(tmp_list[i], sub_h_assform);
						}//end rec_form
					}//end check form_list
				}//end load form_list
				
				if(h_assform.size()>0){
					return true;
				}else{
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Reads the distinct jobs of the filtered employees. For each job not yet cached, it walks
	 * mkeyass_jobcode rows by keytype and kasid, then the mkeyass_assess rows of each kasid, and
	 * loads each asid from Massess. Weight and standard come from the job-code row, not from
	 * Massess, so the same asid can score differently per job. Jobs with no job-code rows get no
	 * entry, and processCompetency then reports those employees as lacking keyass_assess.
	 */
	private boolean loadFormCompetency(){
		DataSet ds_job = new DataSet();
		DbInquiry inq_kasjob = null;
		DbInquiry inq_kasass = null;
		DbRecord rec_ass = null;
		String job = null;
		// This local shadows the astype field; it holds the Massess numeric type used as the
		// bucket index below.
		int astype = 0;
		try {
			ds_job.setInfo("select distinct job from memployee where "
					+getEmpFilter()+"order by job"
					,upf.get("dbname"),"memployee");
			ds_job.initConnection(upf);
			
			String companyid = getUProfile().get("companyid");
			inq_kasjob = new InitialInquiry(getUProfile()).getDbInquiry("mkeyass_jobcode");
			inq_kasass = new InitialInquiry(getUProfile()).getDbInquiry("mkeyass_assess");
			rec_ass = new InitialRecord(getUProfile()).getDbRecord("Massess");
			inq_kasjob.setOrderBy("keytype,kasid");
			inq_kasass.setOrderBy("asid");
			while(ds_job.next()){
				job = ds_job.getString("job");
				if(!h_assform.containsKey(job)){
					alive("load data form for job:"+job);
					inq_kasjob.setFilter("jobcodeid = '"+sqlValue(job)+"'");
					inq_kasjob.refresh();
					if(inq_kasjob.recCount()>0){
						HashMap sub_h_assform = new HashMap();
						sub_h_assform.put("asfid",job);
						sub_h_assform.put("asfweight",0.00);
						//vectors that temporarily store the assessments of each type,
						//used later to save to tastran
						Vector[] v_type = new Vector[6];
						for (int i_v = 0; i_v < v_type.length; i_v++) {
							v_type[i_v] = new Vector();
						}
						while(inq_kasjob.next()){
							inq_kasass.setFilter("kasid = '"+sqlValue(inq_kasjob.getString("kasid"))+"'");
							inq_kasass.refresh();
							if(inq_kasass.recCount()>0){
								while(inq_kasass.next()){
									rec_ass.set("asid", inq_kasass.getString("asid"));
									rec_ass.set("companyid",companyid);
									if(rec_ass.search()==1){
										HashMap sub_h_ass = new HashMap();
										sub_h_ass.put("asid",rec_ass.getString("asid"));
										sub_h_ass.put("astype",rec_ass.getString("astype"));
										sub_h_ass.put("asnecessary",rec_ass.getString("asnecessary"));
										sub_h_ass.put("asgid",rec_ass.getString("asgid"));
										sub_h_ass.put("asweight",inq_kasjob.getString("weight"));
										sub_h_ass.put("asmaxscore",inq_kasjob.getString("standard"));
										sub_h_ass.put("assumscoremax",inq_kasjob.getCurrentDbRecord().getDouble("standard")
												*inq_kasjob.getCurrentDbRecord().getDouble("weight"));
										h_ass.put(rec_ass.getString("asid"), sub_h_ass);
										astype = rec_ass.getInt("astype");
										// An assessment whose type falls outside 0 to 5 is cached
										// in h_ass but placed in no bucket, so it is never written
										// for this job.
										if(astype>=0&&astype<v_type.length){
											v_type[astype].add(sub_h_ass);
										}
									}
								}
							}
						}
						for (int i_v = 0; i_v < v_type.length; i_v++) {
							sub_h_assform.put("asid_type"+i_v, v_type[i_v]);
						}
						h_assform.put(job, sub_h_assform);
					}
				}//end check existing h_assform
			}//end load job from employee data
			// The connection is closed on the normal path here and again on the exception path
			// below.
			ds_job.closeConnection();
			if(h_assform.size()>0){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds_job.closeConnection();
		return false;
	}

	public Vector getProcessList(){
		Vector v_emp = new Vector();
			v_emp.add("Process Appraisal");
		return v_emp;
	}
	
	/**
	 * Note the AP10 and AP30 checks here ignore case, unlike loadForm and processByType; returns
	 * null when astype matches no group.
	 */
	protected MyDataList getProcessListAPS(){
		try {
			if(astype.equalsIgnoreCase(type_year)||astype.equals(type_csn02)||astype.equals(type_ram)){
				return getProcessListYear();
			}else if(astype.equalsIgnoreCase(type_comp)){
				return getProcessListCompetency();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Lists assessor rows through the APPRAISAL/ASP715 definition, restricted to the three
	 * form-list type codes and the screen's employee filter. The list is returned even when init
	 * throws.
	 */
	private MyDataList getProcessListYear(){
		MyDataList mempl_assessor = new MyTastran(getUProfile());
		try {
			mempl_assessor.setDbXmlName("APPRAISAL/ASP715");
			mempl_assessor.setFilter("mempl_assessor.astype IN('"+type_year+"','"+type_csn02+"','"
					+type_ram+"') and "+getEmpFilter());
			mempl_assessor.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mempl_assessor;
	}
	
	private MyDataList getProcessListCompetency(){
		MyDataList mempl_assessor = new MyTastran(getUProfile());
		try {
			mempl_assessor.setDbXmlName("APPRAISAL/ASP715");
			mempl_assessor.setFilter("mempl_assessor.astype = '"+type_comp+"' and "+getEmpFilter());
			mempl_assessor.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mempl_assessor;
	}
	
	/**
	 * Each early return leaves from inside the try, so the end-time log line is written only when
	 * processing reaches processByType or an exception is caught.
	 */
	@Override
	public void process(){
		setDefVar();
		try {
			MyDataList ds_emp = null;
			int recCount = 0;
			// With override "1" this deletes matching rows first and always passes; otherwise any
			// existing Tapstran0 row for this company and document stops the run.
			if(!checkOldData(apsid,override,apsyear,sequence)){
				setFullMessage("Documnet number have already exist. Please change document number!");
				return;
			}
			ds_emp = getProcessListAPS();
			
			if(ds_emp.size()<=0){
				setFullMessage("Have no employee for generate assessment form!");
				return;
			}
			if(!loadForm()){
				setFullMessage("Have no assessment form for generate or wrong form no!");
				return;
			}
			
			// These two records act as templates reused for every employee. Only the keys shared
			// by the whole run are set here, and saveTapstran and saveTastran overwrite the
			// per-employee fields before each save.
			DbRecord tapstran = new InitialRecord(getUProfile()).getDbRecord("tapstran");
			tapstran.set("apsid", apsid);
			tapstran.set("ggid", groupGrade);
			tapstran.set("astid",astype);
			tapstran.set("apsyear", apsyear);
			tapstran.set("sequence", sequence);
			tapstran.set("companyid",getUProfile().get("companyid"));
			DbRecord tastran = new InitialRecord(getUProfile()).getDbRecord("tastran");
			tastran.set("apsid", apsid);
			tastran.set("apsyear", apsyear);
			tastran.set("sequence", sequence);
			tastran.set("companyid",getUProfile().get("companyid"));
			
			processByType(ds_emp,tapstran,tastran);
			
		} catch (Exception e) {
			MyLog.error(this,e);
		}
		CscCalendar end = new CscCalendar();
		MyLog.info(this,"----------------------END TIME "+end.getHHMMSSFULL()
				+"-----------------------------------------------------------");
	}
	
	protected void processByType(MyDataList ds_emp,DbRecord tapstran,DbRecord tastran){
		if(astype.equals(type_year)||astype.equals(type_csn02)||astype.equals(type_ram)){
			processYear(ds_emp,tapstran,tastran);
		}else if(astype.equals(type_comp)){
			processCompetency(ds_emp,tapstran,tastran);
		}
	}
	
	/**
	 * Employees with an empty assessor1 are counted as failures and get no rows. Every other
	 * employee gets a tapstran header, signature rows per period, and one tastran row per cached
	 * assessment of each form in FORMS order. The form id is passed as asfid. The loop stops early
	 * when isCancle reports a cancel, and the summary is still saved with the count so far.
	 */
	protected void processYear(MyDataList ds_emp,DbRecord tapstran,DbRecord tastran){
		try {
			int c_succ = 0;
			int c_fail = 0;
			String[] sub_form = form.split(",");
			String[] sub_asid = null;
			HashMap h_form = null;
			HashMap h_as = null;
			StringBuilder succ = new StringBuilder();
			StringBuilder fail = new StringBuilder();
			int i = 0;
			while(ds_emp.next()&&!isCancle()){
				if(!ds_emp.getString("assessor1").equals("")){
					alive("["+i+"] ID : "+ds_emp.getString("employeeid"));
					saveTapstran(tapstran,ds_emp);
					genTapstran_signature(ds_emp);
					for (int i_f = 0; i_f < sub_form.length; i_f++) {
						if(!sub_form[i_f].equals("")){
							// A form id that loadFormList did not find has no entry, so it yields
							// an empty array and is skipped.
							h_form = (HashMap)h_assform.get(sub_form[i_f]);
							alive("["+i+"] ID : "+ds_emp.getString("employeeid"));
							if(h_form!=null){
								sub_asid = (String[])h_form.get("sub_asid");
							}else{
								sub_asid = new String[0];
							}
							if(sub_asid.length>0){
								for (int i_as = 0; i_as < sub_asid.length; i_as++) {
									h_as = (HashMap)h_ass.get(sub_asid[i_as].trim());
									if(h_as!=null){
										alive("["+i+"] ID : "+ds_emp.getString("employeeid"));
										saveTastran(tastran,ds_emp,h_as,sub_form[i_f]);
									}
								}							
							}
						}
					}
					c_succ++;
					// Ids are joined with ":" and a newline is added after every tenth success,
					// e.g. the tenth appends "E010:\n".
					succ.append(ds_emp.getString("employeeid")+":"+(c_succ%10==0?"\n":""));
				}else{
					c_fail++;
					fail.append(ds_emp.getString("employeeid")+":"+(c_fail%10==0?"\n":""));
				}
				i++;
			}//end read employee while loop
			saveTapstran0(c_succ);
			setFullMessage("success generate form!\n--------------------\n" +
					"success : "+c_succ+"\n"+succ+"\n--------------------\n" +
					"fail (not have assessor): "+c_fail+"\n"+fail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Failures fall into three tallies, checked in this order: no assessor1, empty job, then a job
	 * without an h_assform entry. Tastran rows take asfid as job plus "_" plus bucket, e.g. job
	 * J01 bucket 2 gives "J01_2". Unlike processYear, this path writes no signature rows.
	 */
	private void processCompetency(MyDataList ds_emp,DbRecord tapstran,DbRecord tastran){
		try {
			int c_succ = 0;
			int c_fail = 0;
			int c_fail_kc = 0;
			int c_fail_job = 0;
			String job = null;
			HashMap h_form = null;
			Vector sub_asid = null;
			HashMap h_as = null;
			StringBuilder succ = new StringBuilder();
			StringBuilder fail = new StringBuilder();
			StringBuilder fail_job = new StringBuilder();
			StringBuilder fail_kc = new StringBuilder();
			int i = 0;
			while(ds_emp.next()&&!isCancle()){
				alive("["+i+"] ID : "+ds_emp.getString("employeeid"));
				if(!ds_emp.getString("assessor1").equals("")){
					job = ds_emp.getString("memployee","job");
					if(!job.equals("")){
						if(h_assform.containsKey(job)){
							h_form = (HashMap)h_assform.get(job);
							saveTapstran(tapstran,ds_emp);
							//save process for generate tastran by type
							for (int type = 0; type < 6; type++) {
								// Every cached job entry holds all six asid_type keys, so the
								// Vector is never missing here.
								sub_asid = (Vector)h_form.get("asid_type"+type);
								if(sub_asid.size()>0){
									for (int i_as = 0; i_as < sub_asid.size(); i_as++) {
										h_as = (HashMap)sub_asid.get(i_as);
										if(h_as!=null){
											saveTastran(tastran,ds_emp,h_as,job+"_"+type);
										}
									}							
								}
							}
							//end process for generate form by type
							c_succ++;
							succ.append(ds_emp.getString("employeeid")+":"+(c_succ%10==0?"\n":""));
						}else{
							c_fail_kc++;
							fail_kc.append(ds_emp.getString("employeeid")
									+"(job "+job+"):"+(c_fail_kc%10==0?"\n":""));
						}
					}else{
						c_fail_job++;
						fail_job.append(ds_emp.getString("employeeid")+":"+(c_fail_job%10==0?"\n":""));
					}
				}else{
					c_fail++;
					fail.append(ds_emp.getString("employeeid")+":"+(c_fail%10==0?"\n":""));
				}
				i++;
			}//end read employee while loop
			saveTapstran0(c_succ);
			setFullMessage("success generate form!\n--------------------\n" +
					"success : "+c_succ+"\n"+succ+"\n--------------------\n" +
					"fail (not have assessor): "+c_fail+"\n"+fail+"\n--------------------\n" +
					"fail (not have job): "+c_fail_job+"\n"+fail_job+"\n--------------------\n" +
					"fail (not have keyass_assess): "+c_fail_kc+"\n"+fail_kc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If a Tapstran0 row already exists for this document and company, its stored apsamount
	 * replaces the count passed in. For example, an existing 50 stays 50 after a run that
	 * succeeded for 10. All other header fields are overwritten from the current screen values.
	 */
	protected void saveTapstran0(int count){
		try {
			DbRecord tapstran0 = new InitialRecord(getUProfile()).getDbRecord("Tapstran0");
			tapstran0.set("apsid", apsid);
			tapstran0.set("companyid",getUProfile().get("companyid"));
			if(tapstran0.search()==1){
				count = tapstran0.getInt("apsamount");
			}
			tapstran0.set("apstitle", title);
			tapstran0.set("tdesc",tdesc);
			tapstran0.set("edesc",edesc);
			tapstran0.set("ggid",groupGrade);
			tapstran0.set("apsperiodstart",pstdate);
			tapstran0.set("apsperiodend",pendate);
			tapstran0.set("apsstartdate",stdate);
			tapstran0.set("apsenddate",endate);
			tapstran0.set("apsobjective", objective);
			tapstran0.set("apsreference", referid);
			tapstran0.set("apsformat","");
			tapstran0.set("astid", astype);
			tapstran0.set("apsamount",count);
			tapstran0.set("form",form);
			tapstran0.set("apsyear", apsyear);
			tapstran0.set("sequence", sequence);
			tapstran0.set("active_status", 1);
			tapstran0.set("confirm_stat", confirm_stat);
			tapstran0.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the employee's organisation fields and up to five approvers into the shared tapstran
	 * record and saves it. The assessee and assessor are both set to the employee. Age and work
	 * age are measured from birthday and start date up to stdate.
	 */
	protected void saveTapstran(DbRecord tapstran,MyDataList ds_emp){
		try {
			int total_assessor = 1;
			// The loop breaks at the first non-empty assessor, so total_assessor ends as 2 when
			// any assessor1 to assessor5 is set and 1 otherwise; both callers require assessor1,
			// so they always store 2.
			for (int i = 1; i <= 5; i++) {
				if(!ds_emp.getString("assessor"+i).equals("")){
					total_assessor += 1;
					break;
				}
			}
			tapstran.set("apsassessy", ds_emp.getString("employeeid"));
			tapstran.set("apsassessor", ds_emp.getString("employeeid"));
			tapstran.set("job",ds_emp.getString("memployee","job"));
			tapstran.set("emp_position",ds_emp.getString("memployee","emp_position"));
			tapstran.set("emp_group",ds_emp.getString("memployee","emp_group"));
			tapstran.set("branch",ds_emp.getString("memployee","branch"));
			tapstran.set("bu1",ds_emp.getString("memployee","bu1"));
			tapstran.set("bu2",ds_emp.getString("memployee","bu2"));
			tapstran.set("bu3",ds_emp.getString("memployee","bu3"));
			tapstran.set("bu4",ds_emp.getString("memployee","bu4"));
			tapstran.set("bu5",ds_emp.getString("memployee","bu5"));
			tapstran.set("pl",ds_emp.getString("memployee","pl"));
			tapstran.set("bossid",ds_emp.getString("memployee","bossid"));
			tapstran.set("age",diffDateMM(new CscCalendar(ds_emp.getString("memployee","birthday")).getYYYYMMDD()
					,stdate));
			tapstran.set("workage",diffDateMM(new CscCalendar(ds_emp.getString("memployee","startdate")).getYYYYMMDD()
					,stdate));
			tapstran.set("apsapprove1", ds_emp.getString("assessor1"));
			tapstran.set("apsapprove2", ds_emp.getString("assessor2"));
			tapstran.set("apsapprove3", ds_emp.getString("assessor3"));
			tapstran.set("apsapprove4", ds_emp.getString("assessor4"));
			tapstran.set("apsapprove5", ds_emp.getString("assessor5"));
			tapstran.set("apsasssource", total_assessor);
			tapstran.save();
		} catch (Exception e) {
			MyLog.error(this,e);
		}
	}

	
	/**
	 * Because the tastran record is reused, the employee fields are rewritten only when its
	 * current apsassessy differs from this employee. Later assessments for the same employee
	 * change only the assessment fields below. A missing key in h_as throws on toString, and the
	 * error is logged without saving that row.
	 */
	private void saveTastran(DbRecord tastran,MyDataList ds_emp,HashMap h_as,String asfid){
		try {
			if(!tastran.getString("apsassessy").equals(ds_emp.getString("employeeid"))){
				tastran.set("apsassessy", ds_emp.getString("employeeid"));
				tastran.set("apsassessor", ds_emp.getString("employeeid"));
				tastran.set("apsyear", apsyear);
				tastran.set("sequence", sequence);
				tastran.set("job",ds_emp.getString("memployee","job"));
				tastran.set("emp_position",ds_emp.getString("memployee","emp_position"));
				tastran.set("emp_group",ds_emp.getString("memployee","emp_group"));
				tastran.set("branch",ds_emp.getString("memployee","branch"));
				tastran.set("bu1",ds_emp.getString("memployee","bu1"));
				tastran.set("bu2",ds_emp.getString("memployee","bu2"));
				tastran.set("bu3",ds_emp.getString("memployee","bu3"));
				tastran.set("bu4",ds_emp.getString("memployee","bu4"));
				tastran.set("bu5",ds_emp.getString("memployee","bu5"));
				tastran.set("bossid",ds_emp.getString("memployee","bossid"));
			}
			tastran.set("asfid", asfid);
			tastran.set("asid", h_as.get("asid").toString());
			tastran.set("asrnecessary", h_as.get("asnecessary").toString());
			tastran.set("asgid", h_as.get("asgid").toString());
			tastran.set("asrweight", h_as.get("asweight").toString());
			tastran.set("asrmaxscore", h_as.get("asmaxscore").toString());
			// The product is stored as Double and written via toString, e.g. 100.0.
			tastran.set("asrsumscoremax", h_as.get("assumscoremax").toString());
			tastran.save();
		} catch (Exception e) {
			MyLog.error(this,e);
		}
	}

	/**
	 * Returns true to let generation proceed. With override "1" it runs the delete and returns
	 * true regardless of what was removed; otherwise it returns false when a Tapstran0 row exists
	 * for the company and document.
	 */
	protected boolean checkOldData(String docNo,String override,String apsyear,String sequence) throws RemoteException{
		boolean flag = true;
		if(override.equals("1")){
			deleteTransaction(docNo,apsyear,sequence);
		}else{
			String f = "companyid = '" + sqlValue(upf.get("companyid")) + "' and "
						+" apsid = '"+sqlValue(docNo)+"'";
			DbInquiry inq = new InitialInquiry(getUProfile()).getDbInquiry("Tapstran0", false);
			inq.setFilter(f);
			inq.refresh();
			if(inq.next()){
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Selects tapstran rows for the document that match the screen's range filters, year and
	 * sequence. For each, it deletes the matching tastran rows, then the tastran2 rows, then the
	 * header itself. Tastran rows are also matched on year and sequence, but tastran2 rows only on
	 * document, assessor and assessee. Tapstran0 is not deleted, so saveTapstran0 later keeps its
	 * stored apsamount.
	 */
	private void deleteTransaction(String docNo,String apsyear,String sequence){
		DbInquiry tapstran  = new InitialInquiry(getUProfile()).getDbInquiry("tapstran");
		try {
			tapstran.setColumn("*");
			tapstran.setFilter("apsid = '"+sqlValue(docNo)+"' and "+getDelTranFilter()
					+"and apsyear ='"+sqlValue(apsyear)+"' and sequence ='"+sqlValue(sequence)+"'");
			tapstran.refresh();
			DbInquiry tastran  = new InitialInquiry(getUProfile()).getDbInquiry("tastran");
			tastran.setColumn("*");
			DbInquiry tastran2  = new InitialInquiry(getUProfile()).getDbInquiry("tastran2");
			tastran2.setColumn("*");
			while(tapstran.next()){
				alive("delete data form apsid:"+docNo
						+" assessy:"+tapstran.getString("apsassessy")
						+" assessor:"+tapstran.getString("apsassessor"));
				tastran.setFilter("apsid='"+sqlValue(docNo)+"' and "
						+"apsassessor='"+sqlValue(tapstran.getString("apsassessor"))+"' and " +
								"apsassessy='"+sqlValue(tapstran.getString("apsassessy"))+"' and " +
								"apsyear ='"+sqlValue(apsyear)+"' and sequence ='"+sqlValue(sequence)+"' ");
				tastran.refresh();
				while(tastran.next()){
					tastran.getCurrentDbRecord().cloneRecord(true).delete();
				}
				tastran2.setFilter("apsid='"+sqlValue(docNo)+"' and "
						+"apsassessor='"+sqlValue(tapstran.getString("apsassessor"))+"' and " +
								"apsassessy='"+sqlValue(tapstran.getString("apsassessy"))+"'");
				tastran2.refresh();
				while(tastran2.next()){
					tastran2.getCurrentDbRecord().cloneRecord(true).delete();
				}
				tapstran.getCurrentDbRecord().cloneRecord(true).delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before anything else in process, since every other step reads these fields. Dates
	 * pass through replaceDate, and the three text fields are converted with
	 * ThaiUtilities.ASCII2Unicode.
	 */
	protected void setDefVar(){
		ThaiUtilities th = new ThaiUtilities();
		referid = getScreenValue("ASSESSMENTID");
		groupGrade = getScreenValue("GROUPGRADE");
		objective = getScreenValue("OBJECTIVE");
		apsid = getScreenValue("DOCNO");
		override = getScreenValue("OVERRIDE");
		astype = getScreenValue("ASTYPE");
		stdate = getScreenDate("ASD$1");
		endate = getScreenDate("ASD$2");
		pstdate = getScreenDate("ASP$1");
		pendate = getScreenDate("ASP$2");
		title = th.ASCII2Unicode(getScreenValue("TITLE"));
		tdesc = th.ASCII2Unicode(getScreenValue("TDESC"));
		edesc = th.ASCII2Unicode(getScreenValue("EDESC"));
		form = getScreenValue("FORMS");
		confirm_stat = getScreenValue("CONFIRM_STAT");
		apsyear = getScreenValue("APSYEAR");
		sequence = getScreenValue("SEQUENCE");
	}
	
	/**
	 * Always starts with the company and ends by excluding status X, Y, Z and U. Each screen range
	 * is added only when its first bound is set. For example, EMP$1=E001 with EMP$2 empty adds
	 * "memployee.employeeid = 'E001'", and both bounds give an inclusive range. PLLIST is added as
	 * an IN list when it is non-empty.
	 */
	protected String getEmpFilter(){
		String employeeid = getScreenFilter("memployee.employeeid", "EMP$1", "EMP$2");
		String bu1		= getScreenFilter("memployee.bu1"	,"BU1$1","BU1$2");
		String bu2		= getScreenFilter("memployee.bu2"	,"BU2$1","BU2$2");
		String bu3		= getScreenFilter("memployee.bu3"	,"BU3$1","BU3$2");
		String bu4		= getScreenFilter("memployee.bu4"	,"BU4$1","BU4$2");
		String position    = getScreenFilter("memployee.emp_position"  ,"POS$1","POS$2");
		String job = getScreenFilter("memployee.job"  ,"JOB$1","JOB$2");		
		String salatype  = getScreenFilter("memployee.salatype"  ,"SAL$1","SAL$2");
		String emp_grp 	= getScreenFilter("memployee.emp_group","GRP$1","GRP$2");
		String branch	= getScreenFilter("memployee.branch"	,"BRANCH$1","BRANCH$2");
		String str_date	= getScreenFilterDate("memployee.startdate"	,"STARTDATE$1","STARTDATE$2");
		String pl	= "memployee.pl in ("+sqlList(data.get("PLLIST").toString())+")";
		String filter = "memployee.companyid = '" + sqlValue(getUProfile().get("companyid")) + "'"
		+(employeeid.equals("")?"":" and "+employeeid)
		+(bu1.equals("")?"":" and "+bu1)
		+(bu2.equals("")?"":" and "+bu2)
		+(bu3.equals("")?"":" and "+bu3)
		+(bu4.equals("")?"":" and "+bu4)
		+(position.equals("")?"":" and "+position)
		+(job.equals("")?"":" and "+job)
		+(salatype.equals("")?"":" and "+salatype)
		+(emp_grp.equals("")?"":" and "+emp_grp)
		+(branch.equals("")?"":" and "+branch)
		+(str_date.equals("")?"":" and "+str_date)
		+(data.get("PLLIST").equals("")?"":" and "+pl)
		+" and (memployee.status not in('X','Y','Z','U'))";
		
		return filter;
	}

	/**
	 * Mirrors getEmpFilter but on unqualified tapstran columns: it adds bu5, omits the start-date
	 * range and the status exclusion, and is used only by deleteTransaction.
	 */
	protected String getDelTranFilter(){
		String apsassessy = getScreenFilter("apsassessy", "EMP$1", "EMP$2");
		String bu1		= getScreenFilter("bu1"	,"BU1$1","BU1$2");
		String bu2		= getScreenFilter("bu2"	,"BU2$1","BU2$2");
		String bu3		= getScreenFilter("bu3"	,"BU3$1","BU3$2");
		String bu4		= getScreenFilter("bu4"	,"BU4$1","BU4$2");
		String bu5		= getScreenFilter("bu5"	,"BU5$1","BU5$2");
		String position    = getScreenFilter("emp_position"  ,"POS$1","POS$2");
		String job    		= getScreenFilter("job"  ,"JOB$1","JOB$2");
		String salatype   	= getScreenFilter("salatype"  ,"SAL$1","SAL$2");
		String emp_grp 	= getScreenFilter("emp_group","GRP$1","GRP$2");
		String branch	= getScreenFilter("branch"	,"BRANCH$1","BRANCH$2");
		String pl	= "pl in ("+sqlList(data.get("PLLIST").toString())+")";
		return "companyid = '" + sqlValue(getUProfile().get("companyid")) + "'"
		+(apsassessy.equals("")?"":" and "+apsassessy)
		+(bu1.equals("")?"":" and "+bu1)
		+(bu2.equals("")?"":" and "+bu2)
		+(bu3.equals("")?"":" and "+bu3)
		+(bu4.equals("")?"":" and "+bu4)
		+(bu5.equals("")?"":" and "+bu5)
		+(data.get("PLLIST").equals("")?"":" and "+pl)
		+(position.equals("")?"":" and "+position)
		+(job.equals("")?"":" and "+job)
		+(salatype.equals("")?"":" and "+salatype)
		+(emp_grp.equals("")?"":" and "+emp_grp)
		+(branch.equals("")?"":" and "+branch);
	}
	
	/**
	 * A missing key gives "", and present values are trimmed, so callers test emptiness with
	 * equals("").
	 */
	protected String getScreenValue(String element){
		String value = "";
		if(data.containsKey(element)){
			value = data.get(element).toString().trim();
		}
		return value;
	}
	
	protected String getScreenDate(String element){
		return replaceDate(getScreenValue(element));
	}
	
	/**
	 * Any non-empty value without exactly three dash-separated parts becomes "", which the filter
	 * builders then treat as an absent bound.
	 */
	private String replaceDate(String date){
		// reverses the three dash-separated parts, e.g. dd-mm-yyyy => yyyy-mm-dd
		String result = date;
		String[] tmp_date = null;
		if(!result.equals("")){
			tmp_date = result.split("-");
			result = (tmp_date.length==3?
					tmp_date[2]+"-"+tmp_date[1]+"-"+tmp_date[0]:"");
		}
		return result;
	}
	
	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. a'b becomes
	 * a''b; null becomes "".
	 */
	private String sqlValue(String value){
		return value==null?"":value.replace("'", "''");
	}
	
	/**
	 * Each item is trimmed and stripped of surrounding quotes, with doubled quotes undone, before
	 * being escaped and quoted again. So both "A, B" and "'A','B'" give "'A','B'". An empty input
	 * gives "''", because split yields one empty item.
	 */
	private String sqlList(String list){
		StringBuilder result = new StringBuilder();
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			if(item.length()>=2&&item.startsWith("'")&&item.endsWith("'")){
				item = item.substring(1, item.length()-1).replace("''", "'");
			}
			result.append(i==0?"":",").append("'").append(sqlValue(item)).append("'");
		}
		return result.toString();
	}
	
	/**
	 * Both bounds give an inclusive range; only the first gives equality; an empty first bound
	 * gives "" even when the second is set. Values are escaped before use.
	 */
	private String getScreenFilter(String field,String element1,String element2){
		String filter = "";
		String element1_value = sqlValue(getScreenValue(element1));
		String element2_value = sqlValue(getScreenValue(element2));
		
		if(!element1_value.equals("")){
			if(!element2_value.equals("")){
				filter = "("+field+" >= '"+element1_value+"' and "
						+field+" <= '"+element2_value+"')";
			}else{
				filter = field+" = '"+element1_value+"'";
			}
		}
		return filter;
	}
	
	/**
	 * Same rules as getScreenFilter, but each bound is first reordered by replaceDate, so a
	 * malformed date counts as absent.
	 */
	private String getScreenFilterDate(String field,String element1,String element2){
		String filter = "";
		String element1_value = sqlValue(replaceDate(getScreenValue(element1)));
		String element2_value = sqlValue(replaceDate(getScreenValue(element2)));
		
		if(!element1_value.equals("")){
			if(!element2_value.equals("")){
				filter = "("+field+" >= '"+element1_value+"' and "
						+field+" <= '"+element2_value+"')";
			}else{
				filter = field+" = '"+element1_value+"'";
			}
		}
		return filter;
	}
	
	/**
	 * Splits a month count into whole years and a two-digit remainder, e.g. 27 gives "2.03" and
	 * 150 gives "12.06"; text that is not a number gives "0.00".
	 */
	protected String formatM_TO_Y(String month){
		try {
			int m = Integer.parseInt(month);
			return (m/12)+"."+(m%12<10?"0":"")+(m%12);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0.00";
	}
	
	/**
	 * Returns the first two values of CscCalendar.getCountDMY joined by a dot. An empty end date
	 * leaves end_date as built by the no-argument constructor.
	 */
	protected String diffDateMM(String startdate,String enddate){
		CscCalendar start_date = new CscCalendar();
		CscCalendar end_date = new CscCalendar();
		start_date.setDate(startdate);
		if(!startdate.equals("")){start_date.setDate(startdate);}
		if(!enddate.equals("")){
			end_date.setDate(enddate);
		}
		
		int[] diffDate = start_date.getCountDMY(end_date);
		return diffDate[0]+"."+diffDate[1];
	}
	
	/**
	 * Writes one Tapstran_signature row per tapsperiod row of the document. Each row uses a fresh
	 * record keyed by document, employee, company, year, sequence and period. The search result is
	 * ignored: assessee and approver fields are always reset to empty and their dates to the same
	 * fixed literal before saving.
	 */
	protected void genTapstran_signature(MyDataList ds_emp){
		try {
			DbRecord sig = null;
			DbInquiry period = new InitialInquiry(getUProfile()).getDbInquiry("tapsperiod");
			period.setColumn("*");
			period.setFilter("apsid='"+sqlValue(apsid)+"' ");
			period.refresh();
			while(period.next()){
				sig = new InitialRecord(getUProfile()).getDbRecord("Tapstran_signature");
				sig.setColumn("*");
				sig.set("apsid", apsid);
				sig.set("employeeid", ds_emp.getString("employeeid"));
				sig.set("companyid",getUProfile().getCompanyid());
				sig.set("apsyear", apsyear);
				sig.set("sequence", sequence);
				sig.set("apsperiod",period.getString("apspeid"));
				sig.search();
				
				sig.set("apsassessy", "");
				sig.set("apsapprove1", "");
				sig.set("apsapprove2", "");
				sig.set("apsapprove3", "");
				sig.set("apsapprove4", "");
				sig.set("apsapprove5", "");		
				sig.set("apsassessydate", "1900-01-01");
				sig.set("apsapprove1date", "1900-01-01");
				sig.set("apsapprove2date", "1900-01-01");
				sig.set("apsapprove3date", "1900-01-01");
				sig.set("apsapprove4date", "1900-01-01");
				sig.set("apsapprove5date", "1900-01-01");
				sig.save();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
