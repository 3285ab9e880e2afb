/*
 * Record bean for the Vmassessgroup table, registered through RecordCmp's constructor.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Vmassessgroup extends RecordCmp {



  public Vmassessgroup() {
    super("Vmassessgroup", "Vmassessgroup table");
  }

}
