/*
 * Record bean for the Tapstranhis table, with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tapstranhis extends RecordCmp {

	public Tapstranhis() {
		super("Tapstranhis", "Tapstranhis table");
	}

}
