/*
 * Possible outcomes of handling a geofence event: failed, unchanged, added or updated.
 */
package nl.daldevio.library.geo;

public enum HWGeofenceEventResult {
	FAILED("failed"),
	UNCHANGED("unchanged"),
	ADDED("added"),
	UPDATED("updated");
	
	private String value;
	
	private HWGeofenceEventResult(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		// Maps each constant to its lowercase name; a constant added later without a case would
		// print as an empty string.
		switch (this) {
		case FAILED:
			return "failed";
		case UNCHANGED:
			return "unchanged";
		case ADDED:
			return "added";
		case UPDATED:
			return "updated";
		}
		return "";
	}
}
