/*
 * Builds one HTML mail per boss email address, listing for each employee the detail string
 * returned by the database function GetAllAbsents over a date window. process runs a single
 * grouped query. It folds the rows into a map from email to accumulated table rows: the header
 * once, then one detail block per row. It then appends a shared footer to each entry and hands it
 * to sendMail. Every builder emits only <tr><td> rows, and sendMail wraps them in one table.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.mail.SendMail;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.CscCalendar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Sm_info_work_boss extends MyProcess {

	public Sm_info_work_boss() {
		super();
	}
	@Override
	public Vector getProcessList() {
		Vector vc = new Vector();
		vc.add("ALL");
		return vc;
	}	
	@Override
	public void process() {
		// st and en bound both the DATEID filter and the range passed to GetAllAbsents. st is
		// shifted from the current date by setDate(21) and decMonth(1), while en is a fresh
		// calendar left unchanged.
		CscCalendar st =new CscCalendar();
		st.setDate(21);
		st.decMonth(1);
		CscCalendar en =new CscCalendar();
		HashMap<String, String>hm =new HashMap<String, String>();
		try{
			StringBuffer sql =new StringBuffer();
			sql.append("select vw.BOSSID,'เรียน คุณ'+m.FNAME+'  '+m.LNAME as BOSSNAME,m.EMAIL as EMAIL_BOSS, ");
			sql.append("'รหัสพนักงาน '+vw.EMPLOYEEID+'  '+vw.EMP_NAME+'  '+vw.POSITION as EMP_HEADER, ");
			sql.append("vw.POSITION as EMP_POSITION,SENDFROM,LINE1,LINE2, ");
			sql.append("dbo.GetAllAbsents(vw.EMPLOYEEID,'"+st.getYYYYMMDD()+"','"+en.getYYYYMMDD()+"') as Detail ");
			sql.append("From VW_MAIL_FOREMP_KSG_BOSS vw ");
			sql.append("left join MEMPLOYEE m on (vw.BOSSID=m.EMPLOYEEID) ");
			sql.append("where DATEID between '"+st.getYYYYMMDD()+"' and '"+en.getYYYYMMDD()+"' ");
			// Grouping on the employee and all boss and text columns folds an employee's several
			// DATEID rows into one row, as long as those other columns match.
			sql.append("group by vw.EMPLOYEEID,vw.BOSSID,vw.POSITION,m.EMAIL,vw.EMP_NAME,m.FNAME,m.LNAME,SENDFROM,LINE1,LINE2 ");
			sql.append("order by BOSSID ");
			DataSet ds =new DataSet(sql.toString(),	getUProfile().get("dbname"),"TTIME_CURRENT1");
			ds.initConnection(getUProfile());
			// Rows are keyed by the boss's email, not BOSSID. Two bosses sharing an address get
			// one mail whose header uses the first row's BOSSNAME and LINE1. A null email gathers
			// under the null key, which sendMail later skips. Example: employees A and B under one
			// address give header + detail(A) + detail(B).
			while(ds.next()){
				if (hm.containsKey(ds.getString("email_boss"))){
					hm.put(ds.getString("email_boss"), hm.get(ds.getString("email_boss"))+getDetailMail(ds.getString("emp_header"),ds.getString("detail"),ds.getString("line2"),ds.getString("sendfrom")));
				}else{
					hm.put(ds.getString("email_boss"), getHeaderMail(ds.getString("bossname"),ds.getString("line1"))+getDetailMail(ds.getString("emp_header"),ds.getString("detail"),ds.getString("line2"),ds.getString("sendfrom")));
				}
			}
		}catch(Exception e){e.printStackTrace();}
		// Sending runs even if the query loop failed part way, so whatever was gathered is still
		// mailed. An exception from one send is printed and the remaining sends go on.
		try{
			 Iterator<String> it = hm.keySet().iterator();
			 while (it.hasNext()) {
			        String key = it.next();
			        String value = hm.get(key);
			        try {
			        	sendMail(key,value+getFooterMail());
			        } catch (Exception e) {e.printStackTrace();}
			 }
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Fixed closing rows, appended once after all detail blocks of a mail.
	 */
	private String getFooterMail() {
		StringBuffer Result=new StringBuffer();
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;ดังนั้นท่าน ช่วยกรุณาแจ้งให้พนักงานปรับปรุงข้อมูลในระบบ myHR หรือแจ้งเจ้าหน้าที่ฝ่ายบริหารทรัพยากรบุคคลเพื่อประโยชน์ของพนักงานใต้บังคับบัญชาของท่าน</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>\n");
		Result.append("<tr><td>ฝ่ายบริหารทรัพยากรบุคคล</td></tr>\n");
		return Result.toString();
	}
	/**
	 * Opening rows written once per email: the BOSSNAME greeting, a spacer, LINE1 indented by five
	 * non-breaking spaces, and another spacer.
	 */
	private String getHeaderMail(String sendto,String line1){
		StringBuffer Result=new StringBuffer();
		Result.append("<tr><td>"+sendto+"</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+line1+"</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>\n");
		return Result.toString();
	}
	private String getDetailMail(String empHeadder,String detail,String line2,String sendfrom) {
		StringBuffer Result=new StringBuffer();
		// A null detail gives no date rows.
		String[] arrList =detail==null ? new String[0] : detail.split("#");
		
		Result.append("<tr><td>"+empHeadder+"</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<U>วันที่</U></td></tr>\n");
		// The loop starts at index 1, so the text before the first '#' is dropped. "x#a#b" yields
		// rows a and b, and a detail with no '#' yields no date rows.
		for(int i=1;i<arrList.length;i++){
			Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+arrList[i]+"</td></tr>\n");	
		} 
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>\n");
		Result.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td></tr>\n");
		return Result.toString();
	}
	/**
	 * Does nothing when email is null. The sender comes from the GLOBAL environment's
	 * mailauth-username value. cc and subject are read from data as Strings, so every mail sent by
	 * one process call shares them.
	 */
	private void sendMail(String email,String content){
		if(email!=null){
			CscCalendar cc2 = new CscCalendar();
			cc2.decDate(2);
			InitialEnvironment ine =new InitialEnvironment("GLOBAL");	
			String from=ine.getValue("mailauth-username");
			String head =	"<br><br>";
			SendMail sm = new SendMail("",
						   from,
						   email,
						   (String)data.get("cc"),
						   (String)data.get("subject"),
						   new StringBuilder(String.valueOf(head)).append("<table>").append(content).append("</table>").toString());
			sm.send();
		}
	}
}
