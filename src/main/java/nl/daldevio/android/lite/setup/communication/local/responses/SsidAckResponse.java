package nl.daldevio.android.lite.setup.communication.local.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SsidAckResponse {

    private boolean ack;

    public SsidAckResponse() {
    }

    /**
     * Only the first byte counts: 0x80 means acknowledged, anything else does not. Null input
     * gives null, and an empty array throws.
     */
    public static SsidAckResponse parse(byte[] bytes) {
        SsidAckResponse response = null;

        if (bytes != null) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            response = new SsidAckResponse();
            response.ack = buffer.get() == (byte)0x80;
        }

        return response;
    }

    /**
     * True if the plug acknowledged the Wifi SSID.
     *
     * @return true if successful, false otherwise
     */
    public boolean isAck() {
        return ack;
    }

}
