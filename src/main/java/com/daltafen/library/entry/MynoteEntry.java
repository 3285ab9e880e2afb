/*
 * Sets up a screen's query: dataManager builds a MynoteInquiry from the user profile and request
 * parameters, keeps its DbInquiry in inq and its show list, then applies the fixed filter and the
 * sort column. tagScript and getLinkTag format display cells, and getLinkTag returns the shown
 * text unchanged.
 */
package com.daltafen.library.entry;

import com.daltafen.library.components.Label;
import com.daltafen.library.database.MynoteInquiry;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.utilities.MyFont;
import com.daltafen.library.utilities.StrReplace;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class MynoteEntry extends MyHelp implements ScreenManager {

		private transient Logger logger = org.apache.log4j.Logger.getLogger(MynoteEntry.class);
		public String getLinkTag(String fieldvalue,String show){ 
				return show;
			}
	
	//------------------------------------------------------------------------------------------------------
	public String tagScript(String nPage,String sPage){
		// The text is rendered in the "label" font, then wrapped in an anchor that runs the page's
		// goPage script with nPage.
		Label label = new Label();
		label.setLabel(sPage);
		label.setLabelFont(new MyFont("label"));
		return "<A HREF=\"javascript:goPage('"+nPage+"');\">"+label.process()+"</A>";
	}
	public void setShowList(String showList){
		this.showList = showList;
	}
	public void setCmd(String cmd){
		this.cmd = cmd;
	}

	@Override
	public DbTable getTable() {
		return null;
	}

	@Override
	public void setRecordInfo() {
		
	}

	//------------------------------------------------------------------------------------------------------
	public void dataManager(String objName,HashMap param) {
		
		try{
			DbInquiry sim_di = new MynoteInquiry(getUProfile(),param).getDbInquiry();
			inq = sim_di;
			// A blank value, null, or the literal text "null" all mean no fixed filter is applied.
			if(fixCon!=null && !fixCon.equals("") && !fixCon.equals("null")){
				inq.setFilter(fixCon);
			}
			showList = ((MynoteInquiry)sim_di).getShowList();
			orderList = "";
			returnList = "";
			searchList = "";
			// orderList was emptied just above, so a non-blank orderBy other than "null" becomes
			// the whole order list.
			if(orderBy!=null && !orderBy.equals("") && !orderBy.equals("null")){
				if(orderList!=null && !orderList.equals("") && orderList.indexOf(orderBy)>=0){
					StrReplace rep = new StrReplace();
					orderList = orderBy + "," + rep.replace(orderList,orderBy,"");
					orderList = rep.replace(orderList,",,",",");
				}
				else{orderList = orderBy;}
			}
		}
		catch(Exception e){
			// Any failure, including one from the inquiry constructor, is only printed, and fields
			// already assigned keep their new values.
			e.printStackTrace();
		}
	}
}
