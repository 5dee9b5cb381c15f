/*
 * Shows one downloaded novel episode for reading inside a WebView, with reader settings kept
 * across sessions. onCreateView takes the member, novel and episode ids from the fragment
 * arguments, asks DatabaseHelper for the neighbouring episodes, the title and the stored text,
 * calls updateContentReading, and wires every control. Dark mode, the text size step, the line
 * spacing step and the theme are held both in fields and in SharedPreferences; each settings
 * control updates both and then calls setupWebView, which turns the steps into CSS values and
 * reloads the whole page. Moving to another episode or back to the list replaces this fragment in
 * the same container with a new fragment.
 */
package com.braretro.android.me.download;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.braretro.android.me.R;

/**
 * Reader screen for a single episode: a top bar and bottom bar that a tap toggles, a settings
 * popup, and a WebView that holds the episode text. A new instance is made for every episode
 * change, so the per-episode state (ids and neighbouring episode numbers) is fixed for the life of
 * the view.
 */
public class OfflineNovelPageFragment extends Fragment {
    /**
     * Keys in the private preferences file "OfflineNovelPrefs"; the same five names are read in
     * onCreateView and written by the settings listeners, so renaming one loses the value saved
     * under the old key.
     */
    private static final String PREFS_NAME = "OfflineNovelPrefs";
    private static final String PREF_DARK_MODE = "isDarkModeOn";
    private static final String PREF_TEXT_SIZE = "textSizeValue";
    private static final String PREF_LINE_SPACING = "lineSpacingValue";
    private static final String PREF_THEME = "theme";
    /**
     * The three ids are decimal strings, set by the three-argument constructor and kept in the
     * arguments, so a fragment the system re-creates still has them. onCreateView and setupWebView
     * pass each through Integer.parseInt.
     */
    private String saveEpisodeNo;
    private String saveNovelNo;
    private String saveMemNo;
    /**
     * Created in onCreateView, and again lazily in setupWebView if still null, so setupWebView can
     * always query episode content.
     */
    private DatabaseHelper dbHelper;
    private WebView webView;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private TextView textViewEpiNo;
    private TextView textViewEpiTitle;
    private TextView prevTextView;
    private TextView nextTextView;
    private ImageButton settingBtn;
    private ImageButton nextBtn;
    private ImageButton prevBtn;
    private ImageView backBtn;
    /**
     * Panel holding the dark mode, text size, line spacing, theme and brightness controls; the
     * settings button shows or hides it, and a tap on the page that is not a scroll hides it.
     */
    private RelativeLayout settingPopUp;
    private TextView darkmodeTextView; // 다크모드 텍스트뷰
    private TextView textSizeTextView; // 글자 크기 텍스트뷰
    private TextView textSpaceTextView; // 글자 간격 텍스트뷰
    private TextView textThemeTextView; // 테마 텍스트뷰
    private TextView brightnessTextView; // 밝기 텍스트뷰
    private TextView textSizeValueTextView; // 글자 크기 값 텍스트뷰
    private TextView text_size_value;
    private TextView line_spacing_value; // 글자 간격 값 텍스트뷰
    private TextView settingReset; // 설정 리셋 텍스트뷰
    private View  bottom_line;
    /**
     * Opened once in onCreateView; every listener writes through it with apply(), so a value is in
     * memory at once and saved to disk in the background.
     */
    private SharedPreferences sharedPreferences;

    private boolean isScrolling = false;
    /**
     * These starting values match the defaults used when the preferences hold nothing (dark on,
     * size step 3, spacing step 2), but onCreateView overwrites them from the preferences before
     * any use.
     */
    private boolean isDarkModeOn = true;
    private int textSizeValue = 3; // 기본 글자 크기 값
    private int lineSpacingValue = 2;

    public String fontPath = "file:///android_res/font/pretendard_light.otf";
    public String fontFamily = "CustomFont";
    /**
     * These four values are overwritten by each setupWebView call and then pasted into the page
     * CSS, so they always show what was last rendered; 18 and 1.6 are the values for size step 3
     * and spacing step 2.
     */
    public float newFontSize = 18; // 글자 크기 설정
    public float newLineSpacing = 1.6f; // 줄간격 설정
    public String backgroundColor = "#000000";
    public String color = "#ffffff";

    // Empty constructor
    public OfflineNovelPageFragment() {
    }

    // Constructor that takes parameters
    public OfflineNovelPageFragment(String saveMemNo, String saveNovelNo, String saveEpisodeNo) {
        // Ids are kept both in fields and in the arguments bundle in mem, novel, episode order;
        // onCreateView reads them back from the bundle by index, so the array order here must
        // match.
        this.saveEpisodeNo = saveEpisodeNo;
        this.saveNovelNo = saveNovelNo;
        this.saveMemNo = saveMemNo;
        Bundle arguments = new Bundle();
        arguments.putStringArray("ids", new String[] {saveMemNo, saveNovelNo, saveEpisodeNo});
        setArguments(arguments);
    }

