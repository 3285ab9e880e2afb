/*
 * Reuses Meventgrp unchanged, only setting the actual name V24meventgrp.
 */
package com.daltafen.library.databean;

public class V24meventgrp extends Meventgrp {
	public V24meventgrp(){
		this.setActualName("V24meventgrp");
	}
}
