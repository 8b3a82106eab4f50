/*
 * Geofence exit and enter events.
 */
package nl.daldevio.library.geo;

public enum HWGeofenceEvent {
	EXIT("exit"),
	ENTER("enter");

	private String value;

	private HWGeofenceEvent(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		// Returns the same text as each value; the empty-string fallback is reached only by a
		// constant that has no case here.
		switch (this) {
		case EXIT:
			return "exit";
		case ENTER:
			return "enter";
		}
		return "";
	}
}
