/*
 * A device that reports the EnergyLink type and defines the enums for its tariffs, meter kinds,
 * data keys, port types and panel or electric modes.
 */
package nl.daldevio.library.device;

import nl.daldevio.library.device.base.DeviceBase;

public class EnergyLink extends DeviceBase {
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.EnergyLink;
	}

	/**
	 * Tariff codes start at 1, not 0: Low is 1 and High is 2.
	 */
	public enum Tariff {
		Low(1),
		High(2);
		
		private int value;
		
		private Tariff(int value) {
			this.value = value;
		}
	}
	
	public enum MeterType {
		Electricity("electricity"),
		Gas("gas");
		
		private String label;
		
		private MeterType(String label) {
			this.label = label;
		}
	}

	/**
	 * Each data type has a key and a shorter alias, e.g. Aggregate is "aggregate" and "a";
	 * KwhIndex and Tariff have an empty alias.
	 */
	public enum EnergyLinkDataType {
		S1("s1", "s1"),
		S2("s2", "s2"),
		Aggregate("aggregate", "a"),
		Used("used", "u"),
		Gas("gas", "g"),
		KwhIndex("kwhindex", ""),
		Tariff("tariff", "");
		private String key, alias;
		
		private EnergyLinkDataType(String key, String alias) {
			this.key = key;
			this.alias = alias;
		}
	}
	
	public enum EnergyLinkPortCategory { Solar, Electrical, Water, None }
	
	/**
	 * Each port type maps a string key to a category; Bike, Car and Other all fall under
	 * Electrical, so a category does not lead back to a single port type.
	 */
	public enum EnergyLinkPortType {
		Solar("solar", EnergyLinkPortCategory.Solar), 
		Bike("bike", EnergyLinkPortCategory.Electrical), 
		Car("car", EnergyLinkPortCategory.Electrical),
		Other("other", EnergyLinkPortCategory.Electrical), 
		Water("water", EnergyLinkPortCategory.Water), 
		None("none", EnergyLinkPortCategory.None);
		
		private String key;
		private EnergyLinkPortCategory category;
		private EnergyLinkPortType(String key, EnergyLinkPortCategory category) {
			this.key = key;
			this.category = category;
		}
	}

	public enum EnergyLinkMode { 
		MonoPanel, 
		DualPanel, 
		MonoElectric, 
		DualElectric,
		Nihilum
	}
	
}
