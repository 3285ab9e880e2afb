/*
 * Builds the user's menus from an XML menu file in five forms: HTML icon rows, a three-column icon
 * grid, a two-column radio-button form list, a JavaScript-style data array and a JSON tree. Each
 * public get method sets the path, file and language, parses the file with getProperties into
 * propElement, then runs one recursive gen method over the MENU elements. A MENU is shown only
 * when StaticProperties.jspAuthen.checkmenu allows its code for the user and its group attribute
 * contains the chosen marker. The gen methods append to the sb buffer or to json_arr, and nothing
 * here resets them, so one instance holds the output of every call made on it.
 */
package com.daltafen.library.util;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.swaplang.Swaplang;
import com.daltafen.library.utilities.Menus;
import com.daltafen.library.utilities.UProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class MyNoteMenu {

	 private String strXMLPath = "";
	 private String strFile = "";
	 /**
	  * Name of the MENU attribute read for display text, either "tname" or "ename", as chosen by
	  * setLanguage.
	  */
	 private String strLang = "";

	 /**
	  * Output of every HTML and data gen method accumulates here; getDataMenu trims its final
	  * character, which is the trailing comma.
	  */
	 protected StringBuffer sb = new StringBuffer();
	 protected org.jdom.Element propElement;

	 private Document doc;
	 private org.w3c.dom.Element root;
	 private Map menu = new TreeMap();
	 private List list;

	 private InitialEnvironment env;
	 private UProfile upf;

	 private transient Logger logger = org.apache.log4j.Logger.getLogger(Menus.class);
	 
	 /**
	  * Group marker for genFormMenu and genJson: a MENU is kept when its group attribute contains
	  * this text.
	  */
	 private String formMenuXML = "WFFORM";
	 /**
	  * Group marker for genMenu, genDataMenu and genIconMenu; genMenu and genDataMenu also require
	  * it inside the code attribute.
	  */
	 protected String mynoteMenuXML = "WFMENU";
	 /**
	  * Text that a MENU code must contain to appear in the icon grid; getIconMenu sets it from
	  * code_name.
	  */
	 private String mynoteIconMenuXML = "";
	 /**
	  * Running number for radio IDs; because it is a field, it stays unique across all of
	  * genFormMenu's recursion levels.
	  */
	 private int count_form = 0;
	 
	 /**
	  * Top-level JSON groups that getJson returns.
	  */
	 private JSONArray json_arr = new JSONArray();
	 /**
	  * Leaves gathered by genJson until the next group that has children takes them as its child
	  * list.
	  */
	 private JSONArray temp_json_arr = new JSONArray();
	 private String temp_group_name = "";

	 /**
	   * Set XML Path
	   */ 
	 public void setXMLPath(String xmlpath) {
	   try {
	     this.strXMLPath = xmlpath;
	   } 
	   catch(Throwable e) {
	     logger.error("Error (menus.setXMLPath) : " + e);
	   }
	 }
	 /**
	   * Set XML Properties file
	   */
	 public void setXMLFile(String xmlfile) {
	   try {
	     this.strFile = xmlfile;
	   } 
	   catch(Throwable e) {
	     logger.error("Error (menus.setXMLFile) : " + e);
	   }
	 }

	 /**
	   * Set language
	   */
	 protected void setLanguage(UProfile ulang) {
	   String myLang = "";
	   try {
	     // Only "tha" (in any case) selects the tname attribute, and any other language selects
	     // ename; a missing lang leaves strLang unchanged.
	     if(ulang.get("lang") != null) {
	       myLang = ulang.get("lang");
	       if(myLang.equalsIgnoreCase("tha")) {
	         strLang = "tname";
	       }
	       else {
	         strLang = "ename";
	       }
	     }
	   }
	   catch(Exception e) {
	     logger.error("Error (menus.setLanguage) : " + e);
	   }
	 }

	 /**
	   * Get Menu
	   */
	 public String getMenu(String xmlpath,String xmlfile,UProfile user) {
	   StringBuffer sbMenu = new StringBuffer();
	   try{
	     setXMLPath(xmlpath);
	     setXMLFile(xmlfile);
	     setLanguage(user);
	     // The setters and setLanguage must run first, because getProperties reads the file they
	     // name and genMenu reads attributes by strLang.
	     getProperties();
	     genMenu(propElement, user);

	     sbMenu.append("<DIV NOWRAP>");
         sbMenu.append(sb.toString());
         sbMenu.append("</DIV>");
	   }catch(Exception e){ e.printStackTrace(); } 
	   return sbMenu.toString();
	}
	 
	 
	 /**
	   * Get Data Menu 
	   */
	 public String getDataMenu(String xmlpath,String xmlfile,UProfile user) {
	   String arr = "";
	   try{
	     setXMLPath(xmlpath);
	     setXMLFile(xmlfile);
	     setLanguage(user);
	     getProperties();
	     genDataMenu(propElement, user);
	     // Each data entry ends with a comma, which is dropped here. With no entries,
	     // substring(0,-1) throws, the catch prints the error, and the result is "[]".
	     arr = sb.substring(0,sb.length()-1);
	     
	     
	   }catch(Exception e){ e.printStackTrace(); } 
	   return "["+arr+"]";
	}	
	 
	 /**
	  * Get Icon Menu
	  */
	public String getIconMenu(String xmlpath, String xmlfile, UProfile user, String code_name) {
		StringBuffer sbMenu = new StringBuffer();
		try {
			// This must be set before genIconMenu runs, since that method filters codes by this
			// value.
			mynoteIconMenuXML = code_name;
			setXMLPath(xmlpath);
			setXMLFile(xmlfile);
			setLanguage(user);
			getProperties();
			genIconMenu(propElement, user);

			sbMenu.append("<DIV NOWRAP>");
			sbMenu.append(sb.toString());
			sbMenu.append("</DIV>");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sbMenu.toString();
	}

	 public String getFormMenu(String xmlpath,String xmlfile,UProfile user) {
	   StringBuffer sbMenu = new StringBuffer();
	   try{
	     setXMLPath(xmlpath);
	     setXMLFile(xmlfile);
	     setLanguage(user);
	     getProperties();
	     genFormMenu(propElement, user);
	     
	   sbMenu.append("<DIV NOWRAP>");
	   sbMenu.append(sb.toString());
	   sbMenu.append("</DIV>");
	   }catch(Exception e){ e.printStackTrace(); } 
	   return sbMenu.toString();
	}
	 
	 public JSONArray getJson(String xmlpath,String xmlfile,UProfile user) {
		   StringBuffer sbMenu = new StringBuffer();
		   try{  
			 setXMLPath(xmlpath);
		     setXMLFile(xmlfile);
		     setLanguage(user);
		     getProperties(); 
		     genJson(propElement, user);
		   }catch(Exception e){ e.printStackTrace(); } 
		   // Returns the field itself, so a second call on this instance returns the groups from
		   // both calls.
		   return json_arr;
		}
	 
	 /**
	   * Initial xml properties
	   */
	 protected void getProperties() {
	   try {
	     SAXBuilder builder = new SAXBuilder();
	     // The parser is told not to resolve external general or parameter entities in the menu
	     // file.
	     builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	     builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	     // The path and file name are joined with no separator, so strXMLPath has to end with its
	     // own separator.
	     org.jdom.Document docProp = builder.build(new File(strXMLPath + strFile)); 
	     propElement = docProp.getRootElement();

	   } 
	   catch(Throwable e) {
	     // On failure propElement keeps its previous value, null on first use; the gen method then
	     // throws on it and logs the error, and the menu comes out empty.
	     logger.error("Error (menus.getProperties) : " + e);
	   }
	  }
	 

	 /**
	   * Init Envirnoment
	   */
	 protected void initEnv() {
	   // A fresh GLOBAL environment is created on every gen call, at every recursion level.
	   env = new InitialEnvironment("GLOBAL");
	 }

	 /**
	   * Get Language
	   */
	 protected String getLanguage() {
	   return strLang;
	 }

	 /**
	   * Generate Menu
	   */
	 private void genMenu(Element menuNode,UProfile user) {
	   List list;
	   HashMap hmap = new HashMap();

	   try {
	     initEnv();

	     // Only direct MENU children are read here; deeper levels are reached through the
	     // recursive call.
	     list = menuNode.getChildren("MENU");
	     int z = 0;
	     Element child;
	     for (int i = 0; i < list.size(); i++) {
	       child = (Element) list.get(i);
	       String strName = child.getAttributeValue(this.getLanguage());

	       hmap.put("menucode", child.getAttributeValue("code"));
	       // An element is kept only when checkmenu allows its code and its group contains the
	       // marker. A missing group attribute throws, and the catch then ends the rest of this
	       // level only.
	       if(StaticProperties.jspAuthen.checkmenu(user,child.getAttributeValue("code")) && child.getAttributeValue("group").indexOf(mynoteMenuXML) > -1){ 
	        if(child.getAttributeValue("code").indexOf(mynoteMenuXML)!=-1){
	         if(child.getChildren("MENU").size() > 0) {
	           // The subtree is written before the parent, so a parent's row follows all rows of
	           // its children, and it is written only when its link is non-empty.
	           genMenu(child, user);

            if(child.getAttributeValue("link") != null && !(child.getAttributeValue("link").equals(""))) {	          	 
	        	      	sb.append("<TR><TD><DIV ALIGN=\"center\"><A HREF=\""+child.getAttributeValue("link")+"\"><IMG SRC=\""+child.getAttributeValue("image")+"\" WIDTH=\""+child.getAttributeValue("width")+"\" HEIGHT=\""+child.getAttributeValue("height")+"\" BORDER=\"0\"></A></DIV></TD></TR>");	         
	           }
	         }
	         else {
	           // A leaf always gets its own table row holding one centred image link.
	           sb.append("<TR><TD><DIV ALIGN=\"center\"><A HREF=\""+child.getAttributeValue("link")+"\"><IMG SRC=\""+child.getAttributeValue("image")+"\" WIDTH=\""+child.getAttributeValue("width")+"\" HEIGHT=\""+child.getAttributeValue("height")+"\" BORDER=\"0\"></A></DIV></TD></TR>");
	          }   
	        }        
	       }
	     }

	   }
	   catch(Exception e) {
	     logger.error("Error (menus.genMenu) : " + e);
	   }
	 }

	 /**
	   * Generate Json Menu
	   */
	 private void genJson(Element menuNode,UProfile user) {
	   List list;
	   HashMap hmap = new HashMap();

	   try {
	     initEnv();

	     list = menuNode.getChildren("MENU");
	     int z = 0;
	     Element child;
	     for (int i = 0; i < list.size(); i++) {
	       child = (Element) list.get(i);
	       String strName = child.getAttributeValue(this.getLanguage());

	       hmap.put("menucode", child.getAttributeValue("code"));
	       // Unlike the HTML lists, the JSON output checks only the group against formMenuXML and
	       // does not filter by code.
	       if(StaticProperties.jspAuthen.checkmenu(user,child.getAttributeValue("code")) && child.getAttributeValue("group").indexOf(formMenuXML) !=  -1){
	         
	    	 JSONObject obj = new JSONObject();
	    	 // The form-root node, named in English or Thai, gets no object of its own; its
	    	 // children are handled as if they sat at this level.
	    	 if(strName.equalsIgnoreCase("Work Flow Form") || strName.equalsIgnoreCase("แบบฟอร์มเอกสาร")){
	    		 
	    		 genJson(child, user);
	    		 
	    	 }else{
	    	 
		       if(child.getChildren("MENU").size() > 0) {
		    	 
		    	 obj.put("name", strName); 
		    	 genJson(child, user);
		    	 // The recursion has filled temp_json_arr with this group's leaves, which are
		    	 // attached here before the array is replaced. Leaves met earlier at this level
		    	 // went into the same array, so they also land in this group's child list.
		    	 obj.put("child", temp_json_arr);temp_json_arr = new JSONArray();
		    	 json_arr.put(obj);
		       }
		       else { 
		    	  
		    	 obj.put("name", strName); 
		    	 obj.put("link", child.getAttributeValue("link")); 
		    	 // swlang is resolved through Swaplang for the user, or set to an empty string
		    	 // when the attribute is absent.
		    	 obj.put("swlang", child.getAttributeValue("swlang")!=null?Swaplang.get(user, child.getAttributeValue("swlang")):"");
		    	 // Leaves are not added to json_arr directly; they appear only once a group
		    	 // attaches temp_json_arr.
		    	 temp_json_arr.put(obj); 
		       }
	    	 }
	       }
	     }

	   }
	   catch(Exception e) {
	     logger.error("Error (menus.genMenu) : " + e);
	   }
	 }
	 /**
	   * Generate Data Menu 
	   */
	 private void genDataMenu(Element menuNode,UProfile user) {
	   List list;
	   HashMap hmap = new HashMap();

	   try {
	     initEnv();

	     list = menuNode.getChildren("MENU");
	     int z = 0;
	     Element child;
	     for (int i = 0; i < list.size(); i++) {
	       child = (Element) list.get(i);
	       String strName = child.getAttributeValue(this.getLanguage());

	       hmap.put("menucode", child.getAttributeValue("code"));
	       // Uses the same filter and child-first order as genMenu.
	       if(StaticProperties.jspAuthen.checkmenu(user,child.getAttributeValue("code")) && child.getAttributeValue("group").indexOf(mynoteMenuXML) > -1){ 
	        if(child.getAttributeValue("code").indexOf(mynoteMenuXML)!=-1){
	         if(child.getChildren("MENU").size() > 0) {
	           genDataMenu(child, user);

	           
            if(child.getAttributeValue("link") != null && !(child.getAttributeValue("link").equals(""))) {	          	 
	        	      	// Each entry is JavaScript-style object text in single quotes, and it
	        	      	// takes the ename attribute whatever the language.
	        	      	sb.append("{ ename:'"+child.getAttributeValue("ename")+"'"+", "+"link:'"+child.getAttributeValue("link")+"'"+", "+"img:'"+child.getAttributeValue("image")+"'"+"} ,");	         
	           }
	         }
	         else {
	        	sb.append("{ ename:'"+child.getAttributeValue("ename")+"'"+", "+"link:'"+child.getAttributeValue("link")+"'"+", "+"img:'"+child.getAttributeValue("image")+"'"+"} ,");	         
	          }   
	        }         
	       }
	     }

	   }
	   catch(Exception e) {
	     logger.error("Error (menus.genMenu) : " + e);
	   }
	 }	 

	 /**
	   * Generate Icon Menu
	   */
	 private void genIconMenu(Element menuNode,UProfile user) {
	   Element child = null;
	   List list = null;
	   String strName = null;
	   HashMap hmap = new HashMap();
	   // Captions of the icons in the open row; they are printed as a row beneath it when that row
	   // is closed.
	   ArrayList menu_name = new ArrayList();
	   boolean inWhile = false;
	   try {
	     initEnv();

	     list = menuNode.getChildren("MENU");
	     // z counts icons placed at this recursion level; z % 3 == 0 means the next icon starts a
	     // new row.
	     int z = 0;
	     for (int i = 0; i < list.size(); i++) {
	       child = (Element) list.get(i);
	       strName = child.getAttributeValue(this.getLanguage());

	       hmap.put("menucode", child.getAttributeValue("code"));
	       if(StaticProperties.jspAuthen.checkmenu(user,child.getAttributeValue("code")) && child.getAttributeValue("group").indexOf(mynoteMenuXML) > -1){ 
	         if(child.getChildren("MENU").size() > 0) {
	           // The subtree is drawn first, then this group's own icon, which is placed only when
	           // its code contains mynoteIconMenuXML.
	           genIconMenu(child, user);
	           if(z % 3 !=0 && child.getAttributeValue("code").indexOf(mynoteIconMenuXML)!=-1){	          	 
	        	      	sb.append("<TD WIDTH=\"33%\"><DIV ALIGN=\"center\"><A HREF=\""+child.getAttributeValue("link")+"\"><IMG SRC=\""+child.getAttributeValue("image")+"\" WIDTH=\""+child.getAttributeValue("width")+"\" HEIGHT=\""+child.getAttributeValue("height")+"\" BORDER=\"0\"></A></DIV></TD>");
	        	      	menu_name.add(child.getAttributeValue(strLang));
	        	      	z++;
	           }else if(z % 3 ==0 && child.getAttributeValue("code").indexOf(mynoteIconMenuXML)!=-1){
	        	    if(menu_name.size() > 0){
	        	      int j = 0;
	        	      sb.append("</TR>");
	        	      sb.append("<TR>");
	        	      for(; j < menu_name.size();j++){
		        	      sb.append("<TD><DIV ALIGN=\"center\">"+menu_name.get(j)+"</DIV></TD>");
	        	      }
	        	      sb.append("</TR>");
	        	      menu_name.clear();
	           		  sb.append("<TR><TD WIDTH=\"33%\"><DIV ALIGN=\"center\"><A HREF=\""+child.getAttributeValue("link")+"\"><IMG SRC=\""+child.getAttributeValue("image")+"\" WIDTH=\""+child.getAttributeValue("width")+"\" HEIGHT=\""+child.getAttributeValue("height")+"\" BORDER=\"0\"></A></DIV></TD>");
	           		  menu_name.add(child.getAttributeValue(strLang));
	           		  z++;
	        	    }else{
		        	  // This is the first icon at this level (z = 0), so there is nothing to close
		        	  // and a new row simply opens.
		        	  sb.append("<TR><TD WIDTH=\"33%\"><DIV ALIGN=\"center\"><A HREF=\""+child.getAttributeValue("link")+"\"><IMG SRC=\""+child.getAttributeValue("image")+"\" WIDTH=\""+child.getAttributeValue("width")+"\" HEIGHT=\""+child.getAttributeValue("height")+"\" BORDER=\"0\"></A></DIV></TD>");
		        	  menu_name.add(child.getAttributeValue(strLang));
		        	  z++;
	        	    }
	           }
	         }
	         else {
	        	// Leaves follow the same three-per-row layout as groups.
	        	if(z % 3 ==0 && child.getAttributeValue("code").indexOf(mynoteIconMenuXML)!=-1){ 
	        		if(menu_name.size() > 1){
		        	  int j = 0;
		        	  sb.append("</TR>");
		        	  sb.append("<TR>");
		        	  for(; j < menu_name.size();j++){
			        	  sb.append("<TD><DIV ALIGN=\"center\">"+menu_name.get(j)+"</DIV></TD>");
		        	  }
		        	  sb.append("</TR>");
		        	  menu_name.clear();   
		        	}     
        	      	sb.append("<TR><TD WIDTH=\"33%\"><DIV ALIGN=\"center\"><A HREF=\""+child.getAttributeValue("link")+"\"><IMG SRC=\""+child.getAttributeValue("image")+"\" WIDTH=\""+child.getAttributeValue("width")+"\" HEIGHT=\""+child.getAttributeValue("height")+"\" BORDER=\"0\"></A></DIV></TD>");
        	      	menu_name.add(child.getAttributeValue(strLang));
        	      	z++;
        	    }else if(child.getAttributeValue("code").indexOf(mynoteIconMenuXML)!=-1){
        	    	sb.append("<TD WIDTH=\"33%\"><DIV ALIGN=\"center\"><A HREF=\""+child.getAttributeValue("link")+"\"><IMG SRC=\""+child.getAttributeValue("image")+"\" WIDTH=\""+child.getAttributeValue("width")+"\" HEIGHT=\""+child.getAttributeValue("height")+"\" BORDER=\"0\"></A></DIV></TD>");
           	      	menu_name.add(child.getAttributeValue(strLang));
           	      	z++;
        	    }
	         }        
	       }
	     }
	     // fill up the last icon row, then write the caption row under it
	     if(child != null && menu_name.size() > 0){
	    	 // This runs only when shown icons still wait for their captions. Blank cells pad the
	    	 // icon row to three; for example, z = 4 gets
	    	 // two, reaching 6.
	    	 while(true){
	    		 if(z % 3 ==0){
	    			 break;
	    		 }else{
	    			 inWhile = true;
	    			 sb.append("<TD>&nbsp;</TD>");
	    			 z++;
	    		 }
	    	 }
	    	 // Captions fill the first cells of the caption row and blank cells fill the rest;
	    	 // with one caption, k adds two blanks.
	    	 if(inWhile){
	    		 int k = 0,j = 0;
	    		 sb.append("</TR>");
	    		 sb.append("<TR>");
	    		 for(; j < menu_name.size();j++){
	        	  	sb.append("<TD><DIV ALIGN=\"center\">"+menu_name.get(j)+"</DIV></TD>");
	    		 }
	    		 for(; k < 3-j;k++){
	        	  	sb.append("<TD><DIV ALIGN=\"center\">&nbsp;</DIV></TD>");
	    		 }
	    		 sb.append("</TR>");
	    		 // Returning here skips the full-row branch below, whose z % 3 test would now also
	    		 // be true.
	    		 return;
	    	 }
	    	 // The last icon row was already full, so it is closed and its caption row follows.
	    	 if(z % 3 ==0){
	    		int j = 0;
	    		sb.append("</TR>");
	    		sb.append("<TR>");
	    		for(; j < menu_name.size();j++){
	        	  sb.append("<TD><DIV ALIGN=\"center\">"+menu_name.get(j)+"</DIV></TD>");
				}
				sb.append("</TR>");
				menu_name.clear(); 
			 }
	     }
	   }
	   catch(Exception e) {
	     logger.error("Error (menus.genMenu) : " + e);
	   }
	 }

	 /**
	   * Generate Form Menu
	   */
	 private void genFormMenu(Element menuNode,UProfile user) {
	   List list;
	   HashMap hmap = new HashMap();

	   try {
	     initEnv();

	     list = menuNode.getChildren("MENU");
	     // z counts cells at this level; an even z means the next radio starts a new two-cell row.
	     int z = 0;
	     Element child;
	     for (int i = 0; i < list.size(); i++) {
	       child = (Element) list.get(i);
	       String strName = child.getAttributeValue(this.getLanguage());

	       hmap.put("menucode", child.getAttributeValue("code"));
	       if(StaticProperties.jspAuthen.checkmenu(user,child.getAttributeValue("code")) && child.getAttributeValue("group").indexOf(formMenuXML) !=  -1){ 
	         if(child.getChildren("MENU").size() > 0) {
	        	 // A half-filled row is closed with a blank cell before the group header, which
	        	 // spans both columns.
	        	 if(z % 2 !=0){	          	 
	        		 sb.append("<TD HEIGHT=\"15\"><DIV ALIGN=\"LEFT\">"+"&nbsp;"+"</DIV></TD></TR>");
	        		 z++;
	          	}
	        	 // The header is bold only when the group equals formMenuXML exactly (ignoring
	        	 // case), not when it merely contains it.
	        	 if(child.getAttributeValue("group").equalsIgnoreCase(formMenuXML)){
	        		 sb.append("<TR BGCOLOR=\"#EFF7FA\"><TD HEIGHT=\"15\" COLSPAN=\"2\" BGCOLOR=\"#00CCCC\"><DIV ALIGN=\"CENTER\"><B>"+strName+"</B></DIV></TD></TR>");
	       	  	 }else{
	        		 sb.append("<TR BGCOLOR=\"#EFF7FA\"><TD HEIGHT=\"15\" COLSPAN=\"2\" BGCOLOR=\"#00CCCC\"><DIV ALIGN=\"CENTER\">"+strName+"</DIV></TD></TR>");
	       	  	 }	          	  
	           // The recursive call keeps its own z, so the group's items start a fresh row and
	           // the child call pads its own last row.
	           genFormMenu(child, user);
	         }
	         else {
	           if(z % 2 ==0){
	              // count_form++ sits in the LABEL's FOR, after the ID has used the same value.
	              // With count_form at 0, both get form0 and the next radio gets form1.
	              sb.append("<TR BGCOLOR=\"#EFF7FA\"><TD HEIGHT=\"15\"><DIV ALIGN=\"LEFT\"><INPUT TYPE=\"radio\" NAME=\"web_link\" VALUE=\""+child.getAttributeValue("link")+"\" ID=\"form"+count_form+"\">&nbsp;<LABEL FOR=\"form"+count_form++ +"\""+getSwaplang(child)+">"+strName+"</LABEL></DIV></TD>");
	              z++;
	           }else{
	              sb.append("<TD HEIGHT=\"15\"><DIV ALIGN=\"LEFT\"><INPUT TYPE=\"radio\" NAME=\"web_link\" VALUE=\""+child.getAttributeValue("link")+"\" ID=\"form"+count_form+"\">&nbsp;<LABEL FOR=\"form"+count_form++ +"\""+getSwaplang(child)+">"+strName+"</LABEL></DIV></TD></TR>");
	              z++;
	           }
	        }        
	       }
	     }
	       // An odd count leaves a row open, so one blank cell is added to close it.
	       if(z % 2 !=0){
	    	 sb.append(" <TD HEIGHT=\"15\"><DIV ALIGN=\"LEFT\">"+"&nbsp;"+"</DIV></TD></TR>");
	       }       
	     

	   }
	   catch(Exception e) {
	     logger.error("Error (menus.genMenu) : " + e);
	   }
	 }

	/**
	 * Builds extra LABEL attribute text carrying the swlang value, or returns an empty string when
	 * the attribute is absent or empty.
	 */
	private String getSwaplang(Element child) {
		String html = "";
		
		String swlang = child.getAttributeValue("swlang");
		if(swlang != null && !swlang.equalsIgnoreCase("")){
			html = " swlang code=\""+swlang+"\"";
		}
		
		return html;
	}

}
