/*
 * Reuses Mtime0 unchanged, only setting the actual name Vmtime0.
 */
package com.daltafen.library.databean;

public class Vmtime0 extends Mtime0 {
	public Vmtime0(){
		this.setActualName("Vmtime0");
	}
}
