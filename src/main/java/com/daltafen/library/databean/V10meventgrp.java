/*
 * Reuses Meventgrp unchanged, only setting the actual name V10meventgrp.
 */
package com.daltafen.library.databean;

public class V10meventgrp extends Meventgrp {
	public V10meventgrp(){
		this.setActualName("V10meventgrp");
	}
}
