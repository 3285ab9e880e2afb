/*
 * Opens the file named by serfile under process/condition in the GLOBAL temp-dir, deserializes a
 * HashMap from it, and prints and returns its __screen_value entry. Any exception, such as a
 * missing file, returns an empty string, while a missing key returns null.
 */
package com.daltafen.fix;

import com.daltafen.library.session.InitialEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class ViewSerializeFile {
	String serfile ="";
	public String getSerFile() {
		return serfile;
	}

	public void setSerFile(String serFile) {
		this.serfile = serFile;
	}
	public String getScreenValue(){
		String FileName = new InitialEnvironment("GLOBAL").getValue("temp-dir")
		+"/process/condition/"+getSerFile();
		FileInputStream fi = null;
		String screen_value = "";
		try {
			fi = new FileInputStream(FileName);
			ObjectInputStream oi = new ObjectInputStream(fi);
			
			//Read objects
			HashMap data = (HashMap)oi.readObject();
			screen_value = (String)data.get("__screen_value");
			System.out.println(screen_value);
			oi.close();
			return screen_value;
			
		}catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
