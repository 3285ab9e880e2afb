/*
 * Record bean for the Tastran2 table, with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tastran2 extends RecordCmp {

	public Tastran2() {
		super("Tastran2", "Tastran2 table");
	}
}
