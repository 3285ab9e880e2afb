/*
 * Hands RecordCmp the name Hmbo_devplan_expertise_area and a description string; beyond that it
 * only fixes a serialVersionUID.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Hmbo_devplan_expertise_area extends  RecordCmp {

	private static final long serialVersionUID = 1L;

	public Hmbo_devplan_expertise_area() {
        super("Hmbo_devplan_expertise_area","Hmbo_devplan_expertise_area table");
    }

}
