/*
 * Reuses Meventgrp unchanged, only setting the actual name V2meventgrp.
 */
package com.daltafen.library.databean;

public class V2meventgrp extends Meventgrp {
	public V2meventgrp(){
		this.setActualName("V2meventgrp");
	}
}
