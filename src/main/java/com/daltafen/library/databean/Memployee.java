package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

/**
 * Record bean of the Memployee table, base of the employee reports and screens. Besides the
 * columns it gives the names "fullname" (in the profile's language, Thai unless the language is
 * another) and "efullname" (English), joined from the first and last names when not stored.
 */
public class Memployee extends RecordCmp {

	/**
	 * The found state as last marked through setFoundData (an inquiry marks each row it loads,
	 * before postInqNext, where the report subclasses read it).
	 */
	protected boolean foundData;
	/** For the subclasses' own queries; closing it before it is opened does nothing. */
	protected DataSet inq = new DataSet();

	public Memployee() {
		super("Memployee", "Memployee Table");
	}

	public void setFoundData(boolean found) {
		super.setFoundData(found);
		foundData = found;
	}

	/** The subclasses' update triggers call this without handling exceptions: a failure vetoes. */
	protected boolean preUpdateTrigger() {
		try {
			return super.preUpdateTrigger();
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
			return false;
		}
	}

	public String getString(String field) {
		if (field != null && (field.equalsIgnoreCase("fullname") || field.equalsIgnoreCase("efullname"))) {
			String stored = super.getString(field);
			if (stored != null && stored.trim().length() > 0) {
				return stored;
			}
			String lang = getUProfile() == null ? null : getUProfile().get("lang");
			if (field.equalsIgnoreCase("efullname") || (lang != null && lang.length() > 0 && !lang.equalsIgnoreCase("tha"))) {
				return joinName(super.getString("efname"), super.getString("elname"));
			}
			return joinName(super.getString("fname"), super.getString("lname"));
		}
		return super.getString(field);
	}

	/** "first last", leaving out a missing part. */
	public static String joinName(String first, String last) {
		String f = first == null ? "" : first.trim();
		String l = last == null ? "" : last.trim();
		return (f.length() > 0 && l.length() > 0) ? f + " " + l : f + l;
	}
}
