/*
 * Reuses Meventgrp unchanged, only setting the actual name V11meventgrp.
 */
package com.daltafen.library.databean;

public class V11meventgrp extends Meventgrp {
	public V11meventgrp(){
		this.setActualName("V11meventgrp");
	}
}
