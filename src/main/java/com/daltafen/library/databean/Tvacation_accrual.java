/*
 * Bean for the Tvacation_accrual table. It adds a computed print_by field that holds the current
 * user's full name.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.RecordCmp0;

public class Tvacation_accrual extends RecordCmp0 {

	public Tvacation_accrual() {
		super("Tvacation_accrual","Tvacation_accrual Table");
	}
	
	/**
	 * print_by is rebuilt on every call as a working String field of length 100. Every other name
	 * gets the base class field.
	 */
	public FieldManager getField(String fieldName) {
		FieldManager fm;
		String Lang = 
			(param.containsKey("__language")?(String) param.get("__language"):getUProfile().get("lang"));
		fm = super.getField(fieldName);
		if (fieldName.equalsIgnoreCase("print_by")) {
			fm = initField("String","print_by",100,0,"print_by");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(getUProfile().get("fullname"));
			fm.setDescription("Print By");
		}
		else fm = super.getField(fieldName);
		return fm;
	}
}
