/*
 * Subclass of Simmassess that declares nothing, inheriting all its behavior unchanged.
 */
package com.daltafen.library.databean;

public class Massesssim extends  Simmassess {

}
