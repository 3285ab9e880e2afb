/*
 * Imports a data file into a table chosen by its XML mapping, once per entry of the process list,
 * which getProcessList fills with the single entry "All". Each pass resolves the data and mapping
 * files under the configured import folders. It reads the table name and field group from the
 * mapping's root element and runs MyImport, writing the import summary as the process result.
 * Failures are logged per pass, and the final message reports the list size.
 */
package com.daltafen.library.process;

import com.daltafen.library.cscimport.MyImport;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.ReadXml;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import org.jdom.Element;

public class ImportData extends MyProcess {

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
				
			MyLog.debug( this , "***** IMPORT DATA PROCESS *****" ) ;
			MyLog.debug( this , ">>data=" + data ) ;
			
			try {
				InitialEnvironment en = new InitialEnvironment( "GLOBAL" ) ;
				String xmlPath = en.getValue( "import-dir" ) ;
				String importPath = en.getValue( "dirimport-dir" ) ;
				String errorPath = en.getValue( "dirimport_error-dir" ) ;
				String fileName = (String) data.get( "fileName" ) ;
				String xmlName = (String) data.get( "xmlName" ) ;
				String importFile = inDir( importPath , fileName ) ;
				String xmlFile = inDir( xmlPath + "XML/" , xmlName ) ;
				ReadXml r = new ReadXml( xmlFile ) ;
				Element root = r.getRootElement() ;
				// table name
				String tableName = root.getAttributeValue( "table" ) ;
				String importGroup = root.getAttributeValue( "group" ) ;
				DbRecord rec = new InitialRecord( upf ).getDbRecord( tableName ) ;
				rec.setGroupfield( importGroup ) ;
				MyImport myImp = new MyImport( rec , 
						 					   importFile , 
						 					   xmlFile ) ;
				myImp.process() ;
				// write result
				StaticProperties.serverManager.writeFileResultProcess( processId , myImp.getSummaryResult() ) ;
				MyLog.debug( this , ">>>>>>>>>>>>>>> Import Data Result : Successful" ) ;
			} catch ( Exception e ) {
				MyLog.error( this , e ) ;
				MyLog.debug( this , ">>>>>>>>>>>>>>> Import Data Result : ERROR Not Successful !!!!" ) ;
			}
			alive( "Process Data: " + id + " [" + i + " of " + vt.size() + "]" );
		}
		// vt.size() counts every list entry, including passes whose import failed and was only
		// logged.
		setMessage( "Successful of ImportData : " + vt.size() ) ;
		this.setFullMessage( "Successful of ImportData : " + vt.size() + "\n" ) ;
	}

	/**
	 * joins a file name to its folder, the name must stay inside that folder
	 */
	private static String inDir( String base , String name ) throws IOException {
		// A null name skips the check; otherwise a name that is absolute, or that still starts
		// with .. after normalizing, is rejected, so x/../../y becomes ../y and fails.
		if( name != null ) {
			Path p = Paths.get( name ).normalize() ;
			if( p.getRoot() != null || p.startsWith( ".." ) ) {
				throw new IOException( "Invalid file name: " + name ) ;
			}
		}
		return base + name ;
	}

}
