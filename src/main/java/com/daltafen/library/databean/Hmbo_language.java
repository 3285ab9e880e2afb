/*
 * Hands RecordCmp the name Hmbo_language and a description; beyond that it only fixes
 * serialVersionUID.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Hmbo_language extends  RecordCmp {

	private static final long serialVersionUID = 1L;

	public Hmbo_language() {
        super("Hmbo_language","Hmbo_language table");
    }

}
