/*
 * Reuses the parent's plan cost calculation but supplies a reflectively loaded RSecurity_Memp_plan
 * security manager, or null if loading fails.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.RSecurityManager;

public class Simmempl_plain_rep_month extends Simmempl_plain_rep {
 public RSecurityManager getSecurity(){
			RSecurityManager rm= null;
			
			try{
				rm = (RSecurityManager) Class.forName("com.daltafen.library.security.RSecurity_Memp_plan").newInstance();
			}catch(Exception ex){ 
				ex.printStackTrace();
			}
			return rm;
		}
}
