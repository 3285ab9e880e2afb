/*
 * Reuses Mstation unchanged, only setting the actual name V1mstation.
 */
package com.daltafen.library.databean;

public class V1mstation extends Mstation {
	public V1mstation(){
		this.setActualName("V1mstation");
	}
}
