/*
 * Named Tbusinesstdesc table record that adds nothing to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tbusinesstdesc extends RecordCmp {

  public Tbusinesstdesc() {
    super("Tbusinesstdesc", "Tbusinesstdesc Table");
  }  
}
