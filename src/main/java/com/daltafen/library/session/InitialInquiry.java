package com.daltafen.library.session;

import com.daltafen.library.database.MyInquiry;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;

/**
 * Makes inquiries. getDbInquiry() gives an inquiry to bind with initMyTable(table, filter,
 * order); getDbInquiry(name) one bound to the table's bean. A name that is the simple name of a
 * class of com.daltafen.library.inqbean (any case) gives that inquiry class instead; for
 * "Inq_&lt;table&gt;" it is bound to that table, for other names initMyTable binds it.
 */
public class InitialInquiry {

	static final String INQUIRIES = "com.daltafen.library.inqbean";

	private final UProfile up;
	private final HashMap param;

	public InitialInquiry(UProfile up) {
		this(up, null);
	}

	/** @param param the request parameters handed to the inquiry and its records (shared) */
	public InitialInquiry(UProfile up, HashMap param) {
		this.up = up;
		this.param = param;
	}

	public DbInquiry getDbInquiry() {
		MyInquiry inq = new MyInquiry();
		inq.init(up, param);
		return inq;
	}

	public DbInquiry getDbInquiry(String name) {
		String table = name == null ? "" : name.trim();
		Class<?> c = ClassIndex.find(INQUIRIES, table);
		if (c != null && MyInquiry.class.isAssignableFrom(c)) {
			try {
				MyInquiry inq = (MyInquiry) c.getConstructor().newInstance();
				inq.init(up, param);
				if (table.toLowerCase().startsWith("inq_")) {
					inq.initMyTable(table.substring(4), "", "");
				}
				return inq;
			} catch (Exception e) {
				MyLog.error(this, "cannot make the inquiry " + c.getName() + ": " + e);
			}
		}
		MyInquiry inq = new MyInquiry();
		inq.init(up, param);
		inq.initMyTable(table, "", "");
		return inq;
	}

	/** The same inquiry; the flag (false in every caller) changes nothing. */
	public DbInquiry getDbInquiry(String name, boolean flag) {
		return getDbInquiry(name);
	}
}
