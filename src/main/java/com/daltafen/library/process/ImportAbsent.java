/*
 * Runs an absence import for each entry of the process list, which getProcessList fills with the
 * single entry "All". Each pass opens the table named by data's tableImport, or tabsent_nstda when
 * it is absent, and hands the data file and its XML mapping to MyImport_Absent. It then stores the
 * importer's error text as the message and its summary as the process result. A failed pass is
 * logged and the loop goes on.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

public class ImportAbsent extends MyProcess {

	@Override
	public Vector getProcessList() {
		Vector v = new Vector() ;
		v.addElement("All") ;
		return v ;
	}

	@Override
	public void process() throws Exception {
		Vector vt = processList ;
		for( int i=0 ; i<vt.size() && !isCancle() ; i++ ) {
			String id = (String) vt.elementAt( i ) ;
				
			MyLog.debug( this , "***** IMPORT Absent PROCESS *****" ) ;
			MyLog.debug( this , ">>data=" + data ) ;
			
			try {
				 InitialEnvironment en = new InitialEnvironment( "GLOBAL" ) ;
				String xmlPath = en.getValue( "import-dir" ) ;
				String importPath = en.getValue( "dirimport-dir" ) ;
				String errorPath = en.getValue( "dirimport_error-dir" ) ;
				
				DbRecord rec = null ;
				if( data.get( "tableImport" ) != null ) {
					rec = new InitialRecord( upf ).getDbRecord( (String) data.get( "tableImport" ) ) ;
				}else {
					rec = new InitialRecord( upf ).getDbRecord( "tabsent_nstda" ) ;
				}
				
				// set Param
				rec.setParam( data ) ;
				rec.setColumn( "*" ) ;
				
				// fileName is looked up in dirimport-dir and xmlName in the XML subfolder of
				// import-dir; a name failing the inDir check throws and ends this pass.
				MyImport_Absent myImp = new MyImport_Absent( rec , 
						 									 inDir( importPath , (String) data.get( "fileName" ) ) , 
						 									 inDir( xmlPath + "XML/" , (String) data.get( "xmlName" ) ) ,
						 									 data ) ;
				myImp.process() ;
				setMessage( myImp.getMsg_error().toString() ) ;
				// write result
				 StaticProperties.serverManager.writeFileResultProcess( processId , myImp.getSummaryResult() ) ;
				
				MyLog.debug( this , ">>>>>>>>>>>>>>> Import Absent Result : Successful" ) ;
			} catch ( Exception e ) {
				MyLog.error( this , e ) ;
				MyLog.debug( this , ">>>>>>>>>>>>>>> Import Absent Result : ERROR Not Successful !!!!" ) ;
			}
			
			alive( "Process Data: " + id + " [" + i + " of " + vt.size() + "]" );
		}
	}

	/**
	 * joins a file name to its folder, the name must stay inside that folder
	 */
	private static String inDir( String base , String name ) throws IOException {
		// Normalizing first lets sub/../f.csv through, while a/../../f.csv, which normalizes to
		// ../f.csv, is rejected, as is any absolute path; base and the unnormalized name are
		// joined with no separator added.
		if( name != null ) {
			Path p = Paths.get( name ).normalize() ;
			if( p.getRoot() != null || p.startsWith( ".." ) ) {
				throw new IOException( "Invalid file name: " + name ) ;
			}
		}
		return base + name ;
	}
	
	

}
