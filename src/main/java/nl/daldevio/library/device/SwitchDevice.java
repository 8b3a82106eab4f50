/*
 * A device that reports the Switch type and treats any other switch device with the same id as
 * equal.
 */
package nl.daldevio.library.device;

import nl.daldevio.library.device.base.DeviceBase;

public class SwitchDevice extends DeviceBase {
	
	private String name2 = "";

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.Switch;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SwitchDevice)) {
			return super.equals(obj);
		}
		
		if (((SwitchDevice) obj).getId() != this.getId()) {
			return super.equals(obj);
		}
		
		// Matching ids count as equal even when the two objects report different types, e.g. an
		// AsunSwitch and a plain switch.
		return true;
	}
	
}
