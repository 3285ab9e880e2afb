/*
 * Computes and exposes derived values for a welfare record by evaluating BeanShell formula text
 * stored in its "condition", "fixcondition", "welcost" and "quantity" columns. The formulas run
 * against a claim record (Simmcomplain_nstda), an employee record with its family inquiry, and one
 * family row. The claim and employee are loaded lazily and cached in fields, so a claim injected
 * through setComplainRecord must arrive before the first formula call. processFormula,
 * processFormulaPtt and processFormulaGasolin write their results into fields such as wel_cost,
 * wellimit and constatus, which getField then serves as working fields. getString and foundData
 * add pseudo-fields and an optional filter on the employee's registered welfare ids.
 */
package com.daltafen.library.databean;

import bsh.EvalError;
import bsh.Interpreter;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

public class Mwelfare extends RecordCmp {
    
     /**
      * Written only by set() under the names "_wid", "_empid" and "_budid", never passed to the
      * superclass; an empty string means unset, and checkWelCost then falls back to the profile's
      * employeeid or the record's welid.
      */
     protected String _wid = "";
     protected String _empid = "";
     protected String _budid = "";
    
    /**
     * Claim record that formulas see as "welfare"; stays null until setComplainRecord or the first
     * formula call, which creates an empty one and keeps reusing it afterwards.
     */
    protected Simmcomplain_nstda complain_nstda = null;
    /**
     * -1 marks "not computed yet"; getField serves wel_cost and wel_qty only when they are above
     * -1, but serves wellimit even while it is still -1.
     */
    protected double wellimit = -1;
    protected double wel_cost = -1;
    protected double wel_qty = -1;
    /**
     * Textual formula outcomes such as "true", "false" or "FALSE"; "FALSE" is also forced when
     * evaluation fails or the group-cost check trips.
     */
    protected String constatus = "";
    protected String fixconstatus = "";
    /**
     * Employee returned by getEmployeeFormula; cached, so the claim's employeeid seen on the first
     * load decides which employee every later formula uses.
     */
    protected Memployee employee = null;
    /**
     * Welfare ids registered for param "employeeid", built on the first filtered foundData call
     * and reused afterwards; reset to null when the query fails so the next call retries.
     */
    protected java.util.Vector vec = null;
    /**
     * tpercent, outlimit and message are copied back from the interpreter after a formula script
     * runs and are read through the getters below.
     */
    protected int tpercent = -1;
    protected double outlimit = -1;
    protected String message = "";

    /**
     * Extra request values; the only key read here is "amtreq", which processFormulaGasolin copies
     * into its output.
     */
    protected java.util.HashMap hParam = new java.util.HashMap();
    
    /** Creates a new instance of Mwelfare */
    public Mwelfare() {
        super("Mwelfare","Mwelfare Table");
    }
    
