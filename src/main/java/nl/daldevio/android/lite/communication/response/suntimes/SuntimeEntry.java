/*
 * Holds one day's sunrise and sunset times as strings, read through getters.
 */
package nl.daldevio.android.lite.communication.response.suntimes;

public class SuntimeEntry {

    private String sunriseTime;
    private String sunsetTime;

    public String getSunriseTime() {
        return sunriseTime;
    }

    public String getSunsetTime() {
        return sunsetTime;
    }
}
