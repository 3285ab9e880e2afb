/*
 * Reuses Mswipetime unchanged, only setting the actual name V1mswipetime.
 */
package com.daltafen.library.databean;

public class V1mswipetime extends Mswipetime {
	public V1mswipetime(){
		this.setActualName("V1mswipetime");
	}
}
