/*
 * Value object naming an action for one device on a plug, with an optional string value. The
 * three-argument constructor leaves the value null, and setValue can fill it in later. toString
 * prints all four fields for logging.
 */
package nl.daldevio.android.lite.communication.request;

import nl.daldevio.android.lite.devices.action.LiteDeviceAction;

public class DeviceCommand {

	private LiteDeviceAction action;
	private String           deviceId;
	private String           plugId;
	private String           value;

	/**
	 * Any argument may be null; nothing is checked here.
	 */
	public DeviceCommand( String plugId, String deviceId, LiteDeviceAction action, String value )
	{
		this.plugId = plugId;
		this.deviceId = deviceId;
		this.action = action;
		this.value = value;
	}

	/**
	 * Constructor
	 */
	public DeviceCommand( String plugId, String deviceId, LiteDeviceAction action )
	{
		this( plugId, deviceId, action, null );
	}

	/**
	 * Gets deviceId
	 */
	public String getDeviceId()
	{
		return deviceId;
	}

	/**
	 * Gets action
	 */
	public LiteDeviceAction getAction()
	{
		return action;
	}

	/**
	 * Gets plugId
	 */
	public String getPlugId()
	{
		return plugId;
	}

	/**
	 * Gets value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Sets value
	 */
	public void setValue( String value )
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return "LiteDeviceCommand{" +
				"action=" + action +
				", plugId='" + plugId + '\'' +
				", deviceId='" + deviceId + '\'' +
				", value='" + value + '\'' +
				'}';
	}
}
