package com.daltafen.library.util;
import com.daltafen.library.databean.DatabaseField;
import com.daltafen.library.databean.WorkflowControlData;
import com.daltafen.library.entry.UIManager;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.MyLog;

import javax.servlet.http.HttpServletRequest;

public class ManageDocument implements DatabaseField, WorkflowControlData {
    
    private HttpServletRequest request = null;
    private UIManager screenSingle = null;
    private CheckNull chkNull = new CheckNull();
    
    public boolean isStep1 = false;
    public boolean isStep2 = false;
    public boolean isStep3 = false;
    public boolean isStepComment = false;
    public boolean isStepReturn = false;
    public boolean isArchive = false;
    public boolean isDraft = false;
    public boolean isAdminEdit = false;
    public boolean isAdminCancel = false;
    public boolean isAdminDelete = false;
    public boolean isAdminClean = false;
    protected String css_label = "class=\"column-label\"";
    protected String css_input = "class=\"column-input\"";

   public String getHelpDocument(String document_name){
      
      StringBuffer sb_temp = new StringBuffer();

      try{
         
         sb_temp.append("<!-- Begin Help -->\n");
         sb_temp.append("<TABLE WIDTH=\""+getTableSize()+"\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
         sb_temp.append("\t<TR>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t</TR>\n");
         sb_temp.append("\t<TR>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
         sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
         sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01help\">\n");
         sb_temp.append("\t\t\t\t<TR BGCOLOR=\"EFEFEF\">\n"); 
         sb_temp.append("\t\t\t\t\t<TD WIDTH=\"99%\" BGCOLOR=\"EFEFEF\"><DIV ALIGN=\"center\"><STRONG swlang code=\""+document_name+"\">"+document_name+"</STRONG></DIV></TD>\n"); 
         sb_temp.append("\t\t\t\t\t<TD BGCOLOR=\"EFEFEF\"><DIV ALIGN=\"right\"><A HREF=\"JavaScript:openHelp();\"><IMG SRC=\"../IMAGES/MYNOTE/BUTTON/BUTTON_HELP.gif\" WIDTH=\"89\" HEIGHT=\"37\" BORDER=\"0\"></A></DIV></TD>\n");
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
         sb_temp.append("<!-- End Help -->\n");
      
      }catch( Exception e ){
           MyLog.error(this,getUProfile(),e);
      }
      
      return sb_temp.toString();
   }
   public String getHelpDocument2(String document_name){

      StringBuffer sb_temp = new StringBuffer();

      try{

         sb_temp.append("<!-- Begin Help -->\n");
         sb_temp.append("<TABLE WIDTH=\""+getTableSize()+"\" BORDER=\"0\" ALIGN=\"center\" CELLPADDING=\"0\" CELLSPACING=\"0\">\n");
         sb_temp.append("\t<TR>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-L.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/T.gif\" WIDTH=\"100%\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" HEIGHT=\"5\"><IMG SRC=\"../IMAGES/MYNOTE/C-T-R.gif\" WIDTH=\"5\" HEIGHT=\"5\"></TD>\n");
         sb_temp.append("\t</TR>\n");
         sb_temp.append("\t<TR>\n");
         sb_temp.append("\t\t<TD WIDTH=\"5\" BACKGROUND=\"../IMAGES/MYNOTE/L2.gif\"></TD>\n");
         sb_temp.append("\t\t<TD VALIGN=\"middle\"><FONT FACE=\"MS Sans Serif\" SIZE=\"1\" COLOR=\"#FFFFFF\">\n");
         sb_temp.append("\t\t\t<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"1\" CLASS=\"txt01help\">\n");
         sb_temp.append("\t\t\t\t<TR BGCOLOR=\"EFEFEF\">\n");
         sb_temp.append("\t\t\t\t\t<TD WIDTH=\"99%\" BGCOLOR=\"EFEFEF\"><DIV ALIGN=\"center\"><STRONG swlang code=\""+document_name+"\">"+document_name+"</STRONG></DIV></TD>\n");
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
         sb_temp.append("<!-- End Help -->\n");

      }catch( Exception e ){
           MyLog.error(this,getUProfile(),e);
      }

      return sb_temp.toString();
   }
    public String getSendToDocument(String document_name){
      
      StringBuffer sb_temp = new StringBuffer(); 
      String outStr = null;
     
      // By default, the CC search button is shown
      outStr = getSendToDocument(document_name,false);
      sb_temp.append(outStr);
      return sb_temp.toString();
   }
   public String getSendToDocumentWithoutCC(String document_name){

      StringBuffer sb_temp = new StringBuffer();
      String outStr = null;

      // Hide CC is true
      outStr = getSendToDocument(document_name,true);
      sb_temp.append(outStr);
      return sb_temp.toString();
   }
   public String getSendToDocumentWithDocno(String document_name, boolean Docno){

      StringBuffer sb_temp = new StringBuffer();
      String outStr = null;

      outStr = getSendToDocument(document_name,false,Docno);
      sb_temp.append(outStr);
      return sb_temp.toString();
   }
   public String getSendToDocumentNoSearch(String document_name){

      StringBuffer sb_temp = new StringBuffer();
      String outStr = null;

      // Search button is false
      outStr = getSendToDocumentAndSearch(document_name,false,false);
      sb_temp.append(outStr);
      return sb_temp.toString();
   }
   public String getSendToDocumentSearch(String document_name){

      StringBuffer sb_temp = new StringBuffer();
      String outStr = null;

      // Search button is true
      outStr = getSendToDocumentAndSearch(document_name,false,true);
      sb_temp.append(outStr);
      return sb_temp.toString();
   }
   public String getSendToDocument(String document_name, boolean hidentCC ,boolean openDocno){
      
      StringBuffer sb_temp = new StringBuffer();

      try{
         
         sb_temp.append("<!-- Begin Send To -->\n");
         
         // The send-to block is not shown in step 3, admin modes or archive
         if(!this.isStep3 && !this.isAdminEdit && !this.isAdminCancel && !this.isAdminDelete && !this.isAdminClean 
               && !this.isArchive){         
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
             
            if ( this.isStep1 || this.isStep2 || this.isDraft){

               String [] sendto = getSendTo();
               String [] sendcc = getCC("CC_NAME");
                  
               sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\" ID=\"RowSendTo\">\n");
               sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\" "+this.css_label+"  BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW007591\">To</span> : </DIV></TD>\n");
               sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  "+this.css_input+" BGCOLOR=\"#EFEFEF\">\n");
               sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"sendto\" SIZE=\"40\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("sendto"),sendto[0]))+"\" CLASS=\"txt01\" READONLY>\n");
               sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript: goHelp('MEMPLOYEEHELP','sendto',"+sendto[1]+");\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
               sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"hidden\" NAME=\"wf_next_actor\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("wf_next_actor"),sendto[2]))+"\">\n");
               sb_temp.append("\t\t\t\t\t</TD>\n");
               sb_temp.append("\t\t\t\t</TR>\n");
               sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
               sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  "+this.css_label+" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW001102\">CC</span> : </DIV></TD>\n");
               sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  "+this.css_input+" BGCOLOR=\"#EFEFEF\">\n");
               sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"cc\" SIZE=\"40\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("cc"),sendcc[0]))+"\" CLASS=\"txt01\">\n");
               if(!hidentCC){
                  sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript:goHelp('MEMPLOYEEHELP','cc','');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('employee_image2','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"><IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"employee_image2\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
               }
               sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"hidden\" NAME=\"wf_cc_actor\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("wf_cc_actor"),sendcc[2]))+"\">\n");
               sb_temp.append("\t\t\t\t\t</TD>\n");
               sb_temp.append("\t\t\t\t</TR>\n");
            } 
                  
            sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
            sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  "+this.css_label+" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><span swlang code=\"SW000962\">Subject</span> : </DIV></TD>\n");
            sb_temp.append("\t\t\t\t\t<TD WIDTH=\"81%\"  "+this.css_input+" BGCOLOR=\"#EFEFEF\">\n");
            sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"subject\" SIZE=\"50\" VALUE=\""+encodeAttribute(chkNull.chkNullString(request.getParameter("subject")))+"\" CLASS=\"txt01\" READONLY>\n");
            sb_temp.append("\t\t\t\t\t\t<SCRIPT LANGUAGE=\"JavaScript\">document.cscform.subject.value=new swaplang().swap2String(\""+document_name+"\");</SCRIPT>\n");         
            if (!this.isStep2 && !this.isStepComment && !this.isStepReturn)
            sb_temp.append("\t\t\t\t\t\t<A HREF=\"JavaScript:linkHelpWF('WORKFLOW_DATAHELP','__docno');\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('doc_no_image','','../IMAGES/BUTTON/SWAP/SEARCH_SWAP20.gif',1)\"> <IMG SRC=\"../IMAGES/BUTTON/MAIN/SEARCH20.gif\" ALT=\"SEARCH\" NAME=\"doc_no_image\" WIDTH=\"20\" HEIGHT=\"20\" BORDER=\"0\" ALIGN=\"absmiddle\"></A>\n");
            sb_temp.append("\t\t\t\t\t</TD>\n");
            sb_temp.append("\t\t\t\t</TR>\n");
                     if (openDocno) {
                sb_temp.append("\t\t\t\t<TR BGCOLOR=\"#0099CC\">\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  "+this.css_label+" BGCOLOR=\"#0099CC\"><DIV ALIGN=\"right\"><SCRIPT LANGUAGE=\"JavaScript\">swapLang(\"Docno\")</SCRIPT> : </DIV></TD>\n");
                sb_temp.append("\t\t\t\t\t<TD WIDTH=\"19%\"  "+this.css_input+" BGCOLOR=\"#EFEFEF\">\n");
                sb_temp.append("\t\t\t\t\t\t<INPUT TYPE=\"text\" NAME=\"docnotext\" SIZE=\"15\" VALUE=\""+screenSingle.getDataLabel("doc_no")+"\" CLASS=\"txt01\" READONLY>\n");
                sb_temp.append("\t\t\t\t</TR>\n");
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
         
         sb_temp.append("<!-- End Send To -->\n");
         
      } catch( Exception e ){
        MyLog.error(this,getUProfile(),e);
      }
      
      return sb_temp.toString();
   } 

   private static String encodeAttribute(String value){
      if(value == null){
         return value;
      }
      StringBuilder sb = new StringBuilder(value.length());
      for(int i = 0; i < value.length(); i++){
         char c = value.charAt(i);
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
