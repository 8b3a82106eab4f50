/*
 * Reverse-geocodes the location sent in an intent extra and reports back through the
 * ResultReceiver sent in another extra. onHandleIntent reads both extras, asks the Geocoder for at
 * most one address, and records in msg the first problem it meets. deliverResult then sends code 0
 * with the address's locality, or code 1 with that message, in a Bundle under the result key.
 */
package nl.daldevio.android.lite.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import nl.daldevio.android.lite.plus.R;

/**
 * Looks up the locality of the location passed in the intent and sends it
 * to the ResultReceiver passed in the intent.
 */
public class FetchAddressIntentService extends IntentService {
    private final String tag = FetchAddressIntentService.class.getSimpleName();
    /**
     * Set from each intent before deliverResult reads it. IntentService handles intents one at a
     * time on one worker thread, so a request never sees another request's receiver.
     */
    private ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays empty until an error is recorded, so the check below keeps the first, more
        // specific message.
        String msg = "";
        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA");
        // Get the result receiver.
        resultReceiver = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER");
        // Create the Geocoder
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        if (location == null) {
            msg = getString(R.string.location_null);
            Log.e(tag, msg);
        }

        List<Address> addresses = null;
        if (location != null) {
            try {
                // The last argument caps the list at one result.
                addresses =
                        geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                msg = getString(R.string.service_not_available);
                Log.e(tag, msg, e);
            } catch (IllegalArgumentException e) {
                msg = getString(R.string.invalid_lat_long_used);
                Log.e(tag, msg + ". Latitude = " + location.getLatitude() + ", Longitude = " +
                        location.getLongitude(), e);
            }
        }

        if (addresses == null || addresses.size() == 0) {
            if (msg.isEmpty()) {
                msg = getString(R.string.no_address_found);
                Log.e(tag, msg);
            }
            deliverResult(1, msg);
        } else {
            Address address = addresses.get(0);
            Log.i(tag, getString(R.string.address_found));
            // getLocality can return null, and the Bundle then carries null.
            deliverResult(0, address.getLocality());
        }
    }

    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
