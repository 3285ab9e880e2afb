/*
 * Declares Mkpimbo as a RecordCmp bound to the Mkpimbo table, with no added behaviour.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Mkpimbo extends RecordCmp {

  public Mkpimbo() {
    super("Mkpimbo", "Mkpimbo table");
  }
}
