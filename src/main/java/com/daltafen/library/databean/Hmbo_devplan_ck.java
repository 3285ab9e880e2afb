/*
 * Hands RecordCmp the name Hmbo_devplan_ck and a description; beyond that it only fixes
 * serialVersionUID.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Hmbo_devplan_ck extends  RecordCmp {

	private static final long serialVersionUID = 1L;

	public Hmbo_devplan_ck() {
        super("Hmbo_devplan_ck","Hmbo_devplan_ck table");
    }

}
