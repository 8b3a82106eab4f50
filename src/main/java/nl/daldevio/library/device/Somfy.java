/*
 * A device that reports the Somfy type, with up, stop and down states.
 */
package nl.daldevio.library.device;

import nl.daldevio.library.device.base.DeviceBase;

public class Somfy extends DeviceBase {
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.Somfy;
	}

	public enum State {
		Up,
		Stop,
		Down
	}
	
}
