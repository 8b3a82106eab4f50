/*
 * Open and closed statuses, each paired with a lowercase string key.
 */
package nl.daldevio.library.device.loxx;

public enum LoxxStatus {
	Open("open"),
	Closed("closed");
	
	private String value;

	private LoxxStatus(String value) {
		this.value = value;
	}

}
