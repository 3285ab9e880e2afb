/*
 * Subclass of Mtime1 that only sets its actual name to "Simtime1".
 */
package com.daltafen.library.databean;

public class Simtime1 extends Mtime1 { 

    public Simtime1() { 
    	setActualName("Simtime1"); 
    } 
}
