/*
 * Holds one loaded row as a map from lower-cased column alias to string value, plus the child
 * lists loaded for that row, stored by name.
 */
package com.daltafen.library.databean;

import java.text.DecimalFormat;
import java.util.HashMap;

public class MyDataRec {
	private HashMap<String,String> c_rec=null;
	private HashMap<String,MyDataList> child=null;
	DecimalFormat df=new DecimalFormat();
	
	public MyDataRec() {
		c_rec=new HashMap<String,String>();
		child=new HashMap<String,MyDataList>();
	}
	
	public void setData(String key,String value)
	{
		// Keys are lower-cased both on write and on read, so lookups ignore case.
		c_rec.put(key.toLowerCase(), value);
	}
	
	public void setData(String key,int value)
	{
		setData(key,new StringBuilder().append(value).toString());
	}
	
	public void setData(String key,double value)
	{
		// Stored as Java's decimal text for the value, so 2.5 gives "2.5".
		setData(key,new StringBuilder().append(value).toString());
	}

	public String getString(String key) throws Exception {
		// Returns null for a column that was never set.
		return c_rec.get(key.toLowerCase());
	}
	
	public void putChild(String child_name,MyDataList child){
		this.child.put(child_name, child);
	}
	
	public MyDataList getChild(String child_name){
		return child.get(child_name);
	}
}
