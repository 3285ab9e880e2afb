/*
 * Imports a file into a table through an XML mapping and writes the importer's summary as the
 * process result. File, mapping and target table all come from the queue data, and directories
 * come from the GLOBAL environment. Names containing a ".." segment are rejected before being
 * joined to those directories.
 */
package com.daltafen.library.process;

import com.daltafen.library.cscimport.MyImport;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

public class ImportSwipeCard extends MyProcess
{
  
  public Vector getProcessList()
  {
    Vector v = new Vector();
    v.addElement("All");
    return v;
  }
    
  public void process() throws Exception
  {
    // Each entry only labels the progress message. Every pass reads the same data map, so each
    // pass repeats the same import.
    Vector vt = this.processList;
    Exception failure = null;
    // The loop stops early once cancelled. A failed import is logged, the next id still runs,
    // and the first failure is thrown once the loop ends.
    for (int i = 0; i < vt.size() && !this.isCancle(); i++)
    {
      String id = (String)vt.elementAt(i);
      MyLog.debug(this,"***** IMPORT SWIPECARD PROCESS *****");
      MyLog.debug(this,">>data=" + data);
      try
      {
   
        InitialEnvironment en =new InitialEnvironment("GLOBAL");
        String xmlPath = en.getValue("import-dir");
        String importPath = en.getValue("dirimport-dir");        
        en.getValue("dirimport_error-dir");
        
        DbRecord rec = null;
        
        // The table named by "tableImport" is used when given; otherwise the import goes to
        // ttimetemp.
        if(data.get("tableImport")!=null) {
        	rec = new InitialRecord(upf).getDbRecord((String)data.get("tableImport"));
        }
        else {
        	rec = new InitialRecord(upf).getDbRecord("ttimetemp");
        }
        
       	// The record gets the whole queue data as parameters and saves with the "defaultsave"
       	// field group.
       	rec.setParam(data);
        rec.setGroupfield("defaultsave");
                           
        // The data file is resolved under dirimport-dir and the mapping under the XML/ folder of
        // import-dir, each name checked first.
        MyImport myImp = new MyImport(rec,importPath+checkRelativeName((String)data.get("fileName")),xmlPath+"XML/"+ checkRelativeName((String)data.get("xmlName")),data);
        myImp.process();
        	
        StaticProperties.serverManager.writeFileResultProcess(processId,myImp.getSummaryResult());
        MyLog.debug(this,">>>>>>>>>>>>>>> Import SwipeCard Result : Successful");
     }
      catch (Exception e)
      {
      	MyLog.error(this,e);
      	MyLog.debug(this,">>>>>>>>>>>>>>> Import SwipeCard Result : ERROR Not Successful !!!!");
      	if (failure == null)
      	{
      	  failure = e;
      	}
      }
      
      this.alive("Process Data: " + id + " [" + i + " of " + vt.size() + "]");
    }
    
    
    // Reached after every id has been tried. Throwing here means the success messages below are
    // set only when no import failed.
    if (failure != null)
    {
      throw failure;
    }
    this.setMessage("Successful of ImportSwipeCard : " + vt.size());
    this.setFullMessage("Successful of ImportSwipeCard : " + vt.size() + "\n");
  }
  
  /**
   * Splits on both slash kinds, so "a/../b.csv" or "a\..\b.csv" throws, while "a/b.csv" and null
   * are returned unchanged.
   */
  private static String checkRelativeName(String name)
  {
    if (name == null)
    {
      return name;
    }
    for (String part : name.split("[/\\\\]"))
    {
      if (part.equals(".."))
      {
        throw new IllegalArgumentException("Invalid file name: " + name);
      }
    }
    return name;
  }
  

}
