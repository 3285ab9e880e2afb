package com.daltafen.library.database;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

/**
 * Menu rights: a user may open a menu when the execute-permission table Mexe_permission holds
 * the row (companyid, employeeid, menu_code) of the user's company and employee id.
 */
public class JspAuthen {

	public boolean checkmenu(UProfile up, String menuCode) {
		if (up == null || menuCode == null) {
			return false;
		}
		try {
			DbRecord permission = new InitialRecord(up).getDbRecord("Mexe_permission");
			permission.setParam("rsc_skip", "true");
			permission.setColumn("companyid,employeeid,menu_code");
			permission.set("companyid", up.getCompanyid());
			permission.set("employeeid", up.getEmployee());
			permission.set("menu_code", menuCode);
			return permission.search() > 0;
		} catch (Exception e) {
			MyLog.error(this, up, e);
			return false;
		}
	}
}