    /**
     * Intercepts two pseudo-field names case-insensitively and passes every other name to the
     * superclass; any exception, including a null name, is logged and returns "", so callers
     * cannot tell an error from an empty value.
     */
    public String getString(String field){
    	try{
    		if ( field.equalsIgnoreCase("fixCostemp") ){
    			return chkFormulaFix();
    		}else if ( field.equalsIgnoreCase("checkActive")){
    			return checkActive();
    		}else{
    			return super.getString(field);   
    		}
    		
    	}catch(Exception ex){
    		MyLog.error(this, ex);
    		return "";
    	}
    }


    	
    /**
     * With param "__chkreg" set to "1", a row counts as found only when its welid is registered
     * for the employee; for example, registered ids {W1, W3} let row W3 pass and reject W2.
     * Without the flag, the superclass decides.
     */
    public boolean foundData(){
    	if ( param.containsKey("__chkreg") && param.get("__chkreg").toString().equals("1") ){
	    	if (vec == null ){
	    		vec = new java.util.Vector();
	    		DbInquiry dbi = new InitialInquiry(getUProfile()).getDbInquiry();
	    		try {
					// quoteLiteral doubles apostrophes so the id stays inside the SQL literal; a
					// missing "employeeid" param throws inside the try and ends in the catch
					// below.
					dbi.initMyTable("Twelfare_reg","employeeid ='"+quoteLiteral(param.get("employeeid").toString())+"'","");
					dbi.setColumn("*");
					dbi.refresh();
					while ( dbi.next() ){
						vec.add(dbi.getString("welid"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Clearing the half-built list makes the next call query again instead of
					// trusting a partial cache.
					vec = null;
					return false;
				}
	    	}
	    	
	    	// Compares the row's welid with exact String equality, so differences in case or
	    	// padding count as not registered.
	    	if ( vec.contains(getString("welid")) ){
	    		return true;
	    	}else{
	    		return false;
	    	}
    	}else{
    		return super.foundData();
    	}    	
    }

    /**
     * SQL-style quoting: a'b becomes a''b.
     */
    private static String quoteLiteral(String value){
    	return value.replace("'", "''");
    }

    /**
     * Backslashes are doubled before apostrophes get their escape; in the other order the
     * backslash added for an apostrophe would itself be doubled. Example: a'b becomes a\'b.
     */
    private static String escapeQuoted(String value){
    	return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * The "fixCost(" marker only has to appear somewhere in the condition text; the welcost column
     * is returned raw, as stored and without parsing, otherwise the string "0.00".
     */
    private String chkFormulaFix(){
    	String condition = getString("condition");
    	if ( condition.indexOf("fixCost(") > -1 ){
    		return getString("welcost");
        	
    	}else{
    		return "0.00";
    	}    	
    }
    
    
    /**
     * Passes the record's budid to the overload below.
     */
    public String checkActive(){
    	return checkActive(getString("budid"));
    	
    }
    
    /**
     * Returns "true" only when the mbudget inquiry's current row has status "1" and today lies
     * within its startdate and enddate, both ends inclusive; every other case, including an
     * exception or a missing date, returns "false".
     */
    public String checkActive(String _budid){		
        String active = "false";
		
		CscCalendar current = new CscCalendar();
		CscCalendar startdate = null;
		CscCalendar enddate = null;
		DbInquiry dbi = null;
		boolean remove = false;
		
    	try{
    		if (this.getChild("mbudget") != null ){
    			dbi = (DbInquiry)this.getChild("mbudget");
    		}else{
    			// No mbudget child is attached yet, so a temporary one over the whole mbudget
    			// table (empty filter) is built, attached and refreshed so its current row can be
    			// read.
    			dbi = new InitialInquiry(getUProfile()).getDbInquiry();
    			dbi.initMyTable("mbudget","","");
    			dbi.setColumn("budid,companyid,status,startdate,enddate");
    			this.putChild(dbi);
    			this.refreshChild();
    			// Marks the child as temporary so it is detached again below and does not stay on
    			// the record.
    			remove = true;
    		}
    		
    		// Dates are read only for an active budget, so for any other status both stay null and
    		// the date test below fails.
    		if ( dbi.getString("status").equals("1") ){
    			startdate = dbi.getCurrentDbRecord().getCscCalendar("startdate");
    			enddate = dbi.getCurrentDbRecord().getCscCalendar("enddate");
    		}
    		
    		if ( startdate != null && enddate != null && current.afterEquals(startdate) && current.beforeEquals(enddate)){
    			active = "true";
    		}
    		if ( remove ){
    			this.removeChild("mbudget");
    		}
			
    	}catch(Exception e){MyLog.error(this,e);}    	
    	return active;
    }
    
    /**
     * Starts from the superclass field and replaces it for six virtual names; any other name
     * returns the superclass field unchanged.
     */
    public FieldManager getField(String fieldName){
        FieldManager fm = super.getField(fieldName);
        if (fieldName.equalsIgnoreCase("sumcost")){
            // The sum comes from Simmcomplain.getwelfareLimit keyed by the cached _empid, _wid and
            // _budid, so those must be set through set() before this field is read.
            fm = initField(fieldName);
            DbRecord dbi = new InitialRecord(getUProfile()).getDbRecord("Simmcomplain");
            Simmcomplain sm = (Simmcomplain)dbi;
            sm.set("employeeid",_empid);
            sm.set("welid", _wid);            
            sm.set("budyear",_budid);
            double _sumcost = sm.getwelfareLimit(_empid, _wid,_budid);
            fm.set(_sumcost);
        }else if ( fieldName.equalsIgnoreCase("WELAMOUNT")){
        	fm = initField("String","WELAMOUNT",80,0,"wel amount");
        	fm.setWorking(true);
        	fm.setUProfile(userPro);    
        	// 0 counts as computed, so a cost that parsed to 0 is served as 0 and not re-evaluated
        	// through checkWelCost.
        	if ( wel_cost > -1 ) {
            	fm.set(wel_cost);
        	}else{
        		// Falls back to evaluating the WELCOST column directly when no processFormula*
        		// call has stored a cost yet.
        		fm.set(checkWelCost(getString("WELCOST")));
            }
        }else if ( fieldName.equalsIgnoreCase("WELQTY")){
        	fm = initField("String","WELQTY",80,0,"wel quantity");
        	fm.setWorking(true);
        	fm.setUProfile(userPro);    
        	if ( wel_qty > -1 ) {
            	fm.set(wel_qty);
        	}else{
        		fm.set(checkWelCost(getString("QUANTITY")));
            }        	
        }else if ( fieldName.equalsIgnoreCase("WELLIMIT")){
        	fm = initField("String","WELLIMIT",80,0,"wel limit");
        	fm.setWorking(true);
        	fm.setUProfile(userPro);    
        	// Served as-is, so it reads -1 until a formula run or the fallback limit lookup sets
        	// it.
        	fm.set(wellimit);
        }else if ( fieldName.equalsIgnoreCase("CONSTATUS")){
        	fm = initField("String","CONSTATUS",80,0,"CONSTATUS");
        	fm.setWorking(true);
        	fm.setUProfile(userPro);    
        	fm.set(constatus);
        }else if ( fieldName.equalsIgnoreCase("FIXCONSTATUS")){
        	fm = initField("String","FIXCONSTATUS",80,0,"FIXCONSTATUS");
        	fm.setWorking(true);
        	fm.setUProfile(userPro);    
        	fm.set(fixconstatus);
        }     
        return fm;
    }
    
    /**
     * The three underscore names only fill local fields; returns false only when the superclass
     * set throws.
     */
    public boolean set(String field, String data){
        boolean flag = true;
        try{
            if (field.equalsIgnoreCase("_wid")){
            	_wid = data;
            }else if (field.equalsIgnoreCase("_empid")){
            	_empid = data;
            }else if (field.equalsIgnoreCase("_budid")){
            	_budid = data;
            }else{
                super.set(field,data);
            }            
        }catch(Exception ex){
            MyLog.error(this, ex);
            flag = false;
        }
        return flag;
    }
    
    /**
     * Loads the employee for formulas: the claim's employeeid, when present, replaces _empid, then
     * a Simmemployee_wel record grouped by "requisition" is searched with a SIMMEMPL_FAMILYWEL
     * inquiry as its child. Returns null on failure, which makes the callers' later getChild call
     * throw into their outer catch.
     */
    private DbRecord getEmployeeFormula(){
    	try{
                                if ( complain_nstda != null && complain_nstda.getString("employeeid").length() > 0 ){
                                    _empid = complain_nstda.getString("employeeid");
                                }
				DbInquiry empFamily = new InitialInquiry(getUProfile()).getDbInquiry();
				empFamily.initMyTable("SIMMEMPL_FAMILYWEL","","");
				empFamily.setColumn("*");
				
				DbRecord empFM = new InitialRecord(getUProfile()).getDbRecord("Simmemployee_wel");
				
				empFM.setGroupfield("requisition");
				empFM.set("employeeid",_empid);
				empFM.set("companyid",userPro.get("companyid"));
				empFM.putChild(empFamily);
				empFM.search();
				
				
				return empFM;
        
        }catch(Exception ex){
            MyLog.error(this, ex);
        }
        return null;
    }
    
    /**
     * Must be called before the first formula call; otherwise an empty claim is created and
     * cached. Replacing the claim later does not reload the cached employee.
     */
    public void setComplainRecord(Simmcomplain_nstda compnstda){
    	complain_nstda = compnstda;
    }
        
    /**
     * Turns a cost or quantity column into a value string. A plain number is returned via
     * String.valueOf, e.g. "150" gives "150.0", and "0" gives "0.0", which is not "0", so it is
     * not evaluated. Text that does not parse is run as a script whose "result" is returned; a
     * script error returns the condition text itself; an empty condition returns "0".
     */
    public String checkWelCost(String condition){
    	
    	String welcost = "0";
    	try{
	    	Interpreter in = new Interpreter();
                Simmcomplain_nstda welfare = null;
	    	Memployee emp = null;
	    	java.text.DecimalFormat df = new java.text.DecimalFormat( "#,###.00" );
	    	
	    	// Seeds a new claim from the cached ids, falling back to the user profile's employeeid
	    	// (also stored into _empid) and to this record's welid; budyear is set only when
	    	// _budid is non-empty.
	    	if ( complain_nstda == null ){
                    complain_nstda = (Simmcomplain_nstda)new InitialRecord(getUProfile()).getDbRecord("Simmcomplain_nstda");
					if (_empid.length() > 0 ){
						complain_nstda.set("employeeid", _empid);
					}else{
						_empid = getUProfile().get("employeeid");
						complain_nstda.set("employeeid", getUProfile().get("employeeid"));
					}
					if (_wid.length() > 0 ){
						complain_nstda.set("welid", _wid);
					}else{
						complain_nstda.set("welid", getString("welid"));
					}
					if (_budid.length() > 0 ){
						complain_nstda.set("budyear", _budid);
					}
	    	}
	    	welfare = complain_nstda;
	    	
	    	if ( employee == null ){
	    		employee = (Memployee)getEmployeeFormula();
	    	}
	    	emp = employee;
	    	
	    	// Picks the family row for the formula: the current row by default, or, when the claim
	    	// has a gainerid, the first row from the current position onward whose LINE_NO matches
	    	// it case-insensitively. With no match the default row stays in use.
	    	DbInquiry inqFM = (DbInquiry)emp.getChild("MEMPL_FAMILY");
	    	Simmempl_familywel empFM = (Simmempl_familywel)inqFM.getCurrentDbRecord();	    	
	    	if (welfare.getString("gainerid").length() > 0 ){
	    		do{
	    			if ( welfare.getString("gainerid").equalsIgnoreCase(inqFM.getString("LINE_NO"))){
	    				empFM = (Simmempl_familywel)inqFM.getCurrentDbRecord();
	                    break;
	    			}
	    		}while ( inqFM.next() );
	    	}
	    	
	    	if ( condition.length() > 0  ){
					
				try{
					// Only text that fails to parse is replaced by "0", which is the sole path
					// into the script branch below.
					welcost = String.valueOf(Double.parseDouble(condition));
				}catch(Exception ex){
					welcost = "0";
				}
				if ( welcost.equals("0")){
				
		    		try{
						
						// Scratch variables for formula scripts; their Java values are copied into
						// the interpreter once, and only "result" and "wellimit" are read back
						// afterwards.
						double dvalue1 = 0;			double dvalue2 = 0;			double dvalue3 = 0;
						double dvalue4 = 0;			double dvalue5 = 0;			double dvalue6 = 0;
						double dvalue7 = 0;			double dvalue8 = 0;			double dvalue9 = 0;
						double dvalue10 = 0;		double result = 0;
						double wellimit = -1;		double outlimit = -1;
						
						int ivalue1 = 0;		
						int ivalue2 = 0;
						int ivalue3 = 0;
						int ivalue4 = 0;
						int ivalue5 = 0;
						int tpercent = -1;	

						boolean bvalue1 = false;
						boolean bvalue2 = false;
						boolean bvalue3 = false;
						boolean bvalue4 = false;
						boolean bvalue5 = false;
						
						String svalue1 = "";
						String svalue2 = "";
						String svalue3 = "";
						String svalue4 = "";
						String svalue5 = "";
						
						Vector vvalue = new Vector();
						Vector vkey = new Vector();
						MyHashMap var = new MyHashMap(true);
						
						in.set("dvalue1",dvalue1);		in.set("dvalue2",dvalue2);		in.set("dvalue3",dvalue3);
						in.set("dvalue4",dvalue4);		in.set("dvalue5",dvalue5);		in.set("dvalue6",dvalue6);
						in.set("dvalue7",dvalue7);		in.set("dvalue8",dvalue8);		in.set("dvalue9",dvalue9);
						in.set("dvalue10",dvalue10);	
						
						in.set("ivalue1",ivalue1);		in.set("ivalue2",ivalue2);		in.set("ivalue3",ivalue3);
						in.set("ivalue4",ivalue4);		in.set("ivalue5",ivalue5);		
						
						in.set("svalue1",svalue1);		in.set("svalue2",svalue2);		in.set("svalue3",svalue3);
						in.set("svalue4",svalue4);		in.set("svalue5",svalue5);		
						
						in.set("bvalue1",bvalue1);		in.set("bvalue2",bvalue2);		in.set("bvalue3",bvalue3);
						in.set("bvalue4",bvalue4);		in.set("bvalue5",bvalue5);
														in.set("vvalue",vvalue);		
						in.set("var",var);				in.set("vkey",vkey);
						in.set("emp",emp);				in.set("df", df);
						in.set("welfare",welfare);			in.set("family", empFM);
						in.set("result",result);		in.set("wellimit",wellimit);
						in.set("tpercent", tpercent);	in.set("outlimit",outlimit);
						
						// The claim is initialised, and given the employee, before the formula
						// runs, so scripts can call its query helpers.
						in.eval("welfare.setInitInquiry()");
						in.eval("welfare.setInitRecord(emp)");
						in.eval(condition);
						// Boxed doubles print with a decimal part, e.g. a result of 1200 is
						// returned as "1200.0".
						welcost= String.valueOf(in.get("result"));
						// A non-numeric wellimit left by the script throws NumberFormatException,
						// which skips the EvalError handler and reaches the outer catch with
						// welcost already holding the result.
						wellimit = Double.parseDouble(String.valueOf(in.get("wellimit")));
						
						System.out.println("********** result = "+in.get("result"));
	                    System.out.println("********** result_wellimit = "+in.get("wellimit"));
	                    // The field is overwritten only when the script changed the limit from its
	                    // -1 default.
	                    if ( wellimit != -1 ){
	                    	this.wellimit = wellimit;                    		
	                    }
	                    MyLog.debug(this, "----- "+condition+" "+welcost);
					
	                    
					}catch(EvalError ex){
						MyLog.error(this, ex);
						// Returning the formula text lets callers see which formula failed instead
						// of a number.
						welcost = condition;
					}
	    		
	    		
				}
	    		
	    	}
	    	
    	}catch(Exception ex){
    		MyLog.error(this, ex);
    	}
    	
    	return welcost;
    }
    
    /**
     * Main evaluation pass. The steps run in a fixed order on one interpreter, so later scripts
     * see variables left by earlier ones: the condition sets constatus, then gplimit,
     * fixcondition, the cost script, the quantity script, the default limit and hiscost, and
     * finally the group-cost check. Any non-EvalError failure, such as a non-numeric result,
     * aborts the remaining steps.
     */
    public void processFormula(){
    	
    	try{
	    	Interpreter in = new Interpreter();
                Simmcomplain_nstda welfare = null;
	    	Memployee emp = null;
	    	String condition = getString("condition");
                String fixcon = getString("fixcondition"); // ไว้ตรวจสอบ ว่ ามีเงือนไขการ fix cost หรือไม่
	    	String welcost = getString("welcost");
	    	String welqty = getString("quantity");
	    	
	    	java.text.DecimalFormat df = new java.text.DecimalFormat( "#,###.00" );
	    	// Stored cost and quantity formulas hold "&acute;" where a script needs an apostrophe,
	    	// so x == &acute;A&acute; runs as x == 'A'; condition and fixcondition are evaluated
	    	// without this replacement.
	    	welcost = welcost.replace("&acute;", "'");
	    	welqty = welqty.replace("&acute;", "'");
	    	boolean constatus = false;
	    	boolean fixconstatus = false;
	    	// Unlike checkWelCost, a claim created here is not seeded with the cached ids.
	    	if ( complain_nstda == null ){
                    complain_nstda = (Simmcomplain_nstda)new InitialRecord(getUProfile()).getDbRecord("Simmcomplain_nstda");
	    	}
	    	welfare = complain_nstda;
	    	
	    	if ( employee == null ){
	    		employee = (Memployee)getEmployeeFormula();
	    	}
	    	emp = employee;
	    	DbInquiry inqFM = (DbInquiry)emp.getChild("MEMPL_FAMILY");
	    	Simmempl_familywel empFM = (Simmempl_familywel)inqFM.getCurrentDbRecord();
	    	if (welfare.getString("gainerid").length() > 0 ){
	    		do{
	    			if ( welfare.getString("gainerid").equalsIgnoreCase(inqFM.getString("LINE_NO"))){
	    				empFM = (Simmempl_familywel)inqFM.getCurrentDbRecord();
	    				break;
	    			}
	    		}while ( inqFM.next() );
	    	}
	    	
	    	///////// var for formula /////////
			double dvalue1 = 0;			double dvalue2 = 0;			double dvalue3 = 0;
			double dvalue4 = 0;			double dvalue5 = 0;			double dvalue6 = 0;
			double dvalue7 = 0;			double dvalue8 = 0;			double dvalue9 = 0;
			double dvalue10 = 0;		double result = 0;
			double wellimit = -1;		double outlimit = -1;
			double gplimit = 0;	                double hiscost = 0;
			
			int ivalue1 = 0;		
			int ivalue2 = 0;
			int ivalue3 = 0;
			int ivalue4 = 0;
			int ivalue5 = 0;
			int tpercent = -1;	

			boolean bvalue1 = false;
			boolean bvalue2 = false;
			boolean bvalue3 = false;
			boolean bvalue4 = false;
			boolean bvalue5 = false;
			
			String svalue1 = "";
			String svalue2 = "";
			String svalue3 = "";
			String svalue4 = "";
			String svalue5 = "";
			String message = "";
			
			Vector vvalue = new Vector();
			Vector vkey = new Vector();
			MyHashMap var = new MyHashMap(true);
			/////////////////////////////////

			in.set("dvalue1",dvalue1);		in.set("dvalue2",dvalue2);		in.set("dvalue3",dvalue3);
			in.set("dvalue4",dvalue4);		in.set("dvalue5",dvalue5);		in.set("dvalue6",dvalue6);
			in.set("dvalue7",dvalue7);		in.set("dvalue8",dvalue8);		in.set("dvalue9",dvalue9);
			in.set("dvalue10",dvalue10);	
			
			in.set("ivalue1",ivalue1);		in.set("ivalue2",ivalue2);		in.set("ivalue3",ivalue3);
			in.set("ivalue4",ivalue4);		in.set("ivalue5",ivalue5);		
			
			in.set("svalue1",svalue1);		in.set("svalue2",svalue2);		in.set("svalue3",svalue3);
			in.set("svalue4",svalue4);		in.set("svalue5",svalue5);		
			
			in.set("bvalue1",bvalue1);		in.set("bvalue2",bvalue2);		in.set("bvalue3",bvalue3);
			in.set("bvalue4",bvalue4);		in.set("bvalue5",bvalue5);
											in.set("vvalue",vvalue);		
			in.set("var",var);				in.set("vkey",vkey);
			in.set("emp",emp);				in.set("constatus",constatus);		in.set("fixconstatus", fixconstatus);
			// Scripts also get the claim's requisition history as "welhis".
			in.set("df", df);				in.set("welhis", welfare.getRequisitionHistory());
                        in.set("welfare",welfare);		in.set("family", empFM);
			in.set("result",result);		in.set("wellimit",wellimit);         in.set("message", message);
			in.set("tpercent", tpercent);	in.set("outlimit",outlimit);		in.set("gplimit",gplimit);
                        in.set("hiscost", hiscost);
			
	    	in.eval("welfare.setInitInquiry()");
			in.eval("welfare.setInitRecord(emp)");
			try{
				// The condition is wrapped as an assignment, so it must be a single expression;
				// its value is stored as text, e.g. "true", and a script error stores "FALSE".
				in.eval("constatus="+condition);
				this.constatus = String.valueOf(in.get("constatus"));
			}catch(EvalError er){
				this.constatus = "FALSE";
			}
                        
                        CheckNull chk = new CheckNull();
                        try{
                            // A condition script may set gplimit itself; only when it is still 0
                            // is the claim's getBudgetGroup asked.
                            gplimit = Double.parseDouble(chk.chkNullString(String.valueOf(in.get("gplimit")),"0"));
                            if(gplimit == 0){
                                in.eval("gplimit=welfare.getBudgetGroup()");
                                gplimit = Double.parseDouble(chk.chkNullString(String.valueOf(in.get("gplimit")),"0"));
                            }
                        }catch(EvalError er){
                            gplimit = 0;
                        }
			// An empty fixcondition counts as satisfied.
			if(fixcon.length() == 0){
				this.fixconstatus = "TRUE";
			}else{
				try{
					in.eval("fixconstatus="+fixcon);
					this.fixconstatus = String.valueOf(in.get("fixconstatus"));
				}catch(EvalError er){
					this.fixconstatus = "FALSE";
				}
			}
			
                        
			/////////////////////////////////
	    	
	    	if ( welcost.length() > 0  ){
					try{
						wel_cost = Double.parseDouble(welcost);
					}catch(Exception ex){
						wel_cost = 0;
					}
					if ( wel_cost == 0 ) {
			    		try{
							in.eval(welcost);
							wel_cost = Double.parseDouble(String.valueOf(in.get("result")));
							wellimit = Double.parseDouble(String.valueOf(in.get("wellimit")));
							// parseInt needs an integer text; a script that leaves a double such
							// as 2.5 in tpercent throws NumberFormatException, which ends the
							// whole method in the outer catch.
							this.tpercent = Integer.parseInt(String.valueOf(in.get("tpercent")));
							this.outlimit = Double.parseDouble(String.valueOf(in.get("outlimit")));
							this.constatus = String.valueOf(in.get("constatus"));
							System.out.println("********** result = "+in.get("result"));
		                    // The local tracks whether any script supplied a limit; it stays -1
		                    // otherwise, which triggers the lookup further down.
		                    if ( wellimit != -1 ){
		                    	this.wellimit = wellimit;
		                    }
		                    
		                    
			            }catch(EvalError ex){
			            	MyLog.error(this, ex);
			            }
					}    		
	    		
	    	}
			// Same parse-then-script rule for quantity, but the script's wellimit is not copied
			// into the local here, so only the cost script can prevent the default limit lookup.
			if ( welqty.length() > 0  ){
				try{
					wel_qty = Double.parseDouble(welqty);
				}catch(Exception ex){
					wel_qty = 0;
				}
				if ( wel_qty == 0 ) {
		    		try{
						in.eval(welqty);
						wel_qty = Double.parseDouble(String.valueOf(in.get("result")));
						this.tpercent = Integer.parseInt(String.valueOf(in.get("tpercent")));
						this.outlimit = Double.parseDouble(String.valueOf(in.get("outlimit")));
						System.out.println("********** result = "+in.get("result"));
	                    System.out.println("********** result_wellimit = "+in.get("wellimit"));
	                    this.constatus = String.valueOf(in.get("constatus"));
		            }catch(EvalError ex){
		            	MyLog.error(this, ex);
			    	    ex.printStackTrace();
		            }
				}    		
	    		
	    	}
	    	
			
            try{
                // Runs whenever no cost script set a limit, including when welcost was a plain
                // number.
                if(wellimit == -1){
                    in.eval("wellimit=welfare.getwelfareLimit()");
                    this.wellimit = Double.parseDouble(String.valueOf(in.get("wellimit")));
                }
            }catch(EvalError ex){
                MyLog.error(this, ex);
            }
            
            try{
                // Group history cost from the scripts, or from the claim's getGroupLimit when they
                // left it at 0.
                hiscost = Double.parseDouble(String.valueOf(in.get("hiscost")));
                if(hiscost == 0){
                    in.eval("hiscost=welfare.getGroupLimit()");
                    hiscost = Double.parseDouble(String.valueOf(in.get("hiscost")));
                }
            }catch(EvalError ex){
                MyLog.error(this, ex);
            }
            
            // A passing condition is downgraded when history exceeds a positive group budget, e.g.
            // hiscost 12000 and gplimit 10000 set wellimit to 12000 and constatus to "FALSE"; a
            // gplimit of 0 disables the check.
            if(!this.constatus.equalsIgnoreCase("FALSE")){
                if(hiscost > gplimit && gplimit > 0){
                    System.out.println("********** hiscost = " + hiscost + " gplimit=" + gplimit);
                    this.wellimit = hiscost;
                    this.constatus = "FALSE";
                }
            }
            
            
            try{
                // Copied last so it reflects whatever the final script assigned.
                this.message = String.valueOf(in.get("message"));
            }catch(EvalError e){
            
            }
	    	System.out.println("********** result_wellimit = "+this.wellimit);

	    	
    	}catch(Exception ex){
    		MyLog.error(this, ex);
    	}
    	
    }
    
    /**
     * Variant of processFormula with the same condition, fixcondition, cost and quantity steps,
     * but with no "&acute;" replacement, no message, gplimit or hiscost, and no default limit
     * lookup. Here the quantity script may also set wellimit, while the cost script does not
     * re-read constatus.
     */
    public void processFormulaPtt(){
    	
    	try{
	    	Interpreter in = new Interpreter();
                Simmcomplain_nstda welfare = null;
	    	Memployee emp = null;
	    	String condition = getString("condition");
                String fixcon = getString("fixcondition"); // ไว้ตรวจสอบ ว่ ามีเงือนไขการ fix cost หรือไม่
	    	String welcost = getString("welcost");
	    	String welqty = getString("quantity");
	    	
	    	java.text.DecimalFormat df = new java.text.DecimalFormat( "#,###.00" );
	    	boolean constatus = false;
	    	boolean fixconstatus = false;
	    	if ( complain_nstda == null ){
                    complain_nstda = (Simmcomplain_nstda)new InitialRecord(getUProfile()).getDbRecord("Simmcomplain_nstda");
	    	}
	    	welfare = complain_nstda;
	    	
	    	if ( employee == null ){
	    		employee = (Memployee)getEmployeeFormula();
	    	}
	    	emp = employee;
	    	DbInquiry inqFM = (DbInquiry)emp.getChild("MEMPL_FAMILY");
	    	Simmempl_familywel empFM = (Simmempl_familywel)inqFM.getCurrentDbRecord();
	    	if (welfare.getString("gainerid").length() > 0 ){
	    		do{
	    			if ( welfare.getString("gainerid").equalsIgnoreCase(inqFM.getString("LINE_NO"))){
	    				empFM = (Simmempl_familywel)inqFM.getCurrentDbRecord();
	    				break;
	    			}
	    		}while ( inqFM.next() );
	    	}
	    	
	    	///////// var for formula /////////
			double dvalue1 = 0;			double dvalue2 = 0;			double dvalue3 = 0;
			double dvalue4 = 0;			double dvalue5 = 0;			double dvalue6 = 0;
			double dvalue7 = 0;			double dvalue8 = 0;			double dvalue9 = 0;
			double dvalue10 = 0;		double result = 0;
			double wellimit = -1;		double outlimit = -1;
			
			int ivalue1 = 0;		
			int ivalue2 = 0;
			int ivalue3 = 0;
			int ivalue4 = 0;
			int ivalue5 = 0;
			int tpercent = -1;	

			boolean bvalue1 = false;
			boolean bvalue2 = false;
			boolean bvalue3 = false;
			boolean bvalue4 = false;
			boolean bvalue5 = false;
			
			String svalue1 = "";
			String svalue2 = "";
			String svalue3 = "";
			String svalue4 = "";
			String svalue5 = "";
			
			Vector vvalue = new Vector();
			Vector vkey = new Vector();
			MyHashMap var = new MyHashMap(true);
			/////////////////////////////////

			in.set("dvalue1",dvalue1);		in.set("dvalue2",dvalue2);		in.set("dvalue3",dvalue3);
			in.set("dvalue4",dvalue4);		in.set("dvalue5",dvalue5);		in.set("dvalue6",dvalue6);
			in.set("dvalue7",dvalue7);		in.set("dvalue8",dvalue8);		in.set("dvalue9",dvalue9);
			in.set("dvalue10",dvalue10);	
			
			in.set("ivalue1",ivalue1);		in.set("ivalue2",ivalue2);		in.set("ivalue3",ivalue3);
			in.set("ivalue4",ivalue4);		in.set("ivalue5",ivalue5);		
			
			in.set("svalue1",svalue1);		in.set("svalue2",svalue2);		in.set("svalue3",svalue3);
			in.set("svalue4",svalue4);		in.set("svalue5",svalue5);		
			
			in.set("bvalue1",bvalue1);		in.set("bvalue2",bvalue2);		in.set("bvalue3",bvalue3);
			in.set("bvalue4",bvalue4);		in.set("bvalue5",bvalue5);
											in.set("vvalue",vvalue);		
			in.set("var",var);				in.set("vkey",vkey);
			in.set("emp",emp);				in.set("constatus",constatus);		in.set("fixconstatus", fixconstatus);
			in.set("df", df);				in.set("welhis", welfare.getRequisitionHistory());
                        in.set("welfare",welfare);		in.set("family", empFM);
			in.set("result",result);		in.set("wellimit",wellimit);		in.set("tpercent", tpercent);	in.set("outlimit",outlimit);
			
	    	in.eval("welfare.setInitInquiry()");
			in.eval("welfare.setInitRecord(emp)");
			try{
				// Same wrapping rule as in processFormula: the condition must be one expression,
				// and a script error yields "FALSE".
				in.eval("constatus="+condition);
				this.constatus = String.valueOf(in.get("constatus"));
			}catch(EvalError er){
				this.constatus = "FALSE";
			}
			
			if(fixcon.length() == 0){
				this.fixconstatus = "TRUE";
			}else{
				try{
					in.eval("fixconstatus="+fixcon);
					this.fixconstatus = String.valueOf(in.get("fixconstatus"));
				}catch(EvalError er){
					this.fixconstatus = "FALSE";
				}
			}
			
                        
			/////////////////////////////////
	    	
	    	if ( welcost.length() > 0  ){
					try{
						wel_cost = Double.parseDouble(welcost);
					}catch(Exception ex){
						wel_cost = 0;
					}
					if ( wel_cost == 0 ) {
			    		try{
							in.eval(welcost);
							wel_cost = Double.parseDouble(String.valueOf(in.get("result")));
							wellimit = Double.parseDouble(String.valueOf(in.get("wellimit")));
							this.tpercent = Integer.parseInt(String.valueOf(in.get("tpercent")));
							this.outlimit = Double.parseDouble(String.valueOf(in.get("outlimit")));
							
							System.out.println("********** result = "+in.get("result"));
		                    if ( wellimit != -1 ){
		                    	this.wellimit = wellimit;
		                    }
		                    
		                    
			            }catch(EvalError ex){
			            	MyLog.error(this, ex);
			            }
					}    		
	    		
	    	}
			if ( welqty.length() > 0  ){
				try{
					wel_qty = Double.parseDouble(welqty);
				}catch(Exception ex){
					wel_qty = 0;
				}
				if ( wel_qty == 0 ) {
		    		try{
						in.eval(welqty);
						wel_qty = Double.parseDouble(String.valueOf(in.get("result")));
						// Unlike processFormula, the quantity script's limit is also taken over
						// when it differs from -1.
						wellimit = Double.parseDouble(String.valueOf(in.get("wellimit")));
						this.tpercent = Integer.parseInt(String.valueOf(in.get("tpercent")));
						this.outlimit = Double.parseDouble(String.valueOf(in.get("outlimit")));
						
						System.out.println("********** result = "+in.get("result"));
	                    System.out.println("********** result_wellimit = "+in.get("wellimit"));
	                    if ( wellimit != -1 ){
	                    	this.wellimit = wellimit;
	                    }
		            }catch(EvalError ex){
		            	MyLog.error(this, ex);
			    	    ex.printStackTrace();
		            }
				}    		
	    		
	    	}
	    	
	    	System.out.println("********** result_wellimit = "+this.wellimit);

	    	
    	}catch(Exception ex){
    		MyLog.error(this, ex);
    	}
    	
    }
    
    /**
     * Returns -1 until a cost or quantity script runs and leaves an integer tpercent.
     */
    public int getPercent(){
    	return tpercent;
    }
    
    public double getOutLimit(){
    	return outlimit;
    }
    
    public String getMessage(){
        return message;
    }
    
    public void setMessage(String message){
        this.message = message;
    }
    
    /**
     * Parses a flat JSON object into string keys and values with Gson; malformed input returns
     * null instead of throwing.
     */
    protected java.util.HashMap toHashMap(String strJson){
        try{
            Gson gson = new Gson();
            java.lang.reflect.Type typeOfMap = new TypeToken<HashMap<String,String>>() {}.getType();
            HashMap<String, String> map = new HashMap<String, String>();
            map = gson.fromJson(strJson, typeOfMap);
            return map;
        }catch(Exception ex){
            return null;
        }
    }
    
    /**
     * Replaces the map reference; processFormulaGasolin reads its "amtreq" entry.
     */
    public void setHparam(java.util.HashMap hParam){
        this.hParam = hParam;
    }
    
    public java.util.HashMap getHparam(){
        return hParam;
    }
    
    /**
     * Variant for one welfare type that returns a single-quoted JSON-like summary. It re-keys the
     * claim to _empid and this record's welid on every call, exposes this object to scripts as
     * "mwelfare" so they can read getHparam, and copies "status", "result", "message", "budget"
     * and "flag" back after the cost or quantity script runs.
     */
    public String processFormulaGasolin(){
    	
        try{
            Interpreter in = new Interpreter();
            Simmcomplain_nstda welfare = null;
            Memployee emp = null;
            String condition = getString("condition");
            String fixcon = getString("fixcondition"); //  had restricts for fix cost 
            String welcost = getString("welcost");
            String welqty = getString("quantity");
            String flag;
            
            java.text.DecimalFormat df = new java.text.DecimalFormat( "#,###.00" );
            CheckNull chk = new CheckNull();
            welcost = welcost.replace("&acute;", "'");
            welqty = welqty.replace("&acute;", "'");
            boolean constatus = false;
            boolean fixconstatus = false;
            
            if ( complain_nstda == null ){
        	complain_nstda = (Simmcomplain_nstda)new InitialRecord(getUProfile()).getDbRecord("Simmcomplain_nstda");                
            }
            welfare = complain_nstda;    
            // These values are written even on an injected claim; with _empid empty,
            // getEmployeeFormula then keeps _empid empty as well.
            welfare.set("employeeid",_empid);
            welfare.set("welid", getString("welid"));
            if ( employee == null ){           
                    employee = (Memployee)getEmployeeFormula();                           
            }
            emp = employee;
            DbInquiry inqFM = (DbInquiry)emp.getChild("MEMPL_FAMILY");
            Simmempl_familywel empFM = (Simmempl_familywel)inqFM.getCurrentDbRecord();
            if (welfare.getString("gainerid").length() > 0 ){
                    do{
                        if ( welfare.getString("gainerid").equalsIgnoreCase(inqFM.getString("LINE_NO"))){    				
                            empFM = (Simmempl_familywel)inqFM.getCurrentDbRecord();
                            break;                    
                        }
                    }while ( inqFM.next() );
            }

            // variable for formula 
            double dvalue1 = 0;		double dvalue2 = 0;		double dvalue3 = 0;
            double dvalue4 = 0;		double dvalue5 = 0;		double dvalue6 = 0;
            double dvalue7 = 0;		double dvalue8 = 0;		double dvalue9 = 0;
            double dvalue10 = 0;		double result = 0;
            double wellimit = -1;		double outlimit = -1;
            double gplimit = 0;	        double hiscost = 0;
            double budget = 0;
            
            int ivalue1 = 0;		
            int ivalue2 = 0;
            int ivalue3 = 0;
            int ivalue4 = 0;
            int ivalue5 = 0;
            int tpercent = -1;	

            boolean bvalue1 = false;
            boolean bvalue2 = false;
            boolean bvalue3 = false;
            boolean bvalue4 = false;
            boolean bvalue5 = false;
            
            String status = "false";
            String svalue1 = "";
            String svalue2 = "";
            String svalue3 = "";
            String svalue4 = "";
            String svalue5 = "";
            String message = "";
            
            flag = "0";

            Vector vvalue = new Vector();
            Vector vkey = new Vector();
            MyHashMap var = new MyHashMap(true);
            /////////////////////////////////

            in.set("dvalue1",dvalue1);		in.set("dvalue2",dvalue2);		in.set("dvalue3",dvalue3);
            in.set("dvalue4",dvalue4);		in.set("dvalue5",dvalue5);		in.set("dvalue6",dvalue6);
            in.set("dvalue7",dvalue7);		in.set("dvalue8",dvalue8);		in.set("dvalue9",dvalue9);
            in.set("dvalue10",dvalue10);	

            in.set("ivalue1",ivalue1);		in.set("ivalue2",ivalue2);		in.set("ivalue3",ivalue3);
            in.set("ivalue4",ivalue4);		in.set("ivalue5",ivalue5);		

            in.set("svalue1",svalue1);		in.set("svalue2",svalue2);		in.set("svalue3",svalue3);
            in.set("svalue4",svalue4);		in.set("svalue5",svalue5);		

            in.set("bvalue1",bvalue1);		in.set("bvalue2",bvalue2);		in.set("bvalue3",bvalue3);
            in.set("bvalue4",bvalue4);		in.set("bvalue5",bvalue5);
                                                            in.set("vvalue",vvalue);		
            in.set("var",var);                  in.set("vkey",vkey);
            in.set("emp",emp);                  in.set("constatus",constatus);		in.set("fixconstatus", fixconstatus);
            in.set("df", df);                   in.set("welhis", welfare.getRequisitionHistory());
            in.set("welfare",welfare);          in.set("family", empFM);
            in.set("result",result);            in.set("wellimit",wellimit);
            in.set("tpercent", tpercent);	in.set("outlimit",outlimit);        in.set("gplimit",gplimit);
            in.set("hiscost", hiscost);         in.set("message", message);         in.set("status", status);
            in.set("message", message);         in.set("mwelfare",this);            in.set("budget", budget);
            in.set("flag", flag);
            
	    	in.eval("welfare.setInitInquiry()");
            in.eval("welfare.setInitRecord(emp)");
            try{
                in.eval("constatus="+condition);
                this.constatus = String.valueOf(in.get("constatus"));
            }catch(EvalError er){
                this.constatus = "FALSE";
            }
            try{
                // Unlike processFormula, the budget group is queried unconditionally rather than
                // only when a script left gplimit at 0.
                in.eval("gplimit=welfare.getBudgetGroup()");
                gplimit = Double.parseDouble(chk.chkNullString(String.valueOf(in.get("gplimit")),"0"));                
            }catch(EvalError er){
                gplimit = 0;
            }
            
            if(fixcon.length() == 0){
                this.fixconstatus = "TRUE";
            }else{
                try{
                    in.eval("fixconstatus="+fixcon);
                    this.fixconstatus = String.valueOf(in.get("fixconstatus"));
                }catch(EvalError er){
                    this.fixconstatus = "FALSE";
                }
            }
            
            /////////////////////////////////

            if ( welcost.length() > 0  ){
                
                try{
                    wel_cost = Double.parseDouble(welcost);
                }catch(Exception ex){
                    wel_cost = 0;
                }
                if ( wel_cost == 0 ) {
                    try{
                        in.eval(welcost);
                        wel_cost = Double.parseDouble(String.valueOf(in.get("result")));
                        wellimit = Double.parseDouble(String.valueOf(in.get("wellimit")));
                        this.tpercent = Integer.parseInt(String.valueOf(in.get("tpercent")));
                        this.outlimit = Double.parseDouble(String.valueOf(in.get("outlimit")));
                        this.constatus = String.valueOf(in.get("constatus"));

                        System.out.println("********** result = "+in.get("result"));
                        
                        // The summary values keep their defaults ("false", 0, "", 0, "0") unless a
                        // cost or quantity script actually ran.
                        status = String.valueOf(in.get("status"));
                        result = Double.parseDouble(String.valueOf(in.get("result")));
                        message = String.valueOf(in.get("message"));
                        budget = Double.parseDouble(String.valueOf(in.get("budget")));
                        flag = String.valueOf(in.get("flag"));
                                    if ( wellimit != -1 ){
                                        this.wellimit = wellimit;
                                    }
                    }catch(EvalError ex){
                    	MyLog.error(this, ex);
                    }
                }    		    		
            }

            if ( welqty.length() > 0  ){
                try{
                    wel_qty = Double.parseDouble(welqty);
                }catch(Exception ex){
                    wel_qty = 0;
                }
                if ( wel_qty == 0 ) {
                    try{
                        in.eval(welqty);
                        wel_qty = Double.parseDouble(String.valueOf(in.get("result")));
                        this.tpercent = Integer.parseInt(String.valueOf(in.get("tpercent")));
                        this.outlimit = Double.parseDouble(String.valueOf(in.get("outlimit")));
                        
                        status = String.valueOf(in.get("status"));
                        result = Double.parseDouble(String.valueOf(in.get("result")));
                        message = String.valueOf(in.get("message"));
                        budget = Double.parseDouble(String.valueOf(in.get("budget")));
                        flag = String.valueOf(in.get("flag"));

                        System.out.println("********** result = "+in.get("result"));
                        System.out.println("********** result_wellimit = "+in.get("wellimit"));
                        this.constatus = String.valueOf(in.get("constatus"));
                    }catch(EvalError ex){
                    	MyLog.error(this, ex);
                        ex.printStackTrace();
                    }
                }    		
	    		
            }
			
            // Same fallback as processFormula: without a script-supplied limit, the claim's
            // getwelfareLimit decides.
            try{
                if(wellimit == -1){
                    in.eval("wellimit=welfare.getwelfareLimit()");
                    this.wellimit = Double.parseDouble(String.valueOf(in.get("wellimit")));
                }
                
            }catch(EvalError ex){
            	MyLog.error(this, ex);
            }
            
            try{
                this.message = String.valueOf(in.get("message"));
            }catch(EvalError e){}
	    	System.out.println("********** result_wellimit = "+this.wellimit);
                        
                        
                        
                // Builds e.g. {'status':'true','message':'it\'s
                // ok','budget':'5000.0','amtreq':'300','result':'300.0','flag':'1'}; only message
                // passes through escapeQuoted, and a missing "amtreq" key appends the text null.
                return new StringBuilder("{'status':'").append(status).append("','message':'").append(escapeQuoted(message)).append("','budget':'").append(budget)
                            .append("','amtreq':'").append((String)hParam.get("amtreq")).append("','result':'").append(result).append("','flag':'").append(flag).append("'}").toString();

        
    	}catch(Exception ex){
            MyLog.error(this, ex);
            // Any failure, such as a null employee or a non-numeric script value, yields this
            // fixed summary with status 'false'.
            return "{'status':'false','message':'invalid data','budget':'0','amtreq':'0','result':'0','flag':'0'}";            
    	}
    	
    }
}
