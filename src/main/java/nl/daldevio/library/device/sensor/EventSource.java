/*
 * Event sources (app, remote or lock), each paired with a string key.
 */
package nl.daldevio.library.device.sensor;

public enum EventSource {
	App("app"),
	Remote("remote"),
	Lock("lock");

	private String value;
	
	private EventSource(String value) {
		this.value = value;
	}
}
