/*
 * Record bean for the Tchshift1_liteon detail rows that genRecord reads.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp;

/*** 
 * <p>Table Name : Tchshift1_liteon</p>
 */
public class Tchshift1_liteon extends RecordCmp {
public  Tchshift1_liteon(){
  super("Tchshift1_liteon","Tchshift_liteon Table");
}




}
