/*
 * Drives the plug discovery screen. A button press hands the Wi-Fi password to discoveryManager
 * and arms a 30 second timeout, while a discovery started about a second after construction
 * reports plugs back through a static Handler. The first new result reaching onConfigResult either
 * starts LinkTask, which fetches the plug's password and then starts a PlugConfigurator, or, on
 * timeout or a link error, falls back to the SetupDirectConnect2 screen. setupStarted gates both
 * the button and the discovery callbacks, and progress lets onResume restore the current phase.
 */
package nl.daldevio.android.lite.setup.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import java.util.HashSet;
import java.util.Set;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.util.ConversionUtils;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.lite.setup.MacUtils;
import nl.daldevio.android.lite.setup.WifiHelper;
import nl.daldevio.android.lite.setup.communication.local.DiscoveredPlug;
import nl.daldevio.android.lite.setup.communication.local.request.PlugRequestLinkPasswordTask;
import nl.daldevio.android.ui.authentication.activity.ContentActivity;
import nl.daldevio.android.ui.authentication.base.MessageDialogFragment;

public class PlugDiscoveryFragment extends MessageDialogFragment {

    private String wifiPassword;
    /**
     * Static, so every new instance replaces the Handler used by getHandler, by timeoutTask
     * scheduling and by the discovery callbacks.
     */
    private static Handler handler;

    private DiscoveredPlug plug;
    /**
     * True from the button press until onConfigResult runs; while it is false, discovery callbacks
     * are ignored and the button can start a new run.
     */
    private boolean setupStarted = false;
    private String bssid;
    private com.lsd.easy.joine.lib.b_2 discovery;
    /**
     * Addresses already forwarded in the current run; cleared in each sendConfiguration so that
     * one plug is reported to the handler once per run.
     */
    private Set<String> discoveredPlugs = new HashSet<>();
    private Button discoverButton;
    private WifiManager wifiManager;
    private WifiManager.MulticastLock multicastLock;
    private String tag = PlugDiscoveryFragment.class.getCanonicalName();
    private com.lsd.easy.joine.lib.d discoveryManager;

    /**
     * Phase kept across pauses; setRetainInstance also keeps it across configuration changes.
     */
    private SetupProgress progress = SetupProgress.Unstarted;
    private PlugConfigurator cloudSetup;
    /**
     * Volatile because it is written in onDestroy and read by the delayed background runnable
     * started in the constructor.
     */
    private volatile boolean destroyed = false;

