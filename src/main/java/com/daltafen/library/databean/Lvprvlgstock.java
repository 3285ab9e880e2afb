/*
 * Record component bound to the Lvprvlgstock table and its display title.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Lvprvlgstock extends RecordCmp{
	public Lvprvlgstock() {
		super("Lvprvlgstock", "Lvprvlgstock Table");
	}
}
