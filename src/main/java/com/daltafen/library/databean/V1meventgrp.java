/*
 * Reuses Meventgrp unchanged, only setting the actual name V1meventgrp.
 */
package com.daltafen.library.databean;

public class V1meventgrp extends Meventgrp {
	public V1meventgrp(){
		this.setActualName("V1meventgrp");
	}
}
