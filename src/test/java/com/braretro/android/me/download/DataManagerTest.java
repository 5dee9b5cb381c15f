/*
 * Tests DataManager together with the real DatabaseHelper on a Robolectric activity, with a local
 * ImageHost serving a cover image. rows() and column() read novel_table directly, so the
 * assertions see what was stored rather than what DataManager reports. New saves finish later, so
 * the tests poll with waitFor before reading. The tests cover how the cover is stored, a repeat
 * save that updates the existing row, a refused save with its dialog, and a read filtered by
 * member and novel.
 */
package com.braretro.android.me.download;

import static com.braretro.android.me.TestSupport.idle;
import static com.braretro.android.me.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.braretro.android.me.R;
import com.braretro.android.me.TestSupport;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ImageHost;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private AppCompatActivity activity;
    private DataManager manager;
    private DatabaseHelper helper;
    private ImageHost host;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment manager given here is where DataManager's dialog is expected to appear; the
        // limit test finds it by tag.
        manager = new DataManager(activity, activity.getSupportFragmentManager());
        helper = new DatabaseHelper(activity);
        // The host must be stopped after each test, which stop() does.
        host = TestSupport.hostWithCover();
    }

    @After
    public void stop() {
        host.stop();
    }

    private int rows() {
        // COUNT(*) always gives exactly one row, so moveToFirst cannot fail; try-with-resources
        // closes the cursor.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM novel_table", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private String column(String column, String title) {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM novel_table WHERE novel_title = ?", new String[] {title})) {
            // Returns null when no row has that title, which the limit test uses to prove an
            // insert did not happen.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void savesBelowTheLimitWithTheCoverPathOrThePlaceholder() throws Exception {
        manager.saveNovelDataWithImage("Title", "content", "Ep 1", 1, host.url("cover.png"));
        manager.saveNovelDataWithImage("Lost", "content", "Ep 1", 1, host.url("missing.png"));
        // Saving a new title downloads the cover first, so both rows appear only after a delay;
        // the test polls instead of reading at once.
        waitFor(() -> rows() == 2);
        String cover = column("novel_image_url", "Title");
        // A fetched cover is stored as a local path to a non-empty .jpg file.
        assertTrue(cover.endsWith(".jpg") && new File(cover).length() > 0);
        // When the cover cannot be fetched, the row still saves, with the placeholder string in
        // place of a path.
        assertEquals("drawable://default_image", column("novel_image_url", "Lost"));

        // Saving an existing title again is checked with no waiting, so this update must be
        // written synchronously and must not add a row.
        manager.saveNovelDataWithImage("Title", "new content", "Ep 1 again", 1, host.url("cover.png"));
        assertEquals("new content", column("novel_content", "Title"));
        assertEquals("Ep 1 again", column("procedure_title", "Title"));
        assertEquals(2, rows());
    }

    @Test
    public void aSaveOverTheLimitAddsNothingAndSaysSo() throws Exception {
        manager.saveNovelDataWithImage("First", "c", "Ep 1", 1, host.url("cover.png"));
        manager.saveNovelDataWithImage("Second", "c", "Ep 1", 1, host.url("cover.png"));
        waitFor(() -> rows() == 2);

        // Nothing should be inserted, so idle() only lets the refusal dialog's transaction run;
        // there is nothing to wait for.
        manager.saveNovelDataWithImage("Third", "c", "Ep 1", 1, host.url("cover.png"));
        idle();

        assertEquals(2, rows());
        assertNull(column("novel_title", "Third"));
        // The refusal dialog is found by its tag; its description text is the expected message.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("custom_one_dialog");
        assertEquals("저장갯수 초과", ((TextView) dialog.requireView().findViewById(R.id.text_description)).getText().toString());

        // deleteAllData is read back at once, so it must clear the table synchronously.
        manager.deleteAllData();
        assertEquals(0, rows());
    }

    @Test
    public void readsOnlyTheRowsOfThatMemberAndNovel() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows are inserted with raw SQL so that the read path is tested apart from the save path.
        String insert = "INSERT INTO novel_table (mem_no, novel_no, novel_name, novel_story, procedure_title, novel_cover) VALUES (?, ?, ?, ?, ?, ?)";
        db.execSQL(insert, new Object[] {7, 100, "Mine", "story", "Ep 3", "/covers/a.jpg"});
        db.execSQL(insert, new Object[] {7, 200, "Other novel", "s", "Ep 1", "/covers/b.jpg"});
        db.execSQL(insert, new Object[] {8, 100, "Other member", "s", "Ep 1", "/covers/c.jpg"});

        // Member and novel numbers are passed as strings; only the row matching both (7, 100)
        // should come back.
        List<NovelDataDetail> found = manager.getNovelDataWithMemNoAndNovelNo("7", "100");

        assertEquals(1, found.size());
        assertEquals("Mine", found.get(0).getTitle());
        assertEquals("story", found.get(0).getContent());
        assertEquals("Ep 3", found.get(0).getProcedureTitle());
        // The procedure number is expected to be 100, the row's novel_no value.
        assertEquals(100, found.get(0).getProcedureNum());
        assertEquals("/covers/a.jpg", found.get(0).getImageUrl());
        // A member with no rows gives an empty list, not null.
        assertEquals(0, manager.getNovelDataWithMemNoAndNovelNo("9", "100").size());
    }
}
