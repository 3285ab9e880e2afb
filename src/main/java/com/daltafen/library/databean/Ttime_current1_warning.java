/*
 * Adds warning summary fields to the Ttime_current1 bean. On the first record, postInqNext reads
 * five column choices from param (defaulting to warn00, warn01, warn02, warn05 and warn11) and
 * records them in hmColumn. It also fills hmUnit with a unit for each column warn00 to warn15, in
 * Thai or English by the user's lang. getField serves warn_col01 to warn_col05 as the chosen
 * columns' values, warn_col06 as a yes/no flag for any other warning column holding a value, and
 * warning as one joined text of every non-empty column. All of these need postInqNext to have run
 * at least once.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;

public class Ttime_current1_warning extends Ttime_current1 {
	public Ttime_current1_warning() {
		super();
		this.setActualName("Ttime_current1_warning");
	}
	
    /**
     * Set after the first load, so the param and language lookups run once per bean rather than
     * once per record; a later change of lang is not picked up.
     */
    private boolean isLoad = false;
	private String warn_col01, warn_col02, warn_col03, warn_col04, warn_col05;
	private MyHashMap hmColumn = null;
	private MyHashMap hmUnit = null;
	
	@Override
	public void postInqNext() {
		super.postInqNext();

		if (!isLoad) {
			warn_col01 = (String) param.get("warn_col01");
			warn_col02 = (String) param.get("warn_col02");
			warn_col03 = (String) param.get("warn_col03");
			warn_col04 = (String) param.get("warn_col04");
			warn_col05 = (String) param.get("warn_col05");
			
			if (hmColumn == null) { hmColumn = new MyHashMap(); }
			if (warn_col01 == null) { warn_col01 = "warn00"; }
			if (warn_col02 == null) { warn_col02 = "warn01"; }
			if (warn_col03 == null) { warn_col03 = "warn02"; }
			if (warn_col04 == null) { warn_col04 = "warn05"; }
			if (warn_col05 == null) { warn_col05 = "warn11"; }
			// Keys and values are the same column name, because the map only serves as a set for
			// the membership test in warn_col06. Two choices naming the same column are stored
			// once.
			hmColumn.put(warn_col01, warn_col01);
			hmColumn.put(warn_col02, warn_col02);
			hmColumn.put(warn_col03, warn_col03);
			hmColumn.put(warn_col04, warn_col04);
			hmColumn.put(warn_col05, warn_col05);
			
			
			if (hmUnit == null) { hmUnit = new MyHashMap(); }
			
			if (userPro.get("lang").equalsIgnoreCase("THA")) {
				hmUnit.put("warn00", "");
				hmUnit.put("warn01", "");
				hmUnit.put("warn02", "ชม.");
				hmUnit.put("warn03", "ชม.");
				hmUnit.put("warn04", "ชม.");
				hmUnit.put("warn05", "ชม.");
				hmUnit.put("warn06", "ชม.");
				hmUnit.put("warn07", "");
				hmUnit.put("warn08", "");
				hmUnit.put("warn09", "ชม.");
				hmUnit.put("warn10", "ชม.");
				hmUnit.put("warn11", "");
				hmUnit.put("warn12", "ชม.");
				hmUnit.put("warn13", "ชม.");
				hmUnit.put("warn14", "ชม.");
				hmUnit.put("warn15", "ชม.");
			} else {
				hmUnit.put("warn00", "");
				hmUnit.put("warn01", "");
				hmUnit.put("warn02", "Hour");
				hmUnit.put("warn03", "Hour");
				hmUnit.put("warn04", "Hour");
				hmUnit.put("warn05", "Hour");
				hmUnit.put("warn06", "Hour");
				hmUnit.put("warn07", "");
				hmUnit.put("warn08", "");
				hmUnit.put("warn09", "Hour");
				hmUnit.put("warn10", "Hour");
				hmUnit.put("warn11", "");
				hmUnit.put("warn12", "Hour");
				hmUnit.put("warn13", "Hour");
				hmUnit.put("warn14", "Hour");
				hmUnit.put("warn15", "Hour");
			}
			
			isLoad = true;
		}
		
	}

	private FieldManager createField(String fieldName) {
		// Every computed field here is a 100-wide String working field, named with the name that
		// was requested.
		FieldManager fm = initField("String", "", 100, 0, "");
		fm.setWorking(true);
		fm.setUProfile(userPro);
		fm.setName(fieldName);
		return fm;		
	}

	public FieldManager getField(String fieldName) {
		FieldManager fm = super.getField(fieldName);
		
		if (fieldName.equalsIgnoreCase("warn_col01")) {
			fm = createField(fieldName);
			// The label comes from the underlying column's field, so warn_col01 shows, for
			// example, warn00's description. The value shows "-" when that column is empty.
			fm.setDescription(getField(warn_col01).getDescription());
			
			if (getString(warn_col01).equals("") ) {
				fm.set("-");
			} else {
				fm.set(getString(warn_col01));
			}
		}
		
		else if (fieldName.equalsIgnoreCase("warn_col02")) {
			fm = createField(fieldName);
			fm.setDescription(getField(warn_col02).getDescription());
			
			if (getString(warn_col02).equals("") ) {
				fm.set("-");
			} else {
				fm.set(getString(warn_col02));
			}
		}

		else if (fieldName.equalsIgnoreCase("warn_col03")) {
			fm = createField(fieldName);
			fm.setDescription(getField(warn_col03).getDescription());
			
			if (getString(warn_col03).equals("") ) {
				fm.set("-");
			} else {
				fm.set(getString(warn_col03));
			}
		}

		else if (fieldName.equalsIgnoreCase("warn_col04")) {
			fm = createField(fieldName);

			fm.setDescription(getField(warn_col04).getDescription());
			
			if (getString(warn_col04).equals("") ) {
				fm.set("-");
			} else {
				fm.set(getString(warn_col04));
			}
		}

		else if (fieldName.equalsIgnoreCase("warn_col05")) {
			fm = createField(fieldName);
			fm.setDescription(getField(warn_col05).getDescription());
			if (getString(warn_col05).equals("") ) {
				fm.set("-");
			} else {
				fm.set(getString(warn_col05));
			}
		}

		
		else if (fieldName.equalsIgnoreCase("warn_col06")) {
			// Starts as the "no" answer and switches to "yes" at the first warning column outside
			// the chosen five that holds a value. Chosen columns are skipped because they already
			// have their own warn_col fields.
			fm = createField(fieldName);

			if (userPro.get("lang").equalsIgnoreCase("THA")) {
				fm.setDescription("อื่นๆ");
				fm.set("ไม่มี");
			} else {
				fm.setDescription("Other");
				fm.set("NO");
			}
			
			for (int i=0; i<=15; i++) {
				String colName = "warn" + i;
				// Builds two-digit names: i=3 gives warn03, i=12 gives warn12.
				if (i<10) { colName = "warn0"+i; }
				
				if (hmColumn.containsKey(colName)) {
					continue;
				} 
				
				if (!getString(colName).equals("")) {
					if (userPro.get("lang").equalsIgnoreCase("THA")) {
						fm.set("มี");
					} else {
						fm.set("YES");
					}
					
					return fm;
				}
			}
		}

		
		else if (fieldName.equalsIgnoreCase("warning")) {
			String value = "";
			
			for (int i=0; i<=15; i++) {
				String colName = "warn" + i;
				if (i<10) { colName = "warn0"+i; }
				
				if (!getString(colName).equals("")) {
					if (!value.equals("")) {
						value += ", ";
					}
					
					// Each entry is description, value and unit, and entries are joined by ", ".
					// With warn02 holding 1.5 in English, the entry reads "<description> 1.5
					// Hour". Columns whose unit is empty text, such as warn00, end with a trailing
					// space.
					value += getField(colName).getDescription() + " " +getString(colName) + " "+hmUnit.getString(colName);
					
				}
			}
			
			fm = createField(fieldName);
			fm.setDescription("Warning");
			fm.set(value);
			
		}
		return fm;
		
	}
}
