/*
 * Reuses Meventgrp unchanged, only setting the actual name V5meventgrp.
 */
package com.daltafen.library.databean;

public class V5meventgrp extends Meventgrp {
	public V5meventgrp(){
		this.setActualName("V5meventgrp");
	}
}
