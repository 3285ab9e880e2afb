package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.MyLog;

/**
 * Record bean of the Mcomplain table (welfare claims), base of the Simmcomplain beans.
 */
public class Mcomplain extends RecordCmp {

	/** Condition the claim beans add to their queries of the employee's claims ("1=1": none). */
	protected String filter = "1=1";
	/** True during a save of a claim that is already stored (an update of it). */
	protected boolean isDup;

	public Mcomplain() {
		super("Mcomplain", "Mcomplain Table");
	}

	/**
	 * The claim's welfare: child "mwelfare", an inquiry on Mwelfare linked by companyid and welid
	 * (the claim beans read it with getChild("mwelfare") and refreshChild("mwelfare")).
	 */
	public void setProperties() {
		super.setProperties();
		try {
			DbInquiry welfare = new InitialInquiry(getUProfile()).getDbInquiry();
			welfare.initMyTable("mwelfare", "", "");
			putChild(welfare);
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
		}
	}

	/** Sets isDup before the triggers run: they read it to leave out the claim's stored cost. */
	public int save() {
		isDup = isStored();
		return super.save();
	}

	/**
	 * The subclasses' saveRecord call this without handling checked exceptions, so a failure of
	 * the insert goes on unchecked.
	 */
	protected void saveRecord() {
		try {
			super.saveRecord();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("insert of claim " + getString("complainid") + " failed", e);
		}
	}

	/**
	 * Copies the claim into the history table Hmcomplain; once that is saved, deletes it here.
	 */
	public void moveToHistory() {
		try {
			DbRecord history = new InitialRecord(getUProfile()).getDbRecord("Hmcomplain");
			history.setColumn("*");
			history.setReferOn(true);
			history.setTransferRecord(this);
			int saved = history.save();
			if (saved == 1 || saved == 2) {
				delete();
			} else {
				MyLog.warn(this, getUProfile(), "Claim " + getString("complainid") + "/" + getString("caseid")
						+ " not moved to history (save result " + saved + ")");
			}
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
		}
	}

	/** A row with this record's key values is in the table. */
	private boolean isStored() {
		try {
			DbRecord stored = new InitialRecord(getUProfile()).getDbRecord("Mcomplain");
			stored.setParam("rsc_skip", "true");
			stored.setColumn(getListKey());
			for (Object key : getAllKey()) {
				stored.set((String) key, getString((String) key));
			}
			return stored.search() > 0;
		} catch (Exception e) {
			MyLog.error(this, getUProfile(), e);
			return false;
		}
	}
}
