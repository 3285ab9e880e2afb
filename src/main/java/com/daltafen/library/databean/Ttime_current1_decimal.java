/*
 * Adds computed "_DECIMAL" fields to the Ttime_current1 bean. Asking getField for a name such as
 * LT_DECIMAL, C_LV_DECIMAL or OT2_DECIMAL fetches the base field without the suffix (LT, C_LV,
 * OT2). It then builds a new working Double field with its own label, copies the base field's
 * property onto it, and sets its value to the base field's double passed through
 * FormulaString.Tm_To_Dec. Any other name falls through to the parent's field unchanged. The
 * branches differ only in base name, new name and label, so adding a pair means copying one
 * branch.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.formula.FormulaString;

public class Ttime_current1_decimal extends Ttime_current1 {
	
	/**
	 * Holds the base field of the most recent derived lookup. It is overwritten by each matching
	 * getField call, so its value only has meaning inside that call.
	 */
	FieldManager fmTmp = null;	
	/**
	 * One FormulaString instance serves every getField call on this bean.
	 */
	FormulaString fs = new FormulaString();
	
	public Ttime_current1_decimal() {
		
	}

	public FieldManager getField(String fieldName) {
		// The parent lookup runs first for every name. For the derived names its result is
		// replaced below; for all others it is what the method returns.
		FieldManager fm = super.getField(fieldName);
		
		if (fieldName.equalsIgnoreCase("LT_DECIMAL")) {
			fmTmp = super.getField("LT");
			fm = initField("Double", "LT_DECIMAL", 10, 2, "Late");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			// The property is taken from the base field rather than set separately, so the decimal
			// field follows whatever setup the base column has.
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("C_LV_DECIMAL")) {
			fmTmp = super.getField("C_LV");
			fm = initField("Double", "C_LV_DECIMAL", 10, 2, "Company Leave");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("M_LV_DECIMAL")) {
			fmTmp = super.getField("M_LV");
			fm = initField("Double", "M_LV_DECIMAL", 10, 2, "Memployee Leave");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("AC_OT_DECIMAL")) {
			fmTmp = super.getField("AC_OT");
			fm = initField("Double", "AC_OT_DECIMAL", 10, 2, "OT Work");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.setProperty(fmTmp.getProperty());
			fm.set(fs.Tm_To_Dec(fmTmp.getDouble()));			
		} else if (fieldName.equalsIgnoreCase("AP_OT_DECIMAL")) {
			fmTmp = super.getField("AP_OT");
			fm = initField("Double", "AP_OT_DECIMAL", 10, 2, "OT Approve");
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
		}
		
		return fm;
	}

}
