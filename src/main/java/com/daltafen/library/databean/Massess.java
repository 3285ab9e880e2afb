/*
 * Saves a massess row and, when an answer list was supplied, writes one masanswer row per entry,
 * tying each to this row's asid. The list arrives through set("anslist", ...), is kept in a field
 * rather than a column, and is read back by getString. The inherited insert or update runs first
 * and the answers are written afterwards; any failure while writing them is rethrown as a
 * RuntimeException.
 */
package com.daltafen.library.databean;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.RecordCmp;

import java.util.StringTokenizer;

public class Massess extends  RecordCmp {

    /**
     * Comma-separated answer entries; empty means saves and updates write no masanswer rows.
     */
    private String anslist="";

    public Massess() {
        super("Massess","Massess table");
    }

    /**
     * Only anslist is served from the field; any exception returns an empty string.
     */
    public String getString(String field){
        try{
            if(field.equals("anslist"))
                return anslist;
            else
             return super.getString(field);
        }
        catch(Exception ex){
            System.out.println(" Error in Method Mkeyass.getString() :>"+ex);
            return "";
        }
    }

    /**
     * anslist matches ignoring case; a failure of the inherited set returns false rather than
     * throwing.
     */
    public boolean set(String field,String data){
        try {
            System.out.println("FILED : " + field + " DATA :" + data);
            if(field.equalsIgnoreCase("anslist"))
                anslist=data;
            else
                super.set(field,data);
            return true;
        }
        catch(Exception ex){
            System.out.println(" Error in method Mkeyass.set() :>"+ex);
            return false;
        }
    }

    // anslist holds comma-separated "anwid#desc#score#compare" entries
    private void setAnswer(){
        StringTokenizer rectk=new StringTokenizer(getString("anslist"),",");
        StringTokenizer fieldtk=null;
        String fields="";
        String anwid="";
        String desc="";
        String score="";
        String compare="";

        try
        {
            // One record with five columns is reused for every entry, each pass overwriting all
            // five values.
            DbRecord ans= new InitialRecord(getUProfile()).getDbRecord("masanswer");
            ans.setColumn("anwid,asid,anwdesc,anwscore,anwcompare");
            while(rectk.hasMoreTokens())
            {
                fields=rectk.nextToken();
                fieldtk=new StringTokenizer(fields,"#");
                // Example: "A1#Yes#5#1" gives anwid A1, desc Yes, score 5, compare 1; in "A1##5#1"
                // the empty part is skipped, so the fourth nextToken throws
                // NoSuchElementException.
                anwid = fieldtk.nextToken()    ;
                desc =  fieldtk.nextToken()    ;
                score = fieldtk.nextToken();
                compare = fieldtk.nextToken();
                updateAnswer(ans,anwid,desc,score,compare);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

   
    private void updateAnswer(DbRecord ans,String anwid,String desc,String score,String compare){
        try{
            ans.set("anwid",anwid);           
            ans.set("asid",getString("asid"));
            ans.set("anwdesc",desc);
            ans.set("anwscore",score);
            ans.set("anwcompare",compare);
            // A negative save result becomes an exception, so the first failing answer stops the
            // rest.
            if(ans.save()<0) throw new RuntimeException("answer "+anwid+" not saved");
        }
        catch(Exception ex){
            System.out.println(" Error in Method Mkeyass.updateAnswer() :>"+ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void saveRecord(){
    	try {
			// The parent row is written first and its answers after it.
			super.saveRecord();
			myRecord();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
    }
    

    @Override
    protected void updateRecord(){
    	try {
			super.updateRecord();
			myRecord();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
    	
    }

    private void myRecord(){
    	 if(anslist.length()>0){
             setAnswer();
         }
    }

  

}
