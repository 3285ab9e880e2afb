/*
 * A Thread that collects the mail fields from, to, cc, subject and message in a map and sends them
 * when run. Each setter creates the map if it is absent. setParam replaces the map outright, so
 * calling it after the setters drops their values. Call start only after every field is set; a
 * send failure is printed from run and not rethrown.
 */
package com.daltafen.library.util.mail;

import com.daltafen.library.mail.SendMail;
import com.daltafen.library.utilities.CheckNull;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class SendMailService extends Thread{
	private HashMap param = null;
	private static final Logger logger = Logger.getLogger(SendMailService.class);
	
	public void setParam(HashMap param){
		this.param = param;
	}
	
	public void setFrom(String from){
		checkParamNull();
		param.put("from", from);
	}
	
	public void setTo(String to){
		checkParamNull();
		param.put("to", to);
	}
	
	public void setCC(String cc){
		checkParamNull();
		param.put("cc", cc);
	}
	
	public void setSubject(String subject){
		checkParamNull();
		param.put("subject", subject);
	}
	
	public void setMessage(String message){
		checkParamNull();
		param.put("message", message);
	}
	
	private void sendMail()throws Exception{
		CheckNull check = new CheckNull();
		// A key that is absent gives null here, and chkNullString receives it. If no setter or
		// setParam ran, param itself is null, and the resulting exception is caught in run.
		String from = check.chkNullString((String)param.get("from"));
		String to = check.chkNullString((String)param.get("to"));
		String cc = check.chkNullString((String)param.get("cc"));
		String subject = check.chkNullString((String)param.get("subject"));
		String message = check.chkNullString((String)param.get("message"));
		logger.info("Form : "+from);
		logger.info("To : "+to);
		logger.info("CC : "+cc);
		logger.info("Subject : "+subject);
		SendMail sm = new SendMail("",from,to,cc,subject,message);
		sm.send();
	}
	
	private void checkParamNull(){
		if(param == null){
			param = new HashMap();
		}
	}
	
	public void run(){
		try {
			this.sendMail();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
