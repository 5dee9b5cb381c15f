/*
 * Builds a settings screen whose switches mirror and change values held in three places: cookies
 * and localStorage in the host activity's WebView (read and written through JavaScript calls), a
 * private SharedPreferences file, and a remote user endpoint reached by POST. When the view is
 * made, the fragment reads the stored cookie, asks the server for the member number, then uses
 * that number to fetch the alarm flags and dates that set the four notification switches. At the
 * same time it reads the site and viewer dark-mode cookies and the last-view flag from the
 * WebView, and the site dark mode recolours every label, the background and the bottom navigation
 * bar. Each switch click pushes its new state back to the WebView or the server. A data-clearing
 * dialog wipes the cache directory and all WebView cookies.
 */
package com.braretro.android.me.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.braretro.android.me.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are filled in onCreateView and read later by click handlers, JavaScript
 * callbacks and network results, so all of these assume the view has been created.
 */
public class SettingFragment extends Fragment {

    private TableRow cookieDeleteRow, experimentRow, versionRow, cacheDeleteRow;
    private Switch siteDarkModeBtn, viewrDarkModeBtn,
            lastViewBtn, commentBtn, systemNotiBtn, eventNotiBtn, nightNotiBtn;
    /**
     * Only mem_no starts as an empty string; cookie stays null until it is read from the
     * CookieManager just before the first request.
     */
    private String cookie, mem_no = "";
    private WebView webView;
    private TextView serviceTextView, siteDarkModeTextView, viewrDarModeTextView, lastViewrTextView,
            notiTextView, commentTextView, systemNotiTextView, systemNotiText, eventNotiTextView,
            eventNotiText, nightNotiTextView, nightNotiText, cacheCookieDeleteTextView, cookieDeleteTextView,
            experimentTextView, cookieDescriptionTextView, versionTextView, settingTextView;
    /**
     * Both the preferences and the editor point at the private "test" file; they are set in
     * onAttach and set again to the same file in onCreateView.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private CookieManager cookieManager;
    private RelativeLayout settingFragment;

    public SettingFragment() {
        // Required empty public constructor
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Opening the preferences here makes them available before any view callback or network
        // result can write to them.
        preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Every view lookup below must finish before checkMode or httpTask run, since their
        // callbacks write straight into these fields.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        cookieManager = CookieManager.getInstance();
        cookieDeleteRow = view.findViewById(R.id.cookieDeleteRow);
        experimentRow = view.findViewById(R.id.experimentRow);
        versionRow = view.findViewById(R.id.versionRow);
        siteDarkModeBtn = view.findViewById(R.id.siteDarkModeSwitchBtn);
        viewrDarkModeBtn = view.findViewById(R.id.viewrDarkModeSwitchBtn);
        lastViewBtn = view.findViewById(R.id.lastViewrSwitchBtn);
        commentBtn = view.findViewById(R.id.commentSwitchBtn);
        systemNotiBtn = view.findViewById(R.id.systemNotiSwitchBtn);
        eventNotiBtn = view.findViewById(R.id.eventNotiSwitchBtn);
        nightNotiBtn = view.findViewById(R.id.nightNotiSwitchBtn);

        settingFragment = view.findViewById(R.id.settingFragment);
        settingTextView = view.findViewById(R.id.settingTextView);
        serviceTextView = view.findViewById(R.id.serviceTextView);
        siteDarkModeTextView = view.findViewById(R.id.siteDarkModeTextView);
        viewrDarModeTextView = view.findViewById(R.id.viewrDarModeTextView);
        lastViewrTextView = view.findViewById(R.id.lastViewrTextView);
        notiTextView = view.findViewById(R.id.notiTextView);
        commentTextView = view.findViewById(R.id.commentTextView);
        systemNotiTextView = view.findViewById(R.id.systemNotiTextView);
        systemNotiText = view.findViewById(R.id.systemNotiText);
        eventNotiTextView = view.findViewById(R.id.eventNotiTextView);
        eventNotiText = view.findViewById(R.id.eventNotiText);
        nightNotiTextView = view.findViewById(R.id.nightNotiTextView);
        nightNotiText = view.findViewById(R.id.nightNotiText);
        cacheCookieDeleteTextView = view.findViewById(R.id.cacheCookieDeleteTextView);
        cookieDeleteTextView = view.findViewById(R.id.cookieDeleteTextView);
        cookieDescriptionTextView = view.findViewById(R.id.cookieDescriptionTextView);
        experimentTextView = view.findViewById(R.id.experimentTextView);
        versionTextView = view.findViewById(R.id.versionTextView);


        // The version lookup can throw NameNotFoundException, so the cookie read, the user request
        // and the mode check sit in the same try and are skipped if it fails.
        try {
            preferences = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
            editor = preferences.edit();
            String versionName = requireActivity().getPackageManager()
                    .getPackageInfo(requireActivity().getPackageName(), 0).versionName;
            versionTextView.setText("버전 정보     " + versionName);
            // The cookie must be read before httpTask, because the background request sends this
            // field as its Cookie header.
            cookie = cookieManager.getCookie(".story-portal.example");
            // Starts the two-step chain: the "userData" reply supplies mem_no, which onPostExecute
            // then uses for the "userNoti" request that sets the switches.
            httpTask("mode=me", "userData");
            checkMode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // These are click listeners, not change listeners, so each handler runs after the Switch
        // has toggled and isChecked already gives the new state; a change made by setChecked from
        // code does not fire them.
        experimentRow.setOnClickListener(this::onExperimentClick);
        cookieDeleteRow.setOnClickListener(this::onCookieDeleteClick);
        siteDarkModeBtn.setOnClickListener(this::onSiteDarkModeClick);
        viewrDarkModeBtn.setOnClickListener(this::onViewrDarkModeClick);
        lastViewBtn.setOnClickListener(this::onLastViewClick);
        commentBtn.setOnClickListener(this::onCommentClick);
        systemNotiBtn.setOnClickListener(this::onSystemNotiClick);
        eventNotiBtn.setOnClickListener(this::onEventNotiClick);
        nightNotiBtn.setOnClickListener(this::onNightNotiClick);

        return view;
    }

    /**
     * The host is cast to HomeActivity; a null host or a missing navigation view skips the change.
     * Only Color.WHITE gets black icons; any other colour, such as Color.BLACK, gets white icons
     * so they stay visible.
     */
    private void changeNavigationBarColor(int color) {
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            BottomNavigationView bottomNavigationView = activity.getBottomNavigationView();
            if (bottomNavigationView != null) {
                bottomNavigationView.setBackgroundColor(color);
                if (color == Color.WHITE) {
                    bottomNavigationView.setItemIconTintList(ColorStateList.valueOf(Color.BLACK));
                } else {
                    bottomNavigationView.setItemIconTintList(ColorStateList.valueOf(Color.WHITE));
                }
            }
        }
    }

    /**
     * A setValue of exactly 1 checks the switch and any other number clears it; a name outside the
     * four listed cases is ignored. For example, ("alarm", 0) clears eventNotiBtn.
     */
    private void checkBtn(String cName, int setValue) {
        boolean swValue = (setValue == 1);
        switch (cName) {
            case "alarm_comment":
                commentBtn.setChecked(swValue);
                break;
            case "alarm_service":
                systemNotiBtn.setChecked(swValue);
                break;
            case "alarm":
                eventNotiBtn.setChecked(swValue);
                break;
            case "alarm_Night":
                nightNotiBtn.setChecked(swValue);
                break;
        }
    }

    /**
     * The three evaluateJavascript calls return their results later on the main thread through
     * their callbacks, so the switches update only after this method has returned, and nothing
     * happens if there is no host or no browser.
     */
    private void checkMode() {


        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            WebView web = activity.getMyBrowser();

            if (web != null) {

                web.evaluateJavascript(
                        "fn_android.get_cookie('DARKMODE_S')",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // The callback gets the script result as JSON text, so a returned
                                // string 1 arrives with quotes; any result text that contains the
                                // digit 1 counts as on, and anything else, including the text
                                // null, counts as off.
                                if (value.contains("1")) {
                                    setColorDarkMode(true);
                                    siteDarkModeBtn.setChecked(true);
                                } else {
                                    setColorDarkMode(false);
                                    siteDarkModeBtn.setChecked(false);
                                }
                            }
                        });

                web.evaluateJavascript(
                        "fn_android.get_cookie('DARKMODE')",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                if (value.contains("1")) {
                                    viewrDarkModeBtn.setChecked(true);
                                } else {
                                    viewrDarkModeBtn.setChecked(false);
                                }
                            }
                        });

                // The last-view switch is shown checked when LAST_EPI_GO is not "ON".
                web.evaluateJavascript(
                        "fn_android.get_localStorage('LAST_EPI_GO')",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // The result is also stored in the "lastViewgo" preference as the
                                // raw flag, ON or OFF, so the stored value and the switch state
                                // are opposites.
                                if (value.contains("ON")) {
                                    lastViewBtn.setChecked(false);
                                    editor.putString("lastViewgo", "ON");
                                    editor.apply();
                                } else {
                                    lastViewBtn.setChecked(true);
                                    editor.putString("lastViewgo", "OFF");
                                    editor.apply();
                                }
                            }
                        });
            }
        }
    }


    /**
     * Deletes everything in the app cache directory, including the directory itself, via
     * deleteRecursive; any exception, including one from a null context, is printed and not
     * thrown.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the comment alarm flag, 1 when checked and 0 when not; the "noti" tag means
     * onPostExecute ignores the reply.
     */
    private void commentAction() {
        String comment = commentBtn.isChecked() ? "1" : "0";
        String parameter = "mode=set_update_user_agree&member_data[alarm_comment]=" + comment;
        httpTask(parameter, "noti");
    }

    /**
     * Children are deleted before their parent, because a directory can only be removed once it is
     * empty; the return value of delete is not checked, so failures pass silently.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    /**
     * The label shows the new time right away, before the server replies. When checked, the body
     * is mode=set_update_user_agree&member_data[alarm]=1&member_data[alarm_date]= followed by that
     * same time string.
     */
    private void eventNotiAction() {
        String eventNotiDate = getCurrentTimeFormatted();
        String event = eventNotiBtn.isChecked() ? "1" : "0";
        eventNotiText.setText(eventNotiDate);
        String parameter =
                "mode=set_update_user_agree&member_data[alarm]=" + event
                        + "&member_data[alarm_date]=" + eventNotiDate;
        httpTask(parameter, "noti");
    }

    /**
     * Uses the device's default time zone and locale with a 24-hour clock, giving a 19-character
     * value with a space between the date and the time.
     */
    private String getCurrentTimeFormatted() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }

    /**
     * Each call starts a new task. Requests are not cancelled when the fragment goes away, and
     * onPostExecute still touches views and the preferences kept from onAttach.
     */
    @SuppressLint("StaticFieldLeak")
    private void httpTask(final String params, String tag) {
        // The background step returns the tag glued to the response body, and onPostExecute, back
        // on the main thread, picks a branch by searching the text for that tag.
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... voids) {
                try {
                    URL url = new URL("https://story-portal.example/proc/user");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty(
                            "Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    // Sends the cookie captured in onCreateView or onActivityCreated, so the
                    // server sees the session the WebView held at that moment.
                    urlConnection.setRequestProperty("Cookie", cookie);
                    String urlParameters = params;
                    urlConnection.setDoOutput(true);
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(urlParameters.getBytes());
                    os.flush();
                    os.close();
                    // For example, tag "userData" and body {"result":{"mem_no":"7"}} give
                    // userData{"result":{"mem_no":"7"}}.
                    return tag + (readResponse(urlConnection));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed request yields "error", which contains neither tag, so onPostExecute
                // does nothing for it.
                return "error";
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // Replies tagged "noti" fall through both branches and are dropped. "userNoti"
                    // does not contain "userData", so the two tags cannot be confused with each
                    // other.
                    if (s.contains("userData")) {
                        // replace removes every occurrence of the tag, including any inside the
                        // body, before the JSON is parsed; a body that is not JSON or has no
                        // result object ends in the JSONException catch.
                        s = s.replace("userData", "");
                        JSONObject object = new JSONObject(s);
                        JSONObject resultObject = object.getJSONObject("result");
                        mem_no = resultObject.getString("mem_no");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("mem_no", mem_no);
                        editor.apply();
                        // The second request only starts once mem_no is known, which is why it is
                        // sent from this result and not from onCreateView.
                        httpTask("mode=get_member_sign&mem_no=" + mem_no, "userNoti");
                    } else if (s.contains("userNoti")) {
                        s = s.replace("userNoti", "");
                        JSONObject object = new JSONObject(s);
                        JSONObject resultObject = object.getJSONObject("result");
                        int alarmComment = resultObject.getInt("alarm_comment");
                        checkBtn("alarm_comment", alarmComment);

                        // Every key must be present; if one is missing, getInt or getString
                        // throws, and the switches that come after it are left unchanged.
                        int alarmService = resultObject.getInt("service_alarm");
                        String alarmServiceDate = resultObject.getString("service_alarm_date");
                        systemNotiText.setText(alarmServiceDate);
                        checkBtn("alarm_service", alarmService);

                        int alarm = resultObject.getInt("alarm");
                        String alarmDate = resultObject.getString("alarm_date");
                        eventNotiText.setText(alarmDate);
                        checkBtn("alarm", alarm);

                        int alarmNight = resultObject.getInt("alarm_night");
                        String alarmNightDate = resultObject.getString("alarm_night_date");
                        nightNotiText.setText(alarmNightDate);
                        checkBtn("alarm_Night", alarmNight);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Repeats the version label, cookie read, "userData" request and mode check that onCreateView
     * has already run, so each new view sends both rounds of requests and JavaScript calls again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            String versionName = requireActivity().getPackageManager()
                    .getPackageInfo(requireActivity().getPackageName(), 0).versionName;
            versionTextView.setText("버전 정보     " + versionName);
            cookie = cookieManager.getCookie(".story-portal.example");
            httpTask("mode=me", "userData");
            checkMode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pops the activity's back stack at once and always reports the press as handled, even when
     * the stack was already empty.
     */
    public boolean onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        return true;
    }


    /**
     * View models created through this fragment's default factory get an empty set of creation
     * extras.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Each click handler only forwards to the action method, so the listener wiring in
     * onCreateView stays one line per switch.
     */
    void onExperimentClick(View v) {
        performExperimentAction();

    }

    void onCookieDeleteClick(View v) {
        performCookieDeleteAction();
    }

    void onSiteDarkModeClick(View v) {
        siteDarkMode();
    }

    void onViewrDarkModeClick(View v) {
        viewrDarkMode();
    }

    void onLastViewClick(View v) {
        lastView();
    }

    void onCommentClick(View v) {
        commentAction();
    }

    void onSystemNotiClick(View v) {
        systemNotiAction();
    }

    void onEventNotiClick(View v) {
        eventNotiAction();
    }

    void onNightNotiClick(View v) {
        nightNotiAction();
    }

    /**
     * A checked switch writes OFF and an unchecked one writes ON to both the WebView localStorage
     * and the "lastViewgo" preference, keeping the same inverted mapping that checkMode reads.
     */
    private void lastView() {
        if (lastViewBtn.isChecked()) {
            setLastEPIGo("OFF");

            editor.putString("lastViewgo", "OFF");
            editor.apply();
        } else {
            setLastEPIGo("ON");

            editor.putString("lastViewgo", "ON");
            editor.apply();
        }
    }

    /**
     * Works the same way as eventNotiAction, but for the alarm_night flag and its date.
     */
    private void nightNotiAction() {
        String nightNotiDate = getCurrentTimeFormatted();
        String factor = nightNotiBtn.isChecked() ? "1" : "0";
        nightNotiText.setText(nightNotiDate);
        String parameter =
                "mode=set_update_user_agree&member_data[alarm_night]=" + factor
                        + "&member_data[alarm_night_date]=" + nightNotiDate;
        httpTask(parameter, "noti");
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so the user must choose
     * one of the two buttons.
     */
    private void performCookieDeleteAction() {
        new AlertDialog.Builder(getActivity())
                .setTitle("알림")
                .setMessage("앱 데이터를 삭제하시겠습니까?")
                .setPositiveButton(
                        "삭제",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the cache directory and every WebView cookie, then
                                // flushes the cookie store to disk; SharedPreferences are not
                                // touched.
                                clearCache(getActivity());
                                // A null callback means the removal finishes in the background
                                // with no notice when it is done.
                                CookieManager.getInstance().removeAllCookies(null);
                                CookieManager.getInstance().flush();
                                Toast.makeText(
                                        requireContext(),
                                        "앱 데이터가 삭제되었습니다.",
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        })
                .setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Replaces whatever is in the webViewContainer with a new LaboratoryFragment; because the
     * transaction is not added to the back stack, back navigation does not bring this screen back.
     */
    private void performExperimentAction() {
        LaboratoryFragment laboratoryFragment = new LaboratoryFragment();
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.webViewContainer, laboratoryFragment);
        fragmentTransaction.commit();
    }

    /**
     * The HTTP status is not checked here; for error codes getInputStream throws IOException,
     * which the caller turns into "error".
     */
    private String readResponse(HttpURLConnection urlConnection) throws IOException {
        StringBuilder result = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String line;
        // readLine drops the line breaks, so a body of two lines a and b comes back as ab; this
        // does not affect JSON parsing.
        while ((line = br.readLine()) != null) {
            result.append(line);
        }
        br.close();
        return result.toString();
    }

    /**
     * Dark mode uses a black bar, the black_overlay background and fp_white text, and light mode
     * swaps these two colours; both branches must list the same views, or a label will keep the
     * colour of the other mode.
     */
    private void setColorDarkMode(Boolean state) {
        if (state) {
            changeNavigationBarColor(Color.BLACK);
            settingFragment.setBackgroundColor(getResources().getColor(R.color.black_overlay));
            settingTextView.setTextColor(getResources().getColor(R.color.fp_white));
            serviceTextView.setTextColor(getResources().getColor(R.color.fp_white));
            siteDarkModeTextView.setTextColor(getResources().getColor(R.color.fp_white));
            viewrDarModeTextView.setTextColor(getResources().getColor(R.color.fp_white));
            lastViewrTextView.setTextColor(getResources().getColor(R.color.fp_white));
            notiTextView.setTextColor(getResources().getColor(R.color.fp_white));
            commentTextView.setTextColor(getResources().getColor(R.color.fp_white));
            systemNotiTextView.setTextColor(getResources().getColor(R.color.fp_white));
            systemNotiText.setTextColor(getResources().getColor(R.color.fp_white));
            eventNotiTextView.setTextColor(getResources().getColor(R.color.fp_white));
            eventNotiText.setTextColor(getResources().getColor(R.color.fp_white));
            nightNotiTextView.setTextColor(getResources().getColor(R.color.fp_white));
            nightNotiText.setTextColor(getResources().getColor(R.color.fp_white));
            cacheCookieDeleteTextView.setTextColor(getResources().getColor(R.color.fp_white));
            cookieDeleteTextView.setTextColor(getResources().getColor(R.color.fp_white));
            cookieDescriptionTextView.setTextColor(getResources().getColor(R.color.fp_white));
            experimentTextView.setTextColor(getResources().getColor(R.color.fp_white));
            versionTextView.setTextColor(getResources().getColor(R.color.fp_white));
        } else {
            changeNavigationBarColor(Color.WHITE);
            settingFragment.setBackgroundColor(getResources().getColor(R.color.fp_white));
            settingTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            serviceTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            siteDarkModeTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            viewrDarModeTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            lastViewrTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            notiTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            commentTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            systemNotiTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            systemNotiText.setTextColor(getResources().getColor(R.color.black_overlay));
            eventNotiTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            eventNotiText.setTextColor(getResources().getColor(R.color.black_overlay));
            nightNotiTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            nightNotiText.setTextColor(getResources().getColor(R.color.black_overlay));
            cacheCookieDeleteTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            cookieDeleteTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            cookieDescriptionTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            experimentTextView.setTextColor(getResources().getColor(R.color.black_overlay));
            versionTextView.setTextColor(getResources().getColor(R.color.black_overlay));
        }
    }

    /**
     * Writes the site dark-mode cookie by loading a javascript: URL; setValue 1 builds
     * javascript:fn_android.set_cookie('DARKMODE_S', 1 ). Nothing happens if there is no host or
     * no browser.
     */
    private void setDarkMode(int setValue) {
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            WebView web = activity.getMyBrowser();
            if (web != null) {
                web.loadUrl("javascript:fn_android.set_cookie('DARKMODE_S', "
                        + setValue + " )");
            }
        }
    }

    /**
     * ON is tested before OFF, and a value that contains neither word sends nothing.
     */
    private void setLastEPIGo(String setValue) {

        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            WebView web = activity.getMyBrowser();

            if (web != null) {
                if (setValue.contains("ON")) {
                    web.loadUrl("javascript:fn_android.set_localStorage('LAST_EPI_GO', 'ON')");
                } else if (setValue.contains("OFF")) {
                    web.loadUrl("javascript:fn_android.set_localStorage('LAST_EPI_GO', 'OFF')");
                }
            }
        }
    }

    /**
     * Does the same as setDarkMode but for the viewer cookie DARKMODE; it does not recolour this
     * screen.
     */
    private void setViewrDarkMode(int setValue) {

        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            WebView web = activity.getMyBrowser();

            if (web != null) {
                web.loadUrl("javascript:fn_android.set_cookie('DARKMODE', "
                        + setValue + " )");
            }
        }
    }

    /**
     * The cookie write and the local recolouring happen together, so this screen follows the
     * switch without waiting to read the cookie back through checkMode.
     */
    private void siteDarkMode() {
        if (siteDarkModeBtn.isChecked()) {
            setDarkMode(1);

            setColorDarkMode(true);
        } else {
            setDarkMode(0);

            setColorDarkMode(false);
        }
    }

    /**
     * Works the same way as eventNotiAction, but for the service_alarm flag and its date.
     */
    private void systemNotiAction() {
        String serviceNotiDate = getCurrentTimeFormatted();
        String service = systemNotiBtn.isChecked() ? "1" : "0";
        systemNotiText.setText(serviceNotiDate);
        String parameter =
                "mode=set_update_user_agree&member_data[service_alarm]=" + service
                        + "&member_data[service_alarm_date]=" + serviceNotiDate;
        httpTask(parameter, "noti");
    }

    /**
     * Maps checked to 1 and unchecked to 0 for the DARKMODE cookie, the same values checkMode
     * later reads back.
     */
    private void viewrDarkMode() {
        if (viewrDarkModeBtn.isChecked()) {
            setViewrDarkMode(1);
        } else {
            setViewrDarkMode(0);
        }
    }
}
