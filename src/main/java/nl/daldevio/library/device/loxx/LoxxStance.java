/*
 * Loxx stances, each paired with a string key, e.g. OneNight is "one_night".
 */
package nl.daldevio.library.device.loxx;

public enum LoxxStance {
	Day("day"),
	Knock("knock"),
	Night("night"),
	OneNight("one_night");

	private String value;
	
	private LoxxStance(String value) {
		this.value = value;
	}
}
