/*
 * Keeps a masform row together with its masform1 child rows, each linking the form's asfid to an
 * asgid#asid pair. A caller passes the pairs through set("assesslist", ...), which holds them in a
 * field rather than a column; on save or update with a non-empty list, every existing masform1 row
 * for the asfid is deleted and one row per entry is written, before the form row itself. Deleting
 * the form removes its masform1 rows first. getString also serves the form's description and
 * astid, looked up in masform by asfid.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;

import java.util.StringTokenizer;

public class Masform extends  RecordCmp {

    /**
     * Pending child list; empty means a save or update leaves the existing masform1 rows
     * untouched.
     */
    private String assesslist="";

    public Masform() {
        super("Masform","Masform table");
    }

    /**
     * Pseudo fields match case-sensitively here, while set matches assesslist ignoring case; any
     * exception returns an empty string instead of propagating.
     */
    public String getString(String field){
        try{
            if(field.equals("assesslist"))
                return assesslist;
            else if(field.equals("getformdesc"))
                return getmyFormdesc();
            else if(field.equals("getformtype"))
                return getmyFormtype();
            else
                return super.getString(field);

        }
        catch(Exception ex){
            System.out.println(" Error in Method Masform.getString() :>"+ex);
            return "";
        }
    }

    /**
     * Returns false instead of throwing when the inherited set fails; assesslist is only kept in
     * memory here.
     */
    public boolean set(String field,String data){
        try{
            System.out.println("FILED : " + field + " DATA :" + data);
            if(field.equalsIgnoreCase("assesslist"))
                assesslist=data;
            else
                super.set(field,data);
            return true;
        }
        catch(Exception ex){
            System.out.println("???????????????????????????????? Error in Method Masform.set() :>"+ex);
            return  false;
        }
    }


    /**
     * Reads asfdesc from masform for this row's asfid, taking the first match; no match or any
     * error yields an empty string.
     */
    private String getmyFormdesc(){
        try{
            System.out.println("---------------------------------------------------------- ASFID="+getString("asfid"));
            DbInquiry di= new InitialInquiry(getUProfile()).getDbInquiry();
            di.initMyTable("masform","","");
            di.setColumn("asfid,"+
                        "asfdesc");
            di.setFilter("asfid='"+esc(getString("asfid"))+"'");
            di.refresh();
            if(di.next()){
                return di.getString("asfdesc");
            }

            return "";
        }
        catch(Exception ex){
            System.out.println("  ????????????????????????????????? Error in Method Tapstran.getAsType():> "+ex);
            return "";
        }
    }

    /**
     * Same lookup as getmyFormdesc, but returns astid.
     */
    private String getmyFormtype(){
        try{
            System.out.println("---------------------------------------------------------- ASFID="+getString("asfid"));
            DbInquiry di= new InitialInquiry(getUProfile()).getDbInquiry();
            di.initMyTable("masform","","");
            di.setColumn("asfid,"+
                        "astid");
            di.setFilter("asfid='"+esc(getString("asfid"))+"'");
            di.refresh();
            if(di.next()){
                return di.getString("astid");
            }

            return "";
        }
        catch(Exception ex){
            System.out.println("  ????????????????????????????????? Error in Method Tapstran.getAsType():> "+ex);
            return "";
        }
    }



    // assesslist holds comma-separated "asgid#asid" entries
    private void setAssess(){
        try{

                // Example: "G1#A1,G2#A2" leads to updateAnswer(G1, A1), then updateAnswer(G2, A2);
                // any further #-parts in an entry are ignored.
                StringTokenizer rectk=new StringTokenizer(getString("assesslist"),",");
                System.out.println("------------------------------------------------------- ASSESSLIST= "+getString("assesslist"));
                StringTokenizer fieldtk=null;
                String fields="";
                String asid="";
                String asgid="";
                while(rectk.hasMoreTokens()){
                    fields=rectk.nextToken();
                    fieldtk=new StringTokenizer(fields,"#");
                    // An entry without # makes the second nextToken throw NoSuchElementException,
                    // which the catch rethrows as a RuntimeException.
                    asgid = fieldtk.nextToken();
                    asid = fieldtk.nextToken();
                    System.out.println("  ASGID = " + asgid + " ASID = " + asid);
                    updateAnswer(asgid,asid);
                }

        }
        catch(Exception ex){
            System.out.println("   ??????????????????????? Error in method Masform.setAssess() :> "+ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Doubles single quotes so a value stays inside its SQL literal: O'Hara becomes O''Hara.
     */
    private static String esc(String s){
        return s.replace("'", "''");
    }

    /**
     * Deletes every masform1 row of this asfid; errors are only printed, so a failed listing does
     * not stop the caller.
     */
    private void predeleteChild(){
        try{
    System.out.println("------------------------predeleteChild-----------------------------asfid ="+getString("asfid"));
            DbInquiry di = new InitialInquiry(getUProfile()).getDbInquiry();
            di.initMyTable("masform1", "", "");
            di.setColumn("*");
            di.setFilter("asfid='" + esc(getString("asfid")) + "'");
            di.refresh();
            while(di.next()){
            System.out.println("------------------------------------------------------------>asgid "+di.getString("asgid")+" <-> asid"+di.getString("asid"));
                deleteChild(di.getString("asgid"),di.getString("asid"));
            }
        }
        catch(Exception ex){
            System.out.println(" ????????????????????????????????? Error in Method Masform.predeleteChild() :> "+ex);
        }
    }

    /**
     * Deletes one masform1 row by its three key values; the delete result is not checked and
     * exceptions are only printed.
     */
    private void deleteChild(String masgid,String masid){
        try{
            System.out.println("------------------------preInsertChild----------------------------- asfid="+getString("asfid"));
            DbRecord db = new InitialRecord(getUProfile()).getDbRecord("masform1");
            db.set("asfid", getString("asfid"));
            db.set("asgid", masgid);
            db.set("asid", masid);
            db.delete();
        }
        catch(Exception ex){
            System.out.println("????????????????????????????????? Error in Method Masform.preInsertChild() :> "+ex);

        }
    }

    /**
     * Builds a fresh masform1 row with the profile's company id; a negative save or any exception
     * becomes a RuntimeException that propagates out of saveRecord or updateRecord.
     */
    private void updateAnswer(String asgid,String asid){
        try{
            System.out.println("---------------------------UpdateAnswer--------------------------"+getUProfile().get("companyid"));
            DbRecord anf= new InitialRecord(getUProfile()).getDbRecord("masform1");
            anf.setColumn("asfid,asgid,asid,companyid");
            anf.set("asfid",getString("asfid"));
            anf.set("asgid",asgid);
            anf.set("asid",asid);
            anf.set("companyid",getUProfile().get("companyid"));
            if(anf.save()<0) throw new RuntimeException("masform1 "+asgid+"#"+asid+" not saved");

        }
        catch(Exception ex){
            System.out.println("???????????????????????????????? Error in Method Masform.updateAnswer() :>"+ex);
            throw new RuntimeException(ex);
        }
    }


    /**
     * Old children are deleted first so that pairs dropped from the list disappear, then each
     * listed pair is written anew.
     */
    private void myRecord(){
        try{
          System.out.println("------------------------ Method Insert-------------------------->>>>>>>>>>>>>>> ");
            if(assesslist.length()>0){
                predeleteChild();
                setAssess();
            }
            
        }
        catch(Exception ex){
        System.out.println("???????????????????????????????? Error im Method Masform.insert() :>"+ex);
        throw new RuntimeException(ex);
        }
    }

    /**
     * Saves in one transaction, so the deletes of the old masform1 rows are undone when a new
     * one or the form itself cannot be written.
     */
    public int save() {
        return StaticProperties.myConnection.saveInTransaction(getUProfile(), this, super::save);
    }

    /** Deletes in one transaction, so the masform1 rows are kept when the form itself cannot be deleted. */
    public int delete() {
        return StaticProperties.myConnection.saveInTransaction(getUProfile(), this, super::delete);
    }

   @Override
    protected void saveRecord(){
    	try {
			myRecord();
			// Children are handled before the form row is written, so a failure in them keeps the
			// inherited save from running.
			super.saveRecord();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
    }

    @Override
    protected void updateRecord(){
    	try {
			myRecord();
			// Same order as saveRecord: children first, then the inherited update.
			super.updateRecord();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

    }

    @Override
    protected void deleteRecord(){
        try{
            System.out.println("------------------------ Method Delete-------------------------->>>>>>>>>>>>>>> ");
            // Children go first, then the form row; a failure in predeleteChild is only printed
            // and does not block the delete.
            predeleteChild();
            super.deleteRecord();
        }
        catch(Exception ex){
            System.out.println("???????????????????????????????? Error im Method Masform.delete() :>"+ex);
            throw new RuntimeException(ex);
        }
    }
    

}
