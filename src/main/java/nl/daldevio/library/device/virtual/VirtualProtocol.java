/*
 * Protocols for virtual devices, each with a display label and a scheme string; NONE has an empty
 * scheme.
 */
package nl.daldevio.library.device.virtual;

public enum VirtualProtocol {
	NONE("None", ""),
	HTTPGET("HTTP GET", "http"),
	HTTPPOST("HTTP POST", "http_post"),
	UDP("UDP", "udp"),
	TCP("TCP", "tcp"),
	WOL("Wake on LAN", "wol");
	
	private String label, scheme;

	private VirtualProtocol(String label, String scheme) {
		this.label = label;
		this.scheme = scheme;
	}
}
