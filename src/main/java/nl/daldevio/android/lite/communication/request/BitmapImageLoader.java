/*
 * Changes how Volley's ImageLoader builds its requests. Each image is fetched with a
 * BitmapImageRequest that carries session and language headers. The result goes back through
 * package-level listeners, keyed by the cache key, to the superclass success and error handlers.
 */
package nl.daldevio.android.lite.communication.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class BitmapImageLoader extends ImageLoader
{
	final AppRequestQueue queue;

	BitmapImageLoader( AppRequestQueue queue, RequestQueue requestQueue, ImageCache imageCache )
	{
		super( requestQueue, imageCache );
		this.queue = queue;
	}

	@Override
	protected Request<Bitmap> makeImageRequest( String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey )
	{
		// RGB_565 uses two bytes per pixel instead of four, at the cost of transparency.
		return new BitmapImageRequest( this, url, new BitmapListener( this, cacheKey ), maxWidth, maxHeight, Bitmap.Config.RGB_565, new BitmapErrorListener( this, cacheKey ) );
	}

	// Overridden so that the listeners of this package may call them.
	@Override
	protected void onGetImageSuccess( String cacheKey, Bitmap response )
	{
		super.onGetImageSuccess( cacheKey, response );
	}

	@Override
	protected void onGetImageError( String cacheKey, VolleyError error )
	{
		super.onGetImageError( cacheKey, error );
	}
}
