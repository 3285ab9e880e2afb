package com.daltafen.library.database;

import com.daltafen.library.databean.Mynoterecord;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Inquiry over rows held in the parameter map rather than a query result: each row is the map
 * stored under its zero-based number as a string key.
 */
public class MynoteInquiry extends MyInquiry {

	private String fixFilter = "";
	private String oldCondition = "";
	private boolean isSameCondition = false;
	private Vector keyFelter = new Vector();
	private HashMap multiCompanyLink;

	/*
	 * Constructor
	 */
	public MynoteInquiry(UProfile up, HashMap param) {
		this.userPro = up;
		this.param = param;
	}

	/**
	 *Inquiry Business method
	 *
	 */
	private DbInquiry invokeRemote() throws Exception {
		setDataSource("jdbc/DS_PRDBS10D");
		setSchemaName(userPro.getSchemaName());
		return this;
	}

	/**
	 * Fetch next record data.
	 *
	 * @return true, if next record found.
	 */
	protected boolean fetch() throws Exception {
		// Loads the entry for currentRecord into the spare record tr, then rotates the buffers so
		// mf holds the new row, br the previous one and tr a free buffer. A row rejected by
		// security is cleared, currentRecord is advanced past it and the next entry is loaded
		// instead. Otherwise currentRecord is advanced only by next().
		boolean flag = false;
		int check = 0;
		mf.preInqNext();

		if (this.getParam().containsKey(String.valueOf(this.currentRecord))) {
			check = ((Mynoterecord) tr).assignField((HashMap) this.getParam().get(String.valueOf(this.currentRecord)));
			if (check == 0) {
				mf.setFoundData(false);
			} else {
				tr.setFoundData(true);
			}
			while ((flag == false) && (check == 1)) {
				tr.setAllRequiredFound(requiredFound);
				tr.setRequireFoundTable(getRequireFoundTable());
				DbRecord r = br;
				br = mf;
				mf = tr;
				tr = r;

				rm = (mf).getSecurity();
				if (foundData() && ((rm == null) || rm.inquiryAffter(mf))) {
					if (sum != null) {
						sum.calculate(this);
					}
					flag = true;

				} else {
					flag = false;
					mf.clearField();
					this.currentRecord++;
                    if(this.getParam().containsKey(String.valueOf(this.currentRecord))){
    					check = ((Mynoterecord) tr).assignField((HashMap) this.getParam().get(String.valueOf(this.currentRecord)));;
                    } else {
                    	check = 0;
                    }
				}
			}
		} else {
			foundData = false;
			flag = false;
		}
		mf.postInqNext();
		return flag;
	}

