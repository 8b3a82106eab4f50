/*
 * Runs the app's main screen, a four-tab pager of devices, tasks, shop and settings pages that
 * appears once a device list exists. Each onResume chooses between the walkthrough, the login
 * screen, a new InitializationTask, or showing the pager at once. The activity implements the
 * task's failure and completion listeners, so errors arrive in onFailure and progress in onDone;
 * both drive the progress overlay through currentProgress and updateUi. The login, setup and
 * walkthrough screens report back through onActivityResult, keyed on the request codes the static
 * start methods use and on result codes. While the pager is up the activity stays bound to
 * SyncerService, and page changes pick which floating menu is visible and broadcast the selected
 * position.
 */
package nl.daldevio.android.lite.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionMenu;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.karim.MaterialTabs;

import java.util.HashMap;

import nl.daldevio.android.lite.application.ApplicationSettings;
import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.application.LogoutHelper;
import nl.daldevio.android.lite.application.UserMode;
import nl.daldevio.android.lite.devices.DevicesFragment;
import nl.daldevio.android.lite.error.ErrorHandler;
import nl.daldevio.android.lite.fragment.DummyFragment;
import nl.daldevio.android.lite.messages.ConfirmDialogs;
import nl.daldevio.android.lite.onboarding.StartFragment;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.settings.SettingsFragment;
import nl.daldevio.android.lite.setup.activity.SetupOverViewActivity;
import nl.daldevio.android.lite.setup.fragment.SetupWelcomeFragment;
import nl.daldevio.android.lite.setup.fragment.SetupWifiFragment;
import nl.daldevio.android.lite.shop.ShopFragment;
import nl.daldevio.android.lite.syncer.SyncerService;
import nl.daldevio.android.lite.task.InitializationState;
import nl.daldevio.android.lite.task.InitializationTask;
import nl.daldevio.android.lite.tasks.TasksFragment;
import nl.daldevio.android.lite.ui.CustomViewPager;
import nl.daldevio.android.lite.walkthrough.WalkthroughActivity;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import nl.daldevio.android.ui.util.FadeAnimations;

