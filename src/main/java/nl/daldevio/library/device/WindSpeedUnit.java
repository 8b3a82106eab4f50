/*
 * Wind speed units, each with a numeric code from 0 to 3.
 */
package nl.daldevio.library.device;

public enum WindSpeedUnit {
	KilometerPerHour(0),
	MeterPerSecond(1),
	Beaufort(2),
	Knots(3);
	
	private int code;
	
	private WindSpeedUnit(int code) {
		this.code = code;
	}
	
	
}
