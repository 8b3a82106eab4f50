/*
 * Scans the local network for plugs in the background. findPlugs broadcasts the one-byte request
 * 0xA0 on port 25650 and reads 10-byte replies. It keeps the replies that start with 0xA0 and
 * carry the version given as the first parameter. Each match is added to the result and published
 * as progress straight away. The list is returned when replies stop, or null on an I/O error.
 */
package nl.daldevio.android.lite.setup.communication.local;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.daldevio.android.lite.util.ConversionUtils;

public class LocalPlugFinder extends AsyncTask<Integer, DiscoveredPlug, List<DiscoveredPlug>> {

    @Override
    public List<DiscoveredPlug> doInBackground(Integer... params) {
        return findPlugs(params);
    }

    public List<DiscoveredPlug> findPlugs(Integer... params) {
        byte[] DISCOVER_DALDEVIO_REQ = new byte[] { (byte) 0xA0 };
        // Callers must pass at least one parameter; a missing or null version throws before any
        // socket is opened.
        int desiredVersion = params[0];

        DatagramSocket socket = null;
        try {
            List<DiscoveredPlug> responses = new ArrayList<>();
            socket = new DatagramSocket();
            socket.setBroadcast(true);

            socket.send(new DatagramPacket(
                    DISCOVER_DALDEVIO_REQ,
                    DISCOVER_DALDEVIO_REQ.length,
                    getBroadcastAddress(), 25650));
            Log.d("LocalPlugFinder", "Sent discovery request");

            // Collect responses for at most 15 seconds; a receive timeout ends the scan early.
            long startTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - startTime < 15000L) {
                try {
                    // A fresh 10-byte buffer is used for each reply. Longer replies are truncated,
                    // shorter ones leave trailing zeros, and bytes 4 to 9 become the MAC.
                    byte[] packageData = new byte[10];
                    DatagramPacket packet = new DatagramPacket(packageData, packageData.length);
                    // A 2-second silence ends the scan. The 15-second limit is only checked
                    // between receives, so a scan can last about 17 seconds.
                    socket.setSoTimeout(2000);
                    socket.receive(packet);

                    Log.d("LocalPlugFinder", "Received: " + ConversionUtils.bytesToHex(packageData));

                    //ignore NOT InfoHomeplug packets
                    if (packageData[0] != (byte) 0xA0) {
                        continue;
                    }

                    //ignore InfoHomeplug packets with different version
                    if (packageData[2] != desiredVersion) {
                        continue;
                    }

                    DiscoveredPlug discoveredPlug = new DiscoveredPlug(
                            packet.getAddress(),
                            Arrays.copyOfRange(packageData, 4, 10)
                    );

                    responses.add(discoveredPlug);
                    // Replies are not de-duplicated, so a plug that answers twice is listed and
                    // published twice.
                    publishProgress(discoveredPlug);
                } catch (SocketTimeoutException e) {
                    Log.d("LocalPlugFinder", "No further responses to discovery request received.");
                    return responses;
                }
            }

            return responses;
        } catch (IOException e) {
            Log.e("LocalPlugFinder", "Encountered error while scanning for devices: " + e.getMessage());
            return null;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    static InetAddress getBroadcastAddress() throws UnknownHostException {
        return LocalPlugComm.address("255.255.255.255");
    }
}
