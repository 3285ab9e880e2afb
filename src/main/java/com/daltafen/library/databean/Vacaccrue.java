/*
 * Binds a RecordCmp to the Vacaccrue table and adds a computed print_by field holding the user's
 * full name. The field's label comes from the request's __language parameter, or from the profile
 * language when that parameter is absent.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.RecordCmp;

/**
 * Flexible print import 
 */
public class Vacaccrue extends RecordCmp {
	private static final long serialVersionUID = 1L;
	
	public Vacaccrue(){
		super("Vacaccrue", "Vacaccrue Table");
	}
	
	@Override
	public FieldManager getField(String fieldName) {
		
		String Lang = (param.containsKey("__language")) ? (String)param.get("__language") : getUProfile().get("lang");
		
		FieldManager fm = super.getField(fieldName);
		
		// The name match ignores case, and the field is rebuilt on every call, so it always
		// reflects the current profile; "eng" selects the English label and any other language
		// gets the Thai one.
		if(fieldName.equalsIgnoreCase("print_by")) {
			fm = initField("String", "print_by", 100, 0,"print_by");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			fm.set(getUProfile().get("fullname"));
			if(Lang.equalsIgnoreCase("eng")){
				fm.setDescription("Print By");
			} else {
				fm.setDescription("พิมพ์รายงานโดย");
			}																
			
		} else {
			fm = super.getField(fieldName);
		}			
		return fm;
	}
}
