/*
 * A switch device that reports the AsunSwitch type and defines up/down states and a Normal (0) or
 * Inverted (1) switch mode.
 */
package nl.daldevio.library.device;

public class AsunSwitch extends SwitchDevice {
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.AsunSwitch;
	}

	public enum State {
		Up,
		Down
	}

	public enum SwitchMode {
		Normal(0),
		Inverted(1);

		private int value;

		private SwitchMode(int value) {
			this.value = value;
		}
	}
	
}
