/*
 * Pairing result made of a public status string and a value string.
 */
package nl.daldevio.android.lite.communication.response;

public class PairResponse {

    public String status;
    public String value;
}
