/*
 * Rounds a number by passing it through a database record loaded with the name "Mround". The
 * record is built from the UProfile on first use and then reused, so up must be set before the
 * first rounding call.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.text.DecimalFormat;

public class RoundingTime {
	
	private String roundid = "";
	private double value = 0;
	
	UProfile up = null;
	
	private DbRecord recRound = null;
	
	public RoundingTime(){}
	
	public RoundingTime(String roundid){
		this.roundid = roundid;
	}
	
	public RoundingTime(String roundid,double value){
		this.roundid = roundid;
		this.value = value;
	}
	
	public RoundingTime(String roundid,double value,UProfile up){
		this.roundid = roundid;
		this.value = value;
		this.up = up;		
	}
	
	public void setRoundValue(double value){
		this.value = value;
	}
	
	public double getRounding(){
		return roundValue(value);
	}
	
	public double getRounding(double value){
		return roundValue(value);
	}
		
	public void setUProfile(UProfile up){
		this.up = up;
	}
	
	public UProfile getUProfile(){
		return this.up;
	}
	
	/**
	 * Clears the record, sets roundid and the value as text, then returns what the record gives
	 * back for "rounding". On any failure it returns 0.0, because a result of 0.00 formatted with
	 * "##.00" parses back to 0.0.
	 */
	private double roundValue(double value){
		double result = 0.00;
		DecimalFormat dicimalFormula = new DecimalFormat("##.00");
		try
		{
			if(recRound == null){
				recRound = new InitialRecord(up).getDbRecord("Mround");	
			}
			recRound.clearField();
			recRound.set("roundid", roundid);
			recRound.set("rounding", String.valueOf(value));
			return Double.parseDouble(recRound.getString("rounding"));
			
		}catch(Exception e){
			MyLog.error(this, e);
			return Double.parseDouble(dicimalFormula.format(result));
		}
	}
		
	
}
