/*
 * Adds computed "_DECIMAL" fields to the Ttime_current bean. For names such as LT_DECIMAL,
 * ABSENT_DECIMAL or OT_DECIMAL, getField takes the base field without the suffix and builds a
 * working Double field labelled for that base. It copies the base field's property and sets the
 * value to the base double passed through FormulaString.Tm_To_Dec. Unlisted names return the
 * parent's field for that name.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.formula.FormulaString;

public class Ttime_current_decimal extends Ttime_current {
	
	/**
	 * Scratch holder for the base field, overwritten by each matching lookup; only meaningful
	 * within one getField call.
	 */
	FieldManager fmTmp = null;	
	FormulaString fs = new FormulaString();

	public Ttime_current_decimal() {
		
	}

	public FieldManager getField(String fieldName) {
		// The parent lookup runs for every name; a matched derived name replaces its result.
		FieldManager fm = super.getField(fieldName);
		
		if (fieldName.equalsIgnoreCase("LT_DECIMAL")) {
			fmTmp = super.getField("LT");
			fm = initField("Double", "LT_DECIMAL", 10, 2, "Late");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			// Copying the base field's property keeps the decimal field's setup in line with its
			// source column.
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("LV_DECIMAL")) {
			fmTmp = super.getField("LV");
			fm = initField("Double", "LV_DECIMAL", 10, 2, "Leave");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("ABSENT_DECIMAL")) {
			fmTmp = super.getField("ABSENT");
			fm = initField("Double", "ABSENT_DECIMAL", 10, 2, "Absent");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("OT_DECIMAL")) {
			fmTmp = super.getField("OT");
			fm = initField("Double", "OT_DECIMAL", 10, 2, "OT");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("OT1_DECIMAL")) {
			fmTmp = super.getField("OT1");
			fm = initField("Double", "OT1_DECIMAL", 10, 2, "OT1");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("OT5_DECIMAL")) {
			fmTmp = super.getField("OT5");
			fm = initField("Double", "OT5_DECIMAL", 10, 2, "OT5");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("OT2_DECIMAL")) {
			fmTmp = super.getField("OT2");
			fm = initField("Double", "OT2_DECIMAL", 10, 2, "OT2");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("OT3_DECIMAL")) {
			fmTmp = super.getField("OT3");
			fm = initField("Double", "OT3_DECIMAL", 10, 2, "OT3");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("HOUR_D_DECIMAL")) {
			fmTmp = super.getField("HOUR_D");
			fm = initField("Double", "HOUR_D_DECIMAL", 10, 2, "Hour_D");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else {
			// For an unlisted name the parent lookup runs again and that result is returned, so
			// the caller gets the parent's field for that name.
			fm = super.getField(fieldName);
		}
		
		return fm;
	}

}
