/*
 * Base for all devices: it holds the id, name and favorite flag, leaves the type to each subclass,
 * and builds equality and text from the type and id.
 */
package nl.daldevio.library.device.base;

import nl.daldevio.library.device.DeviceType;

public abstract class DeviceBase {
	
	/**
	 * Defaults to -1; getId unboxes it, so it must not be set to null.
	 */
	private Integer deviceId = -1;
	private String name = "";
	private Boolean favorite = false;

	public abstract DeviceType getDeviceType();
	
	public int getId() {
		return deviceId;
	}

	public String getName() {
		return name;
	}

	public boolean isFavorite() {
		return favorite;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DeviceBase)) {
			return false;
		}
		DeviceBase other = (DeviceBase) obj;
		// Both type and id must match, so a Somfy with id 5 and a Brel with id 5 are not equal.
		return other.getDeviceType() == this.getDeviceType() && other.getId() == this.getId();
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " { id=" + getId() + ", name=" + getName() + ", favorite=" + isFavorite() + ", deviceType=" + getDeviceType() + "}";
	}
}
