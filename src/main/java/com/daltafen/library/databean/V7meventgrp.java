/*
 * Reuses Meventgrp unchanged, only setting the actual name V7meventgrp.
 */
package com.daltafen.library.databean;

public class V7meventgrp extends Meventgrp {
	public V7meventgrp(){
		this.setActualName("V7meventgrp");
	}
}
