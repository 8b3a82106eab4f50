package com.lsd.easy.joine.lib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Wi-Fi provisioning helper's sender (not served), names as the code calls them:
 * a(password) sends the home Wi-Fi password to a plug waiting to be set up, again and again until
 * a() stops it. A real plug picks such packets out of the air; here they go by UDP to the plug's
 * port 25650 on this machine. A packet: C0, the port where the open b_2 waits for the plug's report
 * (2 bytes), the password in UTF-8.
 */
public class d {

    private volatile Thread sender;

    public void a(final String password) {
        a();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] secret = password.getBytes(StandardCharsets.UTF_8);
                try (DatagramSocket socket = new DatagramSocket()) {
                    while (sender == Thread.currentThread()) {
                        byte[] data = ByteBuffer.allocate(3 + secret.length).put((byte) 0xC0).putShort((short) b_2.port).put(secret).array();
                        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 25650));
                        Thread.sleep(200);
                    }
                } catch (IOException | InterruptedException e) {
                    // stopped, or no network: the plug hears nothing more
                }
            }
        });
        thread.setDaemon(true);
        sender = thread;
        thread.start();
    }

    public void a() {
        sender = null;
    }
}
