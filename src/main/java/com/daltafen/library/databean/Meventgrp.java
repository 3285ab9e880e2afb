/*
 * Record bound to table Meventgrp that adds a computed field, "requestbefore". getField builds it
 * as a String whose label and value come from DATEBEFOREREQUEST, in Thai or English. Any other
 * name returns the parent's field unchanged.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.FieldManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

public class Meventgrp extends RecordCmp implements DbRecord {
	public Meventgrp() {
		super("Meventgrp", "Meventgrp Table");
	}

    public FieldManager getField(String fieldName) {
        FieldManager fm = super.getField(fieldName);

		// With English and DATEBEFOREREQUEST 3, the value is "Day Before Request 3 Days"; zero or
		// a negative number leaves it empty.
		if(fieldName.equalsIgnoreCase("requestbefore")) {
			String data = "";
    		fm = initField("String","",100,0,"");
    		fm.setWorking(true);
            fm.setUProfile(userPro);
        	if(userPro.get("lang").equalsIgnoreCase("tha")) {
        		fm.setDescription("ต้องขอล่วงหน้า");
        		if(getInt("DATEBEFOREREQUEST")>0) {
        			data = "ต้องขอล่วงหน้า "+getInt("DATEBEFOREREQUEST")+" วัน";
        		}
        	}else {
        		fm.setDescription("Day Before Request");
        		if(getInt("DATEBEFOREREQUEST")>0) {
        			data = "Day Before Request "+getInt("DATEBEFOREREQUEST")+" Days";
        		}
        	}
        	fm.setName("requestbefore");
        	fm.set(data);
		}
		return fm;
    }
    
    }
