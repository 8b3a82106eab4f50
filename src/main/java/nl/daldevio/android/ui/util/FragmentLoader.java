/*
 * Builds a fragment by reflection from a fully qualified class name, using its public no-argument
 * constructor. One method returns support-library fragments and the other returns platform
 * fragments. A missing class or constructor throws IllegalArgumentException. A failed
 * construction, or a class of the wrong type, yields null.
 */
package nl.daldevio.android.ui.util;

import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class FragmentLoader {

    /*+++++ METHODS ++++++*/
    public static Fragment loadFragment(String name) {
        Log.d("ContentActivity", "Dynamicly loading fragment: " + name);
        Fragment fragment = null;
        Class clz = null;

        try {
            clz = Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new IllegalArgumentException(ex);
        }

        Constructor constructor = null;

        try {
            // Only a public constructor with no parameters is found here. A class whose only
            // constructors take arguments or are not public fails with IllegalArgumentException
            // wrapping NoSuchMethodException.
            constructor = clz.getConstructor();
        } catch (NoSuchMethodException e1) {
            throw new IllegalArgumentException(e1);
        }

        try {
            // An exception thrown inside the constructor arrives as InvocationTargetException.
            // Like the other failures below, it is only printed, and fragment stays null.
            Object o = constructor.newInstance();
            // A class that builds but is not a support Fragment, such as a platform Fragment, also
            // returns null.
            if (o instanceof Fragment) {
                fragment = (Fragment)o;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return fragment;
    }

    public static android.app.Fragment loadLegacyFragment(String name) {
        Log.d("ContentActivity", "Dynamicly loading fragment: " + name);
        android.app.Fragment fragment = null;
        Class clz = null;

        try {
            clz = Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new IllegalArgumentException(ex);
        }

        Constructor constructor = null;

        try {
            constructor = clz.getConstructor();
        } catch (NoSuchMethodException e1) {
            throw new IllegalArgumentException(e1);
        }

        try {
            Object o = constructor.newInstance();
            // Only platform fragments are accepted here, so a support Fragment class returns null.
            if (o instanceof android.app.Fragment) {
                fragment = (android.app.Fragment)o;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return fragment;
    }

}
