/*
 * Record bean for the Tastranhis table, with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tastranhis extends RecordCmp {

	public Tastranhis() {
		super("Tastranhis", "Tastranhis table");
	}

}
