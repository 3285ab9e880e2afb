/*
 * Record bean for the Tastran_bu table, with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tastran_bu extends RecordCmp {

	public Tastran_bu() {
		super("Tastran_bu", "Tastran_bu table");
	}

}
