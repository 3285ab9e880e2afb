/*
 * Record bean for the Ttimereserve table with one computed field, reservetime_format. It reads
 * characters 10 to 14 of reservecode as a number and formats it as "00.00" with the point removed
 * and "00" appended.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.RecordCmp;
import com.daltafen.library.utilities.StrReplace;

import java.text.DecimalFormat;

public class Ttimereserve extends RecordCmp {
	String reserveCode ="";
	public Ttimereserve() {
		super("Ttimereserve", "Ttimereserve Table");		
	}
	
	public FieldManager getField(String fieldName) {		
		FieldManager fm = super.getField(fieldName);

		if (fieldName.equalsIgnoreCase("reservetime_format")) {
			fm = initField("String", "reservetime_format", 8,0,
				"reservetime_format");
			fm.setWorking(true);
			fm.setUProfile(userPro);
			String code = getString("reservecode");
			
			// Example: a number 8.5 in those positions formats to "08.50", then becomes "085000".
			// reservecode must be at least 15 characters long and numeric there, or this call
			// throws.
			double value=Double.parseDouble(code.substring(10,15));
			DecimalFormat df =  new DecimalFormat("00.00");
			String t=df.format(value);
			StrReplace str = new StrReplace();
			fm.set(str.replace(t,".","")+"00");
		}
		return fm;
	}	
}
