package com.daltafen.library.security;

import com.daltafen.library.database.RSecurityManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;

/**
 * Row security that lets everything through: no extra inquiry filter, every row shown, every
 * change allowed. Security classes extend it and override only the checks they make.
 */
public class MainRsecurity implements RSecurityManager {

	public String inquiryBefor(DbRecord record) {
		return "";
	}

	public boolean inquiryAffter(DbRecord record) {
		return true;
	}

	public boolean insert(DbRecord record) {
		return true;
	}

	public boolean update(DbRecord record, DbRecord old) {
		return true;
	}

	public boolean delete(DbRecord record) {
		return true;
	}

	public boolean saveTable(DbTable table) {
		return true;
	}

	public boolean deleteTable(DbTable table) {
		return true;
	}
}
