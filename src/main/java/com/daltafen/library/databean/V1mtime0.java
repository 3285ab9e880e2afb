/*
 * Reuses Mtime0 unchanged, only setting the actual name V1mtime0.
 */
package com.daltafen.library.databean;

public class V1mtime0 extends Mtime0 {
	
	public V1mtime0(){
		this.setActualName("V1mtime0");
	}
}
