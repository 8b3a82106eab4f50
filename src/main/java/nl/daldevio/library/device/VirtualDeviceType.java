/*
 * Lists virtual device kinds, each with a clean URL template and a dock URL template that contain
 * {HOST} and {PORT} placeholders.
 */
package nl.daldevio.library.device;

public enum VirtualDeviceType {
	ThinkingCleaner("http://{HOST}:{PORT}/command.json?command=clean", "http://{HOST}:{PORT}/command.json?command=dock");
 
	private String cleanUrlTemplate, dockUrlTemplate;

	private VirtualDeviceType(String cleanUrlTemplate, String dockUrlTemplate) {
		this.cleanUrlTemplate = cleanUrlTemplate;
		this.dockUrlTemplate = dockUrlTemplate;
	}
		
}
