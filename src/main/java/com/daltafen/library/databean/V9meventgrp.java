/*
 * Reuses Meventgrp unchanged, only setting the actual name V9meventgrp.
 */
package com.daltafen.library.databean;

public class V9meventgrp extends Meventgrp {
	public V9meventgrp(){
		this.setActualName("V9meventgrp");
	}
}
