/*
 * Provides one shared Volley RequestQueue and an ImageLoader, both created on the first
 * getInstance call. The queue is built lazily with PatchHttpStack from the application context.
 * The ImageLoader sends its image requests through that same queue and caches decoded bitmaps in
 * an in-memory LRU cache.
 */
package nl.daldevio.android.lite.communication.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import android.daldevio.nl.hwvolley.cloud.CloudRequestQueue;

public class AppRequestQueue extends CloudRequestQueue {
    private static AppRequestQueue instance;

    /**
     * sizeOf is not overridden, so the limit counts entries: at most 20 bitmaps are kept, and the
     * least recently used one is evicted first.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>( 20 );

    private static Context context;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    private AppRequestQueue( Context context )
    {
        // Must be set before getRequestQueue runs, because that method reads it; the application
        // context keeps no Activity referenced.
        AppRequestQueue.context = context.getApplicationContext();
        requestQueue = getRequestQueue();

        imageLoader = new BitmapImageLoader( this, requestQueue, new ImageLoader.ImageCache()
        {
            @Override
            public Bitmap getBitmap( String url )
            {
                return bitmapCache.get( url );
            }

            @Override
            public void putBitmap( String url, Bitmap bitmap )
            {
                bitmapCache.put( url, bitmap );
            }
        } )
        ;
    }

    /**
     * Gets singleton instance for this class
     */
    public static synchronized AppRequestQueue getInstance( Context context )
    {
        // Only the first caller's context is used; later arguments are ignored.
        if ( instance == null )
        {
            instance = new AppRequestQueue( context );
        }
        return instance;
    }

    @Override
    public RequestQueue getRequestQueue()
    {
        if ( requestQueue == null )
        {
            requestQueue = Volley.newRequestQueue( context.getApplicationContext(), new PatchHttpStack() );
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader()
    {
        return imageLoader;
    }

    public LruCache<String, Bitmap> getBitmapCache()
    {
        return bitmapCache;
    }
}
