package com.lsd.easy.joine.lib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Wi-Fi provisioning helper's listener for a plug's report (not served), names as
 * the code calls them: made with the address that d() of WifiAdmin gives and a listener b_3 that
 * is told a result a_2. a() opens a UDP port of this machine (d tells the plug which), c() receives
 * there in the background and hands each report (the plug's MAC in 12 hex digits) to the listener,
 * d() stops handing them on, b() closes the port.
 */
public class b_2 {

    /**
     * A plug's report: a is 0 when a plug answered and -1 on a timeout, b the plug's MAC in 12
     * hex digits.
     */
    public static class a_2 {
        public int a;
        public String b;
    }

    public interface b_3 {
        void a(a_2 result);
    }

    /** The port of the listener opened last, where the plug is to report. */
    static volatile int port;

    private final String address;
    private final b_3 listener;
    private DatagramSocket socket;
    private volatile boolean receiving;

    public b_2(String address, b_3 listener) {
        this.address = address;
        this.listener = listener;
    }

    public void a() {
        try {
            socket = new DatagramSocket();
            port = socket.getLocalPort();
        } catch (SocketException e) {
            // no network: no report comes
        }
    }

    public void b() {
        if (socket != null) {
            socket.close();
        }
    }

    public void c() {
        receiving = true;
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[64];
                try {
                    while (receiving) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        a_2 result = new a_2();
                        result.b = new String(buffer, 0, packet.getLength(), StandardCharsets.US_ASCII);
                        if (receiving) {
                            listener.a(result);
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
        receiver.setDaemon(true);
        receiver.start();
    }

    public void d() {
        receiving = false;
    }
}
