/*
 * Saves approval decisions for appraisal transactions that arrive as a JSON array. Each element
 * updates one TAPSTRAN row: the key columns are set, search() runs on them, then both approval
 * columns and the state are set and the record is saved.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;

import java.rmi.RemoteException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MultiSaveTapstran extends DWR_base {





  public String saveRecord(String jsonData) throws RemoteException {


      try {

        // The user profile is loaded on first use because it supplies companyid here and the
        // language of the reply.
        if (up == null) {
          setUProfile();
        }
       JSONParser parser = new JSONParser();
        Object obj = parser.parse(jsonData);
        // A body that is not an array of objects raises ClassCastException, which this method does
        // not catch.
        JSONArray array = (JSONArray) obj;
        for(Object o : array){
          JSONObject jsonObj = (JSONObject) o;
          DbRecord rec = new InitialRecord(up).getDbRecord("TAPSTRAN");
          rec.setColumn("*");
          rec.set("companyid",up.getCompanyid());
          rec.set("apsid",(String)jsonObj.get("apsid"));
           rec.set("apsassessor",(String)jsonObj.get("apsassessy"));
          rec.set("apsassessy",(String)jsonObj.get("apsassessy"));
          rec.set("apsyear",(String)jsonObj.get("apsyear"));
          rec.set("sequence",(String)jsonObj.get("sequence"));
          // search() runs while only the key columns are set, before the approval values are
          // written.
          rec.search();
          rec.set("apsapprove1",(String)jsonObj.get("apsapprove1"));
          rec.set("apsapprove2",(String)jsonObj.get("apsapprove2"));
          rec.set("apsstate",(String)jsonObj.get("apsstate"));
           rec.save();
        }

      }
       catch (ParseException e)
    {
      e.printStackTrace();
      return "Error";
    }
    // "Error" is returned only for unparsable JSON; otherwise the reply text depends on whether
    // lang is "eng".
    return up.get("lang").equals("eng")?"Save Complete":"\u0e1a\u0e31\u0e19\u0e17\u0e36\u0e01\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e40\u0e23\u0e35\u0e22\u0e1a\u0e23\u0e49\u0e2d\u0e22";
  }

}
