/*
 * Builds an HTML table of one employee's shifts over a date range and returns it as a string.
 * getDWRData reads the employee id and the two dates from the parameter array and loads the
 * matching Memployee rows. For each row it fetches the Mtime0 time record through getTimeRecord,
 * generates a WorkingShift for the range, adjusts it, and writes one row per Shift. Header labels
 * switch between English and Thai on the profile's "lang" value. escapeSql and escapeHtml quote
 * the employee id for the where clauses and the heading.
 */
package com.daltafen.library.dwr;

import com.daltafen.library.databean.Mtime0;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;
import com.daltafen.library.timeattendance.WorkingShift;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.text.DecimalFormat;
import java.util.Iterator;

public class Show_working_dwr extends DWR_base
{

	
	
	public String getDWRData( String[] av_params )
	{
		// Runs before anything below reads up, which holds the language and is passed to every
		// inquiry.
		setUProfile();
		
		String 					html 		= "";
		
		// Add  Head
		html += this.getHeaderFrame();
		
		// Parameters are positional: index 0 is the employee id, 1 the start date and 2 the end
		// date, and both dates are parsed by CscCalendar.
		String 					employeeid  = chkEmptyData(av_params,0);
		String 					start_date  = chkEmptyData(av_params,1);
		String 					end_date  	= chkEmptyData(av_params,2);
		
		CscCalendar 			cs_start_date 	= new CscCalendar(start_date);
		CscCalendar 			cs_end_date 	= new CscCalendar(end_date);
		
		// Formats the in and out times to two decimals, so 8.5 prints as 8.50 and 17 as 17.00.
		DecimalFormat			dcf 		= new DecimalFormat("0.00"); 
		
		
				
		// If any step below throws, the catch still closes the table, and the rows already built
		// stay in the output.
		try
		{
			// start table 
			html += "<table cellspacing='1' cellpadding='0' width='100%' align='center' border='0'>";
			
			html += "<tr bgcolor='#0099cc'>";
			// Only a "lang" of ENG, in any case, gives English labels; every other value gives
			// Thai. The colspan of 6 matches the six columns below.
			if		( up.get("lang").equalsIgnoreCase("ENG") )			{	html += "<td colspan='6' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;Working Information&nbsp;:&nbsp;"+escapeHtml(employeeid)+"&nbsp;:&nbsp;"+getEmployeeName(employeeid)+"&nbsp;:&nbsp;</strong></td>";
			}else																{	html += "<td colspan='6' align='center' class='txt_normal'><strong>&nbsp;:&nbsp;ข้อมูลการทำงาน&nbsp;:&nbsp;"+escapeHtml(employeeid)+"&nbsp;:&nbsp;"+getEmployeeName(employeeid)+"&nbsp;:&nbsp;</strong></td>";
			}
			html += "</tr>";
			
			// Add headerdetail 			
			html += "<tr align='center' bgcolor='#0099cc'>";
			
			if		( up.get("lang").equalsIgnoreCase("ENG") )
			{
				html += "<td class='txt_normal' width='15%'><strong>Date&nbsp;</strong></td>";
				html += "<td class='txt_normal' width='15%'><strong>Time Code&nbsp;</strong></td>";
				html += "<td class='txt_normal' width='40%'><strong>Description&nbsp;</strong></td>";
				html += "<td class='txt_normal' width='10%'><strong>Day Type&nbsp;</strong></td>";
				html += "<td class='txt_normal' width='10%'><strong>Time In&nbsp;</strong></td>";
				html += "<td class='txt_normal' width='10%'><strong>Time Out&nbsp;</strong></td>";
			}else
			{
				html += "<td class='txt_normal' width='15%'><strong>วันที่&nbsp;</strong></td>";
				html += "<td class='txt_normal' width='15%'><strong>รหัสกะ&nbsp;</strong></td>";
				html += "<td class='txt_normal' width='40%'><strong>รายละเอียด&nbsp;</strong></td>";
				html += "<td class='txt_normal' width='10%'><strong>ประเภทวัน&nbsp;</strong></td>";
				html += "<td class='txt_normal' width='10%'><strong>วันรูดเข้า&nbsp;</strong></td>";
				html += "<td class='txt_normal' width='10%'><strong>วันรูดออก&nbsp;</strong></td>";
			}
	
			
			html += "</tr>";
			
			
			// Add data to table
			DbInquiry		inq_m 		= new InitialInquiry(up).getDbInquiry();
			// The employee id is quoted with escapeSql, so O'Neil becomes O''Neil inside the
			// literal.
			inq_m.initMyTable("Memployee", "employeeid='"+escapeSql(employeeid)+"'","" );
			inq_m.setColumn("employeeid, runno, emp_position, emp_group, branch, job, bossid, emp_level, workarea,bu1, bu2, bu3, bu4, bu5, costcenter, salatype, currency, salary, emp_every, time0, companyid, status, startdate, resigndate" );
			inq_m.refresh();
			
			
			
			while ( inq_m.next() )
			{
				DbRecord 			final_rec 	= inq_m.getCurrentDbRecord();
				
				
				Mtime0				m_time0		= this.getTimeRecord( final_rec.getString( "time0" ) );
				
				// A null comes back when no Mtime0 row matches or the lookup throws; that employee
				// is skipped and produces no rows.
				if ( m_time0 == null )
				{
					MyLog.error(this, "Time record not found for employee :> "+final_rec.getString("employeeid"));
					continue;
				}
				
				m_time0.setEmpRec( final_rec );
				
				
				// Get working shift 
				WorkingShift 		work_shift 	= m_time0.genWorkingShift( 
																			new CscCalendar( cs_start_date.getTimestamp() ) , 
																			new CscCalendar( cs_end_date.getTimestamp() ) 
																		);
				MyLog.debug(this,"Working Shift of :> "+final_rec.getString("employeeid"));
				MyLog.debug(this, work_shift.getUprofile() , work_shift.toString() );
				MyLog.debug(this, work_shift.getUprofile() , work_shift.keySet().toString() );
				MyLog.debug(this, work_shift.getUprofile() , "----------------------------------------------------------------------------" );
				
				
				
				// adjust 
				work_shift.setUProfile( up );
				work_shift.setEmployeeid ( final_rec.getString("employeeid") );
				// The rows below are read from the shifts after adjust, not from the generated
				// shifts logged above.
				work_shift.adjust();
				
				MyLog.debug(this, work_shift.getUprofile() , "<<< ADJUST >>>" );
				MyLog.debug(this, work_shift.getUprofile() , work_shift.toString() );
				
				// list data 
				Iterator  			IT 	= work_shift.keySet().iterator();
				
				// Nested walk: the outer loop covers each DayShift in the working shift, and the
				// inner loop writes one table row for each Shift in that day.
				while ( IT.hasNext() )
				{
					String						key   		= (String)IT.next();
					DayShift					d_shift 	= (DayShift)work_shift.get( key );
					
					Iterator  			IT1 	= d_shift.keySet().iterator();
					
					while ( IT1.hasNext() )
					{
						String					key1   		= (String)IT1.next();
						Shift					sh   		= (Shift)d_shift.get( key1 ) ;
						
						html += "<tr align='center'>";
						
						html += "<td class='desc'>";
						html += ""+sh.getShiftDate().getDDMMYYYY()+"";
						html += "</td>";
						
						html += "<td class='desc'>";
						html += ""+sh.getResultTimeCode()+"";
						html += "</td>";
						
						html += "<td class='desc'>";
						html += ""+this.getTimeDesc( sh.getResultTimeCode() )+"";
						html += "</td>";
						
						html += "<td class='desc'>";
						html += ""+sh.getEventGroup()+"";
						html += "</td>";
						
						html += "<td class='desc'>";
						// getCSCTime gives a decimal time, which the two-decimal format prints.
						html += ""+dcf.format(sh.getResult_c_dt_in().getCSCTime())+"";
						html += "</td>";
						
						html += "<td class='desc'>";
						html += ""+dcf.format(sh.getResult_c_dt_out().getCSCTime())+"";
						html += "</td>";
						
						html += "</tr>";
					}
				}
			}
	
			
			html += "</table>";
			
		}catch (Exception e)
		{
			// The error is logged rather than rethrown, so the caller still gets a closed table
			// and the footer frame.
			MyLog.error(this,e);
			html += "</table>";
		}
		
		
		html += this.getBelowFrame();
		return html;
	}      
	
	
	
