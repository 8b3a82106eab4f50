/*
 * Meter kinds, each with a numeric code (0 or 1) and a description naming its radio band and
 * supported hardware.
 */
package nl.daldevio.library.device.meter;

public enum MeterType {
	CRESTA(0, "433 MHz: Cresta, TFA, Irox, Ventus"),
	SMARTWARES(1, "868 Mhz: Smartwares");
	
	private final int code;
	private final String description;
	
	private MeterType(int code, String description) {
		this.code = code;
		this.description = description;
	}
}