    public PlugDiscoveryFragment() {
        setRetainInstance(true);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d(tag, "received from handler");
                // Every message from discovery is handled here; discoveryManager.a() is called
                // before the result is handled, just as timeoutTask does.
                discoveryManager.a();
                onConfigResult((com.lsd.easy.joine.lib.b_2.a_2) msg.obj);
            }
        };

        discoveryManager = new com.lsd.easy.joine.lib.d();

        // AsyncTask.execute runs the runnable on the serial background executor, so startDiscovery
        // is invoked off the main thread after about a second.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A fragment destroyed meanwhile starts no discovery that nothing would stop.
                if (!destroyed)
                    startDiscovery();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start; a missing argument becomes an empty string, which still passes the
        // null check in discoverClickListener.
        wifiPassword = getArguments().getString("wifiPassword", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        handler.removeCallbacks(timeoutTask);
        stopDiscovery();
    }


    @Override
    public void onResume() {
        super.onResume();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("multicastLock");
        // Reference counted and acquired once per resume; onPause releases it once and clears the
        // field.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        // During local configuration only the connecting dialog is shown again, matching the
        // showMessageDialog(null, null) call in onPause; during the cloud step,
        // cloudSetup.startConfiguration is called again.
        if (progress == SetupProgress.LocalConfiguration) {
            showConnecting();
        } else if (progress == SetupProgress.CloudConfiguration) {
            cloudSetup.startConfiguration();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showMessageDialog(null, null);


        if(multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_setup_lite_discovery, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if(toolbar != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.setup_disc_title_2);
            toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        getActivity().setTitle(R.string.setup_disc_title_2);
        discoverButton = (Button)view.findViewById(R.id.discButton);
        discoverButton.setOnClickListener(discoverClickListener);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // Only the key release is handled, so a single back press finishes the activity
                // once with RESULT_CANCELED instead of on both down and up.
                if( event.getAction() == android.view.KeyEvent.ACTION_UP && keyCode == android.view.KeyEvent.KEYCODE_BACK ) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });

        View imageView = view.findViewById(R.id.connectAnimatedImage);
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.start();


        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (resultCode == Activity.RESULT_OK) {
            Log.d("SetupWifiFragment", "result ok");
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    View.OnClickListener discoverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getWifiPassword() != null && setupStarted == false) {
                startLocalConfiguration();
            }
        }
    };

    private void startLocalConfiguration() {
        // Checked again here so that a repeated call during a run cannot send the password twice.
        if (!setupStarted) {
            setupStarted = true;
            progress = SetupProgress.LocalConfiguration;
            showConnecting();
            sendConfiguration(getWifiPassword());
        }
    }

    private void showConnecting() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(getString(R.string.setup_disc_connecting_title), getString(R.string.setup_disc_connecting_message));
            }
        });
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs 30 seconds after sendConfiguration unless a result cancels it. It builds a
            // result whose a is -1, the value onConfigResult handles by resetting to Unstarted and
            // opening the direct connect screen.
            discoveryManager.a();

            com.lsd.easy.joine.lib.b_2.a_2 result = new com.lsd.easy.joine.lib.b_2.a_2();
            result.a = -1;
            onConfigResult(result);
        }
    };

    protected void onConfigResult(com.lsd.easy.joine.lib.b_2.a_2 data) {
        Log.d(tag, "received from configresult " + data.a);
        // Only an a of 0 starts linking and only -1 falls back; any other value just clears
        // setupStarted, so the next button press starts a new run.
        if (data.a == 0) {
            Log.d(PlugDiscoveryFragment.class.getCanonicalName(), "");
            // Built from the MAC parsed from b and a null address; LinkTask later hex-encodes this
            // MAC for PlugConfigurator.
            plug = new DiscoveredPlug(null, MacUtils.parseMacAddress(data.b));

            String msg = "Configuration success, MAC:" + plug.getMac() + " obj.ip:" + plug.getAddress();
            Log.d(tag, msg);

            new LinkTask().execute(plug);
        } else if (data.a == -1) {
            progress = SetupProgress.Unstarted;
            showMessageDialog(null, null);

            if (getActivity() != null) openNextScreen();

        }
        // Reset for every result, so after any result the discovery callbacks drop further plugs
        // until the next button press.
        setupStarted = false;
    }

    private void openNextScreen() {
        Bundle bundle = new Bundle();
        // Passes the original argument, which may be null, unlike wifiPassword, which defaults to
        // an empty string.
        bundle.putString("wifiPassword", getArguments().getString("wifiPassword"));
        ContentActivity.startFragmentForResult(this, SetupDirectConnect2.class, bundle, 1);
        getActivity().overridePendingTransition(
                R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Runs the password request in the background and reacts on the main thread. Its updateState
     * is a separate method, since the superclass one is private and cannot be overridden.
     */
    private class LinkTask extends PlugRequestLinkPasswordTask {
        @Override
        protected void onPostExecute(State state) {
            updateState(state);
        }

        @Override
        protected void onProgressUpdate(State... values) {
            handleProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void handleProgress(State... values) {
        }

        protected void updateState(State state) {
            super.onPostExecute(state);
            // Any state whose name starts with Error counts as failure; the only other final state
            // requestPassword returns is LinkSucceeded, which moves on to the cloud step.
            boolean error = state.name().startsWith("Error");
            Log.e(tag, "error direct connect = " + error);
            if (error) {
                // show directly connecting
                Log.e(tag, "open direct connection");
                progress = SetupProgress.Unstarted;
                showMessageDialog(null, null);
                if (getActivity() != null) openNextScreen();
            } else {
                // connect to other wifi
                progress = SetupProgress.CloudConfiguration;
                // password is the superclass field that is filled on success; both it and the MAC
                // are hex-encoded before being handed over.
                cloudSetup = new PlugConfigurator(getActivity(), ConversionUtils.bytesToHex(plug.getMac()), ConversionUtils.bytesToHex(password));
                cloudSetup.startConfiguration();
            }
        }
    }


    public void sendConfiguration(String password) {
        discoveredPlugs.clear();

        // 2500 * 12 gives a 30000 ms timeout, armed before the password is handed over so that a
        // run in which no plug answers still ends.
        handler.postDelayed(timeoutTask, 2500 * 12);
        discoveryManager.a(password);
    }


    protected void startDiscovery() {
        bssid = WifiHelper.getWifiBssid(App.getInstance());
        discovery = new com.lsd.easy.joine.lib.b_2(bssid, new com.lsd.easy.joine.lib.b_2.b_3() {
            public void a(com.lsd.easy.joine.lib.b_2.a_2 result) {
                String plugAddr = result.b;
                Log.d(tag, "received from plug " + result.a);
                // Results that arrive before the button press, or that repeat an address already
                // forwarded in this run, are dropped.
                if (!setupStarted || discoveredPlugs.contains(plugAddr)) {
                    return;
                }

                Message message = getHandler().obtainMessage();
                message.what = 4097;
                message.obj = result;
                getHandler().sendMessage(message);

                // Once a plug is forwarded the timeout is cancelled, so onConfigResult is not also
                // called with -1 for this run.
                getHandler().removeCallbacks(timeoutTask);
                discoveredPlugs.add(plugAddr);
            }
        });
        discovery.a();
        discovery.c();
    }

    protected void stopDiscovery() {
        // discovery stays null if onDestroy runs before startDiscovery, so the resulting exception
        // is caught here, as are failures from the other calls; discoveryManager.a() runs first
        // either way.
        try {
            discoveryManager.a();
            discovery.d();
            discovery.b();
        } catch (Exception e) {}
    }

    public Handler getHandler() {
        return handler;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    private enum SetupProgress {
        Unstarted,
        LocalConfiguration,
        CloudConfiguration
    }
}
