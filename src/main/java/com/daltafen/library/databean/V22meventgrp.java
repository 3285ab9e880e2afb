/*
 * Reuses Meventgrp unchanged, only setting the actual name V22meventgrp.
 */
package com.daltafen.library.databean;

public class V22meventgrp extends Meventgrp {
	public V22meventgrp(){
		this.setActualName("V22meventgrp");
	}
}
