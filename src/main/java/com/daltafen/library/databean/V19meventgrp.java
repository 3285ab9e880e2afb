/*
 * Reuses Meventgrp unchanged, only setting the actual name V19meventgrp.
 */
package com.daltafen.library.databean;

public class V19meventgrp extends Meventgrp {
	public V19meventgrp(){
		this.setActualName("V19meventgrp");
	}
}
