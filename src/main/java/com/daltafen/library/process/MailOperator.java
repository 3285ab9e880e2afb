/*
 * Builds and sends one two-part HTML notice email for the employee described by an XML DOM node.
 * Call init with a profile and node first, then sendmail. sendmail loads two body templates and
 * two property files of message patterns, then walks the node's DATEINFO children. Each entry can
 * add table rows to both language buffers, and the rows are merged into the templates with
 * MessageFormat. Mail is sent only if at least one countable entry was found and an EMAIL tag is
 * present. All results build up in instance fields, so a second sendmail on the same instance
 * would append to text already there.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.StaticConfig;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ThaiUtilities;
import com.daltafen.library.utilities.UProfile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MailOperator {
	
	/**
	 * Employee element set by init; every tag lookup that is not tied to a DATEINFO entry reads
	 * from it.
	 */
	private Node eNode = null;
	private UProfile upf = null;
	/**
	 * Message patterns keyed case00 to case10; loadCaseProp replaces this object, so the empty
	 * instance only matters if that load fails.
	 */
	private Properties prop = new Properties();
	private Properties prop_eng = new Properties();
	
	/**
	 * Holds the raw template after readTemplate, and setMailBody later swaps it for the filled-in
	 * text.
	 */
	private StringBuilder stbBody = new StringBuilder();
	private StringBuilder stbBody_eng = new StringBuilder();
	/**
	 * Accumulates one HTML table row per reported event; it becomes template argument {1} (Thai)
	 * or {2} (English).
	 */
	private StringBuilder stbWorkContent = new StringBuilder();
	private StringBuilder stbWorkContent_eng = new StringBuilder();
	private StringBuilder stbMailBody = new StringBuilder();
	private String mailfrom = "";
	private String mailto = "";
	private String sendtoname = "";
	private String sendtoname_eng = "";
	private String title = "";
	private String tbranch = "";
	private String ebranch = "";
	private int count = 0;
	
	private ThaiUtilities tu = new ThaiUtilities();
	
	public void init(UProfile upf, Node nNode){
		this.upf = upf;
		this.eNode = nNode;
	}
	
	private void setSendToName(){
		try{
			if(eNode.getNodeType() == Node.ELEMENT_NODE){
				Element eElement = (Element) eNode;
				String fname = getTagValue("FNAME", eElement);
				String lname = getTagValue("LNAME", eElement);
				String efname = getTagValue("EFULLNAME", eElement);
				tbranch = getTagValue("TBRANCH", eElement);
				ebranch = getTagValue("EBRANCH", eElement);
				sendtoname = fname + " " + lname;
				sendtoname_eng = efname;
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void setBranchName(){
		try{
			if(eNode.getNodeType() == Node.ELEMENT_NODE){
				Element eElement = (Element) eNode;
				tbranch = getTagValue("TBRANCH", eElement);
				ebranch = getTagValue("EBRANCH", eElement);
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Fills {0}, {1} and so on in org from value. MessageFormat treats single quotes in the
	 * pattern as quoting, so a literal apostrophe in a template must be written twice. A null or
	 * malformed pattern is logged and yields "", which blanks that whole row or body.
	 */
	private String replace(String org, String[] value){
		try{
			return MessageFormat.format(org, value);
		}catch(Exception e){
			MyLog.error(this, e);
			return "";
		}
	}
	
	private String getEmployeeCode(){
		if(eNode.getNodeType() == Node.ELEMENT_NODE){
			Element eElement = (Element) eNode;
			return getTagValue("EMPLOYEEID", eElement);
		}
		return "";
	}
	
	private String getWorkDate(){
		if(eNode.getNodeType() == Node.ELEMENT_NODE){
			Element eElement = (Element) eNode;
			return getTagValue("DATEID", eElement);
		}
		return "";
	}
	
	private void setBodyContext(){
		try{
			if(eNode.getNodeType() == Node.ELEMENT_NODE){
				Element eElement = (Element) eNode;
				NodeList nlList = eElement.getElementsByTagName("DATEINFO");
				for (int i = 0; i < nlList.getLength(); i++) {
					 Node nValue = nlList.item(i);
					 Element sElement = (Element) nValue; 
					 if(getTagValue("EVENTGRP",sElement).equals("H") || getTagValue("EVENTGRP",sElement).equals("I") ||
						getTagValue("EVENTGRP",sElement).equals("T")){
						 continue;
					 }else{
						 count++;
					 }
					 setAbsent(sElement);
					 setLeave(sElement);
					 setChangeHoliday(sElement);
					 setChangeShift(sElement);
					 setOT(sElement);
				}
				setMailBody();
				setMailBodyEng();
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	/**
	 * The Thai template expects {0} as the name, {1} as the rows and {2} as the Thai branch.
	 */
	private void setMailBody(){
		try{
			String tmp = stbBody.toString();
		    String[] val = new String[]{sendtoname,stbWorkContent.toString(),tbranch};
		    stbBody = new StringBuilder();
		    stbBody.append(replace(tmp, val));
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	/**
	 * The English template uses four arguments: {0} as the name, {1} as the employee code, {2} as
	 * the rows and {3} as the English branch. Its numbering therefore differs from the Thai
	 * template.
	 */
	private void setMailBodyEng(){
		try{
			String tmp = stbBody_eng.toString();
		    String[] val = new String[]{sendtoname_eng,getEmployeeCode(),stbWorkContent_eng.toString(),ebranch};
		    stbBody_eng = new StringBuilder();
		    stbBody_eng.append(replace(tmp, val));
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Row layout is an empty first cell, then DATEID followed by three non-breaking spaces and the
	 * message.
	 */
	private String genText(Element e, String txt){
		return "<TR><TD>&nbsp;</TD><TD CLASS=\"mail\" NOWRAP>"+getTagValue("DATEID", e)+"&nbsp;&nbsp;&nbsp;"+txt+"</TD></TR>";
	}
	
	/**
	 * Applies only to EVENTGRP J. The first non-empty warning wins, in this order: WARN02, WARN00,
	 * WARN01, WARN06, WARN05. For example, with both WARN02 and WARN00 set, only case02 is used.
	 */
	private void setAbsent(Element e){
		try{
			String eventgrp = getTagValue("EVENTGRP",e);
			if(eventgrp.equals("J")){ //---- Absent Process ----
				String forget_in = getTagValue("WARN00",e);
				String forget_out = getTagValue("WARN01",e);
				String forget_inout = getTagValue("WARN02",e);
				String overlate = getTagValue("WARN06",e);
				String leavebefore = getTagValue("WARN05",e);
				String c_tm_bg = getTagValue("C_TM_BG",e);
				String c_tm_en = getTagValue("C_TM_EN",e);
				String m_lv = getTagValue("M_LV",e);
				String hour_s = getTagValue("HOUR_S",e);
				String tmp = "";
				String tmp_eng = "";
				if(forget_inout.length() > 0){ //---- Forget Check In-Out ----
					// case02 is used without arguments, so any placeholder in that pattern would
					// stay unfilled.
					tmp = getPropData("case02");
					tmp_eng = getPropData_eng("case02");
				}else if(forget_in.length() > 0){ //---- Forget Check In ----
				    String[] val = new String[]{c_tm_bg};
				    tmp = getPropData("case00");
				    tmp_eng = getPropData_eng("case00");
				    tmp = replace(tmp, val);
				    tmp_eng = replace(tmp_eng, val);
				}else if(forget_out.length() > 0){ //---- Forget Check Out ----
					String[] val = new String[]{c_tm_en};
					tmp = getPropData("case01");
					tmp_eng = getPropData_eng("case01");
					tmp = replace(tmp, val);
					tmp_eng = replace(tmp_eng, val);
				}else if(overlate.length() > 0){ //---- Over Late ----
				    String[] val = new String[]{m_lv};
					tmp = getPropData("case08");
				    tmp_eng = getPropData_eng("case08");
					tmp = replace(tmp, val);
					tmp_eng = replace(tmp_eng, val);
				}else if(leavebefore.length() > 0){ //---- Leave Before ----
				    String[] val = new String[]{m_lv};
					tmp = getPropData("case09");
					tmp_eng = getPropData_eng("case09");
					tmp = replace(tmp, val);
					tmp_eng = replace(tmp_eng, val);
				}else{
					// A J entry with no warning set still gets a row, carrying only its date and
					// empty text.
					MyLog.error("!! Data is incorrect, message will be blank on ["+getEmployeeCode()+"/"+getTagValue("DATEID", e)+"]");
				}
				stbWorkContent.append(genText(e, tmp));
				stbWorkContent_eng.append(genText(e, tmp_eng));
			}
		}catch(Exception ex){
			MyLog.error(this, ex);
		}
	}
	
	private String getPropData(String code){
		try{
		    // Pattern text from prop is passed through ThaiUtilities.ASCII2Unicode, while
		    // getPropData_eng returns English values as loaded.
		    return tu.ASCII2Unicode(prop.getProperty(code));
		}catch(Exception e){
			MyLog.error(this, e);
			return "";
		}
	}
	
	private String getPropData_eng(String code){
		try{
		    // Properties.getProperty returns null for a missing key; replace then fails on it and
		    // yields "".
		    return prop_eng.getProperty(code);
		}catch(Exception e){
			MyLog.error(this, e);
			return "";
		}
	}
	
	/**
	 * Applies to DOCTYPE A, with the event group looked up in MEVENTGRP for its descriptions. When
	 * M_LV and HOUR_S are equal as strings, the shorter case10 pattern is used. Because the
	 * comparison is on strings, "8" and "8.0" count as different. If the lookup returns null,
	 * db.getString throws, the error is logged and no row is added.
	 */
	private void setLeave(Element e){
		try{
			String doctype = getTagValue("DOCTYPE",e);
			if(doctype.equals("A")){
				String tmp = "";
				String tmp_eng = "";
				String m_lv = getTagValue("M_LV",e);
				String hour_s = getTagValue("HOUR_S",e);
				DbRecord db = getLeaveType(getTagValue("EVENTGRP", e));
				if(m_lv.equals(hour_s)){
				    String[] val = new String[]{db.getString("tdesc"),getTagValue("DOCNO", e)};
				    String[] val_e = new String[]{db.getString("edesc"),getTagValue("DOCNO", e)};
					tmp = getPropData("case10");
					tmp_eng = getPropData_eng("case10");
					tmp = replace(tmp, val);
					tmp_eng = replace(tmp_eng, val_e);
				}else{
					tmp =  getPropData("case04");
					tmp_eng =  getPropData_eng("case04");
				    // case04 arguments are {0} as the description, {1} as M_LV, {2} as C_TM_BG,
				    // {3} as C_TM_EN and {4} as DOCNO.
				    String[] val = new String[]{db.getString("tdesc"),getTagValue("M_LV",e),getTagValue("C_TM_BG",e),getTagValue("C_TM_EN",e),getTagValue("DOCNO", e)};
				    String[] val_e = new String[]{db.getString("edesc"),getTagValue("M_LV",e),getTagValue("C_TM_BG",e),getTagValue("C_TM_EN",e),getTagValue("DOCNO", e)};
					tmp = replace(tmp, val);
					tmp_eng = replace(tmp_eng, val_e);
				}
				stbWorkContent.append(genText(e, tmp));
				stbWorkContent_eng.append(genText(e, tmp_eng));
			}
		}catch(Exception ex){
			MyLog.error(this, ex);
		}
	}
	
	/**
	 * Handles DOCTYPE OM, O or B by adding one row per matching TADJTIME0 record. Zero matches add
	 * nothing. Both languages receive the same argument array: AP_OT, the record times and DOCNO.
	 */
	private void setOT(Element e){
		try{
			String doctype = getTagValue("DOCTYPE",e);
			if(doctype.equals("OM") || doctype.equals("O") || doctype.equals("B")){
				String tmp = getPropData("case07");
				String tmp_eng = getPropData_eng("case07");
				Vector v = getOTData(e);
				for(int i=0;i<v.size();i++){
					DbRecord db = (DbRecord)v.get(i);
					String[] val = new String[]{getTagValue("AP_OT", e),db.getString("tm_bg"),db.getString("tm_en"),getTagValue("DOCNO", e)};
					String txt = replace(tmp, val);
					String txt_eng = replace(tmp_eng, val);
					stbWorkContent.append(genText(e, txt));
					stbWorkContent_eng.append(genText(e, txt_eng));
				}
			}
		}catch(Exception ex){
			MyLog.error(this, ex);
		}
	}
	
	private void setLate(Element e){
		try{
			String lt = getTagValue("LT", e);
			// An empty or non-numeric LT makes parseFloat throw. That is logged, and no row is
			// added.
			if(Float.parseFloat(lt) > 0f){
				String tmp = getPropData("case03");
			    String tmp_eng = getPropData_eng("case03");
				String[] val = new String[]{lt};
				tmp = replace(tmp, val);
				tmp_eng = replace(tmp_eng, val);
				stbWorkContent.append(genText(e, tmp));
				stbWorkContent_eng.append(genText(e, tmp_eng));
			}
		}catch(Exception ex){
			MyLog.error(this, ex);
		}
	}
	
	/**
	 * DOCTYPE C adds a row only when exactly one TCHANGESHIFT_NSTDA record matches DOCNO. Its old
	 * and new shift values are formatted with getDDMMYYYY.
	 */
	private void setChangeShift(Element e){
		try{
			String doctype = getTagValue("DOCTYPE",e);
			if(doctype.equals("C")){
				String tmp = getPropData("case06");
				String tmp_eng = getPropData_eng("case06");
				DbRecord db = getChangeShiftData(getTagValue("DOCNO",e));
				if(db != null){
					String[] val = new String[]{db.getCscCalendar("old_shift").getDDMMYYYY(),
												db.getCscCalendar("new_shift").getDDMMYYYY(),
												getTagValue("DOCNO", e)};
					tmp = replace(tmp, val);
					tmp_eng = replace(tmp_eng, val);
					stbWorkContent.append(genText(e, tmp));
					stbWorkContent_eng.append(genText(e, tmp_eng));
				}
			}
		}catch(Exception ex){
			MyLog.error(this, ex);
		}
	}
	
	/**
	 * DOCTYPE CH works the same way as a shift change, but reads change_date1 and change_date2
	 * from TCHHOLIDAY.
	 */
	private void setChangeHoliday(Element e){
		try{
			String doctype = getTagValue("DOCTYPE",e);
			if(doctype.equals("CH")){
				String tmp = getPropData("case05");
				String tmp_eng = getPropData_eng("case05");
				DbRecord db = getChangeHolidayData(getTagValue("DOCNO",e));
				if(db != null){
					String[] val = new String[]{db.getCscCalendar("change_date1").getDDMMYYYY(),
												db.getCscCalendar("change_date2").getDDMMYYYY(),
												getTagValue("DOCNO",e) };
					tmp = replace(tmp, val);
					tmp_eng = replace(tmp_eng, val);
					stbWorkContent.append(genText(e, tmp));
					stbWorkContent_eng.append(genText(e, tmp_eng));
				}
			}
		}catch(Exception ex){
			MyLog.error(this, ex);
		}
	}
	
	private void setEMailTo(){
		try{
			// The cast skips the node-type check used elsewhere. A failure is logged and leaves
			// mailto empty, which stops the send.
			mailto = getTagValue("EMAIL",(Element)eNode);
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private String sqlValue(String value){
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * The employee comes from the outer node, while the date and document number come from the
	 * entry. Only updtype O rows are read. Any error is logged and returns whatever was collected
	 * so far, possibly an empty vector.
	 */
	private Vector getOTData(Element e){
		Vector v = new Vector();
		try{
			DbInquiry inq = new InitialInquiry(upf).getDbInquiry("TADJTIME0");
			inq.setColumn("docid,employeeid,companyid,doctype,updtype,dt_bg,dt_en,tm_bg,tm_en");
			inq.setFilter("employeeid = '"+sqlValue(getTagValue("EMPLOYEEID", (Element)eNode))+"' and docdate = '"+sqlValue(getTagValue("DATEID", e))+"' and updtype = 'O' and docid = '"+sqlValue(getTagValue("DOCNO", e))+"'");
			inq.refresh();
			while(inq.next()){
				v.add(inq.getCurrentDbRecord().cloneRecord(false));
			}
		}catch(Exception ex){
			MyLog.error(this, ex);
		}
		return v;
	}
	
	private DbRecord getChangeHolidayData(String docid){
		DbRecord db = null;
		try{
			db = new InitialRecord(upf).getDbRecord("TCHHOLIDAY");
			db.setColumn("chholidayid,employeeid,companyid,change_date1,change_date2");
			db.set("chholidayid", docid);
			// Only exactly one match counts; zero or several matches fall through to null.
			if(db.search() == 1){
				return db;
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return null;
	}
	
	private DbRecord getChangeShiftData(String docid){
		DbRecord db = null;
		try{
			db = new InitialRecord(upf).getDbRecord("TCHANGESHIFT_NSTDA");
			db.setColumn("tchshiftid,employeeid,companyid,start_date,end_date,old_shift,new_shift");
			db.set("tchshiftid", docid);
			if(db.search() == 1){
				return db;
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return null;
	}
	
	private DbRecord getLeaveType(String eventgrp){
		try{
			DbRecord db = new InitialRecord(upf).getDbRecord("MEVENTGRP");
			db.setColumn("eventgrpid,companyid,tdesc,edesc");
			db.set("eventgrpid", eventgrp);
			if(db.search() == 1){
				return db;
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
		return null;
	}
	
	private void setMailProp(){
		try{
			setSendToName();
			setBodyContext();
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Order matters here. The templates and pattern files must be loaded before setMailProp reads
	 * prop and fills stbBody. The body must be filled before setMailContent wraps it.
	 */
	public void sendmail(){
		try{
            readTemplate();
            readTemplateEng();
            loadCaseProp();
            loadCasePropEng();
			setMailProp();
			if(count > 0){
				setEMailFrom();
				setEMailTo();
				setMailSubject();
				setMailContent();
				if(mailto !=null && mailto.length() > 0){
					// The first and fourth SendMail arguments are passed as empty strings.
					SendMail sm = new SendMail("",mailfrom,mailto,"",title,stbMailBody.toString());
					sm.send();
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Places the Thai body, two line breaks, then the English body inside an html wrapper whose
	 * meta tag declares TIS620.
	 */
	private void setMailContent(){
		try{
			String HTMLFORM = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=TIS620\" />";
			String SPACE = "<BR><BR>";
			String ENDFORM = "</html>";
			stbMailBody.append(HTMLFORM);
			stbMailBody.append(stbBody);
			stbMailBody.append(SPACE);
			stbMailBody.append(stbBody_eng);
			stbMailBody.append(ENDFORM);
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * The path comes from the company setting TATMPLATE. The file is read as UTF-8, and lines are
	 * joined with no separator, so line breaks in the template are dropped. If the file cannot be
	 * opened, the error is logged and the template stays empty.
	 */
	private void readTemplate(){
		try{
			CheckNull chk = new CheckNull();
			String file = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TATMPLATE"));
			// This instanceof test is false only for null, so a null path skips reading.
			if(file instanceof String){
				Reader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
				BufferedReader reader = new BufferedReader(read);
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						stbBody.append(line);
					}
				} finally {
					reader.close();
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void readTemplateEng(){
		try{
			CheckNull chk = new CheckNull();
			String file = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TATMPLATEG"));
			if(file instanceof String){
				Reader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
				BufferedReader reader = new BufferedReader(read);
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						stbBody_eng.append(line);
					}
				} finally {
					reader.close();
				}
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	/**
	 * mailfrom stays "" unless TAEMAILFR yields a non-null value; setMailSubject handles title and
	 * TAMAILSB the same way.
	 */
	private void setEMailFrom(){
		try{
			CheckNull chk = new CheckNull();
			String email = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TAEMAILFR"));
			if(email instanceof String){
				mailfrom = email;
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	private void setMailSubject(){
		try{
			CheckNull chk = new CheckNull();
			String subject = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TAMAILSB"));
			if(subject instanceof String){
				title = subject;
			}
		}catch(Exception e){
			MyLog.error(this, e);
		}
	}
	
	/**
	 * Returns the text of the first child of the first element named sTag anywhere below eElement,
	 * including nested DATEINFO elements. A missing tag throws on item(0), which is logged and
	 * returns "".
	 */
	private String getTagValue(String sTag, Element eElement)
	  {
	    try {
	      NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();

	      if (nlList == null)
	      {
	        return "";
	      }
	      Node nValue = nlList.item(0);
	      if (nValue == null) {
	        return "";
	      }
	      return nValue.getNodeValue();
	    }
	    catch (Exception e)
	    {
	      // Fetches EMPLOYEEID for the log message. The sTag check stops this from recursing when
	      // EMPLOYEEID itself is missing.
	      MyLog.error("Can't get data from tag : " + sTag+" on employeeid : "+(sTag.equals("EMPLOYEEID") ? "" : getTagValue("EMPLOYEEID", (Element)eNode)));
	      MyLog.error(this, e);
	    }
	    return "";
	  }
	
	private void loadCaseProp(){
		try{
			CheckNull chk = new CheckNull();
			String file = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TACASE"));
			prop = new Properties();
			FileInputStream in = new FileInputStream(file);
			try {
				prop.load(in);
			} finally {
				in.close();
			}
		}catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same as loadCaseProp, but for TACASENG into prop_eng.
	 */
	private void loadCasePropEng(){
		try{
			CheckNull chk = new CheckNull();
			String file = chk.chkNullString(StaticConfig.getConfigCompany(upf, "TACASENG"));
			prop_eng = new Properties();
			FileInputStream in = new FileInputStream(file);
			try {
				prop_eng.load(in);
			} finally {
				in.close();
			}
		}catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
