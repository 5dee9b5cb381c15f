/*
 * Drives the offline library through HomeActivity: the list of downloaded novels, a novel's detail
 * screen with its episodes, and the reader that loads an episode into a WebView. store() seeds the
 * database and sets mem_no to 7 before any activity starts, and every test then reaches the
 * screens as a user would, through settings. The helpers imported from HomeActivityTest start the
 * activity, click top-bar views and return the fragment on screen. Local helpers tap views inside
 * that fragment, lay out its RecyclerView to get rows, answer the confirm dialog and read the
 * reader's loaded HTML. The tests cover sorting through popup menus, deleting, four back routes,
 * view and activity recreation, reader settings and touch handling.
 */
package com.braretro.android.me.download;

import static com.braretro.android.me.TestSupport.idle;
import static com.braretro.android.me.TestSupport.waitFor;
import static com.braretro.android.me.activity.HomeActivityTest.click;
import static com.braretro.android.me.activity.HomeActivityTest.preferences;
import static com.braretro.android.me.activity.HomeActivityTest.shown;
import static com.braretro.android.me.activity.HomeActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braretro.android.me.R;
import com.braretro.android.me.TestSupport;
import com.braretro.android.me.activity.HomeActivity;
import com.braretro.android.me.activity.LaboratoryFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ImageHost;

@RunWith(RobolectricTestRunner.class)
public class OfflineLibraryTest {
    /**
     * Shared with store() and the assertions; it opens the same database file the screens use.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Member 7: novel 100 (six tags, episodes 1-3 with contents, episode 2 read), novel 200 (its cover
     * lost, episodes 1-2), novel 400 without episodes; member 8: novel 300.
     */
    @Before
    public void store() throws Exception {
        // The cover host is needed only while the saves download; it is stopped in finally once
        // all four rows exist.
        ImageHost host = TestSupport.hostWithCover();
        try {
            db.saveNovelDataWithImage(7, 100, "First", 15, host.url("cover.png"), "story one",
                    "[\"a\",\"b\",\"c\",\"d\",\"e\",\"f\"]", "writerA");
            db.saveNovelDataWithImage(7, 200, "Second", 0, host.url("missing.png"), "story two", "[\"x\"]", "writerB");
            db.saveNovelDataWithImage(7, 400, "Bare", 0, host.url("cover.png"), "story four", "[]", "writerD");
            db.saveNovelDataWithImage(8, 300, "Other", 0, host.url("cover.png"), "story three", "[]", "writerC");
            waitFor(() -> db.checkNovelExists(7, 100) && db.checkNovelExists(7, 200) && db.checkNovelExists(7, 400)
                    && db.checkNovelExists(8, 300));
        } finally {
            host.stop();
        }
        for (int e = 1; e <= 3; e++) {
            // Episode e of novel 100 gets id 1000+e and down_idx e, and only episode 2 is marked
            // read. Its content "<p>text e</p>" is what the reader tests look for.
            db.insertEpisodeData(7, 100, 1000 + e, "ep" + e, e, 0, e, e == 2 ? 1 : 0, 0);
            db.updateOrInsertContentData(100, e, 1000 + e, "<p>text " + e + "</p>");
        }
        db.insertEpisodeData(7, 200, 2001, "two1", 1, 0, 21, 0, 0);
        db.insertEpisodeData(7, 200, 2002, "two2", 2, 0, 22, 0, 0);
        db.insertEpisodeData(8, 300, 3001, "other1", 1, 0, 31, 0, 0);
        // commit() writes synchronously, so the activity started later already sees member 7.
        preferences().edit().putString("mem_no", "7").commit();
    }

    /**
     * Clicks a view inside the shown fragment and idles the looper so any navigation or dialog it
     * starts completes before the next check.
     */
    private static void tap(HomeActivity activity, int id) {
        shown(activity).requireView().findViewById(id).performClick();
        idle();
    }

    /** As a user reaches it: settings, the experiment row, the offline row. */
    private static void openList(HomeActivity activity) {
        // The settings button sits in the activity's top bar, so it goes through click() rather
        // than tap().
        click(activity, R.id.topSettingBtn);
        tap(activity, R.id.experimentRow);
        tap(activity, R.id.offlineLookRow);
        assertTrue(shown(activity) instanceof DownloadListFragment);
    }

