/*
 * Passes a decoded bitmap and its cache key to the BitmapImageLoader, which caches it and delivers
 * it to waiting views.
 */
package nl.daldevio.android.lite.communication.request;

import android.graphics.Bitmap;

import com.android.volley.Response;

class BitmapListener implements Response.Listener<Bitmap>
{
	final BitmapImageLoader loader;
	final String cacheKey;

	BitmapListener( BitmapImageLoader loader, String cacheKey )
	{
		this.loader = loader;
		this.cacheKey = cacheKey;
	}

	@Override
	public void onResponse( Bitmap bitmap )
	{
		loader.onGetImageSuccess( cacheKey, bitmap );
	}
}
