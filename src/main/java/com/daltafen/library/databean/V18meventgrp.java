/*
 * Reuses Meventgrp unchanged, only setting the actual name V18meventgrp.
 */
package com.daltafen.library.databean;

public class V18meventgrp extends Meventgrp {
	public V18meventgrp(){
		this.setActualName("V18meventgrp");
	}
}
