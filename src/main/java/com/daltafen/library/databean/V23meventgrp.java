/*
 * Reuses Meventgrp unchanged, only setting the actual name V23meventgrp.
 */
package com.daltafen.library.databean;

public class V23meventgrp extends Meventgrp {
	public V23meventgrp(){
		this.setActualName("V23meventgrp");
	}
}
