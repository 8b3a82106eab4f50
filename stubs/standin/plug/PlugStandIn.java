package standin.plug;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.cloud.CloudStandIn;

/**
 * Stand-in for a Wi-Fi plug waiting to be set up (a device, not the real one): it answers on UDP
 * port 25650 of this machine's loopback address the plug's side of the local protocol as the app
 * writes it, and keeps its MAC, its link password and the home Wi-Fi it was given.
 * <ul>
 * <li>C0 port password: a one-touch packet of the provisioning helper (a real plug picks it out of
 * the air); the plug takes the Wi-Fi password and reports its MAC, 12 hex digits, to that port of
 * the sender (port 0: no one listens yet).</li>
 * <li>A0: discovery; answer A0 0 version(0) 0 mac[6].</li>
 * <li>A1 mac[6]: the link password, when the MAC is this plug's; answer A1 0 password.</li>
 * <li>B0 len ssid / B2 len password: the Wi-Fi network over the plug's own network; answer B1 / B3
 * with 80 when taken, 00 when refused (an SSID of 1 to 32 bytes, a WPA passphrase of 8 to 63).</li>
 * </ul>
 * The cloud stand-in knows the plug, so it links it to an account given its link password.
 */
public class PlugStandIn implements Closeable {

    private final DatagramSocket socket;
    private final byte[] mac;
    private final byte[] linkPassword;
    private volatile String ssid;
    private volatile String password;

    /** Starts the plug with its MAC (12 hex digits) and link password, and makes it known to the cloud. */
    public PlugStandIn(String mac, String linkPassword) throws IOException {
        this.mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            this.mac[i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
        }
        this.linkPassword = linkPassword.getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        for (byte b : this.linkPassword) {
            hex.append(String.format("%02X", b));
        }
        CloudStandIn.knowPlug(mac, hex.toString());
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 25650));
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    /** The home Wi-Fi name and password the plug was given ({null, password} after one-touch). */
    public String[] network() {
        return new String[]{ssid, password};
    }

    @Override
    public void close() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[512];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] in = Arrays.copyOf(buffer, packet.getLength());
                byte[] out = answer(in, packet);
                if (out != null) {
                    socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    private byte[] answer(byte[] in, DatagramPacket packet) throws IOException {
        switch (in[0]) {
            case (byte) 0xC0: {
                password = new String(in, 3, in.length - 3, StandardCharsets.UTF_8);
                byte[] report = String.format("%02X%02X%02X%02X%02X%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5])
                        .getBytes(StandardCharsets.US_ASCII);
                int port = ((in[1] & 0xFF) << 8) | (in[2] & 0xFF);
                if (port != 0) {
                    socket.send(new DatagramPacket(report, report.length, packet.getAddress(), port));
                }
                return null;
            }
            case (byte) 0xA0:
                return concat(new byte[]{(byte) 0xA0, 0, 0, 0}, mac);
            case (byte) 0xA1:
                return Arrays.equals(Arrays.copyOfRange(in, 1, 7), mac) ? concat(new byte[]{(byte) 0xA1, 0}, linkPassword) : null;
            case (byte) 0xB0: {
                boolean taken = in.length > 1 && in[1] == in.length - 2 && in[1] >= 1 && in[1] <= 32;
                if (taken) ssid = new String(in, 2, in[1], StandardCharsets.UTF_8);
                return new byte[]{(byte) 0xB1, (byte) (taken ? 0x80 : 0)};
            }
            case (byte) 0xB2: {
                boolean taken = in.length > 1 && in[1] == in.length - 2 && in[1] >= 8 && in[1] <= 63;
                if (taken) password = new String(in, 2, in[1], StandardCharsets.UTF_8);
                return new byte[]{(byte) 0xB3, (byte) (taken ? 0x80 : 0)};
            }
        }
        return null;
    }

    private static byte[] concat(byte[] head, byte[] tail) {
        byte[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }
}
