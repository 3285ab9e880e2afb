/*
 * Binds the Tshifttrans table to RecordCmp and adds no members of its own.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tshifttrans extends RecordCmp {

	public Tshifttrans() {
		super("Tshifttrans", "Tshifttrans Table");
	}
}
