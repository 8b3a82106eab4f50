package nl.daldevio.android.lite.error;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.concurrent.TimeoutException;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.application.LogoutHelper;
import nl.daldevio.android.lite.application.UserMode;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.library.io.cloud.CloudErrorException;
import nl.daldevio.library.io.response.cloud.CloudResponse;

public class ErrorHandler {
	/**
	 * Captured when the class is loaded, so it is null if this class is loaded before App.onCreate
	 * has run.
	 */
	private static App app = App.getInstance();

	/**
	 * Shows an error dialog, with the volleyMessage as content
	 */
	public static final AlertDialog showErrorDialog( VolleyError volleyError, Activity context )
	{
		return showErrorDialog( volleyError, null, context );
	}

	/**
	 * Shows an error dialog, with the message (custom message) as content
	 */
	public static final AlertDialog showErrorDialog( VolleyError volleyError, String message, Activity context )
	{
		AlertDialog.Builder builder = buildErrorDialog( volleyError, message, context );

		if ( builder != null )
		{
			return builder.show();
		}

		return null;
	}

	/**
	 * Builds an error dialog, with the message (custom message) as content
	 */
	public static AlertDialog.Builder buildErrorDialog( VolleyError volleyError, String message, Activity activity )
	{
		if ( activity != null )
		{
			String errorTitle = getErrorTitle( volleyError );
			String errorMessage = getErrorMessage( volleyError );

			String debugMessage = "";

			if ( message == null )
			{
				message = errorMessage;
			}

			if ( volleyError.networkResponse != null )
			{
				debugMessage = " with status: " + volleyError.networkResponse.statusCode;
			}

			Log.d( "ErrorHandler", "volleyError: " + volleyError.toString() + debugMessage );

			return buildDialog( errorTitle, message, activity );
		}

		return null;
	}


	/**
	 * Builds an dialog, with the message (custom message) as content
	 */
	public static AlertDialog.Builder buildDialog( String title, String message, final Activity activity )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( activity, R.style.DialogStyleOpagueBackground );
		builder.setTitle( title );
		builder.setMessage( message );

		if ( App.getInstance().getUserMode() == UserMode.Demo )
		{
			builder.setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					LogoutHelper.restartToMain(activity);
				}
			} );
		}
		else
			builder.setPositiveButton( activity.getString( R.string.dialog_ok ), null );

		return builder;
	}

	/**
	 * Translates the request into a readable string
	 */
	public static String getErrorMessage( VolleyError volleyError )
	{
		String defaultMessage = app.getString( R.string.cloud_error_general_message );

		// The client timeout message applies only when there is no network response at all.
		if ( volleyError.networkResponse != null )
		{
			final int statusCode = volleyError.networkResponse.statusCode;

			switch ( statusCode )
			{
				case 400:
				case 403:
				case 404:
					defaultMessage = app.getString( R.string.errormessage_server_bad_request );
					break;
				case 401:
					defaultMessage = app.getString( R.string.errormessage_cloud_invalidsession );
					break;
				case 408:
				case 110:
					defaultMessage = app.getString( R.string.errormessage_server_timeout );
					break;
				case 500:
					defaultMessage = app.getString( R.string.errormessage_server_internal_server_error );
					break;
				case 502:
				case 503:
				case 504:
					defaultMessage = app.getString( R.string.errormessage_server_service_unavailable );
					break;
			}
		} else if ( volleyError.getCause() instanceof TimeoutException )
		{
			defaultMessage = app.getString( R.string.errormessage_client_timeout );
		}

		CloudErrorException cloudErrorException = findCloudException( volleyError );

		if ( cloudErrorException != null )
		{

			CloudResponse.Error cloudError = cloudErrorException.getError();

			// Cloud errors not listed here keep the status-based or general message.
			switch ( cloudError )
			{
				case AuthenticationFailed:
					defaultMessage = app.getString( R.string.errormessage_cloud_authenticationfailed );
					break;
				case DatabaseError:
					defaultMessage = app.getString( R.string.errormessage_cloud_databaseerror );
					break;
				case InvalidRequest:
					defaultMessage = app.getString( R.string.errormessage_cloud_invalidrequest );
					break;
				case InvalidSession:
					defaultMessage = app.getString( R.string.errormessage_cloud_invalidsession );
					break;
				case EmailAlreadyInUse:
					defaultMessage = app.getString( R.string.errormessage_cloud_email_already_in_use);
					break;
			}
		}

		return defaultMessage;
	}

	/**
	 * Translates the requestcode into a readable string as the title of the dialog
	 */
	public static String getErrorTitle( VolleyError volleyError )
	{
		String title = app.getString( R.string.cloud_error_dialog_title );

		if ( volleyError.networkResponse != null )
		{
			title += " (" + volleyError.networkResponse.statusCode + ")";
		}

		return title;
	}

	/**
	 * Checks the cause parameter. if its a cause it will reevaluate with the parent causes
	 * This will make sure that all the causes will be searched for a CloudErrorException parent.
	 *
	 * This is used to make sure we know what the errormessage is in relation to our cloudaccount
	 */
	private static CloudErrorException findCloudException( Throwable error )
	{
		if ( error.getCause() != null )
		{
			if ( error.getCause() instanceof CloudErrorException )
			{
				return ( CloudErrorException ) error.getCause();
			} else
			{
				return findCloudException( error.getCause() );
			}
		}

		return null;
	}
}