    /**
     * Switches all five theme circles to their "off" drawable so the caller can then switch one
     * on. Does nothing when the fragment has no view yet or any more; it is only called from click
     * listeners, which can only fire while the view exists.
     */
    private void resetThemeButtons() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.theme1_button).setBackgroundResource(R.drawable.circle_background_theme1_off);
            view.findViewById(R.id.theme2_button).setBackgroundResource(R.drawable.circle_background_theme2_off);
            view.findViewById(R.id.theme3_button).setBackgroundResource(R.drawable.circle_background_theme3_off);
            view.findViewById(R.id.theme4_button).setBackgroundResource(R.drawable.circle_background_theme4_off);
            view.findViewById(R.id.theme5_button).setBackgroundResource(R.drawable.circle_background_theme5_off);
        }
    }


    /**
     * Returns empty extras, so a ViewModel factory that asks this fragment for creation extras
     * gets none of the entries a Fragment supplies by default, such as the arguments bundle.
     */
    @Override
    @NonNull
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_offline_novel_page, container, false);

        webView = view.findViewById(R.id.offlineWebView);
        topBar = view.findViewById(R.id.topBar);
        bottomBar = view.findViewById(R.id.bottomBar);
        textViewEpiNo = view.findViewById(R.id.textViewEpiNo);
        textViewEpiTitle = view.findViewById(R.id.textViewEpiTitle);
        prevTextView = view.findViewById(R.id.prevTextView);
        nextTextView = view.findViewById(R.id.nextTextView);
        nextBtn = view.findViewById(R.id.nextButton);
        prevBtn = view.findViewById(R.id.prevButton);
        backBtn = view.findViewById(R.id.backBtn);

        // Built before the id lookups below, which all go through it.
        dbHelper = new DatabaseHelper(getActivity());
        // Stops the edge glow and stretch effect when the text is scrolled past either end.
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        settingBtn = view.findViewById(R.id.settingsButton);
        settingBtn.setVisibility(View.VISIBLE);
        settingPopUp = view.findViewById(R.id.settings_popup);
        textSizeValueTextView = view.findViewById(R.id.text_size_value);
        settingReset = view.findViewById(R.id.resetTextView);
        darkmodeTextView = view.findViewById(R.id.darkmodeTextView);
        textSizeTextView = view.findViewById(R.id.textSizeTextView);
        textSpaceTextView = view.findViewById(R.id.textSpaceTextView);
        textThemeTextView = view.findViewById(R.id.textThemeTextView);
        brightnessTextView = view.findViewById(R.id.brightnessTextView);
        text_size_value= view.findViewById(R.id.text_size_value);
        line_spacing_value= view.findViewById(R.id.line_spacing_value);
        bottom_line= view.findViewById(R.id.bottom_line);

        //theme

        Button theme1Button = view.findViewById(R.id.theme1_button);
        Button theme2Button = view.findViewById(R.id.theme2_button);
        Button theme3Button = view.findViewById(R.id.theme3_button);
        Button theme4Button = view.findViewById(R.id.theme4_button);
        Button theme5Button = view.findViewById(R.id.theme5_button);

        // requireArguments throws IllegalStateException if the fragment was made with the empty
        // constructor and no arguments set; a missing "ids" entry would fail on the array index.
        String[] ids = requireArguments().getStringArray("ids");
        saveMemNo = ids[0];
        saveNovelNo = ids[1];
        saveEpisodeNo = ids[2];
        //이전 이후 회차 No 찾기
        String prevEpiNo = String.valueOf(dbHelper.findPreviousEpisode(Integer.parseInt(saveMemNo), Integer.parseInt(saveNovelNo), Integer.parseInt(saveEpisodeNo)));
        String nextEpiNo = String.valueOf(dbHelper.findNextEpisode(Integer.parseInt(saveMemNo), Integer.parseInt(saveNovelNo), Integer.parseInt(saveEpisodeNo)));

        //title
        String episodeTitle = dbHelper.getEpisodeTitleByNovelAndEpisode(Integer.parseInt(saveNovelNo), Integer.parseInt(saveEpisodeNo));

        //is_reading 작업 (DB)
        dbHelper.updateContentReading(Integer.parseInt(saveMemNo), Integer.parseInt(saveNovelNo), Integer.parseInt(saveEpisodeNo), 1);

        sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // SharedPreferences 로부터 설정 읽기
        isDarkModeOn = sharedPreferences.getBoolean(PREF_DARK_MODE, true);
        textSizeValue = sharedPreferences.getInt(PREF_TEXT_SIZE, 3); // 기본값은 3
        lineSpacingValue = sharedPreferences.getInt(PREF_LINE_SPACING, 2); // 기본값은 2
        String savedTheme = sharedPreferences.getString(PREF_THEME, "theme4"); // 기본값은 "theme4"

        // Colours the bars, popup and icons for the dark or light chrome. The same block of
        // colours appears again in the dark mode toggle and the reset listener, so a colour change
        // must be made in all three places to stay consistent.
        if (isDarkModeOn){

            settingPopUp.setBackgroundColor(Color.BLACK);
            darkmodeTextView.setTextColor(Color.WHITE);
            textSizeTextView.setTextColor(Color.WHITE);
            textSpaceTextView.setTextColor(Color.WHITE); //글자 간격
            textThemeTextView.setTextColor(Color.WHITE);
            brightnessTextView.setTextColor(Color.WHITE);
            text_size_value.setTextColor(Color.WHITE);
            line_spacing_value.setTextColor(Color.WHITE);
            topBar.setBackgroundColor(Color.BLACK);
            bottomBar.setBackgroundColor(Color.BLACK);
            prevTextView.setTextColor(Color.WHITE);
            nextTextView.setTextColor(Color.WHITE);
            textViewEpiTitle.setTextColor(Color.WHITE);
            textViewEpiNo.setTextColor(Color.WHITE);
            backBtn.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));
            settingBtn.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));
            prevBtn.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
            nextBtn.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
            prevBtn.setBackgroundColor(Color.BLACK);
            nextBtn.setBackgroundColor(Color.BLACK);
            bottom_line.setBackgroundColor(Color.WHITE);

        }else{
            settingPopUp.setBackgroundColor(Color.WHITE);
            darkmodeTextView.setTextColor(Color.BLACK);
            textSizeTextView.setTextColor(Color.BLACK);
            textSpaceTextView.setTextColor(Color.BLACK);
            textThemeTextView.setTextColor(Color.BLACK);
            brightnessTextView.setTextColor(Color.BLACK);
            text_size_value.setTextColor(Color.BLACK);
            line_spacing_value.setTextColor(Color.BLACK);
            topBar.setBackgroundColor(Color.WHITE);
            bottomBar.setBackgroundColor(Color.WHITE);
            prevTextView.setTextColor(Color.BLACK);
            nextTextView.setTextColor(Color.BLACK);
            textViewEpiTitle.setTextColor(Color.BLACK);
            textViewEpiNo.setTextColor(Color.BLACK);
            backBtn.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.black));
            settingBtn.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.black));
            prevBtn.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
            nextBtn.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
            prevBtn.setBackgroundColor(Color.WHITE);
            nextBtn.setBackgroundColor(Color.WHITE);
            bottom_line.setBackgroundColor(Color.BLACK);
        };

        // 이전 다음 회차 유무에 따른 버튼 비활성화
        if (prevEpiNo.equals("-1")){
            prevBtn.setEnabled(false);
            prevTextView.setEnabled(false);
            prevBtn.setColorFilter(Color.GRAY);
            prevTextView.setTextColor(Color.GRAY);
        }else {prevBtn.setEnabled(true);}
        if (nextEpiNo.equals("-1")){
            nextBtn.setEnabled(false);
            nextTextView.setEnabled(false);
            nextBtn.setColorFilter(Color.GRAY);
            nextTextView.setTextColor(Color.GRAY);
        }else {nextBtn.setEnabled(true);}

        // Shows the raw episode id, for example "EP.12" for id "12".
        textViewEpiNo.setText("EP."+saveEpisodeNo);
        textViewEpiTitle.setText(episodeTitle);
        // Must come after the ids, dbHelper and saved settings are in place, because setupWebView
        // reads the episode content using saveNovelNo and saveEpisodeNo.
        setupWebView(isDarkModeOn, textSizeValue, lineSpacingValue, savedTheme); // 다크모드 및 글자 크기, 줄 간격, 테마 적용
        // Marks the whole host activity window as secure, which keeps its content out of
        // screenshots and non-secure displays.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // WebView 스크롤 리스너
        webView.setOnTouchListener(new View.OnTouchListener() {
            // This listener keeps its own flag, reset on each ACTION_DOWN, separate from the
            // fragment field of the same name.
            private boolean isScrolling = false;
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        isScrolling = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaY = event.getRawY() - startY;
                        // 스크롤 중일 때
                        if (isScrolling || Math.abs(deltaY) > 10) {
                            isScrolling = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 스크롤 중이 아닐 때만 topBar와 bottomBar를 토글
                        if (!isScrolling) {
                            if (topBar.getVisibility() == View.VISIBLE) {
                                topBar.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.GONE);
                                // In a ConstraintLayout a height of 0 means the height comes from
                                // the constraints, and setting the params again forces a new
                                // layout, so the WebView grows into the space the hidden bars free
                                // up, or shrinks back when they return.
                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) webView.getLayoutParams();
                                params.height = 0; // 바텀바 사라지면 WebView 높이를 0으로 설정
                                webView.setLayoutParams(params);
                            } else {
                                topBar.setVisibility(View.VISIBLE);
                                bottomBar.setVisibility(View.VISIBLE);
                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) webView.getLayoutParams();
                                params.height = 0; // 바텀바 다시 나타나면 WebView 높이를 0으로 설정
                                webView.setLayoutParams(params);
                            }
                            // Any tap that toggles the bars also closes the settings popup.
                            settingPopUp.setVisibility(View.GONE);
                        }
                        break;
                }
                return false; // 다른 터치 이벤트도 처리되도록 false 반환
            }
        });

        // 텍스트 복사 기능 비활성화를 위한 setOnLongClickListener
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true; // true를 반환하여 이벤트를 소비함
            }
        });

        webView.setHapticFeedbackEnabled(false); // 햅틱 피드백 비활성화

        // Toggles the popup and repaints its background from the current isDarkModeOn, since the
        // toggle may have changed since the popup was last shown.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingPopUp.setVisibility(settingPopUp.getVisibility() ==  View.VISIBLE ? View.GONE : View.VISIBLE);
                if(isDarkModeOn){
                    settingPopUp.setBackgroundColor(Color.BLACK);
                } else {settingPopUp.setBackgroundColor(Color.WHITE);}
            }
        });
        //화살표-이전화
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds a fresh fragment for the previous episode and swaps it into
                // R.id.webViewContainer; no back-stack entry is added. The arrow and the
                // "previous" label below do the same thing, as do the two "next" controls, so a
                // change to navigation must be made in all four.
                OfflineNovelPageFragment newFragment = new OfflineNovelPageFragment(saveMemNo ,saveNovelNo, prevEpiNo);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.webViewContainer, newFragment);
                transaction.commit();
            }
        });
        //이전화
        prevTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OfflineNovelPageFragment newFragment = new OfflineNovelPageFragment(saveMemNo ,saveNovelNo, prevEpiNo);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.webViewContainer, newFragment);
                transaction.commit();
            }
        });
        //화살표-다음화
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OfflineNovelPageFragment newFragment = new OfflineNovelPageFragment(saveMemNo ,saveNovelNo, nextEpiNo);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.webViewContainer, newFragment);
                transaction.commit();
            }
        });
        //다음화
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OfflineNovelPageFragment newFragment = new OfflineNovelPageFragment(saveMemNo ,saveNovelNo, nextEpiNo);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.webViewContainer, newFragment);
                transaction.commit();
            }
        });

        //백버튼
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        textViewEpiNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Initialize Dark Mode Image View
        final ImageView darkmodeImageView = view.findViewById(R.id.darkmodeImageView);
        // 다크모드 온오프(default : true)
        darkmodeImageView.setImageResource(isDarkModeOn ? R.drawable.darkmodeon : R.drawable.darkmodeoff);
        darkmodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // 다크 모드 토글
                isDarkModeOn = !isDarkModeOn;
                darkmodeImageView.setImageResource(isDarkModeOn ? R.drawable.darkmodeon : R.drawable.darkmodeoff);
                sharedPreferences.edit().putBoolean(PREF_DARK_MODE, isDarkModeOn).apply(); // 상태 저장

                if(isDarkModeOn){
                    sharedPreferences.edit().putString(PREF_THEME, "theme4").apply(); // 기본값은 4번
                    resetThemeButtons();
                    theme4Button.setBackgroundResource(R.drawable.circle_background_theme4_on);

                    settingPopUp.setBackgroundColor(Color.BLACK);
                    darkmodeTextView.setTextColor(Color.WHITE);
                    textSizeTextView.setTextColor(Color.WHITE);
                    textSpaceTextView.setTextColor(Color.WHITE); //글자 간격
                    textThemeTextView.setTextColor(Color.WHITE);
                    brightnessTextView.setTextColor(Color.WHITE);
                    text_size_value.setTextColor(Color.WHITE);
                    line_spacing_value.setTextColor(Color.WHITE);
                    topBar.setBackgroundColor(Color.BLACK);
                    bottomBar.setBackgroundColor(Color.BLACK);
                    prevTextView.setTextColor(Color.WHITE);
                    nextTextView.setTextColor(Color.WHITE);
                    textViewEpiTitle.setTextColor(Color.WHITE);
                    textViewEpiNo.setTextColor(Color.WHITE);
                    backBtn.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));
                    settingBtn.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));
                    prevBtn.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                    nextBtn.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                    prevBtn.setBackgroundColor(Color.BLACK);
                    nextBtn.setBackgroundColor(Color.BLACK);
                    bottom_line.setBackgroundColor(Color.WHITE);
                    // The page colours come from the theme string passed here, which is why each
                    // branch passes the theme it just saved.
                    setupWebView(isDarkModeOn, textSizeValue, lineSpacingValue, "theme4");

                }else{
                    sharedPreferences.edit().putString(PREF_THEME, "theme1").apply();
                    resetThemeButtons();
                    theme1Button.setBackgroundResource(R.drawable.circle_background_theme1_on);
                    settingPopUp.setBackgroundColor(Color.WHITE);
                    darkmodeTextView.setTextColor(Color.BLACK);
                    textSizeTextView.setTextColor(Color.BLACK);
                    textSpaceTextView.setTextColor(Color.BLACK);
                    textThemeTextView.setTextColor(Color.BLACK);
                    brightnessTextView.setTextColor(Color.BLACK);
                    text_size_value.setTextColor(Color.BLACK);
                    line_spacing_value.setTextColor(Color.BLACK);
                    topBar.setBackgroundColor(Color.WHITE);
                    bottomBar.setBackgroundColor(Color.WHITE);
                    prevTextView.setTextColor(Color.BLACK);
                    nextTextView.setTextColor(Color.BLACK);
                    textViewEpiTitle.setTextColor(Color.BLACK);
                    textViewEpiNo.setTextColor(Color.BLACK);
                    backBtn.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.black));
                    settingBtn.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.black));
                    prevBtn.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                    nextBtn.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                    prevBtn.setBackgroundColor(Color.WHITE);
                    nextBtn.setBackgroundColor(Color.WHITE);
                    bottom_line.setBackgroundColor(Color.BLACK);
                    setupWebView(isDarkModeOn, textSizeValue, lineSpacingValue, "theme1");
                };

            }
        });
        // Starts the size label at the step loaded from the preferences, for example "3".
        TextView textSizeValueTextView = view.findViewById(R.id.text_size_value);
        textSizeValueTextView.setText(String.valueOf(this.textSizeValue)); // 초기 값 설정

        Button buttonDecreaseTextSize = view.findViewById(R.id.button_decrease_text_size);
        buttonDecreaseTextSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps stay in 1..10: at 1 the button does nothing. Example: from 3 a press gives
                // step 2, saved, and setupWebView then renders 16 px text. The theme is read back
                // from the preferences so the current theme is kept when re-rendering.
                if (OfflineNovelPageFragment.this.textSizeValue > 1) {
                    OfflineNovelPageFragment.this.textSizeValue--;
                    textSizeValueTextView.setText(String.valueOf(OfflineNovelPageFragment.this.textSizeValue));
                    int newTextSize = OfflineNovelPageFragment.this.textSizeValue; // 감소된 텍스트 크기 값

                    sharedPreferences.edit().putInt(PREF_TEXT_SIZE, newTextSize).apply(); // 텍스트 크기 저장

                    // 테마 정보를 SharedPreferences로부터 가져옵니다.
                    String theme = sharedPreferences.getString(PREF_THEME, "theme4"); // 기본 테마는 theme4로 설정

                    setupWebView(isDarkModeOn, newTextSize, lineSpacingValue, theme);
                }
            }
        });
        Button increaseTextSizeButton = view.findViewById(R.id.button_increase_text_size);
        increaseTextSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upper bound of the size step; from 9 a press gives step 10 and 32 px text, and
                // further presses do nothing.
                if (OfflineNovelPageFragment.this.textSizeValue < 10) {
                    OfflineNovelPageFragment.this.textSizeValue++;
                    textSizeValueTextView.setText(String.valueOf(OfflineNovelPageFragment.this.textSizeValue));
                    int newTextSize = OfflineNovelPageFragment.this.textSizeValue; // 증가된 텍스트 크기 값

                    sharedPreferences.edit().putInt(PREF_TEXT_SIZE, newTextSize).apply(); // 텍스트 크기 저장

                    // 테마 정보를 SharedPreferences로부터 가져옵니다.
                    String theme = sharedPreferences.getString(PREF_THEME, "theme4"); // 기본 테마는 theme4로 설정

                    setupWebView(isDarkModeOn, newTextSize, lineSpacingValue, theme);
                }
            }
        });

        TextView lineSpacingValueTextView = view.findViewById(R.id.line_spacing_value);
        lineSpacingValueTextView.setText(String.valueOf(this.lineSpacingValue)); // 초기 값 설정

        Button decreaseLineSpacingButton = view.findViewById(R.id.button_decrease_line_spacing);
        decreaseLineSpacingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spacing steps also stay in 1..10; from 2 a press gives step 1, which
                // setupWebView turns into a line height of 1.4em. The current size step is passed
                // along unchanged.
                if (OfflineNovelPageFragment.this.lineSpacingValue > 1) {
                    OfflineNovelPageFragment.this.lineSpacingValue--;
                    lineSpacingValueTextView.setText(String.valueOf(OfflineNovelPageFragment.this.lineSpacingValue));

                    int newLineSpacing = OfflineNovelPageFragment.this.lineSpacingValue; // 감소된 줄 간격 값
                    sharedPreferences.edit().putInt(PREF_LINE_SPACING, newLineSpacing).apply(); // 줄 간격 저장

                    // 테마 정보를 SharedPreferences로부터 가져옵니다.
                    String theme = sharedPreferences.getString(PREF_THEME, "theme4"); // 기본 테마는 theme4로 설정

                    setupWebView(isDarkModeOn, OfflineNovelPageFragment.this.textSizeValue, newLineSpacing, theme);
                }
            }
        });

        Button increaseLineSpacingButton = view.findViewById(R.id.button_increase_line_spacing);
        increaseLineSpacingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From 2 a press gives step 3, saved, and rendered as 1.8em; at 10 the button does
                // nothing.
                if (OfflineNovelPageFragment.this.lineSpacingValue < 10) {
                    OfflineNovelPageFragment.this.lineSpacingValue++;
                    lineSpacingValueTextView.setText(String.valueOf(OfflineNovelPageFragment.this.lineSpacingValue));

                    int newLineSpacing = OfflineNovelPageFragment.this.lineSpacingValue; // 증가된 줄 간격 값
                    sharedPreferences.edit().putInt(PREF_LINE_SPACING, newLineSpacing).apply(); // 줄 간격 저장

                    // 테마 정보를 SharedPreferences로부터 가져옵니다.
                    String theme = sharedPreferences.getString(PREF_THEME, "theme4"); // 기본 테마는 theme4로 설정

                    setupWebView(isDarkModeOn, OfflineNovelPageFragment.this.textSizeValue, newLineSpacing, theme);
                }
            }
        });
        // 저장된 테마에 해당하는 버튼의 배경을 설정합니다.
        switch (savedTheme) {
            case "theme1":
                theme1Button.setBackgroundResource(R.drawable.circle_background_theme1_on);
                break;
            case "theme2":
                theme2Button.setBackgroundResource(R.drawable.circle_background_theme2_on);
                break;
            case "theme3":
                theme3Button.setBackgroundResource(R.drawable.circle_background_theme3_on);
                break;
            case "theme4":
                theme4Button.setBackgroundResource(R.drawable.circle_background_theme4_on);
                break;
            case "theme5":
                theme5Button.setBackgroundResource(R.drawable.circle_background_theme5_on);
                break;
        }

        // 각 테마 버튼에 대한 클릭 리스너 설정
        View.OnClickListener themeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // 모든 버튼의 배경을 초기 상태로 되돌립니다.
                resetThemeButtons();

            // 클릭된 버튼의 배경을 설정하고 해당 테마를 적용합니다.
                switch (view.getId()) {
                    case R.id.theme1_button:
                        view.setBackgroundResource(R.drawable.circle_background_theme1_on);
                        sharedPreferences.edit().putString(PREF_THEME, "theme1").apply(); // 테마 저장
                        setupWebView(isDarkModeOn, textSizeValue, lineSpacingValue, "theme1");
                        break;
                    case R.id.theme2_button:
                        view.setBackgroundResource(R.drawable.circle_background_theme2_on);
                        sharedPreferences.edit().putString(PREF_THEME, "theme2").apply(); // 테마 저장
                        setupWebView(isDarkModeOn, textSizeValue, lineSpacingValue, "theme2");
                        break;
                    case R.id.theme3_button:
                        view.setBackgroundResource(R.drawable.circle_background_theme3_on);
                        sharedPreferences.edit().putString(PREF_THEME, "theme3").apply(); // 테마 저장
                        setupWebView(isDarkModeOn, textSizeValue, lineSpacingValue, "theme3");
                        break;
                    case R.id.theme4_button:
                        view.setBackgroundResource(R.drawable.circle_background_theme4_on);
                        sharedPreferences.edit().putString(PREF_THEME, "theme4").apply(); // 테마 저장
                        setupWebView(isDarkModeOn, textSizeValue, lineSpacingValue, "theme4");
                        break;
                    case R.id.theme5_button:
                        view.setBackgroundResource(R.drawable.circle_background_theme5_on);
                        sharedPreferences.edit().putString(PREF_THEME, "theme5").apply(); // 테마 저장
                        setupWebView(isDarkModeOn, textSizeValue, lineSpacingValue, "theme5");
                        break;
                }
            }
        };
        // 각 테마 버튼에 클릭 리스너 설정
        theme1Button.setOnClickListener(themeClickListener);
        theme2Button.setOnClickListener(themeClickListener);
        theme3Button.setOnClickListener(themeClickListener);
        theme4Button.setOnClickListener(themeClickListener);
        theme5Button.setOnClickListener(themeClickListener);

        // Starts the bar at the system brightness, which uses a 0..255 range; if that setting
        // cannot be read the error is printed and the bar keeps its layout default. This is done
        // before the listener is attached, so the initial setProgress does not change the window
        // brightness or write the setting.
        SeekBar brightnessSeekBar = view.findViewById(R.id.seekbar_brightness);
        // 브라이트니스 SeekBar 위치 조정
        ContentResolver contentResolver = getActivity().getContentResolver();
        Window window = getActivity().getWindow();

        try {
            brightnessSeekBar.setProgress(Settings.System.getInt(contentResolver, SCREEN_BRIGHTNESS));
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // 현재 화면의 밝기 변경법 (0 - 255)
                WindowManager.LayoutParams layoutParams = requireActivity().getWindow().getAttributes();
                // Turns progress into the 0..1 window brightness and keeps it at least 0.01 so the
                // screen never goes fully dark. For example progress 0 gives 0.01 and progress 128
                // gives about 0.502.
                float curBrightnessValue = progress / 255.0f;
                float minBrightness = 0.01f;
                float adjustedBrightness = Math.max(curBrightnessValue, minBrightness);
                layoutParams.screenBrightness = adjustedBrightness;
                requireActivity().getWindow().setAttributes(layoutParams);

            // 시스템 설정 밝기 값 저장
            try {
                // Also writes the raw 0..255 value into the system brightness setting; this
                // requires permission to write system settings, and any exception is ignored, so
                // the window-level change above still applies when the write fails.
                Settings.System.putInt(requireActivity().getContentResolver(), SCREEN_BRIGHTNESS, progress);
            } catch (Exception e) { }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            // 사용자가 밝기 조정을 시작할 때 실행
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            // 사용자가 밝기 조정을 멈출 때 실행
            }
        });

        // Restores size step 3, spacing step 2, the light chrome and "theme1", saving each. These
        // reset values differ from the first-run defaults read in onCreateView, which are dark
        // mode on with "theme4".
        settingReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 설정 텍스트뷰 클릭 시 reset
                darkmodeImageView.setImageResource(R.drawable.darkmodeoff);
                sharedPreferences.edit().putBoolean(PREF_DARK_MODE, false).apply(); // 다크 모드 저장
                isDarkModeOn = false;
                textSizeValueTextView.setText(String.valueOf(3));
                textSizeValue = 3; // 글자 크기 원래 값
                sharedPreferences.edit().putInt(PREF_TEXT_SIZE, 3).apply(); // 텍스트 크기 저장
                lineSpacingValueTextView.setText(String.valueOf(2));
                lineSpacingValue = 2; // 줄 간격 원래 값
                sharedPreferences.edit().putInt(PREF_LINE_SPACING, 2).apply(); // 줄 간격 저장

                resetThemeButtons();
                theme1Button.setBackgroundResource(R.drawable.circle_background_theme1_on);
                sharedPreferences.edit().putString(PREF_THEME, "theme1").apply(); // 테마 저장

                settingPopUp.setBackgroundColor(Color.WHITE);
                darkmodeTextView.setTextColor(Color.BLACK);
                textSizeTextView.setTextColor(Color.BLACK);
                textSpaceTextView.setTextColor(Color.BLACK);
                textThemeTextView.setTextColor(Color.BLACK);
                brightnessTextView.setTextColor(Color.BLACK);
                text_size_value.setTextColor(Color.BLACK);
                line_spacing_value.setTextColor(Color.BLACK);
                topBar.setBackgroundColor(Color.WHITE);
                bottomBar.setBackgroundColor(Color.WHITE);
                prevTextView.setTextColor(Color.BLACK);
                nextTextView.setTextColor(Color.BLACK);
                textViewEpiTitle.setTextColor(Color.BLACK);
                textViewEpiNo.setTextColor(Color.BLACK);
                backBtn.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.black));
                settingBtn.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.black));
                prevBtn.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                nextBtn.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                prevBtn.setBackgroundColor(Color.WHITE);
                nextBtn.setBackgroundColor(Color.WHITE);
                bottom_line.setBackgroundColor(Color.BLACK);
                setupWebView(isDarkModeOn, textSizeValue, lineSpacingValue, "theme1");

            }
        });

        return view;
    }

    /**
     * Rebuilds and reloads the whole page on every call: it reads the episode text from the
     * database using saveNovelNo and saveEpisodeNo, maps the size and spacing steps to CSS values,
     * picks colours from the theme, and stores all of these in the public fields before building
     * the HTML. It must only run after onCreateView has set the ids and webView.
     */
    private void setupWebView(boolean isDarkModeOn, int textSizeValue, int lineSpacingValue, String theme) {
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();

        // 텍스트 복사 기능 비활성화 유지 (이벤트 소비)
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Content of the episode
        if(dbHelper == null){
            dbHelper = new DatabaseHelper(getActivity());
        };
        // The stored text is inserted into the page as it is, so any HTML markup in it is rendered
        // as markup.
        String contentDetail = dbHelper.getContentMemoByEpisode(Integer.parseInt(saveNovelNo), Integer.parseInt(saveEpisodeNo));

        // Each size step adds 2 px from 14 px at step 1, so step n gives 12 + 2n px; for example
        // step 3 gives 18 px and step 10 gives 32 px. Any other value gives 18 px.
        switch (textSizeValue) {
            case 1:
                newFontSize = 14;
                break;
            case 2:
                newFontSize = 16;
                break;
            case 3:
                newFontSize = 18;
                break;
            case 4:
                newFontSize = 20;
                break;
            case 5:
                newFontSize = 22;
                break;
            case 6:
                newFontSize = 24;
                break;
            case 7:
                newFontSize = 26;
                break;
            case 8:
                newFontSize = 28;
                break;
            case 9:
                newFontSize = 30;
                break;
            case 10:
                newFontSize = 32;
                break;
            default:
                newFontSize = 18; // 기본 값
        }

        // Each spacing step adds 0.2em from 1.4em at step 1; for example step 2 gives 1.6em and
        // step 10 gives 3.2em.
        switch (lineSpacingValue) {
            case 1:
                newLineSpacing = 1.4f;
                break;
            case 2:
                newLineSpacing = 1.6f;
                break;
            case 3:
                newLineSpacing = 1.8f;
                break;
            case 4:
                newLineSpacing = 2.0f;
                break;
            case 5:
                newLineSpacing = 2.2f;
                break;
            case 6:
                newLineSpacing = 2.4f;
                break;
            case 7:
                newLineSpacing = 2.6f;
                break;
            case 8:
                newLineSpacing = 2.8f;
                break;
            case 9:
                newLineSpacing = 3.0f;
                break;
            case 10:
                newLineSpacing = 3.2f;
                break;
            default:
                newFontSize = 1.6f;
        }

        // "theme4" is white on black and "theme1" is black on white. Any unrecognised name falls
        // back to the same colours as "theme3".
        switch (theme) {
            case "theme1":
                backgroundColor = "#ffffff";
                color = "#000000";
                break;
            case "theme2":
                backgroundColor = "#EEDECD";
                color = "#6D4F3E";
                break;
            case "theme3":
                backgroundColor = "#2E2E2E";
                color = "#ffffff";
                break;
            case "theme4":
                backgroundColor = "#000000";
                color = "#ffffff";
                break;
            case "theme5":
                backgroundColor = "#233E3B";
                color = "#FFF9E7";
                break;
            default:
                backgroundColor = "#2E2E2E";
                color = "#ffffff";
                break;
        }

        // The font size is in px and the line height in em, so the line height scales with the
        // text size: for example 18 px with 1.6em gives lines about 28.8 px apart.
        String htmlContent = "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "@font-face {\n" +
                "  font-family: '" + fontFamily + "';\n" +
                "  src: url('" + fontPath + "') format('truetype');\n" +
                "}\n" +
                "body {\n" +
                "  font-family: '" + fontFamily + "', sans-serif;\n" +
                "  background-color:" + backgroundColor + ";\n" +
                "  color:" + color + ";\n" +
                "  margin: 20px 29px 20px;\n" +
                "  word-wrap: break-word;\n" +
                "  font-size: " + newFontSize + "px;\n" +
                "  line-height: " + newLineSpacing + "em;\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div>\n" + contentDetail + "</div>\n" +
                "</body>\n" +
                "</html>";

        // SINGLE_COLUMN and overview mode make the WebView fit the text to the screen width, so
        // lines wrap instead of scrolling sideways.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 글자 크기 자동 조정 활성화
        webSettings.setLoadWithOverviewMode(true); // 전체 페이지 로드
        // The page is built from a string, so a null base URL is passed and no network request is
        // needed to show the text.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }

    /**
     * Not an override of a Fragment method; it is public so other code can call it. It always
     * returns to a new DownloadDetailListFragment in the same container, passing the episode id
     * and the novel id in that order, and always returns true.
     */
    public boolean onBackPressed() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment downloadDetailListFragment = new DownloadDetailListFragment(saveEpisodeNo, saveNovelNo);
        transaction.replace(R.id.webViewContainer, downloadDetailListFragment);
        transaction.commit();
        return true;
    }
    /**
     * Returns true to mark volume up and volume down as consumed so they do not reach the system;
     * back navigates to the episode list as onBackPressed does. Any other key returns false and is
     * left to the caller.
     */
    public boolean onVolumeKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 볼륨 다운 키 처리
                return true; // 이벤트 소비
            case KeyEvent.KEYCODE_VOLUME_UP:
                // 볼륨 업 키 처리
                return true; // 이벤트 소비
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                break;
        }

        return false;
    }
}
