/*
 * Extends Device and defines the mode, open and close event kinds.
 */
package nl.daldevio.library.device.loxx;

import nl.daldevio.library.device.Device;

public class LoxxSensorLogEntry extends Device {
	
	public enum LoxxEvent { Mode, Open, Close }
	
}
