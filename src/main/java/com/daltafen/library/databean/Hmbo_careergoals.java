/*
 * Hands RecordCmp the name Hmbo_careergoals and a description; beyond that it only fixes
 * serialVersionUID.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Hmbo_careergoals extends  RecordCmp {

	private static final long serialVersionUID = 1L;

	public Hmbo_careergoals() {
        super("Hmbo_careergoals","Hmbo_careergoals table");
    }

}