	/**
	 * Refresh method  for inquiry.
	 *
	 * @param chk true, if same key.
	 */
	private void refresh(boolean chk) {
		// currentRecord is reset to 0 on both paths. The condition only decides isSameCondition,
		// which is true when the filter is unchanged and at most one record was read.
		String buff = "";
		buff = getFilter();
		try {
			if ((this.currentRecord <= 1) && oldCondition.equals(buff)) {
				isSameCondition = true;
			} else {
				this.currentRecord = 0;
				mf.clearField();
				oldCondition = buff;
				isSameCondition = false;
			}
			if (sum != null) {
				sum.clearAll();
			}
			recAmount = 0;
			this.currentRecord = 0;
			oldCondition = buff;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start up for recordManage.
	 *
	 * @param ClassName the jndi name.
	 */
	protected void startUp(String ClassName) {
		// mr and mf start as the same instance; br and tr are separate buffers that fetch()
		// rotates through.
		String jndiName = ClassName;
		try {
			mr = mf = this.getRecordManagement(jndiName);
			br = this.getRecordManagement(jndiName);
			tr = this.getRecordManagement(jndiName);
			field = mr.getFieldList();
			aField = mr.getArrayFieldList();
			this.stmtType = this.setTableDB(mr.getTableName());
			groupField = mr.getGroupField();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public DbRecord getRecordManagement(String tableName) {
		// Each call builds a new Mynoterecord, which takes its own copy of the parameter map.
		DbRecord rRemote = new Mynoterecord(this.userPro, this.param).getDbRecord(tableName);
		try {
			rRemote.setUProfile(this.userPro);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rRemote;
	}

	/**
	 * Method of get next record data for inquiry.
	 *
	 * @return true, If next record found.
	 */
	public boolean next() {
		// Exceptions are printed and reported as no next record.
		boolean b = false;
		try {
			if (fetch()) {
				this.currentRecord++;
				b = true;
			} else {
				b = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

	/**
	 * Refresh method for inquiry.
	 */
	public void refresh() {
		refresh(false);

	}

	/**
	 * Get record count of inquiry.
	 *
	 * @return number of records.
	 */
	public int recCount() {
        // Subtracts one for the "fieldList" entry, so this matches the numbered rows only when no
        // other key is present.
        return this.getParam().size() - 1;
	}

	/**
	 * moves to first record.
	 */
	public void first() {
		refresh(false);
	}

	/**
	 * Get the fieldlist for inquiry.
	 *
	 * @return string of fieldlist.
	 */
	public String getShowList() {
		if (getParam("fieldList") != null) {
			return (String) getParam("fieldList");
		}
		return "";
	}

	public DbInquiry getDbInquiry() {
		// Returns null when the data source cannot be set up.
		try {
			invokeRemote();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return this;
	}

	/**
	* @param table name
	* @return hashmap according to table field
	*/
	public HashMap getTableData(String table) {
		// Requires "fieldList" in the parameters. Names are split on "$": the second part groups
		// values and the third part is the value. Example: note$body$a, note$body$b, note$subj$a,
		// note$subj$b give body "a,b" and subj "a,b", so two rows: 1 maps to {body a, subj a} and
		// 2 maps to {body b, subj b}.
		int i = 0;
		int row = 0;
		int old_row = 0;
		boolean write_data = false;
		String field = null;
		String old_field = "";
		String[] temp = null;
		String[] fields = ((String) this.param.get("fieldList")).split(",");
		//Last Field String Buffer
		StringBuffer field_sb = new StringBuffer();
		//Hashmap for fields data
		HashMap temp_hm = new HashMap();
		Iterator it = null;
		//return data
		HashMap table_data = new HashMap();
		HashMap table_temp = null;
		//get field belong to table
		for (i = 0; i < fields.length; i++) {
			// Substring match ignoring case, so a table whose name contains this one also
			// contributes fields.
			if (fields[i].toLowerCase().indexOf(table.toLowerCase()) > -1) {
				field_sb.append("," + fields[i]);
			}
		}
		//delete start ","
		if (field_sb.length() > 0 && (field_sb.charAt(0) == ',')) {
			field_sb.deleteCharAt(0);
		}
		//sort fields list
		fields = field_sb.toString().split(",");
		// Sorting makes names with the same second part adjacent. Within a group the order is
		// string order, so 10 precedes 2.
		Arrays.sort(fields);
		//clear buffer
		field_sb.delete(0, field_sb.length());
		//create hashmap data
		for (i = 0; i < fields.length; i++) {
			temp = fields[i].trim().split("\\$");
			if (temp.length > 1) {
				if (temp[1].equalsIgnoreCase(old_field)) {
					// The last name is flushed here because the loop ends; the block after the
					// loop then sees an empty buffer.
					if (i == fields.length - 1) {
						field_sb.append("," + temp[2]);
						temp_hm.put(old_field, field_sb.toString());
						row = ((String) temp_hm.get(old_field)).split(",").length;
						if (old_row == 0) {
							old_row = row;
						} else {
							if (old_row != row) {
								MyLog.debug("Error Field : " + old_field);
								return new HashMap();
							}
						}
						field_sb.delete(0, field_sb.length());
					} else {
						field_sb.append("," + temp[2]);
					}
				} else {
					if (field_sb.length() < 1) {
						field_sb.append(temp[2]);
					} else {
						// Every group must yield the same count of values; any mismatch discards
						// the whole result.
						temp_hm.put(old_field, field_sb.toString());
						row = ((String) temp_hm.get(old_field)).split(",").length;
						if (old_row == 0) {
							old_row = row;
						} else {
							if (old_row != row) {
								MyLog.debug("Error Field : " + old_field);
								return new HashMap();
							}
						}
						field_sb.delete(0, field_sb.length());
						field_sb.append(temp[2]);
					}
					old_field = temp[1];
				}
			}
		}
		if (old_field.trim().length() > 0 && field_sb.length() > 0) {
			temp_hm.put(old_field, field_sb.toString());
			row = ((String) temp_hm.get(old_field)).split(",").length;
			if (old_row == 0) {
				old_row = row;
			} else {
				if (old_row != row) {
					MyLog.debug("Error Field : " + old_field);
					return new HashMap();
				}
			}
			field_sb.delete(0, field_sb.length());
			field_sb.append(temp[2]);
		}
		//create return data structer
		//i=row data
		for (i = 1; i <= row; i++) {
			write_data = false;
			//n(table_temp)=fields information
			table_temp = new HashMap();
			it = temp_hm.keySet().iterator();
			while (it.hasNext()) {
				field = (String) it.next();
				table_temp.put(field, ((String) temp_hm.get(field)).split(",")[i - 1]);
				//check all null return
				if (!this.getString(table + "$" + field + "$" + table_temp.get(field)).equals("")) {
					write_data = true;
				}
			}
			if (write_data) {
				table_data.put(i, table_temp);
			}
		}
		return table_data;
	}

}
