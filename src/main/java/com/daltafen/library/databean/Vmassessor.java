/*
 * Masfactor variant whose actual name is set to Vmassessor at construction.
 */
package com.daltafen.library.databean;

public class Vmassessor extends Masfactor {

  public Vmassessor() {
    super.setActualName("Vmassessor");
  }
}
