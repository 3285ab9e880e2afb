/*
 * Named Tfundcenter_wel table record that adds nothing to RecordCmp.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

public class Tfundcenter_wel extends RecordCmp 
{

  public Tfundcenter_wel() {
    super("Tfundcenter_wel", "Tfundcenter_wel table");
  }  
}
