/*
 * Keeps an in-memory copy of the cloud credentials, selected plug id and walkthrough flag, read
 * from the given SharedPreferences when constructed. Setters change only this copy; save writes
 * all four values back in one commit, and clearAll or clearCredentials reset values and then save.
 * hasCloudCredentials reads the stored preferences directly, so it reflects only what was last
 * saved.
 */
package nl.daldevio.android.lite.application;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class ApplicationSettings {

	private SharedPreferences preferences;

	private String cloudUsername   = null;
	private String cloudPassword   = null;
	private String selectedPlugId = null;
	private boolean seenWalkthrough;

	public ApplicationSettings( SharedPreferences preferences )
	{
		this.preferences = preferences;
		this.load();
	}

	/**
	 * Has Cloud credentials
	 */
	public boolean hasCloudCredentials()
	{
		// Both username and password must be stored and non-empty; a value set through a setter
		// but not yet saved does not count.
		return ( preferences.contains( "cloudUsername" ) && preferences.getString( "cloudUsername", null ) != null && preferences.getString( "cloudUsername", null ).length() > 0
				&& preferences.contains( "cloudPassword" ) && preferences.getString( "cloudPassword",
				null ) != null && preferences.getString( "cloudPassword", null ).length() > 0 );
	}

	/**
	 * Gets Cloud username
	 */
	public String getCloudUsername()
	{
		return cloudUsername;
	}

	/**
	 * Sets Cloud username
	 */
	public void setCloudUsername( String cloudUsername )
	{
		this.cloudUsername = cloudUsername;
	}

	/**
	 * Gets Cloud password
	 */
	public String getCloudPassword()
	{
		return cloudPassword;
	}

	/**
	 * Sets Cloud password
	 */
	public void setCloudPassword( String cloudPassword )
	{
		this.cloudPassword = cloudPassword;
	}

	/**
	 * Gets selected plugID
	 */
	public String getSelectedPlugId()
	{
		return selectedPlugId;
	}

	/**
	 * Sets selected plugID
	 */
	public void setSelectedPlugId( String plugId )
	{
		this.selectedPlugId = plugId;
	}

	/**
	 * Has seen walkthrough
	 */
	public boolean isSeenWalkthrough()
	{
		return seenWalkthrough;
	}

	public void setSeenWalkthrough( boolean seenWalkthrough )
	{
		this.seenWalkthrough = seenWalkthrough;
	}

	/**
	 * Load settings
	 */
	private void load()
	{
		Log.d( "ApplicationSettings", "Loading settings" );

		Map<String, ?> prefs = preferences.getAll();
		for ( Map.Entry<String, ?> entry : prefs.entrySet() )
		{
			// the stored password is never written to the log
			Object value = "cloudPassword".equals( entry.getKey() ) ? "***" : entry.getValue();
			Log.d( "ApplicationSettings", "Preference :: " + entry.getKey() + " - Value :: " + value );
		}

		// Missing keys give null for the strings and false for the walkthrough flag.
		cloudUsername = preferences.getString( "cloudUsername", null );
		cloudPassword = preferences.getString( "cloudPassword", null );
		selectedPlugId = preferences.getString( "selectedPlugId", null );
		seenWalkthrough = preferences.getBoolean( "seenWalkthrough", false );
	}

	/**
	 * Save settings
	 */
	public void save()
	{
		SharedPreferences.Editor editor = preferences.edit();

		// Putting null removes the key, so saving after a clear makes contains return false and
		// hasCloudCredentials false.
		editor.putString( "cloudUsername", cloudUsername );
		editor.putString( "cloudPassword", cloudPassword );
		editor.putString( "selectedPlugId", selectedPlugId );
		editor.putBoolean( "seenWalkthrough", seenWalkthrough );

		// commit writes synchronously on the calling thread, and its success result is not
		// checked.
		editor.commit();
	}

	/**
	 * Clear all settings
	 */
	public void clearAll()
	{
		setCloudUsername( null );
		setCloudPassword( null );
		setSelectedPlugId( null );
		setSeenWalkthrough( false );

		save();
	}

	/**
	 * Clear credentials
	 */
	public void clearCredentials()
	{
		// Unlike clearAll, this keeps the walkthrough flag.
		setCloudUsername( null );
		setCloudPassword( null );
		setSelectedPlugId( null );

		save();
	}
}
