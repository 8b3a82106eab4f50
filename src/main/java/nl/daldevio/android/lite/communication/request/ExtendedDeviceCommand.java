/*
 * Command that names the target device by name and type instead of by identifier: the deviceId
 * passed up is always null, while plug, action and value work as in DeviceCommand.
 */
package nl.daldevio.android.lite.communication.request;

import nl.daldevio.android.lite.devices.action.LiteDeviceAction;

public class ExtendedDeviceCommand extends DeviceCommand {

	private String name;
	private String type;

	/**
	 * Constructor
	 */
	public ExtendedDeviceCommand( String plugId, String name, String type, LiteDeviceAction action, String value )
	{
		super( plugId, null, action, value );

		this.name = name;
		this.type = type;
	}

	/**
	 * Gets device name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets device type
	 */
	public String getType()
	{
		return type;
	}

}
