/*
 * Hands RecordCmp the name Hmbo_devplan_other and a description; beyond that it only fixes
 * serialVersionUID.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Hmbo_devplan_other extends  RecordCmp {

	private static final long serialVersionUID = 1L;

	public Hmbo_devplan_other() {
        super("Hmbo_devplan_other","Hmbo_devplan_other table");
    }

}
