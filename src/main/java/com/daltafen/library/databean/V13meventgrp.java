/*
 * Reuses Meventgrp unchanged, only setting the actual name V13meventgrp.
 */
package com.daltafen.library.databean;

public class V13meventgrp extends Meventgrp {
	public V13meventgrp(){
		this.setActualName("V13meventgrp");
	}
}
