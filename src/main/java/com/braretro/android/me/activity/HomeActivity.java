/*
 * Hosts the web portal in a WebView and lays native navigation over it. The page URL comes from
 * the "weblink" intent extra, or HOME_URL when that is missing or empty. The page drives the bars
 * through the bridge registered as window.Android, and it can receive the Firebase messaging
 * token. The back, home and settings controls, and the string actions handed to handleAction, all
 * act on the fragment shown in webViewContainer. Before falling back to the WebView's history,
 * they give a shown fragment a chance to handle back and key presses through public methods found
 * by reflection. A static instance set in onCreate lets code outside the activity reach it.
 */
package com.braretro.android.me.activity;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belnovex.android.FPDeviceRegistration;
import com.belnovex.android.NetworkUtility;
import com.braretro.android.me.R;
import com.braretro.android.me.etc.VoiceGenderBottomSheet;
import com.braretro.android.me.etc.VoiceSpeedBottomSheet;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

/**
 * The launcher activity: the portal page in a WebView, a top bar and a bottom navigation whose
 * controls go back, home, to the settings, to the TTS voice and speed sheets, and out of the app.
 * Every other screen is a fragment shown in webViewContainer over the page.
 */
public class HomeActivity extends AppCompatActivity
        implements VoiceGenderBottomSheet.OnVoiceSelectedListener, VoiceSpeedBottomSheet.OnSpeedSelectedListener {

    private static final String TAG = "HomeActivity";
    private static final String HOME_URL = "https://reader.example/";
    // Broadcast actions that NotificationReceiver hands to handleAction.
    public static final String ACTION_BACK = "com.braretro.android.me.BACK";
    public static final String ACTION_HOME = "com.braretro.android.me.HOME";
    public static final String ACTION_SETTINGS = "com.braretro.android.me.SETTINGS";
    public static final String ACTION_VOICE = "com.braretro.android.me.VOICE";
    public static final String ACTION_SPEED = "com.braretro.android.me.SPEED";
    public static final String ACTION_EXIT = "com.braretro.android.me.EXIT";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so when
     * the activity is recreated, the old one's late onDestroy cannot clear the new one.
     */
    private static HomeActivity instance;

    private WebView myBrowser;
    private ViewGroup topBar;
    private BottomNavigationView bottomNavigationView;
    private SharedPreferences preferences;

    /**
     * Null before the first onCreate and after the current activity is destroyed, so callers must
     * check for null.
     */
    public static HomeActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any view exists, so code reaching the activity through getInstance
        // during onCreate finds fields that are still unset.
        instance = this;
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_home);
        preferences = getSharedPreferences("test", MODE_PRIVATE);

        myBrowser = findViewById(R.id.myBrowser);
        // JavaScript is needed both for the bridge and for the javascript: URL that runTokenKey
        // loads; DOM storage is needed for the page's localStorage, which that URL writes.
        myBrowser.getSettings().setJavaScriptEnabled(true);
        myBrowser.getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, links open inside this WebView and not in an external
        // browser.
        myBrowser.setWebViewClient(new WebViewClient());
        myBrowser.addJavascriptInterface(new WebViewInterface(), "Android");
        String weblink = getIntent().getStringExtra("weblink");
        // A null or empty extra gives HOME_URL; any other value is loaded as it stands.
        myBrowser.loadUrl(weblink == null || weblink.isEmpty() ? HOME_URL : weblink);

        topBar = findViewById(R.id.topBar);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        findViewById(R.id.topBackBtn).setOnClickListener(new HomeActivityClickListener(this, 0));
        findViewById(R.id.topHomeBtn).setOnClickListener(new ActivityOrSettingsClickListener(this, 0));
        findViewById(R.id.topSettingBtn).setOnClickListener(new ActivityOrSettingsAltClickListener(this, 0));
        findViewById(R.id.topVoiceBtn).setOnClickListener(new HomeOrSettingClickListener(this, 0));
        findViewById(R.id.topSpeedBtn).setOnClickListener(new ObjectTargetClickListener(this, 0));
        findViewById(R.id.topExitBtn).setOnClickListener(new SettingFragmentClickListener(this, 2));
        // The navigation's item views are the other controls.
        bottomNavigationView.findViewById(R.id.navBack).setOnClickListener(new HomeActivityClickListener(this, 1));
        bottomNavigationView.findViewById(R.id.navHome).setOnClickListener(new HomeActivityOrSettingClickListener(this, 1));
        bottomNavigationView.findViewById(R.id.navSetting).setOnClickListener(new ActivityOrSettingsClickListener(this, 1));
        bottomNavigationView.findViewById(R.id.navVoice).setOnClickListener(new ActivityOrSettingsAltClickListener(this, 1));
        bottomNavigationView.findViewById(R.id.navSpeed).setOnClickListener(new HomeActivityOrSettingClickListener(this, 0));

        // The flag is written before the fragment is committed, so onboarding is offered only on
        // the first launch, even if that launch is cut short. The fragment is not put on the back
        // stack, which is why goHome removes it explicitly.
        if (!preferences.getBoolean("onBoardingShown", false)) {
            preferences.edit().putBoolean("onBoardingShown", true).apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer, new OnBoadingFirstFragment()).commit();
        }

        // The token arrives asynchronously, so nothing here depends on it; the completion listener
        // receives the task.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TaskCompleteListener(this, 1));
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public WebView getMyBrowser() {
        return myBrowser;
    }

    public BottomNavigationView getBottomNavigationView() {
        return bottomNavigationView;
    }

    /**
     * finishAffinity closes this activity together with the activities below it in the task that
     * share its affinity, not just this screen.
     */
    public void finishApp() {
        finishAffinity();
    }

    /**
     * String.valueOf turns a null action into "null", which matches no case, so a null does
     * nothing instead of throwing from the string switch. Unknown actions are likewise ignored.
     */
    public void handleAction(String action) {
        switch (String.valueOf(action)) {
            case ACTION_BACK: goBack(); break;
            case ACTION_HOME: goHome(); break;
            case ACTION_SETTINGS: openSettings(); break;
            case ACTION_VOICE: new VoiceGenderBottomSheet().show(getSupportFragmentManager(), "voice"); break;
            case ACTION_SPEED: new VoiceSpeedBottomSheet().show(getSupportFragmentManager(), "speed"); break;
            case ACTION_EXIT: finishApp(); break;
        }
    }

    /** The fragment shown in webViewContainer, or null (one kept only by the back stack is not shown). */
    private Fragment shownFragment() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.webViewContainer);
        return shown != null && shown.isAdded() ? shown : null;
    }

    /** Calls the shown fragment's own handler of that name; null when none is shown or it has none. */
    private Object callShownFragment(String name, Class<?>[] types, Object... args) {
        Fragment shown = shownFragment();
        if (shown == null) {
            return null;
        }
        try {
            return shown.getClass().getMethod(name, types).invoke(shown, args);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Back is tried in a fixed order: the shown fragment's own handler, then the WebView's
     * history, and only when neither applies is the activity finished. A handler that returns
     * false, or that is void, falls through to the next step.
     */
    private void goBack() {
        // Captured before the handler runs, so it can be compared with whatever is shown
        // afterwards.
        Fragment shown = shownFragment();
        if (Boolean.TRUE.equals(callShownFragment("onBackPressed", new Class<?>[0]))) {
            // A screen that its own back left shown (it popped a stale back stack entry) is dropped as home does.
            getSupportFragmentManager().executePendingTransactions();
            if (shownFragment() == shown) {
                goHome();
            }
            return;
        }
        if (myBrowser.canGoBack()) {
            myBrowser.goBack();
        } else {
            finish();
        }
    }

    private void goHome() {
        // Pops every back stack entry synchronously, so the settings screen and anything added
        // above it are gone before the next line looks at the container.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment shown = shownFragment();
        // A fragment that was never on the back stack, such as the onboarding screen, survives the
        // pop and has to be removed on its own.
        if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commit();
        }
        // Made visible again on every return home, since other code can change it through
        // getBottomNavigationView.
        bottomNavigationView.setVisibility(View.VISIBLE);
    }

    private void openSettings() {
        // On the back stack, so that SettingFragment's own back pops it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.webViewContainer, new SettingFragment()).addToBackStack(null).commit();
    }

    /**
     * System back follows the same path as the on-screen back controls.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Despite the handler's name, every key press reaches it first. Only a returned true
        // consumes the key; otherwise the default handling runs.
        Object handled = callShownFragment("onVolumeKeyDown", new Class<?>[] {int.class, KeyEvent.class}, keyCode, event);
        return Boolean.TRUE.equals(handled) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onVoiceSelected(String voice) {
        // apply writes asynchronously, so a read straight after this call may still see the old
        // value in other processes but not through this preferences object.
        preferences.edit().putString("ttsVoice", voice).apply();
    }

    @Override
    public void onSpeedSelected(float selectedSpeed) {
        preferences.edit().putFloat("ttsSpeed", selectedSpeed).apply();
    }

    /** Colours the top bar and the bottom navigation, with icons and texts readable on the colour. */
    private void colorBars(int color) {
        // A white bar gets black text and icons; any other colour, black included, gets white.
        ColorStateList onBar = ColorStateList.valueOf(color == Color.WHITE ? Color.BLACK : Color.WHITE);
        topBar.setBackgroundColor(color);
        // Every child of topBar has to be a Button, or the cast throws.
        for (int i = 0; i < topBar.getChildCount(); i++) {
            ((Button) topBar.getChildAt(i)).setTextColor(onBar);
        }
        bottomNavigationView.setBackgroundColor(color);
        bottomNavigationView.setItemIconTintList(onBar);
        bottomNavigationView.setItemTextColor(onBar);
    }

    /**
     * The static forward methods reach the private navigation methods with the activity passed in
     * explicitly. Their view argument is not used, and the exit forwarders end the whole task
     * through finishApp.
     */
    public static void forwardFinishApp(HomeActivity activity) {
        activity.finishApp();
    }

    public static void forwardTopBackClick(HomeActivity activity, View view) {
        activity.goBack();
    }

    public static void forwardTopHomeClick(HomeActivity activity, View view) {
        activity.goHome();
    }

    public static void forwardTopSettingClick(HomeActivity activity, View view) {
        activity.openSettings();
    }

    public static void forwardTopVoiceClick(HomeActivity activity, View view) {
        activity.handleAction(ACTION_VOICE);
    }

    public static void forwardTopSpeedClick(HomeActivity activity, View view) {
        activity.handleAction(ACTION_SPEED);
    }

    public static void forwardTopExitClick(HomeActivity activity, View view) {
        activity.finishApp();
    }

    public static void forwardNavBackClick(HomeActivity activity, View view) {
        activity.goBack();
    }

    public static void forwardNavHomeClick(HomeActivity activity, View view) {
        activity.goHome();
    }

    public static void forwardNavSettingClick(HomeActivity activity, View view) {
        activity.openSettings();
    }

    public static void forwardNavVoiceClick(HomeActivity activity, View view) {
        activity.handleAction(ACTION_VOICE);
    }

    public static void forwardNavSpeedClick(HomeActivity activity, View view) {
        activity.handleAction(ACTION_SPEED);
    }

    /** Registers the device with the push service once Firebase has handed over its token. */
    public static void forwardFirebaseAuthResult(HomeActivity activity, Task task) {
        // On failure the device is simply not registered on this launch; nothing here retries.
        if (!task.isSuccessful()) {
            Log.w(TAG, "Firebase token unavailable", task.getException());
            return;
        }
        // The app key and secret come from string resources. The listener only logs the outcome,
        // so a failed registration shows up in logcat and nowhere else.
        new FPDeviceRegistration(activity).checkRegistration(activity.getString(R.string.push_app_key),
                activity.getString(R.string.push_secret_key), (String) task.getResult(), new NetworkUtility.ObjectListener() {
                    @Override
                    public void onComplete(String resultCode, String resultMessage, JSONObject data) {
                        Log.d(TAG, "push registration " + resultCode + " " + resultMessage);
                    }

                    @Override
                    public void onError(String resultCode, String resultMessage) {
                        Log.w(TAG, "push registration failed " + resultCode + " " + resultMessage);
                    }
                });
    }

    /** What the page's JavaScript calls, as window.Android; the work is done on the UI thread. */
    public class WebViewInterface {
        /**
         * Lets the static run methods below, which receive only the bridge, reach the enclosing
         * activity's private members.
         */
        private HomeActivity home() {
            return HomeActivity.this;
        }

        /**
         * JavascriptInterface methods are called on a WebView background thread, so each change to
         * a view is posted to the UI thread.
         */
        @JavascriptInterface
        public void siteDarkOn() {
            runOnUiThread(new WebViewInterfaceRunnable(this, 0));
        }

        @JavascriptInterface
        public void siteDarkOff() {
            runOnUiThread(new WebViewOrHomeRunnable(this, 1));
        }

        @JavascriptInterface
        public void viewerDarkOff() {
            runOnUiThread(new WebViewOrFinishAppRunnable(this, 0));
        }

        @JavascriptInterface
        public void topbarOn() {
            runOnUiThread(new WebViewOrHomeRunnable(this, 0));
        }

        @JavascriptInterface
        public void topbarOff() {
            runOnUiThread(new WebViewInterfaceRunnable(this, 1));
        }

        @JavascriptInterface
        public void tokenKey() {
            // Not posted to the UI thread, because a Task listener added without an executor is
            // called on the main thread, where runTokenKey's loadUrl must run.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TaskCompleteListener(this, 0));
        }

        @JavascriptInterface
        public void closeApp() {
            // Built with the activity itself rather than with the bridge.
            runOnUiThread(new WebViewOrHomeRunnable(HomeActivity.this, 2));
        }

        @JavascriptInterface
        public void finishApp() {
            runOnUiThread(new WebViewOrFinishAppRunnable(HomeActivity.this, 1));
        }

        public static void runSiteDarkOn(WebViewInterface bridge) {
            bridge.home().colorBars(Color.BLACK);
        }

        public static void runSiteDarkOff(WebViewInterface bridge) {
            bridge.home().colorBars(Color.WHITE);
        }

        /**
         * The viewer setting shares the light bar colours of the site setting.
         */
        public static void runViewerDarkOff(WebViewInterface bridge) {
            bridge.home().colorBars(Color.WHITE);
        }

        public static void runTopbarOn(WebViewInterface bridge) {
            bridge.home().topBar.setVisibility(View.VISIBLE);
        }

        public static void runTopbarOff(WebViewInterface bridge) {
            // GONE also frees the bar's space, so the page can take the room.
            bridge.home().topBar.setVisibility(View.GONE);
        }

        /** Hands Firebase's token to the page's own storage. */
        public static void runTokenKey(WebViewInterface bridge, Task task) {
            if (!task.isSuccessful()) {
                Log.w(TAG, "Firebase token unavailable", task.getException());
                return;
            }
            // Runs the page's fn_android.set_localStorage with the token inside single quotes.
            // This needs JavaScript enabled and the page to define fn_android, and it does nothing
            // visible if the page lacks it.
            bridge.home().myBrowser.loadUrl("javascript:fn_android.set_localStorage('TOKEN_KEY', '" + task.getResult() + "')");
        }
    }
}