	/**
	 * Returns the Mtime0 for the given time0id, or null when no row matches or the query fails.
	 */
	public Mtime0 getTimeRecord( String av_time0id )
	{
		Mtime0			rec 	= null;
		
		try
		{
			DbInquiry		inq 		= new InitialInquiry(up).getDbInquiry();
			inq.initMyTable("Mtime0", "time0id='"+escapeSql(av_time0id)+"'", "" );
			inq.setColumn("*");
			inq.setFatchAll( true );
			inq.refresh();
			
			while ( inq.next() )
			{
				// If several rows share the id, the last one read is returned.
				rec = (Mtime0)inq.getCurrentDbRecord();
			}
			
			return rec;
		}catch (Exception e)
		{
			MyLog.error(this,e);
		}
		
		return rec;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	protected String escapeSql( String value )
	{
		// A null value stays null; otherwise each single quote is doubled.
		return value == null ? null : value.replace("'", "''");
	}

	// Encodes plain text for output inside HTML
	private static String escapeHtml( String value )
	{
		// A null value becomes an empty string, so it writes nothing into the page.
		if ( value == null ) return "";
		StringBuilder sb = new StringBuilder( value.length() );
		for ( char c : value.toCharArray() )
		{
			// Only these five characters are replaced; for example a<b becomes a&lt;b.
			switch ( c )
			{
				case '&':  sb.append("&amp;");  break;
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;");  break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
