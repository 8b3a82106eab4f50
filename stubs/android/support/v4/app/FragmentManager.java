package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentManager (not served): wraps the framework
 * FragmentManager of the activity, which does the work.
 */
public class FragmentManager {

    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
