/*
 * Masfactor variant whose actual name is set to Vmassessy at construction.
 */
package com.daltafen.library.databean;

public class Vmassessy extends Masfactor {

  public Vmassessy() {
    super.setActualName("Vmassessy");
  }
}
