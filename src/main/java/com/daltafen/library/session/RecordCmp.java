package com.daltafen.library.session;

import com.daltafen.library.utilities.UProfile;

import java.sql.SQLException;

/**
 * One row of a table: the base of every databean (super("Table", "Title")) and the plain record
 * of a table that has no bean (see RecordBase for how it reads and writes). Beans override the
 * trigger hooks, read the profile (userPro) and the parameters (param), and the row as stored
 * (pRemote).
 */
public class RecordCmp extends RecordBase {

	/** A result code triggers set for the screen (0 at the start of each save). */
	protected int saveStatus;
	/** The profile of the user the record works for. */
	protected UProfile userPro;

	/** A record of the table; the title is the screens'. */
	public RecordCmp(String tableName, String description) {
		super(tableName);
	}

	@Override
	UProfile profile() {
		return userPro;
	}

	@Override
	void storeProfile(UProfile up) {
		userPro = up;
	}

	@Override
	void beforeSave() {
		saveStatus = 0;
	}

	@Override
	void runUpdate() throws Exception {
		updateRecord();
	}

	@Override
	void runDelete() throws Exception {
		deleteRecord();
	}

	/**
	 * Hook that updates the row of the key: the fields of the column set changed since the row
	 * was loaded (key columns excepted).
	 */
	protected void updateRecord() {
		try {
			updateRow();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Hook that deletes the row: by the key columns set, or with none set by the fields set since
	 * clearField().
	 */
	protected void deleteRecord() {
		try {
			deleteRow();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
