/*
 * Reuses Meventgrp unchanged, only setting the actual name V3meventgrp.
 */
package com.daltafen.library.databean;

public class V3meventgrp extends Meventgrp {
	public V3meventgrp(){
		this.setActualName("V3meventgrp");
	}
}
