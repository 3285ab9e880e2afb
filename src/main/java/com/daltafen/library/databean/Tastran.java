/*
 * Record bean for the Tastran table, with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tastran extends RecordCmp {

	public Tastran() {
		super("Tastran", "Tastran table");
	}

}
