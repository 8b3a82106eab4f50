/*
 * Errors for forgetting a geofence, with numeric codes 2, 4 and 99.
 */
package nl.daldevio.library.geo;

public enum HWGeofenceForgetError {
	DEVICE_ID_NOT_FOUND(2),
	FAILED_TO_UPDATE_DATABASE(4),
	UNKNOWN_ERROR(99);

	private int code;

	private HWGeofenceForgetError(int code) {
		this.code = code;
	}
}
