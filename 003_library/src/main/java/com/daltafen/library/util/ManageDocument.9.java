package com.daltafen.library.util;
import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.databean.WorkflowControlData;
import com.daltafen.library.entry.UIManager;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class ManageDocument implements DatabaseField, WorkflowControlData
{
    private HttpServletRequest request = null;
    private UIManager screenSingle = null;
    private CheckNull    chkNull      = new CheckNull();
    private ArrayList listComment = new ArrayList<>();
    private InitialEnvironment inv;
    private String dbVendor = "";
    public String step_type = null;
    public boolean isStep1 = false;
    public boolean isStep2 = false;
    public boolean isArchive = false;
    public boolean isDraft = false;
    
    
    public String getRoutingDocument()
    {
    	StringBuffer sb_temp = new StringBuffer();
    	String lang = getUProfile().get("lang");
    	String fname = "";
    	String lname = "";
    	
    	if("THA".equalsIgnoreCase(lang))
    	{
    		fname="actor_fname";
    		lname="actor_lname";
    	}
    	else
    	{
    		fname="actor_efname";
    		lname="actor_elname";
    	}
    	DbInquiry history_inq;
    	
    	
        try {
            sb_temp.append("<!-- Begin Routing Document -->\n");
            if (!isStep1 && !isDraft)
            {
                sb_temp.append("<TABLE WIDTH=\"" + getTableSize() + "\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
                sb_temp.append("\t<TR>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
                sb_temp.append("\t</TR>\n");
                sb_temp.append("\t<TR>\n");
                sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
                sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
                sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01\">\n");
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                sb_temp.append("\t\t\t\t\t<TD COLSPAN=\"6\" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"center\">: <script language=\"javascript\">swapLang(\"History Document Routing\");</script> :</DIV></TD>\n");
                sb_temp.append("\t\t\t\t</TR>\n");
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#CCCCCC\">\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"05%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"No.\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"25%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Actor\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"24%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Position\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"18%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Start Time\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"18%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"End Time\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"10%\"><DIV ALIGN=\"center\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Action\");</SCRIPT></DIV></TD>\n");
                sb_temp.append("\t\t\t\t</TR>\n");
                int num = 1;
                StringBuffer temp = new StringBuffer();
                CscCalendar calendar = new CscCalendar();
                DbInquiry transfer_inq;
                if(isArchive){
                	history_inq=getChildIncident("vw_hincident");
                }
                else{
                	history_inq = (DbInquiry)screenSingle.getRecord().getChild("vw_incident");
                }
                if(history_inq!=null&&history_inq.foundData()&&!chkNull.chkNullString(request.getParameter("__cmd")).equals("save")){
                	transfer_inq = null;
                	StringBuffer transfer_id = new StringBuffer();
                	transfer_id.append("''");
                    do{
                        
						calendar.setTimeInMillis(Long.parseLong(history_inq.getString("ai_start_time")));
                        sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + (num++) + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + history_inq.getString(fname) + " " + history_inq.getString(lname) + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + history_inq.getString("actor_tposition") + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                        if(history_inq.getString("ai_completion_time").equals("0")){
                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\"></DIV></TD>\n");
                        }
                        else{
                            calendar.setTimeInMillis(Long.parseLong(history_inq.getString("ai_completion_time")));
                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                        }
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + history_inq.getString("fai_action") + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t</TR>\n");
                        if(history_inq.getString("ai_status").equals("7")){
                            if(transfer_inq == null){
                            	transfer_inq = new InitialInquiry(getUProfile()).getDbInquiry("vw_transfer_share2");
                        		transfer_inq.setColumn("*");
                    			history_inq.putChild(transfer_inq);
                    			history_inq.getCurrentDbRecord().refreshChild("vw_transfer_share");
                            }
                            if(transfer_inq!=null&&transfer_inq.foundData()){
                                do{
                                    if (!transfer_inq.getString("tu_actor_id").equals(history_inq.getString("actor_id"))) {
                                        calendar.setTimeInMillis(Long.parseLong(transfer_inq.getString("tr_start_time")));
                                        sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + (num++) + "</DIV></TD>\n");
                                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + transfer_inq.getString(fname) + " " + transfer_inq.getString(lname) + "</DIV></TD>\n");
                                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + transfer_inq.getString("actor_tposition") + "</DIV></TD>\n");
                                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                                        if(transfer_inq.getString("tr_completion_time").equals("0")){
                                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\"></DIV></TD>\n");
                                        }
                                        else{
                                            calendar.setTimeInMillis(Long.parseLong(transfer_inq.getString("tr_completion_time")));
                                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                                        }
                                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + transfer_inq.getString("ftransfer_user_action") + "</DIV></TD>\n");
                                        sb_temp.append("\t\t\t\t</TR>\n");
                                        transfer_id.append(",'"+quoteLiteral(transfer_inq.getString("transfer_id"))+"'");
                                    }
                                }while(transfer_inq.next());
                            }
                            
                        }
                        // comment entry: completion time, actor name, position and text joined by "_@_"
                        if(!history_inq.getString("comments").trim().equals("")&&!history_inq.getString("ai_completion_time").equals("0")){
                            temp.append(history_inq.getString("ai_completion_time") + "_@_");
                            temp.append(history_inq.getString(fname) + " " + history_inq.getString(lname) + "_@_");
                            temp.append(history_inq.getString("actor_tposition") + "_@_");
                            temp.append(history_inq.getString("comments"));
                            listComment.add(temp.toString());
                            temp.delete(0, temp.length());
                        }
                    }while(history_inq.next());
                    
                    transfer_inq = new InitialInquiry(getUProfile()).getDbInquiry("vw_transfer_share2");
            		transfer_inq.setColumn("*");
                
                    inv = new InitialEnvironment(getUProfile().getDbName());
                    initEnv();
                    if(dbVendor.equals("ORACLE")||dbVendor.equals("PGSQL")){
                    	transfer_inq.setFilter("WF_ID=" + history_inq.getString("wf_id") + " AND WF_VER=" + history_inq.getString("wf_ver") + " AND WF_SEQ_NO=" + history_inq.getString("wf_seq_no") + " AND TRANSFER_ID IS NOT NULL");
                    }
                    else{
                    	transfer_inq.setFilter("WF_ID=" + history_inq.getString("wf_id") + " AND WF_VER=" + history_inq.getString("wf_ver") + " AND WF_SEQ_NO=" + history_inq.getString("wf_seq_no")+ " AND TRANSFER_ID NOT IN ("+transfer_id.toString()+")");
                    }
                    transfer_inq.refresh();
                    while (transfer_inq.next()) {
                        calendar.setTimeInMillis(Long.parseLong(transfer_inq.getString("tr_start_time")));
                        sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + (num++) + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + transfer_inq.getString(fname) + " " + transfer_inq.getString(lname) + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"left\">" + transfer_inq.getString("actor_tposition") + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                        if(transfer_inq.getString("tr_completion_time").equals("0")){
                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\"></DIV></TD>\n");
                        }
                        else{
                            calendar.setTimeInMillis(Long.parseLong(transfer_inq.getString("tr_completion_time")));
                            sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"center\">" + calendar.getDDMMYYHHMMSS() + "</DIV></TD>\n");
                        }
                        sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"#EFEFEF\"><DIV ALIGN=\"right\">" + transfer_inq.getString("ftransfer_user_action") + "</DIV></TD>\n");
                        sb_temp.append("\t\t\t\t</TR>\n");
                    }
                    step_type = history_inq.getString("step_type");
                    setParam("step_type", step_type);
                    if(isStep2)
                    sb_temp.append("\t\t\t\t<SCRIPT LANGUAGE=\"JavaScript\">hideSendTo('" + step_type + "');</SCRIPT>\n");
                }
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
            }
            sb_temp.append("<!-- End Routing Document -->\n");
        }
        catch(Exception e) {
            MyLog.error(this, getUProfile(), e);
        }
        return sb_temp.toString();
    }
    
    
    private static String quoteLiteral(String value)
    {
    	return value == null ? "" : value.replace("'", "''");
    }
    
    private void initEnv()
    {
    	dbVendor = inv.getValue("datasource-dbtype");
    	System.out.print("DB TYPE ==> "+dbVendor);
    }
}