/**
 * Main Container activity
 * defines containing fragments and show/hide logic for these fragments.
 * It also does some extra logic for demo mode.
 */
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, InitializationTask.FailureListener, InitializationTask.CompletionListener
{
    /**
     * These are read once, when the activity object is built, so appSettings keeps the settings
     * object App returned at that moment; onResume reads both it and app.getSettings().
     */
    private App app = App.getInstance();
    private ApplicationSettings appSettings = app.getSettings();

    /**
     * Holds the most recent task; startInitialization replaces it on every call.
     */
    private InitializationTask initTask = null;

    private Toolbar toolbar;

    /**
     * This is the overlay driven by updateUi: it becomes visible for the CloudInitialize step and
     * fades out on Done.
     */
    private RelativeLayout progressView;
    private ProgressWheel progressWheel;
    private AppCompatTextView progressText;
    private CustomViewPager viewPager;
    private MaterialTabs tabs;
    /**
     * Set once the demo-mode dialog has been shown, so later resumes of this same instance skip
     * it; a new instance starts with false again.
     */
    private boolean demoDialogShown;
    private boolean cloudProgressShown = false;
    /**
     * Set in onDone's guard, together with isFinishing, so a late initialization result does not
     * attach a pager adapter to a destroyed activity.
     */
    private boolean destroyed = false;

    /**
     * This is the last step reported to onDone or set by onActivityResult, and it decides what
     * updateUi shows; onDone shifts the old value into previousProgress before storing the new
     * one.
     */
    private InitializationState.Progress currentProgress;
    private InitializationState.Progress previousProgress;

    /**
     * The devices menu belongs to page 0 and the tasks menu to page 1; onPageScrollStateChanged
     * hides both while the pager moves and shows only the one for the page it settles on.
     */
    private FloatingActionMenu devicesMenu;
    private FloatingActionMenu tasksMenu;
    /**
     * This is rebuilt each time onDone reaches Done with devices present.
     */
    private MainPagerAdapter adapter;

    private boolean syncerBound = false;
    /**
     * Tracks whether the syncer is bound, from bindService on, before the connection arrives.
     * onPause reads it to decide whether to unbind.
     */
    private ServiceConnection syncerConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serv)
        {
            // The binder is discarded; binding with BIND_AUTO_CREATE creates the service and keeps
            // it running for as long as the binding lasts.
            MainActivity.this.syncerBound = true;
            Log.d("MainActivity", "connected to syncer service");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Android calls this when the service's process is lost, not as a result of
            // unbindService.
            MainActivity.this.syncerBound = false;
            Log.d("MainActivity", "disconnected from syncer service");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        this.progressView = (RelativeLayout) findViewById(R.id.progressView);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        this.progressText = (AppCompatTextView) findViewById(R.id.progress_text);
        this.viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        // Registering now means the page callbacks below are wired before onDone sets any adapter.
        this.viewPager.addOnPageChangeListener(this);
        this.devicesMenu = (FloatingActionMenu) findViewById(R.id.fabmenu_devices);
        this.tasksMenu = (FloatingActionMenu) findViewById(R.id.fab_menu_tasks);

        // The devices button starts hidden with no animation, and 100 ms later it is shown with
        // animation; the bottom slide animations are installed only after that first show, so they
        // apply to later show and hide calls.
        this.devicesMenu.hideMenuButton(false);
        this.devicesMenu.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (devicesMenu != null)
                {
                    devicesMenu.showMenuButton(true);
                    devicesMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.show_from_bottom));
                    devicesMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.hide_to_bottom));
                }
            }
        }, 100);
        // The tasks button stays hidden until the pager settles on page 1.
        this.tasksMenu.hideMenuButton(false);

        // The toolbar becomes the action bar here, and updateUi later writes the device or app
        // name into its title.
        setSupportActionBar(toolbar);

        try
        {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // onDone reads this flag.
        this.destroyed = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The branches below run in priority order: walkthrough not seen; no device list yet
        // (null), which shows login when the mode is not demo and there are no credentials and
        // initializes otherwise; an empty list, which initializes; a non-empty list, which goes
        // straight to Done. Example: a demo user with a null list gets initialization even without
        // credentials.
        Log.d("MainActivity", "seen walkthrough: " + app.getSettings().isSeenWalkthrough());
        Log.d("MainActivity", "have account: " + appSettings.hasCloudCredentials());
        Log.d("MainActivity", "plugs = " + app.getDevices());
        if (!app.getSettings().isSeenWalkthrough())
        {
            Log.d("MainActivity", "not seen walkthrough");
            startWalkthrough(this);
        }
        else if (app.getDevices() == null)
        {
            Log.d("MainActivity", "no plug gotten yet, initializing");
            if (app.getUserMode() != UserMode.Demo && !appSettings.hasCloudCredentials())
            {
                Log.d("MainActivity", "no account, show login/signup");
                this.showLogin();
            }
            else
            {
                this.startInitialization();
            }
        }
        else if (app.getDevices().size() < 1)
        {
            Log.d("MainActivity", "no plugs in account, starting init");
            this.startInitialization();
        }
        else
        {
            Log.d("MainActivity", "connecting to syncer service");
            // Calling onDone with Done reuses the completion path, so an already loaded list
            // builds the pager and hides the overlay without running the task.
            this.onDone(InitializationState.Progress.Done);
            Intent i = new Intent(this, SyncerService.class);
            this.syncerBound = bindService(i, syncerConnection, BIND_AUTO_CREATE);
        }

        // This runs after whichever branch above ran, including the ones that start another
        // screen.
        if (app.getUserMode() == UserMode.Demo && !demoDialogShown)
        {
            ConfirmDialogs.createDemoModeDialog(MainActivity.this, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            }).show();
            demoDialogShown = true;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Unbinding only when a bind was made avoids unbinding a connection that was never
        // registered.
        if (this.syncerBound)
        {
            unbindService(syncerConnection);
            this.syncerBound = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The result intent can be null when the child screen set none; a true "backfinish" extra
        // makes this activity finish too, the same key showLogin passes as an argument.
        if (data != null)
        {
            if (data.getBooleanExtra("backfinish", false))
            {
                this.finish();
            }
        }

        //Did we just login to the app?
        if (resultCode == 55456 || resultCode == 5454256)
        {
            Intent intent = new Intent(this, MainActivity.class);
            this.finish();
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
        }

        //Did we just do the initial setup and cancel it?
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 54256)
        {
            Log.d("MainActivity", "exit out of first setup");
            if (app.getDevices() == null || app.getDevices().size() < 1)
            {
                app.setDevices(null);
                appSettings.clearCredentials();
                this.recreate();
            }
        }

        // This outcome is only logged; the devices list is not refreshed here.
        if (requestCode == 12323 && resultCode != Activity.RESULT_CANCELED)
        {
            Log.d("MainActivity", "A new lite plug has been added");
        }

        // Result code 42 closes this activity as well.
        if (resultCode == 42)
        {
            this.finish();
        }

        // Result 55456 also marks the cloud step and calls updateUi, which shows the cloud
        // progress text on the overlay.
        if (resultCode == 55456)
        {
            this.currentProgress = InitializationState.Progress.CloudInitialize;
            this.updateUi();
        }
    }

    @Override
    public void onFailure(InitializationState.Progress currentprogress, VolleyError error)
    {
        // No dialog is built while the activity is finishing. The message is ErrorHandler's text,
        // then a line for the failed step when that step is CloudInitialize or RetrievePlugs, then
        // a please-try-again line; any other step gets only the last line.
        if (!isFinishing())
        {
            String title = ErrorHandler.getErrorTitle(error);
            String message = ErrorHandler.getErrorMessage(error);

            //Add descriptive text for the current step
            if (currentprogress == InitializationState.Progress.CloudInitialize)
            {
                message += "\n" + this.getString(R.string.error_progress_cloudinitialize);
            }
            else if (currentprogress == InitializationState.Progress.RetrievePlugs)
            {
                message += "\n" + this.getString(R.string.error_progress_retrieveplugs);
            }

            message += "\n" + this.getString(R.string.please_try_again);

            AlertDialog.Builder builder = ErrorHandler.buildDialog(title, message, this);
            // The positive button, labelled cancel, sends the user to the login screen; the
            // negative button, labelled retry, runs a new initialization task.
            builder.setPositiveButton(this.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    MainActivity.this.showLogin();
                }
            });
            builder.setNegativeButton(this.getString(R.string.init_retry_button), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    MainActivity.this.startInitialization();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onDone(InitializationState.Progress progress)
    {
        // Shifting before storing keeps previousProgress one step behind currentProgress.
        this.previousProgress = this.currentProgress;
        this.currentProgress = progress;

        if (progress == InitializationState.Progress.Done)
        {
            // Done with no devices opens the plug setup instead of the pager; updateUi below still
            // runs and fades the overlay out.
            if (!app.hasDevices())
            {
                Log.d(MainActivity.class.getCanonicalName(), "has no plug");
                this.startSetup(this);
            }
            else
            {
                if (!isFinishing() && !destroyed)
                {
                    // The current page is saved and restored around the new adapter, so a repeat
                    // Done keeps the user on the same tab.
                    int curItem = viewPager.getCurrentItem();
                    adapter = new MainPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(adapter);
                    // A limit of 3 with four pages keeps every page alive once created, whichever
                    // tab is selected.
                    viewPager.setOffscreenPageLimit(3);
                    tabs = (MaterialTabs) findViewById(R.id.material_tabs);
                    tabs.setViewPager(viewPager);
                    viewPager.setCurrentItem(curItem);

                    Intent i = new Intent(this, SyncerService.class);
                    // The bind result is stored at once, as in onResume, and onPause reads it.
                    this.syncerBound = bindService(i, syncerConnection, BIND_AUTO_CREATE);
                }
            }
        }
        this.updateUi();
    }

    private void startInitialization()
    {
        // Each call creates and starts a new task, passing this activity as both listeners.
        this.initTask = new InitializationTask(this, this);
        this.initTask.execute();
    }

    private void showLogin()
    {
        // The login screen is started with request code 1, the same code startWalkthrough uses;
        // onActivityResult tells results apart only by result code and the "backfinish" extra.
        Bundle args = new Bundle();
        args.putBoolean("backfinish", true);
        ContentActivity.startForResult(this, StartFragment.class, args, 1);
        this.overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
    }

    /**
     * Plug setup from its welcome step, started for a result with the setup activity's own intent.
     * Request code 54256 is the one onActivityResult checks for a cancelled first setup.
     */
    public static void startSetup(Activity context)
    {
        Class<SetupWelcomeFragment> fragmentClass = SetupWelcomeFragment.class;
        Bundle emptyBundle = new Bundle();
        Intent setupIntent = SetupOverViewActivity.createSetupIntent(context, fragmentClass, emptyBundle);
        context.startActivityForResult(setupIntent, 54256);
        context.overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
    }

    /**
     * Plug setup for one more plug, from the settings; request code 12323 reports it.
     */
    public static void startAddPlug(Activity context)
    {
        context.startActivityForResult(SetupOverViewActivity.createSetupIntent(context, SetupWelcomeFragment.class, new Bundle()), 12323);
        context.overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
    }

    /**
     * Puts a plug on another Wi-Fi network: the setup from its Wi-Fi step.
     */
    public static void startWifiSetup(Activity context)
    {
        context.startActivityForResult(SetupOverViewActivity.createSetupIntent(context, SetupWifiFragment.class, new Bundle()), 12323);
        context.overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
    }

    /**
     * When the walkthrough returns, onResume runs again and reads isSeenWalkthrough to pick the
     * next step.
     */
    public static void startWalkthrough(Activity context)
    {
        context.startActivityForResult(new Intent(context, WalkthroughActivity.class), 1);
        context.overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
    }

    /**
     * NEW_TASK allows a non-activity context to start it; CLEAR_TOP removes any activities above
     * an existing MainActivity in the task.
     */
    public static void startMain(Context context)
    {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Storing the intent makes getIntent return the newest one when an existing instance is
		// reused.
		setIntent(intent);
	}

    /**
     * The cloud progress text appears only while cloudProgressShown is false. Done fades the
     * overlay out and calls app.setUpdating(false). The title is the selected device's name, or the
     * app name when no device is selected.
     */
    private void updateUi()
    {
        // Any other step leaves the overlay as it is, and the title is refreshed on every call
        // whatever the step.
        if (this.currentProgress == InitializationState.Progress.CloudInitialize && !this.cloudProgressShown)
        {
            this.progressText.setText(this.getString(R.string.initialize_progress_cloudInitialize));
            this.progressView.setVisibility(View.VISIBLE);
        }
        else if (this.currentProgress == InitializationState.Progress.Done)
        {
            this.hideProgressView();

            app.setUpdating(false);
        }

        if (app.getSelectedDevice() != null)
        {
            this.toolbar.setTitle(app.getSelectedDevice().getName());
        }
        else
        {
            this.toolbar.setTitle(R.string.app_name);
        }
    }

    private void hideProgressView()
    {
        // The fade lasts 1000 ms; at its end GONE removes the view from layout and touch handling,
        // and clearAnimation drops the finished animation from the view.
        FadeAnimations.fadeOutWithListener(this.progressView, 1000, new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                MainActivity.this.progressView.setVisibility(View.GONE);
                MainActivity.this.progressView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // This logs on every scroll frame, so it is called many times per swipe.
        Log.d("MainActivity", "onPageScrolled(" + position + ", " + positionOffset + ", " + positionOffsetPixels + ")");
    }

    @Override
    public void onPageSelected(int position)
    {
        Log.d("MainActivity", "onPageSelected(" + position + ")");
        // This sends a broadcast with action "tab.is.selected" and the new position as an int
        // extra of the same name, for any registered receiver to react to.
        Intent intent = new Intent("tab.is.selected");
        intent.putExtra("tab.is.selected", position);
        this.sendBroadcast(intent);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        Log.d("MainActivity", "onPageScrollStateChanged(" + state + ")");
        // Example swipe from 0 to 1: dragging hides both menus, and when the pager goes idle on
        // page 1 only the tasks menu returns. On pages 2 and 3 both stay hidden. Each call reloads
        // the scale animations, which replace the bottom slide ones set in onCreate.
        if (state != ViewPager.SCROLL_STATE_IDLE)
        {
            this.devicesMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_up));
            this.devicesMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
            this.devicesMenu.hideMenuButton(true);
            this.tasksMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_up));
            this.tasksMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
            this.tasksMenu.hideMenuButton(true);
        }

        if (this.viewPager.getCurrentItem() == 0 && state == ViewPager.SCROLL_STATE_IDLE)
        {
            this.devicesMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_up));
            this.devicesMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
            this.devicesMenu.showMenuButton(true);
        }
        if (this.viewPager.getCurrentItem() == 1 && state == ViewPager.SCROLL_STATE_IDLE)
        {
            this.tasksMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_up));
            this.tasksMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
            this.tasksMenu.showMenuButton(true);
        }
    }

    @Override
    public void onBackPressed()
    {
        // On the first tab, back leaves: demo mode asks first and then restarts to main, while
        // other modes finish. On any other tab it steps one page left, for example from settings
        // (3) to shop (2).
        if (this.viewPager.getCurrentItem() == 0)
        {
            if (app.getUserMode() == UserMode.Demo)
            {
                ConfirmDialogs.createLeaveDemoDialog(MainActivity.this, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LogoutHelper.restartToMain(MainActivity.this);
                    }
                }).show();
            }
            else
            {
                this.finish();
            }
        }
        else
        {
            this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1);
        }
    }

    private class MainPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * The order matches the positions in getItem, and getCount is taken from this array, so
         * the pager has exactly four pages.
         */
        private final String[] titles = {
                MainActivity.this.getString(R.string.tab_devices),
                MainActivity.this.getString(R.string.tab_tasks),
                MainActivity.this.getString(R.string.title_shop),
                MainActivity.this.getString(R.string.tab_settings)
        };

        private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

        public MainPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // DummyFragment is returned for any position above 3. FragmentPagerAdapter calls
            // getItem only for a position that has no fragment in the manager yet.
            Fragment result = new DummyFragment();

            if (position == 0)
            {
                result = new DevicesFragment();
            }
            else if (position == 1)
            {
                result = new TasksFragment();
            }
            else if (position == 2)
            {
                result = new ShopFragment();
            }
            else if (position == 3)
            {
                result = new SettingsFragment();
            }

            fragments.put(position, result);

            return result;
        }

        @Override
        public int getCount()
        {
            return this.titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The position must be within 0 to 3, or the array index throws.
            return this.titles[position];
        }
    }
}
