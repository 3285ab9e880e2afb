package com.daltafen.library.util;

import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.databean.WorkflowControlData;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManageDocument implements DatabaseField, WorkflowControlData {

	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	private CheckNull chkNull = new CheckNull();
	private ArrayList listComment = new ArrayList();
	public boolean isStep1 = false;
	public boolean isDraft = false;


	public String getCommentDocument(){
		StringBuffer sb_temp = new StringBuffer();
		try{		
			if(isStep1 || isDraft || listComment.size() <= 0){
				return sb_temp.toString();
			}
			sb_temp.append("<!-- Begin Comment -->\n");
			sb_temp.append("<TABLE WIDTH=\""+getTableSize()+"\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
			sb_temp.append("\t<TR>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t</TR>\n");			
			sb_temp.append("\t<TR>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
			sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
			sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
			String[] comments = null;
			CscCalendar calendar = new CscCalendar();
			for(int i=0; i < listComment.size(); i++){
				comments = ((String)listComment.get(i)).split("_@_");
				if(comments.length >= 4){
					calendar.setTimeInMillis(Long.parseLong(comments[0]));
					sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
					sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#0099CC\"><DIV ALIGN=\"center\">: <SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"View Comment\");</SCRIPT> :</DIV></TD>\n");
					sb_temp.append("\t\t\t\t</TR>\n");
					sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
					sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#FFFFFF\">\n");
					sb_temp.append("\t\t\t\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
					sb_temp.append("\t\t\t\t\t\t\t<TR BGCOLOR=\"#CCCCCC\">\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Comment No\");</SCRIPT> : "+(i+1)+" </TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD COLSPAN=\"3\"><DIV ALIGN=\"right\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Date\");</SCRIPT> : "+calendar.getDDMMYYYY()+" <SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Time\");</SCRIPT> : "+calendar.getHHMMSS()+"</DIV></TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t</TR>\n");
					sb_temp.append("\t\t\t\t\t\t\t<TR BGCOLOR=\"EFEFEF\">\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD WIDTH=\"18%\" BGCOLOR=\"EFEFEF\"><DIV ALIGN=\"right\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Name\");</SCRIPT> : </DIV></TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD WIDTH=\"37%\" BGCOLOR=\"EFEFEF\">"+comments[1]+"</TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD WIDTH=\"16%\" BGCOLOR=\"EFEFEF\"><DIV ALIGN=\"right\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Position\");</SCRIPT> : </DIV></TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD WIDTH=\"29%\" BGCOLOR=\"EFEFEF\">"+comments[2]+"</TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t</TR>\n");
					sb_temp.append("\t\t\t\t\t\t\t<TR BGCOLOR=\"EFEFEF\">\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD><DIV ALIGN=\"right\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Message\");</SCRIPT> :</DIV></TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t\t<TD COLSPAN=\"3\">"+comments[3]+"</TD>\n");
					sb_temp.append("\t\t\t\t\t\t\t</TR>\n");
					sb_temp.append("\t\t\t\t\t\t</TABLE>\n");
					sb_temp.append("\t\t\t\t\t</TD>\n");
					sb_temp.append("\t\t\t\t</TR>\n");
				}//< Check Size
			}//<Loop Comment	
			sb_temp.append("\t\t\t</TABLE>\n");
			sb_temp.append("\t\t</FONT></TD>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/R2.gif\"></TD>\n");
			sb_temp.append("\t</TR>\n");
			sb_temp.append("\t<TR>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/B.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-B-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
			sb_temp.append("\t</TR>\n");
			sb_temp.append("</TABLE>\n");	
			sb_temp.append("<!-- End Comment -->\n");
		}catch(Exception e){
			MyLog.error(this, getUProfile() ,e);
		}
      return sb_temp.toString();
   }

	/**
	 * Match actor id  = companyid, wf_id, wf_ver, wf_seq_no 
	 * From actor employeeid
	 */
	public HashMap getWorkflowComment(){
		HashMap comment = new HashMap();		
		ArrayList listName = new ArrayList();
		ArrayList listComment = new ArrayList();
		try{
			DbInquiry memployee_inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPLOYEE");			
			memployee_inq.setColumn("COMPANYID, EMPLOYEEID, EMP_PREFIX, FNAME, LNAME, EFNAME, ELNAME");
			memployee_inq.referLangOn();
			
			DbInquiry actor_incident_inq = new InitialInquiry(getUProfile()).getDbInquiry("actor_incident");
			actor_incident_inq.setColumn("companyid,wf_id,wf_ver,wf_seq_no,actor_id,comments");
			actor_incident_inq.setFilter("wf_id="+quoteLiteral(getParam("wf_id"))+" AND "+"wf_ver"+"="+quoteLiteral(getParam("wf_ver"))+" AND "+"wf_seq_no"+"="+quoteLiteral(getParam("wf_seq_no"))+" AND "+"comments"+"<>''");
			actor_incident_inq.setFetchAll(true);
			actor_incident_inq.refresh();
			while(actor_incident_inq.next()){
				memployee_inq.setFilter("EMPLOYEEID="+quoteLiteral(actor_incident_inq.getString("actor_id")));
				memployee_inq.refresh();
				if(memployee_inq.next()){
					listName.add(memployee_inq.getString("FULLNAME"));
					listComment.add(actor_incident_inq.getString("comments"));					
				}
			}
			comment.put("name",listName);
			comment.put("comment",listComment);
			return comment;
		}catch(Exception e){
			MyLog.error(this, getUProfile(), e);		
		}
		return comment;
	}


	public void postInsertWorkflowData(){		
		try{	
			if(chkNull.chkNullString(request.getParameter("isAdminEdit")).equals("true")){
				getUProfile().set("wf_screen_complete","true");
				response.sendRedirect("../WORKFLOW_ADMIN/ADMIN_EDIT.jsp");
			}else if(chkNull.chkNullString(request.getParameter("isAdminCancel")).equals("true")){
				getUProfile().set("wf_screen_complete","true");
				response.sendRedirect("../WORKFLOW_ADMIN/ADMIN_CANCEL.jsp");
			}else if(chkNull.chkNullString(request.getParameter("isAdminClean")).equals("true")){
				getUProfile().set("wf_screen_complete","true");
				response.sendRedirect("../WORKFLOW_ADMIN/ADMIN_CLEAN.jsp");
			}else if(chkNull.chkNullString(request.getParameter("isAdminDelete")).equals("true")){
				getUProfile().set("wf_screen_complete","true");
				response.sendRedirect("../WORKFLOW_ADMIN/ADMIN_DELETE.jsp");
			}else if(chkNull.chkNullString(request.getParameter("draft_cmd")).equals("save") || chkNull.chkNullString(request.getParameter("draft_cmd")).equals("delete")){
				response.sendRedirect("../MYNOTE/INBOX.jsp");
			}else{
				response.sendRedirect("../MYNOTE/SENT_COMPLETE.jsp");
			}
		}catch(Exception e){
			MyLog.error(this, getUProfile(), e);		
		}
	}


	public String getInitiator(){
		if(loadWorkflowData()){
			if(getParam().containsKey("__wf__employeeid")){
				return (String)getParam("__wf__employeeid");
			}else if(getParam().containsKey("__wf__empid")){
				return (String)getParam("__wf__empid");
			}else{
				return "";
			}
		}
		return getUProfile().get("employeeid");	
	}


	public boolean loadWorkflowData(){
		try{
			// Get Current WorkFlow Data
			String wf_id = getParam("wf_id").toString();
			String wf_ver = getParam("wf_ver").toString();
			String wf_seq_no = getParam("wf_seq_no").toString();			

			DbInquiry workflow_data_di = new InitialInquiry(getUProfile()).getDbInquiry("workflow_data");
			workflow_data_di.setColumn("companyid,wf_id,wf_ver,doc_no,initiator,position_code,screen_value");
			workflow_data_di.setFilter("wf_id="+quoteLiteral(wf_id)+" AND "+"wf_ver"+"="+quoteLiteral(wf_ver)+" AND runno="+quoteLiteral(wf_seq_no));
			workflow_data_di.refresh();
			if(workflow_data_di.next()){
				setWFDataValue(workflow_data_di.getString("screen_value"));
				return true;
			}
			return false;
		}catch(Exception e){
			MyLog.error(this, getUProfile(), e);		
			return false;
		}
	}


	/**
	 * Resolves a comma-separated list of full names to "EMPLOYEEID:FULLNAME"
	 * entries joined by '#'
	 */
	public String checkCCActor(String listActor){
		try {
			if(listActor.trim().length() > 0){
				String fullName = null;
				String[] actors = listActor.split(",");
				Set actor = new HashSet();
				DbInquiry memployee_inq = new InitialInquiry(getUProfile()).getDbInquiry("MEMPLOYEE");
				
				memployee_inq.setColumn("COMPANYID,EMPLOYEEID, EMP_PREFIX, FNAME, LNAME, EFNAME, ELNAME");	
				memployee_inq.referLangOn();
				
				for(int i=0; i < actors.length; i++){
					// Last name is the text after the first space; quotes are doubled for the SQL literal
					String lastName = actors[i].substring(actors[i].indexOf(" ")+1).trim().replace("'", "''");
					if(getUProfile().get("lang").equals("tha")){
						memployee_inq.setFilter("LNAME='"+lastName+"' AND STATUS IN ('A','S','T','V')");
					}else{
						memployee_inq.setFilter("ELNAME='"+lastName+"' AND STATUS IN ('A','S','T','V')");
					}
					memployee_inq.refresh();
					while(memployee_inq.next()){
						fullName = memployee_inq.getString("FULLNAME");
						if(fullName.equals(actors[i])){
							actor.add(memployee_inq.getString("EMPLOYEEID")+":"+fullName);
							break;
						}
					}					
				}//< Loop
				Object[] actor_temp = actor.toArray();
				StringBuffer actor_sb = new StringBuffer();				
				for(int i=0; i < actor_temp.length; i++){
					actor_sb.append("#"+actor_temp[i]);
				}
				if(actor_sb.length() > 0)
					actor_sb.deleteCharAt(0);
				return actor_sb.toString();
			}else{
				return "";
			}
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);		
		}
		return "";
	}//< checkCCActor

	/**
	 * @param wf_id
	 * @return Remark
	 * Get Remark from Remark Description of a workflow
	 */
	public String getWF_Remark(String wf_id,String companyid){
		StringBuffer st_remark = new StringBuffer();
		try {
			DbInquiry wf_remark = new InitialInquiry(getUProfile()).getDbInquiry("WORKFLOW_REMARK");
			wf_remark.setColumn("*");
			wf_remark.setFilter("companyid="+quoteLiteral(companyid)+" and wf_id="+quoteLiteral(wf_id));
			wf_remark.refresh();
			while(wf_remark.next()){
				st_remark.append("<!-- Get Remark -->");
				st_remark.append("<tr>");
				st_remark.append("<td class=\"column-label\"><span swlang code=\"SW000302\">Remark</span></td>");
				
				if(getUProfile().get("lang").equalsIgnoreCase("tha"))
					st_remark.append("<td <td class=\"column-input\"><span name=\"__remarks\">"+wf_remark.getString("TREMARK")+"</span></td>");
				else
					st_remark.append("<td <td class=\"column-input\"><span name=\"__remarks\">"+wf_remark.getString("EREMARK")+"</span></td>");
				
				st_remark.append("</tr>");
			}			
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);		
		}
		return st_remark.toString();
	}//< getWF_Remark

	/**
	 * Renders a value as a quoted SQL string literal, doubling embedded quotes
	 */
	private String quoteLiteral(Object value){
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
}