    private static List<View> rows(HomeActivity activity) {
        // The list is measured and laid out at a fixed 480 by 2000 size so its adapter binds rows
        // as children. Only rows that fit that height are returned.
        RecyclerView list = shown(activity).requireView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Makes the shown screen build its view again on the same instance. */
    private static void recreateView(HomeActivity activity) {
        Fragment screen = shown(activity);
        // Detaching and reattaching with commitNow destroys and rebuilds the fragment's view on
        // the same instance. Sort order and counts must survive this.
        activity.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String shownText(HomeActivity activity, int id) {
        return text(shown(activity).requireView(), id);
    }

    private static void answerDialog(HomeActivity activity, boolean delete) {
        // The confirm dialog is found by tag; the positive button confirms the delete and the
        // negative button cancels it.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("custom_two_dialog");
        dialog.requireView().findViewById(delete ? R.id.btn_positive : R.id.btn_negative).performClick();
        idle();
    }

    private static HomeActivity detailOf(int row) {
        // Starts a fresh activity each call, so every caller begins from the home screen.
        HomeActivity activity = start();
        openList(activity);
        rows(activity).get(row).performClick();
        idle();
        assertTrue(shown(activity) instanceof DownloadDetailListFragment);
        return activity;
    }

    private static List<String> titles(HomeActivity activity) {
        List<String> shown = new ArrayList<>();
        for (View row : rows(activity)) shown.add(text(row, R.id.titleTextView));
        return shown;
    }

    private static void sortBy(HomeActivity activity, int control, int item) {
        tap(activity, control);
        // The shadow application records the latest popup; picking an item must also close the
        // popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void listShowsTheMembersNovelsWithEpisodesCountAndSortMenu() throws Exception {
        // First is saved last.
        db.getWritableDatabase().execSQL("UPDATE novel_table SET id = id + 10 WHERE novel_no = 100");
        // With First given the highest id, the date sort puts Second ahead of it while the
        // alphabetical sort does not.
        HomeActivity activity = start();
        openList(activity);
        List<View> rows = rows(activity);
        // Only two rows appear: Bare has no episodes and novel 300 belongs to member 8.
        assertEquals(2, rows.size());
        assertEquals("First", text(rows.get(0), R.id.titleTextView));
        assertEquals("writerA", text(rows.get(0), R.id.authorTextView));
        // The row's download text carries the count of the novel's visible episodes, 3 here.
        assertEquals("다운로드 3화 보유", text(rows.get(0), R.id.downCntTextView));
        assertEquals("Second", text(rows.get(1), R.id.titleTextView));
        assertEquals("다운로드 2화 보유", text(rows.get(1), R.id.downCntTextView));
        assertEquals("총 2개 작품", shownText(activity, R.id.totalNovel));
        assertEquals("PLUS 멤버십 : 0000-00-00 00:00:00 까지", shownText(activity, R.id.plusDateTextView));
        // The bottom navigation is expected hidden while this list is shown.
        assertEquals(View.GONE, activity.getBottomNavigationView().getVisibility());
        ImageView cover = rows.get(0).findViewById(R.id.imageView);
        // The cover is loaded asynchronously, so the test polls until the image view has a
        // drawable.
        waitFor(() -> cover.getDrawable() != null);

        // Both the sort label and the sort button open the same menu; each is tried once.
        sortBy(activity, R.id.sortTextView, R.id.sort_date);
        assertEquals(List.of("Second", "First"), titles(activity));
        sortBy(activity, R.id.sortBtn, R.id.sort_alphabetical);
        assertEquals(List.of("First", "Second"), titles(activity));
        recreateView(activity);
        assertEquals(List.of("First", "Second"), titles(activity));
        assertEquals("총 2개 작품", shownText(activity, R.id.totalNovel));

        // Member 9 has no data; going home and reopening the list must show the empty text, hide
        // the list and report a total of 0.
        preferences().edit().putString("mem_no", "9").commit();
        click(activity, R.id.topHomeBtn);
        openList(activity);
        assertEquals(View.VISIBLE, shown(activity).requireView().findViewById(R.id.noDataTextView).getVisibility());
        assertEquals(View.GONE, shown(activity).requireView().findViewById(R.id.recyclerView).getVisibility());
        assertEquals("총 0개 작품", shownText(activity, R.id.totalNovel));
    }

    @Test
    public void deletingANovelFromTheListAsksFirstFlagsItsEpisodesAndSortingKeepsItOut() {
        // Bare gets an episode and is saved last.
        db.insertEpisodeData(7, 400, 4001, "four1", 1, 0, 41, 0, 0);
        // Bare now has one episode and the highest id, so it is listed, and the later sorts have
        // three distinct titles to order.
        db.getWritableDatabase().execSQL("UPDATE novel_table SET id = id + 10 WHERE novel_no = 400");
        HomeActivity activity = start();
        openList(activity);
        // The image button opens the confirm dialog; answering no must leave the list and novel
        // 100's three episodes untouched.
        rows(activity).get(0).findViewById(R.id.imageButton).performClick();
        idle();
        answerDialog(activity, false);
        assertEquals(List.of("First", "Second", "Bare"), titles(activity));
        assertEquals(3, db.getEpisodeCountByContentNo(100, 7));

        // The additional view opens the same dialog. Answering yes hides First, whose visible
        // count drops to 0. Episode 2 still has reading 1, and novel 200 keeps its 2 episodes.
        rows(activity).get(0).findViewById(R.id.additionalView).performClick();
        idle();
        answerDialog(activity, true);
        assertEquals(List.of("Second", "Bare"), titles(activity));
        assertEquals(0, db.getEpisodeCountByContentNo(100, 7));
        assertEquals(1, db.getContentReading(7, 100, 2));
        assertEquals(2, db.getEpisodeCountByContentNo(200, 7));

        // Re-sorting rebuilds the list from stored data, and the deleted novel must not come back
        // in either order.
        sortBy(activity, R.id.sortTextView, R.id.sort_alphabetical);
        assertEquals(List.of("Bare", "Second"), titles(activity));
        sortBy(activity, R.id.sortBtn, R.id.sort_date);
        assertEquals(List.of("Second", "Bare"), titles(activity));
    }

    private static List<String> episodes(HomeActivity activity) {
        List<String> shown = new ArrayList<>();
        // Each entry joins the episode label and title, such as "EP.1 ep1".
        for (View row : rows(activity)) shown.add(text(row, R.id.episodeText) + " " + text(row, R.id.detailTitleText));
        return shown;
    }

    private static int readColor(View row) {
        // The read mark is a plain color background: one color for unread episodes and another for
        // the read episode 2.
        return ((ColorDrawable) row.findViewById(R.id.readCheck).getBackground()).getColor();
    }

    @Test
    public void detailShowsTheNovelAndItsEpisodesSortsAndDeletes() throws Exception {
        HomeActivity activity = detailOf(0);
        assertEquals("First", shownText(activity, R.id.titleText));
        ImageView cover = shown(activity).requireView().findViewById(R.id.cover_image);
        waitFor(() -> cover.getDrawable() != null);
        assertEquals("writerA", shownText(activity, R.id.authorText));
        assertEquals("story one", shownText(activity, R.id.novelStoryText));
        ViewGroup tags = shown(activity).requireView().findViewById(R.id.novelTagLayout);
        // Six tags are stored but only five tag views appear, ending with "e", so the sixth is not
        // shown.
        assertEquals(5, tags.getChildCount());
        assertEquals("e", ((TextView) tags.getChildAt(4)).getText().toString());
        assertEquals(List.of("EP.1 ep1", "EP.2 ep2", "EP.3 ep3"), episodes(activity));
        assertEquals("총 3화", shownText(activity, R.id.totalEpiNo));
        List<View> rows = rows(activity);
        assertEquals(Color.parseColor("#848484"), readColor(rows.get(0)));
        assertEquals(Color.parseColor("#4A32B6"), readColor(rows.get(1)));

        // The sort button switches to descending order and the sort text back to ascending; the
        // order must survive a view rebuild.
        tap(activity, R.id.sortBtn);
        assertEquals(List.of("EP.3 ep3", "EP.2 ep2", "EP.1 ep1"), episodes(activity));
        tap(activity, R.id.sortText);
        assertEquals(List.of("EP.1 ep1", "EP.2 ep2", "EP.3 ep3"), episodes(activity));
        recreateView(activity);
        assertEquals(List.of("EP.1 ep1", "EP.2 ep2", "EP.3 ep3"), episodes(activity));
        assertEquals("총 3화", shownText(activity, R.id.totalEpiNo));

        // Episode 1 is unread, so deleting it removes its row: the total drops to 2 and its
        // reading lookup gives -1.
        rows(activity).get(0).findViewById(R.id.deleteButton).performClick();
        idle();
        answerDialog(activity, true);
        assertEquals(List.of("EP.2 ep2", "EP.3 ep3"), episodes(activity));
        assertEquals("총 2화", shownText(activity, R.id.totalEpiNo));
        assertEquals(-1, db.getContentReading(7, 100, 1));
        tap(activity, R.id.sortBtn);
        assertEquals(List.of("EP.3 ep3", "EP.2 ep2"), episodes(activity));
        tap(activity, R.id.sortText);
        assertEquals(List.of("EP.2 ep2", "EP.3 ep3"), episodes(activity));
        // Back in ascending order, the first row is now episode 2, which is read; deleting it
        // keeps its row with reading 1 while the visible count drops to 1.
        rows(activity).get(0).findViewById(R.id.deleteButton).performClick();
        idle();
        answerDialog(activity, true);
        assertEquals(List.of("EP.3 ep3"), episodes(activity));
        assertEquals(1, db.getContentReading(7, 100, 2));
        assertEquals(1, db.getEpisodeCountByContentNo(100, 7));
        // Deleting the last visible episode leaves the detail screen and returns to the novel
        // list.
        rows(activity).get(0).findViewById(R.id.deleteButton).performClick();
        idle();
        answerDialog(activity, true);
        assertTrue(shown(activity) instanceof DownloadListFragment);
    }

    @Test
    public void detailBackReturnsToTheListAndTheListsToTheLaboratory() {
        // Four back routes are tried on a fresh activity each time. Routes 0 and 1 use the same
        // in-screen control twice. Route 2 uses the top back button twice. Route 3 uses the back
        // key, then the top back button.
        for (int way = 0; way < 4; way++) {
            HomeActivity activity = detailOf(1);
            assertEquals(List.of("EP.1 two1", "EP.2 two2"), episodes(activity));
            if (way == 0) tap(activity, R.id.backListBtn);
            if (way == 1) tap(activity, R.id.backText);
            if (way == 2) click(activity, R.id.topBackBtn);
            // onKeyDown is called directly with a back key event, as the activity receives it.
            if (way == 3) activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
            assertTrue(shown(activity) instanceof DownloadListFragment);
            if (way == 0) tap(activity, R.id.backListBtn);
            if (way == 1) tap(activity, R.id.backText);
            if (way >= 2) click(activity, R.id.topBackBtn);
            assertTrue(shown(activity) instanceof LaboratoryFragment);
        }
    }

    @Test
    public void detailAndReaderComeBackWhenTheActivityIsRecreated() {
        HomeActivity activity = detailOf(0);
        activity.recreate();
        idle();
        // The old reference belongs to a destroyed activity, so the recreated one is fetched
        // through HomeActivity.getInstance().
        activity = HomeActivity.getInstance();
        assertEquals(List.of("EP.1 ep1", "EP.2 ep2", "EP.3 ep3"), episodes(activity));
        rows(activity).get(1).performClick();
        idle();
        activity.recreate();
        idle();
        activity = HomeActivity.getInstance();
        assertEquals("EP.2", shownText(activity, R.id.textViewEpiNo));
        assertTrue(page(activity).contains("<p>text 2</p>"));
    }

    private static HomeActivity reader(int episodeRow) {
        HomeActivity activity = detailOf(0);
        rows(activity).get(episodeRow).performClick();
        idle();
        assertTrue(shown(activity) instanceof OfflineNovelPageFragment);
        return activity;
    }

    private static String page(HomeActivity activity) {
        WebView web = shown(activity).requireView().findViewById(R.id.offlineWebView);
        // The WebView shadow records the last loadDataWithBaseURL call; its data is the full HTML
        // page built for the episode.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static SharedPreferences readerPreferences() {
        // The reader keeps its look in this preferences file; tests write it before opening the
        // reader and read it afterwards.
        return RuntimeEnvironment.getApplication().getSharedPreferences("OfflineNovelPrefs", Context.MODE_PRIVATE);
    }

    private static boolean enabled(HomeActivity activity, int id) {
        return shown(activity).requireView().findViewById(id).isEnabled();
    }

    @Test
    public void readerShowsTheStoredEpisodeWithTheSavedLookMarksItReadAndMovesBetweenEpisodes() {
        // These saved values must appear in the first page. At each level checked, text size fits
        // 12 + 2 × level px (level 5 gives 22px) and line spacing fits 1.2 + 0.2 × level em (level
        // 4 gives 2.0em).
        readerPreferences().edit().putBoolean("isDarkModeOn", false).putString("theme", "theme2")
                .putInt("textSizeValue", 5).putInt("lineSpacingValue", 4).commit();
        HomeActivity activity = reader(0);
        String page = page(activity);
        assertTrue(page.contains("<p>text 1</p>"));
        assertTrue(page.contains("background-color:#EEDECD;"));
        assertTrue(page.contains("font-size: 22.0px;"));
        assertTrue(page.contains("line-height: 2.0em;"));
        assertTrue(page.contains("src: url('file:///android_res/font/pretendard_light.otf')"));
        assertNotNull(activity.getResources().getFont(
                activity.getResources().getIdentifier("pretendard_light", "font", activity.getPackageName())));
        // With dark mode off, the top bar is expected to be plain white.
        assertEquals(Color.WHITE, ((ColorDrawable) shown(activity).requireView().findViewById(R.id.topBar).getBackground()).getColor());
        assertEquals("EP.1", shownText(activity, R.id.textViewEpiNo));
        assertEquals("ep1", shownText(activity, R.id.textViewEpiTitle));
        // Opening an episode marks it read (reading 1).
        assertEquals(1, db.getContentReading(7, 100, 1));
        // At the first episode, both previous controls must be disabled.
        assertFalse(enabled(activity, R.id.prevButton) || enabled(activity, R.id.prevTextView));
        assertTrue(enabled(activity, R.id.nextButton));

        // The button and the text label both move to the next episode; at episode 3, the next
        // controls turn off.
        tap(activity, R.id.nextButton);
        assertEquals("EP.2", shownText(activity, R.id.textViewEpiNo));
        tap(activity, R.id.nextTextView);
        assertEquals("EP.3", shownText(activity, R.id.textViewEpiNo));
        assertTrue(page(activity).contains("<p>text 3</p>"));
        assertEquals(1, db.getContentReading(7, 100, 3));
        assertFalse(enabled(activity, R.id.nextButton) || enabled(activity, R.id.nextTextView));
        assertTrue(enabled(activity, R.id.prevButton));
        tap(activity, R.id.prevTextView);
        assertEquals("EP.2", shownText(activity, R.id.textViewEpiNo));
        tap(activity, R.id.prevButton);
        assertEquals("EP.1", shownText(activity, R.id.textViewEpiNo));
    }

    private static void tapTimes(HomeActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) tap(activity, id);
    }

    @Test
    public void readerSettingsStopAtTheirLimitsAndAreKeptUntilReset() {
        HomeActivity activity = reader(0);
        // No settings are saved in this test, so the page starts with a black background.
        assertTrue(page(activity).contains("background-color:#000000;"));
        // Starting from level 3, nine increases would reach 12, but the value stops at 10; ten
        // decreases from 10 stop at 1.
        tapTimes(activity, R.id.button_increase_text_size, 9);
        assertEquals("10", shownText(activity, R.id.text_size_value));
        WebView web = shown(activity).requireView().findViewById(R.id.offlineWebView);
        // The long-press handler must consume the event, and the reloaded page is then expected to
        // use the 32px size of level 10.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        assertTrue(page(activity).contains("font-size: 32.0px;"));
        tapTimes(activity, R.id.button_decrease_text_size, 10);
        assertEquals("1", shownText(activity, R.id.text_size_value));
        tapTimes(activity, R.id.button_increase_line_spacing, 9);
        assertEquals("10", shownText(activity, R.id.line_spacing_value));
        // Line spacing starts at level 2; nine increases stop at 10, which gives 3.2em.
        assertTrue(page(activity).contains("line-height: 3.2em;"));
        tapTimes(activity, R.id.button_decrease_line_spacing, 10);
        assertEquals("1", shownText(activity, R.id.line_spacing_value));
        tap(activity, R.id.theme5_button);
        assertTrue(page(activity).contains("background-color:#233E3B;"));

        // Moving to the next episode keeps the current settings: level 1 gives 14px and 1.4em, and
        // theme 5's background stays.
        tap(activity, R.id.nextButton);
        String page = page(activity);
        assertTrue(page.contains("font-size: 14.0px;"));
        assertTrue(page.contains("line-height: 1.4em;"));
        assertTrue(page.contains("background-color:#233E3B;"));
        assertEquals("1", shownText(activity, R.id.text_size_value));

        // Turning dark mode off saves false and gives a white page; turning it on again saves true
        // and stores "theme4" as the theme.
        tap(activity, R.id.darkmodeImageView);
        assertFalse(readerPreferences().getBoolean("isDarkModeOn", true));
        assertTrue(page(activity).contains("background-color:#ffffff;"));
        tap(activity, R.id.darkmodeImageView);
        assertTrue(readerPreferences().getBoolean("isDarkModeOn", false));
        assertEquals("theme4", readerPreferences().getString("theme", null));

        // Reset is checked on the page loaded after moving back: white background, 18px (level 3),
        // 1.6em (level 2), with dark mode saved as off.
        tap(activity, R.id.resetTextView);
        tap(activity, R.id.prevButton);
        page = page(activity);
        assertTrue(page.contains("background-color:#ffffff;"));
        assertTrue(page.contains("font-size: 18.0px;"));
        assertTrue(page.contains("line-height: 1.6em;"));
        assertEquals("3", shownText(activity, R.id.text_size_value));
        assertEquals("2", shownText(activity, R.id.line_spacing_value));
        assertFalse(readerPreferences().getBoolean("isDarkModeOn", true));
    }

    /**
     * Sends one synthetic gesture at x = 100 with events 20 ms apart: DOWN at the first y, MOVE at
     * each middle y, UP at the last y.
     */
    private static void touch(View view, float... ys) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, 100, ys[i], 0));
        }
        idle();
    }

    @Test
    public void readerTapTogglesTheBarsAndBackReturnsToTheEpisodes() {
        HomeActivity activity = reader(1);
        View root = shown(activity).requireView();
        View web = root.findViewById(R.id.offlineWebView);
        // A tap with no movement hides both bars. A drag from 300 to 200 must leave them hidden. A
        // second tap shows them again.
        touch(web, 300, 300);
        assertEquals(View.GONE, root.findViewById(R.id.topBar).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.bottomBar).getVisibility());
        touch(web, 300, 240, 200);
        assertEquals(View.GONE, root.findViewById(R.id.topBar).getVisibility());
        touch(web, 300, 300);
        assertEquals(View.VISIBLE, root.findViewById(R.id.topBar).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.bottomBar).getVisibility());

        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            // Volume keys must be consumed (onKeyDown returns true) without changing the shown
            // episode.
            assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            idle();
            assertEquals("EP.2", shownText(activity, R.id.textViewEpiNo));
        }
        // Each back route must return to the detail screen with all three episodes. Row 1 then
        // reopens episode 2 so the next route starts from the reader.
        for (int way = 0; way < 4; way++) {
            if (way == 0) tap(activity, R.id.backBtn);
            if (way == 1) tap(activity, R.id.textViewEpiNo);
            if (way == 2) click(activity, R.id.navBack);
            if (way == 3) activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
            assertTrue(shown(activity) instanceof DownloadDetailListFragment);
            assertEquals(List.of("EP.1 ep1", "EP.2 ep2", "EP.3 ep3"), episodes(activity));
            rows(activity).get(1).performClick();
            idle();
        }
    }
}
