/*
 * Checked IOException subtype that carries only a message.
 */
package com.daltafen.library.process;

import java.io.IOException;

class FileCopyException extends IOException{
	
	public FileCopyException(String msg){
		super(msg);
	}

}
