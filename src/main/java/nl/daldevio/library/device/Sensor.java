/*
 * A device that reports the Sensor type and carries a sensor kind and a camera id, both added to
 * its string form.
 */
package nl.daldevio.library.device;

import nl.daldevio.library.device.base.DeviceBase;

public class Sensor extends DeviceBase {
	
	private SensorType sensorType;
	/**
	 * Boxed, so it can be null, and toString then prints "camera=null".
	 */
	private Integer cameraId;

	public SensorType getSensorType() {
		return sensorType;
	}
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.Sensor;
	}

	@Override
	public String toString() {
		// Appends the sensor kind and camera id to the base text, e.g. a motion sensor with camera
		// 3 adds " [Motion, camera=3]".
		return super.toString() + " [" + getSensorType() + ", camera=" + cameraId + "]";
	}

	public enum SensorType {
		Motion("motion"),
		Doorbell("doorbell"),
		Contact("contact"),
		LightIntensity("light"),
		Smoke("smoke");
		
		private String value;
		
		private SensorType(String value) {
			this.value = value;
		}
	}
	
	public enum State {
		Unknown,
		Active,
		Active2,
		Inactive
	}
	
}
