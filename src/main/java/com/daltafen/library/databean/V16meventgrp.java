/*
 * Reuses Meventgrp unchanged, only setting the actual name V16meventgrp.
 */
package com.daltafen.library.databean;

public class V16meventgrp extends Meventgrp {
	public V16meventgrp(){
		this.setActualName("V16meventgrp");
	}
}
