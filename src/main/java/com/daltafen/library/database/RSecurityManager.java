package com.daltafen.library.database;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;

/**
 * Row security of a record (DbRecord.getSecurity()). The ORM asks it before each write (false
 * refuses it), adds inquiryBefor's SQL condition to every query of the record's table and shows
 * a fetched row only when inquiryAffter accepts it. A parameter rsc_skip = "true" switches it
 * off for that record or inquiry.
 */
public interface RSecurityManager {

	/** May this record be deleted? */
	boolean delete(DbRecord record);

	/** May the rows of this table be deleted? */
	boolean deleteTable(DbTable table);

	/** May this fetched row be shown? */
	boolean inquiryAffter(DbRecord record);

	/** An SQL condition the rows must meet ("" for none). */
	String inquiryBefor(DbRecord record);

	/** May this record be inserted? */
	boolean insert(DbRecord record);

	/** May the rows of this table be saved? */
	boolean saveTable(DbTable table);

	/** May the stored row (old) be replaced by record? */
	boolean update(DbRecord record, DbRecord old);
}
