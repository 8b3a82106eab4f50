/*
 * Volley image request that adds the current session token and the app locale's language code to
 * every image download; ImageRequest does the rest of the fetching and decoding.
 */
package nl.daldevio.android.lite.communication.request;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import nl.daldevio.android.lite.application.App;

class BitmapImageRequest extends ImageRequest
{
	final BitmapImageLoader loader;

	BitmapImageRequest( BitmapImageLoader loader, String url, Response.Listener listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener )
	{
		super( url, listener, maxWidth, maxHeight, decodeConfig, errorListener );
		this.loader = loader;
	}

	@Override
	public Map<String, String> getHeaders() {
		// The map is rebuilt on each call, so a token replaced after a session renewal is picked
		// up on the next send.
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("X-Session-Token", CloudConfig.getSessionToken());
		hashmap.put("Accept-Language", App.getInstance().getResources().getConfiguration().locale.getLanguage());
		return hashmap;
	}
}
