/*
 * A checked cloud exception that keeps the error object the cloud reported and puts that error's
 * text into its message.
 */
package nl.daldevio.library.io.cloud;

import nl.daldevio.library.io.response.cloud.CloudResponse;

public class CloudErrorException extends CloudException {
	
	private CloudResponse.Error error;
	
	public CloudErrorException(CloudResponse.Error error) {
		// Calls error.toString(), so the error passed in must not be null.
		super("CloudWizard reported an error: " + error.toString());
		this.error = error;
	}
	
	public CloudResponse.Error getError() {
		return this.error;
	}
	
}
