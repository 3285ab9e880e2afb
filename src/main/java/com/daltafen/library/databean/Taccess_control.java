/*
 * Maps the Taccess_control table onto RecordCmp with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Taccess_control extends RecordCmp{
	
	public Taccess_control() {
	    super("Taccess_control", "Taccess_control Table");
	}

}
