/*
 * Switch kinds, each paired with a lowercase string key; RadiatorValve uses "radiator".
 */
package nl.daldevio.library.device.swtch;

public enum SwitchType {
	Switch("switch"),
	Dimmer("dimmer"),
	Asun("asun"),
	Hue("hue"),
	Virtual("virtual"),
	Loxx("loxx"),
	RadiatorValve("radiator");
	
	private String value;
	
	private SwitchType(String value) {
		this.value = value;
	}
	
}
