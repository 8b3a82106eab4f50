/*
 * Lists the trigger kinds, each paired with a lowercase string key.
 */
package nl.daldevio.library.alert4home;

public enum TriggerType {
	Time("time"),
	Device("device"),
	Preset("preset"),
	Code("code");
	
	private String value;
	
	private TriggerType(String value) {
		this.value = value;
	}
}
