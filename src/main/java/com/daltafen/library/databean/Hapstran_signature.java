/*
 * Hands RecordCmp the name Hapstran_signature and a description, also declares DbRecord and fixes
 * serialVersionUID; adds no other logic.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp;

public class Hapstran_signature extends  RecordCmp implements DbRecord{

	private static final long serialVersionUID = 1L;

	public Hapstran_signature() {
        super("Hapstran_signature","Hapstran_signature Table");        
    }

}
