/*
 * Enumerates device kinds, each with a short name and a numeric code.
 */
package nl.daldevio.library.device;

public enum DeviceType {
	/**
	 * Short names repeat: Switch, Dimmer and several other types share "sw", so a short name alone
	 * does not identify one type.
	 */
	Switch("sw", 0), 
	Dimmer("sw", 1), 
	Scene("gp", 2), 
	Thermometer("te", 3), 
	EnergyMeter("en", 4), 
	WindMeter("wi", 5), 
	UvMeter("uv", 6), 
	RainMeter("ra", 7), 
	Somfy("sf", 8), 
	Sensor("kks", 9), 
	Camera("cam", 10), 
	EnergyLink("el", 11), 
	HeatLink("hl", 12), 
	AsunSwitch("sw", 13),
	HueSwitch("sw", 14),
	HueBridge("hue", 15), 
	Virtual("sw", 16), 
	/**
	 * Loxx has code 16, the same as Virtual, so a code alone does not tell these two apart.
	 */
	Loxx("sw", 16),
	RadiatorValve("sw", 17),
	WeatherStation("wd", 18), 
	Brel("sw", 19), 
	DaldeVioCurtain("sw", 20);

	private final String shortName;
	private final int code;

	private DeviceType(String shortName, int code) {
		this.shortName = shortName;
		this.code = code;
	}
}
