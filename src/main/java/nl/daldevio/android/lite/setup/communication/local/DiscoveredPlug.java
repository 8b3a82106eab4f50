/*
 * Holds a plug found on the local network: its address and its six-byte MAC. Two plugs are equal
 * when their addresses are equal, whatever their MACs.
 */
package nl.daldevio.android.lite.setup.communication.local;

import java.net.InetAddress;

public class DiscoveredPlug {
    private InetAddress address;
    private byte[] mac;
    public DiscoveredPlug(InetAddress address, byte[] mac) {
        this.address = address;
        this.mac = mac;
    }

    public InetAddress getAddress() {
        return address;
    }
    public byte[] getMac() {
        return mac;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DiscoveredPlug) {
            return (((DiscoveredPlug) o).getAddress().equals(this.address));
        }

        return super.equals(o);
    }

    @Override
    public String toString() {
        // MAC bytes {0x00, 0x1A, -1, ...} print as "00:1a:ff:...", followed by the host address on
        // the next line.
        return String.format("%02x:%02x:%02x:%02x:%02x:%02x\n%s", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5], address.getHostAddress());
    }
}
