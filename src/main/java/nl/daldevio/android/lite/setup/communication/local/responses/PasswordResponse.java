/*
 * Parses a plug's password reply, in which a first byte of 0 marks success and every byte after it
 * forms the payload.
 */
package nl.daldevio.android.lite.setup.communication.local.responses;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PasswordResponse {

    private boolean success;

    private byte[] payload;

    public PasswordResponse() {
    }

    public static PasswordResponse parse(byte[] bytes) {
        PasswordResponse response = null;

        if (bytes != null) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            response = new PasswordResponse();
            // On failure the payload stays null. On success with a one-byte reply the payload is
            // an empty array; for example {0} gives success with zero payload bytes.
            response.success = buffer.get() == 0;
            if (response.isSuccess()) {
                response.payload = new byte[buffer.remaining()];
                buffer.get(response.payload);
            }
        }

        return response;
    }

    /**
     * True if the password was successfully received from the plug.
     *
     * @return true if successful, false otherwise
     */
    public boolean isSuccess() {
        return success;
    }

    public byte[] getPayload() {
        return payload;
    }
}
