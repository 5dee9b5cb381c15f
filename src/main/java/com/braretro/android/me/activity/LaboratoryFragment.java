/*
 * A settings screen, shown inside the host activity's webViewContainer, with four jobs. It matches
 * its colours to a dark-mode value read from the host's WebView. It saves two on/off switches to
 * the private "test" preferences. It opens the download list. It deletes stored data for the saved
 * member number. Every way out of the screen (back text, back press, download row) swaps this
 * fragment for another with a replace transaction on that same container, so only one of these
 * screens sits in it at a time.
 */
package com.braretro.android.me.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.braretro.android.me.R;
import com.braretro.android.me.download.DataManager;
import com.braretro.android.me.download.DatabaseHelper;
import com.braretro.android.me.download.DownloadListFragment;

public class LaboratoryFragment extends Fragment {
    private CookieManager cookieManager;
    public TextView backText, useCache, useCacheText, offlineLookText, offlineLookTextView, offlineDeleteText, offlineDeleteTextView, mainPageWebComicText, mainPageWebComic;
    private String cookie;
    public RelativeLayout relativeLayout;
    public Switch cacheBtn;
    public Switch switchButton;
    private DataManager dataManager;
    /**
     * Asks the page loaded in HomeActivity's WebView for its DARKMODE_S cookie through the page's
     * own fn_android object, then recolours the background and all ten text views. Nothing happens
     * if the activity is not a live HomeActivity or has no WebView yet, so the layout keeps its
     * inflated colours.
     */
    private void checkDarkMode() {
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null) {
            WebView webView = homeActivity.getMyBrowser();
            if (webView != null) {
                webView.evaluateJavascript("fn_android.get_cookie('DARKMODE_S')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // A screen already left has no resources to colour with.
                        if (!isAdded()) return;
                        // evaluateJavascript hands back the script result as a JSON string, so a
                        // returned 1 arrives as "\"1\"". Any result holding the digit 1 anywhere,
                        // for example "10", picks the dark colours. "null" or an empty result
                        // falls to the light branch.
                        if (s.contains("1")) {
                            relativeLayout.setBackgroundColor(getResources().getColor(R.color.black_overlay));
                            backText.setTextColor(getResources().getColor(R.color.fp_white));
                            mainPageWebComic.setTextColor(getResources().getColor(R.color.fp_white));
                            mainPageWebComicText.setTextColor(getResources().getColor(R.color.fp_white));
                            useCache.setTextColor(getResources().getColor(R.color.fp_white));
                            useCacheText.setTextColor(getResources().getColor(R.color.fp_white));
                            offlineLookText.setTextColor(getResources().getColor(R.color.fp_white));
                            offlineLookTextView.setTextColor(getResources().getColor(R.color.fp_white));
                            offlineDeleteText.setTextColor(getResources().getColor(R.color.fp_white));
                            offlineDeleteTextView.setTextColor(getResources().getColor(R.color.fp_white));
                        } else {
                            relativeLayout.setBackgroundColor(getResources().getColor(R.color.fp_white));
                            backText.setTextColor(getResources().getColor(R.color.black_overlay));
                            mainPageWebComic.setTextColor(getResources().getColor(R.color.black_overlay));
                            mainPageWebComicText.setTextColor(getResources().getColor(R.color.black_overlay));
                            useCache.setTextColor(getResources().getColor(R.color.black_overlay));
                            useCacheText.setTextColor(getResources().getColor(R.color.black_overlay));
                            offlineLookText.setTextColor(getResources().getColor(R.color.black_overlay));
                            offlineLookTextView.setTextColor(getResources().getColor(R.color.black_overlay));
                            offlineDeleteText.setTextColor(getResources().getColor(R.color.black_overlay));
                            offlineDeleteTextView.setTextColor(getResources().getColor(R.color.black_overlay));
                        }
                    }
                });
            }
        }
    }

    /**
     * Goes back to SettingFragment by replacing this fragment rather than popping the back stack.
     * It always returns true once the transaction is committed.
     */
    public boolean onBackPressed() {
        SettingFragment settingFragment = new SettingFragment();
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.webViewContainer, settingFragment);
        transaction.commit();
        return true;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        cookieManager = CookieManager.getInstance();
        View view = inflater.inflate(R.layout.fragment_laboratory, container, false);
        switchButton = view.findViewById(R.id.switchbutton);
        cacheBtn = view.findViewById(R.id.cacheBtn);
        backText = view.findViewById(R.id.backButton);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        mainPageWebComic = view.findViewById(R.id.mainpageWebComic);
        mainPageWebComicText = view.findViewById(R.id.mainPageWebComicText);
        useCacheText = view.findViewById(R.id.useCacheText);
        useCache = view.findViewById(R.id.useCache);
        offlineLookText = view.findViewById(R.id.offlineLookText);
        offlineLookTextView = view.findViewById(R.id.offlineLookTextView);
        offlineDeleteText = view.findViewById(R.id.offlineDeleteText);
        offlineDeleteTextView = view.findViewById(R.id.offlineDeleteTextView);
        // Read right after the CookieManager instance is fetched. The value is kept only in the
        // field.
        cookie = cookieManager.getCookie(".reader.example");
        // Runs before the listeners are attached. The colours arrive later, in the JavaScript
        // callback, which checks isAdded first.
        checkDarkMode();

        TableRow offlineLookRow = view.findViewById(R.id.offlineLookRow);
        offlineLookRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "임시데이터 보기", Toast.LENGTH_SHORT).show();

                DownloadListFragment downloadListFragment = new DownloadListFragment();
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.webViewContainer, downloadListFragment);
                transaction.commit();
            }
        });

        TableRow offlineDeleteRow = view.findViewById(R.id.offlineDeleteRow);
        offlineDeleteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same "test" preferences file as the switches below. A missing "mem_no"
                // key reads as the empty string.
                SharedPreferences mem_no = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
                String sp_mem_no = mem_no.getString("mem_no", "");
                DatabaseHelper db = new DatabaseHelper(getActivity());
                db.getWritableDatabase();

                // An empty member number means nothing was saved for a member, so no delete is
                // tried.
                if (sp_mem_no.equals("")) {
                    Toast.makeText(getActivity(), "저장된 회원번호가 없어서 삭제가 불가합니다.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "데이터 삭제(회원번호로 저장된 데이터 전부 제거)", Toast.LENGTH_SHORT).show();
                    // The stored string must hold a decimal integer; Integer.parseInt throws
                    // NumberFormatException for anything else, such as "12a".
                    db.deleteMemberData(Integer.parseInt(sp_mem_no));
                }
                // Closed after both branches, so the helper opened above is released whether or
                // not a delete ran.
                db.close();
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = requireActivity().getSupportFragmentManager();
                SettingFragment settingFragment = new SettingFragment();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.webViewContainer, settingFragment);
                transaction.commit();
            }
        });

        // One editor is shared by both switch listeners. Each change calls apply, which commits in
        // memory at once and writes to disk in the background. Both keys default to false when
        // never saved.
        SharedPreferences sp = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        boolean switchState1 = sp.getBoolean("MainWebPage", false);
        boolean switchState2 = sp.getBoolean("useCache", false);
        // The saved states are restored before any listener is set, so this setChecked does not
        // write the same values back.
        switchButton.setChecked(switchState1);
        cacheBtn.setChecked(switchState2);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Stores the switch's new state under "MainWebPage". Both branches write the value
                // of b.
                if (b) {
                    // 스위치가 ON 상태일 때 실행되는 코드
                    editor.putBoolean("MainWebPage", true);
                    editor.apply();
                } else {
                    // 스위치가 OFF 상태일 때 실행되는 코드
                    editor.putBoolean("MainWebPage", false);
                    editor.apply();
                }
            }
        });
        // Saves the cache switch's new state under "useCache" the same way.
        cacheBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.putBoolean("useCache", b);
                editor.apply();
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // ViewModels created through this fragment's default factory get no creation extras: no
        // arguments Bundle and no Application.
        return CreationExtras.Empty.INSTANCE;
    }
}
