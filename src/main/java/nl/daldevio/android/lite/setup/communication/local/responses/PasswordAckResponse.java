/*
 * Parses a plug's reply to the password command. A null byte array gives a null response;
 * otherwise ack is true only when the first byte equals 0x80.
 */
package nl.daldevio.android.lite.setup.communication.local.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PasswordAckResponse {

    private boolean ack;

    public PasswordAckResponse() {
    }

    public static PasswordAckResponse parse(byte[] bytes) {
        PasswordAckResponse response = null;

        if (bytes != null) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            response = new PasswordAckResponse();
            // An empty array makes buffer.get() throw BufferUnderflowException rather than return
            // false.
            response.ack = buffer.get() == (byte)0x80;
        }

        return response;
    }

    /**
     * True if the plug acknowledged receiving the password.
     *
     * @return true if successful, false otherwise
     */
    public boolean isAck() {
        return ack;
    }
}
