/*
 * Base for JSON requests to the cloud service. Each request turns caching off, attaches user
 * agent, session token and language headers, and uses a retry policy that renews the session. On a
 * 401, CloudRetryPolicy logs in again with the stored credentials and blocks until CloudConfig
 * holds the new token. It then waits a second and lets Volley resend, and getHeaders reads the new
 * token.
 */
package nl.daldevio.android.lite.communication.request;

import android.daldevio.nl.hwvolley.response.CloudLoginResponse;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import android.daldevio.nl.hwvolley.cloud.CloudRequests;
import android.daldevio.nl.hwvolley.request.GsonRequest;
import nl.daldevio.android.lite.application.App;

public abstract class CloudRequest<T> extends GsonRequest<T, T> {
	private String url;

	public CloudRequest( int method, Class<? extends T> clazz, String url, String requestBody, Response.Listener<T> listener,
	                     Response.ErrorListener errorListener )
	{
		super( method, clazz, url, requestBody, listener, errorListener );

		this.url = url;
		setShouldCache( false );
		// Each attempt gets 15 s, with up to 3 retries; a backoff multiplier of 0 keeps every
		// attempt's timeout at 15 s.
		setRetryPolicy( new CloudRetryPolicy( 15000, 3, 0F ) );
	}

	/**
	 * Prepares new headers, everytime the request is send
	 * To make sure the session is always up2date.
	 */
	@Override
	public Map<String, String> getHeaders()
	{
		Map<String, String> map = super.getHeaders();

		String userAgent = "nl.daldevio.android.lite.plus;1.3.2(540);"
				+ App.getInstance().getResources().getConfiguration().locale.getLanguage();

		map.put( "User-Agent", userAgent );
		// An empty value is sent when no session token is set yet.
		map.put( "X-Session-Token", CloudConfig.getSessionToken() != null ? CloudConfig.getSessionToken() : "" );
		map.put( "Accept-Language",
				"" + App.getInstance().getResources().getConfiguration().locale.getLanguage() );

		return map;
	}

	public String getRequestUrl()
	{
		return url;
	}

	/**
	 * Base url of the cloud requests
	 */
	public static String getBaseUrl()
	{
		return CloudConfig.host( "https://smart-api.example/" );
	}

	@Override
	public String getUrl()
	{
		// Volley connects to the URL returned here, so the request goes to the base URL; the URL
		// given to the constructor is kept in url and read through getRequestUrl.
		return getBaseUrl();
	}

	/**
	 * Retry policy for new Cloud requests.
	 */
	public class CloudRetryPolicy extends DefaultRetryPolicy {
		public CloudRetryPolicy( int timeoutMs, int maxRetries, float backoffMultiplier )
		{
			super( timeoutMs, maxRetries, backoffMultiplier );
		}

		/**
		 * Retries a request that failed with 401 with a new user session.
		 */
		@Override
		public void retry( VolleyError volleyerror ) throws VolleyError {
			super.retry( volleyerror );

			Log.d( CloudRequest.class.getSimpleName(), "current retry:" + getCurrentRetryCount() );

			// Only a 401 leads to a new session; other errors fail at once. After super.retry
			// raises the count, the first 401 gives 1 and the second gives 2, and both are
			// renewed. The third gives 3 and is rethrown.
			if ( volleyerror == null || volleyerror.networkResponse == null || volleyerror.networkResponse.statusCode != 401 || getCurrentRetryCount() >= 3 )
			{
				throw volleyerror;
			}

			RequestFuture<CloudLoginResponse> future = RequestFuture.newFuture();

			Log.d( CloudRequest.class.getSimpleName(), "Requesting a new session" );
			CloudRequests.login( App.getInstance().getSettings()
					.getCloudUsername(), App.getInstance().getSettings()
					.getCloudPassword(), future, future );

			try
			{
                // future.get blocks the calling thread until the login answers.
                CloudConfig.setSessionToken( future.get().session );
			} catch ( InterruptedException ex )
			{
				ex.printStackTrace();
			} catch ( ExecutionException ex )
			{
				if ( ex.getCause() instanceof VolleyError )
				{
					if ( Fabric.isInitialized() && ( ( VolleyError ) ex.getCause() ).networkResponse != null && ( ( VolleyError ) ex.getCause() ).networkResponse.statusCode != -1 )
						Answers.getInstance().logCustom(new CustomEvent("CloudLoginRequest - Session")
								.putCustomAttribute("errorCode", "" + (( VolleyError ) ex.getCause()).networkResponse.statusCode ) );
				}

				ex.printStackTrace();
			}

			//ADDING A DELAY BEFORE SENDING THE NEXT REQUEST
			SystemClock.sleep( 1000 );
		}

	}
}
