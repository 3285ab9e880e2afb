/*
 * Mtime0 variant whose constructor sets its actual name to mtime0.
 */
package com.daltafen.library.databean;

public class Sim1time0 extends Mtime0 {
	
	public Sim1time0() {
		setActualName("mtime0");
	}
}
