/*
 * Exchanges single UDP datagrams with plugs on port 25650. Each public command frames its payload.
 * sendAndReceive then prefixes the command byte, sends the packet and waits for a reply whose
 * first byte matches the expected code. It returns the rest of the reply for the caller's response
 * class to parse. requestInfo broadcasts, while the name and config commands go to 11.11.11.254.
 */
package nl.daldevio.android.lite.setup.communication.local;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import nl.daldevio.android.lite.setup.communication.local.responses.PasswordAckResponse;
import nl.daldevio.android.lite.setup.communication.local.responses.PasswordResponse;
import nl.daldevio.android.lite.setup.communication.local.responses.SsidAckResponse;
import nl.daldevio.android.lite.util.ConversionUtils;

public class LocalPlugComm {
    /**
     * Codes named REQ are sent as a packet's first byte, and codes named RES are the first byte
     * expected back. requestInfo uses DISCOVER_DALDEVIO_RES_INFO for both.
     */
    public static final byte DISCOVER_DALDEVIO_RES_INFO = (byte) 0xA1;
    public static final byte CONFIG_DALDEVIO_REQ_DATA = (byte) 0xB0;
    public static final byte CONFIG_DALDEVIO_RES_DATA = (byte) 0xB1;
    public static final byte CONFIG_DALDEVIO_REQ_CONFIG = (byte) 0xB2;
    public static final byte CONFIG_DALDEVIO_RES_CONFIG = (byte) 0xB3;

    public static PasswordResponse requestInfo(DiscoveredPlug plug) {
        try {
            // The payload is the plug's MAC. Passing 0x00 as the expected code makes
            // sendAndReceive wait for a reply that starts with the same command byte.
            return PasswordResponse.parse(sendAndReceive(
                    DISCOVER_DALDEVIO_RES_INFO,
                    address("255.255.255.255"),
                    plug.getMac(),
                    (byte) 0x00,
                    true));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The payload is one length byte followed by the name bytes; names over 255 bytes wrap the
     * length.
     */
    public static SsidAckResponse sendNameCommand(String name) {
        // getBytes uses the platform charset, so the length byte counts encoded bytes, not
        // characters: "Home" becomes {4, 'H', 'o', 'm', 'e'}.
        byte[] bytes = name.getBytes();
        byte[] data = new byte[bytes.length + 1];
        data[0] = (byte) bytes.length;
        System.arraycopy(bytes, 0, data, 1, bytes.length);

        try {
            return SsidAckResponse.parse(sendAndReceive(
                    CONFIG_DALDEVIO_REQ_DATA,
                    address("11.11.11.254"),
                    data,
                    CONFIG_DALDEVIO_RES_DATA,
                    false));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static PasswordAckResponse sendConfigCommand(String password) {
        // Uses the same length-prefixed framing as sendNameCommand, but sends the config command
        // and expects the config response code.
        byte[] bytes = password.getBytes();
        byte[] data = new byte[bytes.length + 1];
        data[0] = (byte) bytes.length;
        System.arraycopy(bytes, 0, data, 1, bytes.length);

        try {
            return PasswordAckResponse.parse(sendAndReceive(
                    CONFIG_DALDEVIO_REQ_CONFIG,
                    address("11.11.11.254"),
                    data,
                    CONFIG_DALDEVIO_RES_CONFIG,
                    false));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the reply without its first byte, or null on timeout or I/O error; the socket is
     * closed on every path.
     */
    public static byte[] sendAndReceive(byte cmd, InetAddress dest, byte[] data, byte expected, boolean broadcast) {
        DatagramSocket socket = null;
        try {
            byte[] buf = new byte[8192];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            // Bound to a free local port; replies must come back to that port.
            socket = new DatagramSocket();

            byte[] toSend = buildPacket(cmd, data);
            if (broadcast) {
                socket.setBroadcast(broadcast);
            }

            Log.i("LocalPlugComm", String.format("Sending: [%s]", ConversionUtils.bytesToHex(toSend)));
            socket.send(new DatagramPacket(
                    toSend,
                    toSend.length,
                    dest,
                    25650));

            // 0x00 stands for "expect the command byte itself", so 0x00 can never be awaited as a
            // code of its own.
            if (expected == 0x00) {
                expected = cmd;
            }

            boolean receivedExpected = false;
            // Packets with a different first byte are dropped, and the wait restarts with a fresh
            // one-second timeout. A steady stream of unrelated packets therefore keeps the loop
            // running.
            while(!receivedExpected) {
                try {
                    socket.setSoTimeout(1000);
                    socket.receive(packet);
                    // The packet wraps buf at offset 0, so buf[0] is the reply's first byte.
                    receivedExpected = buf[0] == expected;
                    if (receivedExpected) {
                        // A 5-byte reply B1 01 02 03 04 yields {01, 02, 03, 04}.
                        byte[] result = new byte[packet.getLength() - 1];
                        System.arraycopy(
                                packet.getData(),
                                packet.getOffset() + 1,
                                result,
                                0,
                                packet.getLength() - 1);

                        Log.i("LocalPlugComm", String.format("Received: [%02X][%s]", cmd, ConversionUtils.bytesToHex(result)));
                        return result;
                    }
                } catch (SocketTimeoutException e) {
                    Log.w("LocalPlugComm", "Hit timeout while waiting for response.");
                    // Leaves the loop and falls through to return null.
                    break;
                }
            }
        } catch (IOException e) {
            Log.e("LocalPlugComm", "Encountered error: " + e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return null;
    }

    /**
     * The address as the code names it, or the host that the system property "lite.plug.host" names
     * instead (e.g. 127.0.0.1, where the plug stand-in runs).
     */
    static InetAddress address(String address) throws UnknownHostException {
        return InetAddress.getByName(System.getProperty("lite.plug.host", address));
    }

    // Put the command byte in front of the data
    private static byte[] buildPacket(byte cmd, byte[] data) {
        // cmd 0xB0 with data {4, ...} becomes {0xB0, 4, ...}; the data is copied into a new array.
        byte[] result = new byte[data.length + 1];
        result[0] = cmd;
        System.arraycopy(data, 0, result, 1, data.length);
        return result;
    }
}
