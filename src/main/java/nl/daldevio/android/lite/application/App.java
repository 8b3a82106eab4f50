/*
 * Holds process-wide state for the app: one instance is stored statically in onCreate and reached
 * through getInstance, so other classes can read settings, the device list, tasks, sun times and
 * the data store. onCreate starts crash reporting, builds the DataStore, gives CloudConfig the
 * app's request queue and loads settings, in that order. getSelectedDevice matches the device list
 * against the stored plug id. resetSession clears only session fields and leaves stored settings
 * alone.
 */
package nl.daldevio.android.lite.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import android.daldevio.nl.hwvolley.cloud.CloudConfig;
import nl.daldevio.android.lite.communication.request.AppRequestQueue;
import nl.daldevio.android.lite.communication.response.suntimes.SuntimesResponse;
import nl.daldevio.android.lite.devices.LitePlug;
import nl.daldevio.android.lite.location.DataStore;
import nl.daldevio.android.lite.tasks.TaskHolder;

public class App extends Application {

	/**
	 * Null until onCreate runs, so getInstance returns null before that.
	 */
	private static App instance;

	private ApplicationSettings settings;

	private ArrayList<LitePlug> devices;
	ArrayList<TaskHolder>       tasks     = new ArrayList<TaskHolder>();
	private SuntimesResponse    suntimes;

	private DataStore dataStore;

	private UserMode userMode   = UserMode.Normal;
	private long     updateTime = 0;
	private boolean  updating   = false;

	public static App getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set before the rest of start-up, so code run from here on can reach the app through
		// getInstance.
		instance = this;

        // If crash reporting fails to start, the exception is swallowed so start-up carries on.
        try {
            Fabric.with( this, new Crashlytics() );
        } catch ( Exception e ) {
            // Do nothing
        }

		dataStore = new DataStore( instance );

		// Lets the cloud library send through the app's singleton Volley queue.
		CloudConfig.setQueue( AppRequestQueue.getInstance( this ) );

		initSettings();
	}

	/**
	 * (re)load settings
	 */
	public void initSettings()
	{
		// Builds a fresh settings object from the default shared preferences, which drops any
		// unsaved in-memory changes held by the previous one.
		settings = new ApplicationSettings( PreferenceManager.getDefaultSharedPreferences( this ) );
	}

	/**
	 * Gets application settings
	 */
	public ApplicationSettings getSettings()
	{
		return settings;
	}

	/**
	 * Gets Devices
	 */
	public ArrayList<LitePlug> getDevices()
	{
		return devices;
	}

	/**
	 * Sets devices
	 */
	public void setDevices( ArrayList<LitePlug> devices )
	{
		this.devices = devices;
	}

	/**
	 * Gets the selected device
	 */
	public LitePlug getSelectedDevice()
	{
        // Returns null when there are no devices. Otherwise it picks the device whose identifier
        // equals the stored plug id and falls back to the first device when none matches. For
        // devices A and B with stored id B it returns B; with stored id C it returns A; with no
        // stored id it returns A and records A's id in settings, in memory only because save is
        // not called.
        LitePlug plug = null;
		if ( getDevices() != null && getDevices().size() > 0 )
		{
			plug = getDevices().get( 0 );
			LitePlug selectedDevice = plug;

			if ( getSettings().getSelectedPlugId() != null )
			{
				for ( LitePlug device : getDevices() )
				{
					if ( device.getIdentifier()
							.equals( getSettings().getSelectedPlugId() ) )
					{
						selectedDevice = device;
						break;
					}
				}
			}
			else
			{
				if ( selectedDevice != null )
					getSettings().setSelectedPlugId( selectedDevice.getIdentifier() );
			}
			plug = selectedDevice;
		}

		return plug;
	}

	/**
	 * App has devices
	 */
	public boolean hasDevices()
	{
		return ( getDevices() != null && getDevices().size() > 0 );
	}

	/**
	 * Gets the version name of the app
	 */
	public String getVersionName()
	{
		PackageInfo pInfo = null;
		try
		{
			pInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
		} catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}

		return pInfo.versionName;
	}

	/**
	 * Gets the version code of the app
	 */
	public int getVersionCode()
	{
		PackageInfo pInfo = null;
		try
		{
			pInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
		} catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}

		return pInfo.versionCode;
	}

	/**
	 * Gets tasks
	 */
	public ArrayList<TaskHolder> getTasks()
	{
		return tasks;
	}

	/**
	 * Gets user mode
	 */
	public UserMode getUserMode()
	{
		return userMode;
	}

	/**
	 * Sets user mode
	 */
	public void setUserMode( UserMode userMode )
	{
		this.userMode = userMode;
	}

	/**
	 * Resets session to initial state
	 */
	public void resetSession()
	{
		// Credentials and other stored settings are left alone here; LogoutHelper clears them
		// separately before calling this.
		userMode = UserMode.Normal;
		devices = null;
		// A new list replaces the old one, so a reference obtained earlier from getTasks keeps its
		// old contents.
		tasks = new ArrayList<TaskHolder>();
		CloudConfig.setSessionToken( null );
	}

	/**
	 * Sets suntimes
	 */
	public void setSuntimes( SuntimesResponse suntimes )
	{
		this.suntimes = suntimes;
	}

	/**
	 * Gets suntimes
	 */
	public SuntimesResponse getSuntimes()
	{
		return suntimes;
	}

	/**
	 * Gets update time
	 */
	public long getUpdateTime()
	{
		return updateTime;
	}

	/**
	 * Whether a plug list update is under way
	 */
	public boolean isUpdating()
	{
		return updating;
	}

	/**
	 * Sets whether a plug list update is under way
	 */
	public void setUpdating( boolean updating )
	{
		this.updating = updating;
	}

	/**
	 * Gets dataStore
	 */
	public DataStore getDataStore()
	{
		return dataStore;
	}
}
