/*
 * Adds a pseudo field, getastype, to the mastype record: asking getString for it queries mastype
 * by this row's astid and returns astdesc. All other field names go to the inherited getString,
 * and any failure yields an empty string.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.RecordCmp;

public class Mastype extends RecordCmp{

public Mastype(){
super("Mastype","Mastype table");
}

public String getString(String field){
            try{
                if(field.equals("getastype"))
                return getAsType();
                else
                return super.getString(field);
            }
            catch(Exception ex){
               System.out.println("Error in Method Tapstran.getString() :>"+ex);
                return "";
            }
}


private String getAsType(){
            try{
                System.out.println("---------------------------------------------------------- ASTid="+getString("astid"));
                DbInquiry di= new InitialInquiry(getUProfile()).getDbInquiry();
                di.initMyTable("mastype","","");
                di.setColumn("astid,"+
                            "astdesc");
                // String.valueOf turns a null astid into the text null, and quotes are doubled so
                // the value stays inside the literal.
                di.setFilter("astid='"+String.valueOf(getString("astid")).replace("'", "''")+"'");
                di.refresh();
                // Only the first matching row is used; no match yields an empty string.
                if(di.next()){
                    return di.getString("astdesc");
                }

                return "";
            }
            catch(Exception ex){
                System.out.println("  ????????????????????????????????? Error in Method Tapstran.getAsType():> "+ex);
                return "";
            }
}

}
