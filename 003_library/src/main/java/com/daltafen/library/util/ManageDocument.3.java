package com.daltafen.library.util;

import com.daltafen.library.approve.Organization;
import com.daltafen.library.approve.User;
import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.databean.Masfactor;
import com.daltafen.library.databean.WorkflowControlData;
import com.daltafen.library.databean.util.MyRecipient;
import com.daltafen.library.databean.util.Workflow_recipient;
import com.daltafen.library.entry.UIManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class ManageDocument implements DatabaseField,WorkflowControlData {
	private DbInquiry incident_di=null;
	private HttpServletRequest request=null;
	private UIManager screenSingle=null;
	private CheckNull chkNull=new CheckNull();

	protected long attach_time=0;

	public boolean isStep1=false;
	public boolean isStep2=false;
	public boolean isStep3=false;
	public boolean isStepCancel=false;
	public boolean isStepComment=false;
	public boolean isStepReturn=false;
	public boolean isStepCopy=false;

	public boolean isArchive=false;
	public boolean isDraft=false;

	public boolean isAdminEdit=false;
	public boolean isAdminCancel=false;
	public boolean isAdminDelete=false;
	public boolean isAdminClean=false;

	public String[] getCC(String definition){
		String actor=null;
		String []actors=null;
		String []sendcc={"","''",""};

		MyRecipient mr=new Workflow_recipient(getUProfile());	
		mr.setParam((HashMap)getParam().clone());	
			
		actor=mr.getCCRecipient(
			Integer.parseInt((String)getParam("wf_id")),
			Integer.parseInt((String)getParam("wf_ver")),
			Integer.parseInt((String)getParam("wf_seq_no")),
			Integer.parseInt((String)getParam("step_id")),
			Integer.parseInt((String)getParam("step_seq_no")),
			"",
			definition
		);		
		
		if(actor!=null){
			actors=actor.split(",");
			actor="'"+actor+"'";
		}
						
		if(actors!=null && actors.length>0){
			StringBuffer sb=new StringBuffer();
			Masfactor masfactor=new Masfactor(getUProfile());

			User user=null;

			for(int i=0;i<actors.length;i++){
				user=((Organization)masfactor).findUserById(actors[i]);

				if(user!=null){
					sb.append(","+(getUProfile().get("lang").equalsIgnoreCase("THA")?user.getName():user.getEname()));
				}

			}
			if(sb.length()>0){
				sendcc[0]=sb.deleteCharAt(0).toString();
				sendcc[1]=actor;
				sendcc[2]=actor.replaceAll("'","");
			}

			return sendcc;
		}
		else
			return sendcc;
	}

	public int getNewDocument(String employeeid){
		try{
			DbInquiry actor_incident_inq=new InitialInquiry(getUProfile()).getDbInquiry("VW_INCIDENT");

			actor_incident_inq.setColumn("WF_ID");
			actor_incident_inq.setFilter(
				"ACTOR_ID = '"+String.valueOf(employeeid).replace("'","''")+"' AND "+
				"("+
				"AI_STATUS = '1' OR "+
				"AI_STATUS = '13'"+
				") AND "+
				"STEP_SEQ_NO <> 1 AND "+
				"DEL_CHECK = '0' AND "+
				"READ_CHECK = '0'"
			);
			actor_incident_inq.refresh();
			return ((actor_incident_inq.next())?actor_incident_inq.recCount():0);
		}
		catch(Exception e){
			MyLog.error(this,getUProfile(),e);
			return 0;
		}
	}

	public String getStepDocument(
		String wf_id,
		String wf_ver
	){
		StringBuffer sb_temp=new StringBuffer();

		try{
										
			if(request.getParameter("__singlereadonly")!=null && request.getParameter("__readonly")!=null
				|| request.getParameter("__singledisabled")!=null
				|| !chkNull.chkNullString(request.getParameter("__help")).equals("")){

				//Step 3
				if(
					(request.getParameter("__singlereadonly")!=null && request.getParameter("__readonly")!=null
					|| request.getParameter("__singledisabled")!=null
					|| chkNull.chkNullString(request.getParameter("__help")).equals(""))
					&& !(chkNull.chkNullString(request.getParameter("__singlereadonly")).equals("true") && chkNull.chkNullString(request.getParameter("__readonly")).equals("false"))
				){
					if(chkNull.chkNullString(request.getParameter("__singledisabled")).equals("true") && chkNull.chkNullString(request.getParameter("__readonly")).equals("true")){
						setParam("wf_id",request.getParameter("wf_id"));
						setParam("wf_ver",request.getParameter("wf_ver"));
						setParam("wf_seq_no",request.getParameter("wf_seq_no"));
						setParam("step_id",request.getParameter("step_id"));
						setParam("step_seq_no",request.getParameter("step_seq_no"));
						setParam("actor_id",getUProfile().get("employeeid"));
						setParam("position_code",getUProfile().get("job"));
						setWFDataValue(screenSingle.getDataLabel("screen_value"));
						changeReadFlag();

						if(chkNull.chkNullString(request.getParameter("isArchive")).equals("true") && !chkNull.chkNullString(request.getParameter("isAdminDelete")).equals("true")){
							setParam("wf_runno",request.getParameter("__runno"));
							setArchiveData();
							isArchive=true;
						}
						else if(chkNull.chkNullString(request.getParameter("isAdminEdit")).equals("true")){
							isAdminEdit=true;
							screenSingle.getRecord().setColumn(screenSingle.getRecord().getListKey()+","+"screen_value");
						}
						else if(chkNull.chkNullString(request.getParameter("isAdminDelete")).equals("true")){
							setParam("wf_runno",request.getParameter("__runno"));
							setArchiveData();
							isArchive=true;
							isAdminDelete=true;
						}
						else if(chkNull.chkNullString(request.getParameter("isAdminClean")).equals("true")){
							isAdminClean=true;
						}
						else if(!screenSingle.getDataLabel("wf_status").equals("1")
							|| !getUProfile().get("employeeid").equals(screenSingle.getDataLabel("initiator"))){
							isStep3=true;
						}
						else
							isStepCancel=true;

							sb_temp.append("<!-- Begin Step3 -->\n");
							if(isAdminEdit || isAdminDelete || isAdminClean || isStepCancel){
								if(isStepCancel)
									sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__wfapprove\" VALUE=\"true\">\n");
								sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__doc_no\" VALUE=\""+screenSingle.getDataLabel("doc_no")+"\">\n");
								sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__initiator\" VALUE=\""+screenSingle.getDataLabel("initiator")+"\">\n");
								sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__position_code\" VALUE=\""+screenSingle.getDataLabel("position_code")+"\">\n");
							}

						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__screen_value\" VALUE=\""+encodeAttribute(screenSingle.getDataLabel("screen_value"))+"\">\n");
						sb_temp.append("<!-- End Step3 -->\n");
					}
				}
				else{
					setParam("wf_id",request.getParameter("wf_id"));
					setParam("wf_ver",request.getParameter("wf_ver"));
					setParam("wf_seq_no",request.getParameter("wf_seq_no"));
					setParam("step_id",request.getParameter("step_id"));
					setParam("step_seq_no",request.getParameter("step_seq_no"));
					setParam("actor_id",getUProfile().get("employeeid"));
					setParam("position_code",getUProfile().get("job"));
					setWFDataValue(screenSingle.getDataLabel("screen_value"));
					changeReadFlag();
	
					if(request.getParameter("__singlereadonly")!=null && request.getParameter("__readonly")!=null
						|| request.getParameter("__singledisabled")!=null
						|| chkNull.chkNullString(request.getParameter("__help")).equals("")
						|| screenSingle.getDataLabel("wf_status").equals("7")
						|| screenSingle.getDataLabel("wf_status").equals("4")){
						if(chkNull.chkNullString(request.getParameter("isComment")).equals("true")){
							isStepComment=true;
						}
						else if(screenSingle.getDataLabel("wf_status").equals("7")){
							attach_time=Long.parseLong(chkNull.chkNullString(request.getParameter("attach_time"), String.valueOf((new CscCalendar()).getTimeInMillis())));
							isStepReturn=true;
							sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"attach_time\" VALUE=\""+attach_time+"\">\n");
						}
						else if(screenSingle.getDataLabel("wf_status").equals("4") && chkNull.chkNullString(request.getParameter("isAdminEdit")).equals("")){
							isStepCopy=true;
						}
						else if(chkNull.chkNullString(request.getParameter("isAdminEdit")).equals("true")){
							isAdminEdit=true;
							screenSingle.getRecord().setColumn(screenSingle.getRecord().getListKey()+","+"screen_value");
						}
						else if(chkNull.chkNullString(request.getParameter("isAdminCancel")).equals("true")){
							isAdminCancel=true;
						}
						else{
							isStep2=true;
						}
					}
					else{
						isStepCancel=true;
					}
						sb_temp.append("<!-- Begin Step2 -->\n");
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__wfapprove\" VALUE=\"true\">\n");
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__initiator\" VALUE=\""+screenSingle.getDataLabel("initiator")+"\">\n");
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__position_code\" VALUE=\""+screenSingle.getDataLabel("position_code")+"\">\n");						
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__doc_no\" VALUE=\""+screenSingle.getDataLabel("doc_no")+"\">\n");
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__screen_value\" VALUE=\""+encodeAttribute(screenSingle.getDataLabel("screen_value"))+"\">\n");
						sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__start_time\" VALUE=\""+screenSingle.getDataLabel("start_time")+"\">\n");
						if(isStepReturn)
							sb_temp.append(
								"<INPUT TYPE=\"hidden\" NAME=\"reference_param\" VALUE=\""+
									screenSingle.getDataLabel("vw_incident","wf_id")+":"+
									screenSingle.getDataLabel("vw_incident","wf_ver")+":"+
									screenSingle.getDataLabel("vw_incident","wf_seq_no")+":"+
									screenSingle.getDataLabel("vw_incident","step_id")+":"+
									screenSingle.getDataLabel("vw_incident","step_seq_no")+":"+
									screenSingle.getDataLabel("vw_incident","actor_id")+":"+
									screenSingle.getDataLabel("vw_incident","actor_seq_no")+":"+
									screenSingle.getDataLabel("vw_incident","position_code")+
								"\">"
							);

						if(isStepReturn){
							sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"attach_time\" VALUE=\""+attach_time+"\">\n");
						}
						sb_temp.append("<!-- End Step2 -->\n");
				}
        	}
			else{
				// no view flags: a new document (step 1) or a saved draft
				attach_time=Long.parseLong(chkNull.chkNullString(request.getParameter("attach_time"), String.valueOf((new CscCalendar()).getTimeInMillis())));

				if(chkNull.chkNullString(request.getParameter("isDraft")).equals("true")){
					isDraft=true;
					setParam("wf_id",request.getParameter("wf_id"));
					setParam("wf_ver",request.getParameter("wf_ver"));
					setParam("wf_seq_no","0");
					setParam("step_id","1");
					setParam("step_seq_no","1");
					setParam("actor_id",getUProfile().get("employeeid"));
					setParam("position_code",getUProfile().get("job"));
					setParam("draft_no",request.getParameter("draft_no"));
						setDraftData();
				}
				else{
					isStep1=true;
					setParam("wf_id",wf_id);
					setParam("wf_ver",wf_ver);
					setParam("wf_seq_no","0");
					setParam("step_id","1");
					setParam("step_seq_no","1");
					setParam("actor_id",getUProfile().get("employeeid"));
					setParam("position_code",getUProfile().get("job"));
					if(screenSingle.getRecord().foundData())
						setWFDataValue(screenSingle.getDataLabel("screen_value"));
					else if(!chkNull.chkNullString(request.getParameter("__cmd")).equals("save"))
						setWFDataValue(chkNull.chkNullString(request.getParameter("__screen_value")));
				}

      		sb_temp.append("<!-- Begin Step1 -->\n");
	    		sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__initiator\" VALUE=\""+getUProfile().get("employeeid")+"\">\n");
	    		sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__position_code\" VALUE=\""+getUProfile().get("job")+"\">\n");
	    		sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__doc_no\" VALUE=\""+screenSingle.getDataLabel("doc_no")+"\">\n");
	    		sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__wfapprove\" VALUE=\"false\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"wf_command\" VALUE=\"initiate\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__finflow\" VALUE=\"0\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__wf_status\" VALUE=\""+screenSingle.getDataLabel("wf_status")+"\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"attach_time\" VALUE=\""+attach_time+"\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"reference_delete\" VALUE=\"\">\n");
				sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"attach_file_delete\" VALUE=\"\">\n");
					if(isDraft) sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__screen_value\" VALUE=\""+encodeAttribute(incident_di.getString("screen_value"))+"\">\n");
					else sb_temp.append("<INPUT TYPE=\"hidden\" NAME=\"__screen_value\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("__screen_value")))+"\">\n");
					
      		sb_temp.append("<!-- End Step1 -->\n");
			}
		}
		catch(Exception e){
			MyLog.error(this,getUProfile(),e);
		}

		return sb_temp.toString();
	}

	public String getHeadDocument(){
		StringBuffer sb_temp=new StringBuffer();

		try{
				sb_temp.append("<!-- Begin Head -->\n");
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
				sb_temp.append("\t\t\t\t<TR BGCOLOR=\"EFEFEF\">\n");
				if(!(isStep1 || isDraft)){
					if(isArchive){
						sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"left\"><span swlang code=\"SW012543\">Initiator</span> : "+getChildIncident("vw_hincident").getString("fbeginer")+"</DIV></TD>\n");						
						sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"right\"><span swlang code=\"SW000308\">Position</span> : "+getChildIncident("vw_hincident").getString("initiator_tposition")+"</DIV></TD>\n");
					}
					else{
						sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"left\"><span swlang code=\"SW012543\">Initiator</span> : "+screenSingle.getDataLabel("vw_incident","fbeginer")+"</DIV></TD>\n");
						sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"right\"><span swlang code=\"SW000308\">Position</span> : "+screenSingle.getDataLabel("vw_incident","initiator_tposition")+"</DIV></TD>\n");
					}
				}
				else{
					sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"left\"><span swlang code=\"SW012543\">Initiator</span> : "+getUProfile().get("fullname")+"</DIV></TD>\n");
					sb_temp.append("\t\t\t\t\t<TD WIDTH=\"50%\"><DIV ALIGN=\"right\"><span swlang code=\"SW000308\">Position</span> : "+getUProfile().get("positionname")+"</DIV></TD>\n");
				}
				sb_temp.append("\t\t\t\t</TR>\n");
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
				sb_temp.append("<!-- End Head -->\n");
		}
		catch(Exception e){
			MyLog.error(this,getUProfile(),e);
		}
		return sb_temp.toString();
	}

	private String encodeAttribute(String value){
		String s=String.valueOf(value);
		StringBuffer sb=new StringBuffer(s.length());
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


}
