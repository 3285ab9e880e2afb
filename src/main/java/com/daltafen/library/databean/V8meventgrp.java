/*
 * Reuses Meventgrp unchanged, only setting the actual name V8meventgrp.
 */
package com.daltafen.library.databean;

public class V8meventgrp extends Meventgrp {
	public V8meventgrp(){
		this.setActualName("V8meventgrp");
	}
}
