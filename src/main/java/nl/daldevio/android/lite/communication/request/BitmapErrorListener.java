/*
 * Handles a failed image request by logging it and passing the error with its cache key back to
 * the BitmapImageLoader, which then notifies the views waiting on that key.
 */
package nl.daldevio.android.lite.communication.request;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class BitmapErrorListener implements Response.ErrorListener
{
	final BitmapImageLoader loader;
	final String cacheKey;

	BitmapErrorListener( BitmapImageLoader loader, String cacheKey )
	{
		this.loader = loader;
		this.cacheKey = cacheKey;
	}

	@Override
	public void onErrorResponse( VolleyError volleyerror )
	{
		volleyerror.printStackTrace();
		Log.d( "ImageLoader", "Error while loading image" );
		Log.d( "AppRequestQueue", "" );
		loader.onGetImageError( cacheKey, volleyerror );
	}
}
