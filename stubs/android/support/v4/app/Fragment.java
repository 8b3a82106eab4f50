package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment (not served): the framework Fragment, which also
 * hands the result of its startActivityForResult back to itself.
 */
public class Fragment extends android.app.Fragment {
}
