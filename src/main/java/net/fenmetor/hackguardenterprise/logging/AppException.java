/*
 * Checked exception that carries only a message, which is passed to Exception.
 */
package net.fenmetor.hackguardenterprise.logging;

public class AppException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor
	 * @param message
	 */
	public AppException(String message) { 
        super(message); 
    }
}
