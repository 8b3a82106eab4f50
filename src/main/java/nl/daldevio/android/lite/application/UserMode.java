/*
 * In Demo mode, the OK button of ErrorHandler's dialogs logs out and restarts.
 */
package nl.daldevio.android.lite.application;

public enum UserMode
{
	Normal, Demo
}
