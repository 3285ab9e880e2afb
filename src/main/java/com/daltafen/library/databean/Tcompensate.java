/*
 * Record bean binding the Tcompensate table through RecordCmp0, with no behaviour of its own.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.RecordCmp0;

/*** 
 * <p>Table Name : Tcompensate</p>
 */
public class Tcompensate extends RecordCmp0 {
public  Tcompensate(){
  super("Tcompensate","Tcompensate Table");
}




}
