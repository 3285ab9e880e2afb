/*
 * Imports a dated swipe-card file into a table named in the queue data, once for each pass.
 * process reads five queue values through checkConditionData, then builds the pass list. For each
 * pass it resolves folders from the GLOBAL environment, builds the file name with getFileFormat,
 * and runs MyImport against a record for that table. It writes the import summary under this
 * process id. A failing pass is logged and recorded in the process message, later passes still
 * run, and process itself does not rethrow an Exception.
 */
package com.daltafen.library.process;

import com.daltafen.library.cscimport.MyImport;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.StringTokenizer;
import java.util.Vector;

public class ImportSwipeCardAuto extends MyProcess
{
  public Vector getProcessList()
  {
    Vector v = new Vector();
    v.addElement("All");
    return v;
  }
  
  /**
   * Rejects a name when any segment split on slash or backslash is exactly "..", as in
   * "in/../x.txt". Segments such as "..." or "..x" are kept. Only the final file name and the XML
   * name pass through here; the folder paths from the environment are not checked.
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
  
  /**
   * Returns the queue value, or "" when the key is absent. Absent and blank keys are only logged,
   * so callers receive "" instead of an exception. A non-String value throws ClassCastException.
   */
  private String checkConditionData(String dataName)
  {
    String result = "";
    if (!this.data.containsKey(dataName))
    {
      MyLog.error("Can't get " + dataName + " in CSC_QUQUE !!!");
    }
    else
    {
      result = (String)this.data.get(dataName);
      if (result.equals("")) 
      {
        MyLog.error(dataName + " in CSC_QUQUE !!! is blank");
      }
    }
    return result;
  }
  
  public void process()
    throws Exception
  {
    try 
    {
    
	    Vector vt = this.processList;
	    
	    // These values are read once, before the loop, so every pass shares the same name format,
	    // file type, XML name and table.
	    String processList = checkConditionData("processlist");
	    String fileNameFormat = checkConditionData("filenameformat");
	    String fileType = checkConditionData("filetype");
	    String xmlName = checkConditionData("xmlname");
	    String tableName = checkConditionData("tablename");
	    
	    System.out.println("ProcessList : " + processList);  
	    System.out.println("fileNameFormat : " + fileNameFormat);
	    System.out.println("fileType : " + fileType);
	    System.out.println("xmlName : " + xmlName);
	    System.out.println("tableName : " + tableName);

	    // With no process list supplied, it is built from the "processlist" queue value split on
	    // "#". StringTokenizer skips empty tokens, so "A##B" gives two passes, and an empty value
	    // gives none.
	    if (vt == null)
	    {
	      StringTokenizer tokenizer = null;
	      vt = new Vector();
	      tokenizer = new StringTokenizer(processList, "#");
	      while (tokenizer.hasMoreTokens()) 
	      { 
	    	vt.add(tokenizer.nextToken());
	      }                
	    }
	    
	    // The flag only suppresses the success message below. Callers learn of a failure only
	    // through the message set in the inner catch.
	    boolean failed = false;
	    for (int i = 0; i < vt.size() && !this.isCancle(); i++)
	    {
	      String id = (String)vt.elementAt(i);
	      // The profile is fetched fresh for each pass.
	      UProfile up = getUProfile();
	      
	      try
	      {
	    	  
	        // The environment is read inside the per-pass try, so a failure here counts as a
	        // failed pass and does not stop the loop.
	        InitialEnvironment en = new InitialEnvironment("GLOBAL");
	        String xmlPath = en.getValue("import-dir");
	        String importPath = en.getValue("dirimport-dir");        
	        System.out.println("xmlPath : " + xmlPath); 
	        System.out.println("importPath : " + importPath); 
	        
	        // A non-empty DIRIMPORT_SWIPEAUTO-dir replaces dirimport-dir as the folder holding the
	        // import file.
	        if (!en.getValue("DIRIMPORT_SWIPEAUTO-dir").equals("")) {
	        	importPath = en.getValue("DIRIMPORT_SWIPEAUTO-dir");
	        }
	        
	        en.getValue("dirimport_error-dir");
	        
	        // The name is recomputed on each pass, but the id is not part of it. Every pass
	        // therefore imports the same file with the same XML definition.
	        String fileName = checkRelativeName(getFileFormat(fileNameFormat) + "." + fileType);	        
	        System.out.println("fileName : " + fileName); 
	        // The profile fetched for this pass opens the record, and setColumn("*") takes every
	        // column of the table.
	        DbRecord rec = new InitialRecord(up).getDbRecord(tableName);
	        rec.setColumn("*");
	        // Unlike ImportSwipeCard, the queue data is not passed to the importer, and the table
	        // comes from the tablename queue value.
	        MyImport myImp = new MyImport(rec,importPath+fileName,xmlPath+"XML/"+checkRelativeName(xmlName));
	        
	        myImp.process();
	        // Each pass writes its summary under the same processId.
	        StaticProperties.serverManager.writeFileResultProcess(this.processId,myImp.getSummaryResult());
	        
	        MyLog.debug(this,">>>>>>>>>>>>>>> Import SwipeCard Result : Successful");
	        
	        // Progress is reported only after a pass succeeds. The index is zero-based, so with
	        // two passes the first reports "[0 of 2]".
	        this.alive("Process Data: " + id + " [" + i + " of " + vt.size() + "]");
	      }
	      catch (Exception e)
	      {
	    	MyLog.error(this,e);
	        // The message carries the pass count, not the failing index. Each failure overwrites
	        // the previous message, so only the last error remains.
	        this.setMessage("Error of ImportSwipeCard : " + vt.size() + "\n" + e);
	        this.setFullMessage("Error of ImportSwipeCard : " + vt.size() + "\n" + e);
	        failed = true;
	      }
	    }
	    
	    if (!failed)
	    {
	      this.setMessage("Successful of ImportSwipeCard : " + vt.size());
	      this.setFullMessage("Successful of ImportSwipeCard : " + vt.size() + "\n");
	    }
    }
    catch (Exception e)
    {
      // Exceptions raised before the loop, such as a non-String queue value, end up here. They are
      // logged and not rethrown, and this catch sets no message.
      MyLog.error(this,e);
      MyLog.debug(this,">>>>>>>>>>>>>>> Import SwipeCard Result : ERROR Not Successful !!!!");
    }
  }
  
