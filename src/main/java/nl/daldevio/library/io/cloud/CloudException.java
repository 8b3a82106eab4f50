/*
 * Abstract checked exception base for cloud failures, carrying only a message.
 */
package nl.daldevio.library.io.cloud;

public abstract class CloudException extends Exception {
	
	public CloudException(String message) {
		super(message);
	}
	
}
