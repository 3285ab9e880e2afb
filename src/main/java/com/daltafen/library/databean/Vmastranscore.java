/*
 * Record bean for the Vmastranscore table, registered through RecordCmp's constructor.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Vmastranscore extends RecordCmp {



  public Vmastranscore() {
    super("Vmastranscore", "Vmastranscore table");
  }

}
