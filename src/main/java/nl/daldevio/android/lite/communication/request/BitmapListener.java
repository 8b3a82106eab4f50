package nl.daldevio.android.lite.communication.request;

import android.graphics.Bitmap;

import com.android.volley.Response;

/**
 * Hands a decoded bitmap back to the loader under its cache key.
 */
class BitmapListener implements Response.Listener<Bitmap>
{
	final BitmapImageLoader loader;
	final String cacheKey;

	BitmapListener( BitmapImageLoader loader1, String cacheKey1 )
	{
		loader = loader1;
		cacheKey = cacheKey1;
	}

	@Override
	public void onResponse( Bitmap p1 )
	{
		loader.onGetImageSuccess( cacheKey, p1 );
	}
}
