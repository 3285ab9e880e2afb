/*
 * Hands RecordCmp the name Hmbo and a description; only adds a fixed serialVersionUID.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Hmbo extends  RecordCmp {

	private static final long serialVersionUID = 1L;

	public Hmbo() {
        super("Hmbo","Hmbo table");
    }

}
