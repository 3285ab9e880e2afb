package com.daltafen.library.entry;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.utilities.UProfile;

/**
 * Base of the look-up (help) screens: the inquiry listed, its fixed condition and ordering, and
 * the lists of columns shown, returned and searched.
 */
public abstract class MyHelp {

	protected String cmd;
	/** Condition always applied to the inquiry. */
	protected String fixCon;
	protected DbInquiry inq;
	protected String orderBy;
	protected String orderList;
	protected String returnList;
	protected String searchList;
	protected String showList;
	private UProfile up;

	public UProfile getUProfile() {
		return up;
	}

	public void setUProfile(UProfile up) {
		this.up = up;
	}

	/** The table the screen edits, if any. */
	public abstract DbTable getTable();

	/** Prepares the record information of the screen. */
	public abstract void setRecordInfo();
}
