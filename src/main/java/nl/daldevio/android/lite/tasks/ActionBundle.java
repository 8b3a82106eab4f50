/*
 * Carries one device action together with an optional integer value and the target device as a
 * Serializable bundle; the accessors only store and return the fields, and toString prints all
 * three for logging.
 */
package nl.daldevio.android.lite.tasks;

import java.io.Serializable;

import nl.daldevio.android.lite.devices.action.LiteDeviceAction;
import nl.daldevio.android.lite.devices.device.Device;

public class ActionBundle implements Serializable {
	private LiteDeviceAction action;
	private Integer value;
	private Device device;

	public LiteDeviceAction getAction() {
		return action;
	}

	public void setAction(LiteDeviceAction action) {
		this.action = action;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}

	@Override
	public String toString() {
		return "ActionBundle{" +
				"action=" + action +
				", value=" + value +
				", device=" + device +
				'}';
	}
}