  /**
   * Builds the file name from a "#"-separated format of prefix, date pattern and suffix. For
   * example, "ATT#YYYYMMDD#_in" yields "ATT" followed by the formatted date and "_in".
   */
  public String getFileFormat(String fileNameFormat)
  {
    String result = "";
    String fixStartName = "";
    String fixEndName = "";
    
    try
    {
      // fileNameFormat is "<prefix>#<date format>#<suffix>"
      fixStartName = fileNameFormat.substring(0, fileNameFormat.indexOf("#"));
      
      // For "ATT#YYYYMMDD#_in", the first "#" is at index 3, which gives prefix "ATT", tmp
      // "YYYYMMDD#_in", format "YYYYMMDD" and suffix "_in". Any further "#" stays in the suffix,
      // so "A#F#x#y" gives suffix "x#y". With only one "#", the next substring throws and the
      // result is the prefix alone. With no "#", the result is "".
      String tmp = fileNameFormat.substring(fileNameFormat.indexOf("#") + 1, fileNameFormat.length());
      
      String format = tmp.substring(0, tmp.indexOf("#"));
      
      fixEndName = tmp.substring(tmp.indexOf("#") + 1, tmp.length());
      
      // The date parts all come from this one calendar, after any beforeday shift.
      CscCalendar csc = new CscCalendar();
      
      // beforeday moves the calendar back that many days before formatting. A non-numeric value
      // throws, is caught below, and leaves the date part empty, so only prefix and suffix remain.
      if (!checkConditionData("beforeday").equals(""))
      {
        // checkConditionData logs an error whenever beforeday is absent, so an absent key adds an
        // error line on every call, even though the shift is optional.
        int day = Integer.parseInt(checkConditionData("beforeday"));
        csc.decDate(day);
      }
      
      // Pattern names match case-insensitively. MONTH means the upper-cased short English month
      // name, and TT or TTTT use the Thai year getters.
      if (format.equalsIgnoreCase("DD-MM-YYYY"))
      {
        result = csc.getDD() + "-" + csc.getMM() + "-" + csc.getEngYYYY();
      }
      else if (format.equalsIgnoreCase("DD-MM-YY"))
      {
        result = csc.getDD() + "-" + csc.getMM() + "-" + csc.getEngYY();
      }
      else if (format.equalsIgnoreCase("DD-MONTH-YYYY"))
      {
        result = csc.getDD() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getEngYYYY();
      }
      else if (format.equalsIgnoreCase("DD-MONTH-YY"))
      {
        result = csc.getDD() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getEngYY();
      }
      else if (format.equalsIgnoreCase("DDMMYYYY"))
      {
        result = csc.getDD() + "" + csc.getMM() + "" + csc.getEngYYYY();
      }
      else if (format.equalsIgnoreCase("DDMMYY"))
      {
        result = csc.getDD() + "" + csc.getMM() + "" + csc.getEngYY();
      }
      else if (format.equalsIgnoreCase("DDMONTHYYYY"))
      {
        result = csc.getDD() + "" + csc.getEngShortMonth().toUpperCase() + "" + csc.getEngYYYY();
      }
      else if (format.equalsIgnoreCase("DDMONTHYY"))
      {
        result = csc.getDD() + "" + csc.getEngShortMonth().toUpperCase() + "" + csc.getEngYY();
      }
      else if (format.equalsIgnoreCase("YYYY-MM-DD"))
      {
        result = csc.getEngYYYY() + "-" + csc.getMM() + "-" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("YY-MM-DD"))
      {
        result = csc.getEngYY() + "-" + csc.getMM() + "-" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("YYYY-MONTH-DD"))
      {
        result = csc.getEngYYYY() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("YY-MONTH-DD"))
      {
        result = csc.getEngYY() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("YYYYMMDD"))
      {
        result = csc.getEngYYYY() + "" + csc.getMM() + "" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("YYMMDD"))
      {
        result = csc.getEngYY() + "" + csc.getMM() + "" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("YYYYMONTHDD"))
      {
        result = csc.getEngYYYY() + "" + csc.getEngShortMonth().toUpperCase() + "" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("YYMONTHDD"))
      {
        result = csc.getEngYY() + "" + csc.getEngShortMonth().toUpperCase() + "" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("YYYYMMDD-decDate"))
      {
        // This pattern calls decDate() in addition to any beforeday shift.
        csc.decDate();
        result = csc.getEngYYYY() + "" + csc.getMM() + "" + csc.getDD();
      }
      
      else if (format.equalsIgnoreCase("DD-MM-TTTT"))
      {
        result = csc.getDD() + "-" + csc.getMM() + "-" + csc.getThaiYYYY();
      }
      else if (format.equalsIgnoreCase("DD-MM-TT"))
      {
        result = csc.getDD() + "-" + csc.getMM() + "-" + csc.getThaiYY();
      }
      else if (format.equalsIgnoreCase("DD-MONTH-TTTT"))
      {
        result = csc.getDD() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getThaiYYYY();
      }
      else if (format.equalsIgnoreCase("DD-MONTH-TT"))
      {
        result = csc.getDD() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getThaiYY();
      }
      else if (format.equalsIgnoreCase("DDMMTTTT"))
      {
        result = csc.getDD() + "" + csc.getMM() + "" + csc.getThaiYYYY();
      }
      else if (format.equalsIgnoreCase("DDMMTT"))
      {
        result = csc.getDD() + "" + csc.getMM() + "" + csc.getThaiYY();
      }
      else if (format.equalsIgnoreCase("DDMONTHTTTT"))
      {
        result = csc.getDD() + "" + csc.getEngShortMonth().toUpperCase() + "" + csc.getThaiYYYY();
      }
      else if (format.equalsIgnoreCase("DDMONTHTT"))
      {
        result = csc.getDD() + "" + csc.getEngShortMonth().toUpperCase() + "" + csc.getThaiYY();
      }
      else if (format.equalsIgnoreCase("TTTT-MM-DD"))
      {
        result = csc.getThaiYYYY() + "-" + csc.getMM() + "-" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("TT-MM-DD"))
      {
        result = csc.getThaiYY() + "-" + csc.getMM() + "-" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("TTTT-MONTH-DD"))
      {
        result = csc.getThaiYYYY() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("TT-MONTH-DD"))
      {
        result = csc.getThaiYY() + "-" + csc.getEngShortMonth().toUpperCase() + "-" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("TTTTMMDD"))
      {
        result = csc.getThaiYYYY() + "" + csc.getMM() + "" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("TTMMDD"))
      {
        result = csc.getThaiYY() + "" + csc.getMM() + "" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("TTTTMONTHDD"))
      {
        result = csc.getThaiYYYY() + "" + csc.getEngShortMonth().toUpperCase() + "" + csc.getDD();
      }
      else if (format.equalsIgnoreCase("TTMONTHDD"))
      {
        result = csc.getThaiYY() + "" + csc.getEngShortMonth().toUpperCase() + "" + csc.getDD();
      }
      else
      {
        // An unrecognised pattern is inserted literally, so "ATT#FOO#_in" yields "ATTFOO_in".
        MyLog.error("Can't get FileNameFormat [" + format + "] in System !!! ");
        result = format;
      }
    }
    catch (Exception e)
    {
      // The prefix and suffix keep whatever was parsed before the failure, and the date part stays
      // as it was when the exception occurred.
      MyLog.error("FileNameFormat in CSC_QUQUE is wrong !!! [#FORMAT#] : " + fileNameFormat + "\n" + e);
    }
    
    // The caller appends "." and the file type to this value, so "ATT#YYYYMMDD#_in" with type
    // "txt" gives "ATT", the date, "_in.txt".
    return fixStartName + result + fixEndName;
  }
}
