/*
 * A device that reports the Brel type, with up, stop and down states.
 */
package nl.daldevio.library.device;

import nl.daldevio.library.device.base.DeviceBase;

public class Brel extends DeviceBase {
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.Brel;
	}

	public enum State {
		Up,
		Stop,
		Down
	}
	
}
