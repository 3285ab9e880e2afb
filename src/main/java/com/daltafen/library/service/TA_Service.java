/*
 * Holds the user profile and parameter map shared by services, and creates an empty one on first
 * get when none was set.
 */
package com.daltafen.library.service;

import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;

public class TA_Service{	
	
	UProfile up = null;
	HashMap param = null;
	
	public void setUProfile(UProfile up){
		this.up = up;
	}
	
	public UProfile getUProfile(){
		if(up == null){
			up = new UProfile();
		}
		
		return up;
	}
	
	public void setParam(HashMap param){
		this.param = param;
	}
	
	public HashMap getParam(){
		if(param == null){
			param = new HashMap();
		}
		
		return param;
	}
}
