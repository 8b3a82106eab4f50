/*
 * Carries the handshake results: version, update flags, serial, connection type and whether the
 * device was configured, all printed by toString.
 */
package nl.daldevio.library.io;

public class HandshakeInformation {

	private String version;
	private boolean fwUpdateAvailable, appUpdateRequired;
	private String serial;
	private DaldeVioType type;
	private boolean wasConfigured;

	@Override
	public String toString() {
		return "version= " + version + " fwUpdateAvailable= " + fwUpdateAvailable + " appUpdateRequired= " + appUpdateRequired + " serial= " + serial + " type= " + type
				+ " wasConfigured= " + wasConfigured;
	}

	/**
	 * The constants are lowercase, so they print as "wifi" or "ethernet".
	 */
	public enum DaldeVioType {
		wifi,
		ethernet
	};

}
