/*
 * Tests DatabaseHelper directly on the application context. It covers episode rows with their
 * reading state and delete flag, content stored per novel and episode, novels saved with a
 * downloaded cover, and wiping one member's data. storeNovel() gives member 7 three episodes
 * inserted out of order, and most tests start from it. The visibleEpisodes() helper reads back
 * only the episodes the query exposes, so hiding and removing can be told apart with
 * getContentReading, which returns -1 when no row exists.
 */
package com.braretro.android.me.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.braretro.android.me.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.braretro.android.me.TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ImageHost;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /** Member 7's novel 100 with episodes 3, 1, 2 (down_idx 30, 10, 20), episode 2 read. */
    private void storeNovel() {
        // Episodes go in as 3, 1, 2, so any ascending result comes from the query's ordering and
        // not from insertion order.
        db.insertEpisodeData(7, 100, 1003, "third", 3, 0, 30, 0, 0);
        db.insertEpisodeData(7, 100, 1001, "first", 1, 0, 10, 0, 0);
        db.insertEpisodeData(7, 100, 1002, "second", 2, 0, 20, 1, 0);
    }

    /**
     * Note the argument order: getEpisodesByContentNo takes the novel first and the member second,
     * unlike the insert and update calls.
     */
    private List<Integer> visibleEpisodes(int novelNo, int memNo) {
        List<Integer> numbers = new ArrayList<>();
        try (Cursor cursor = db.getEpisodesByContentNo(novelNo, memNo)) {
            while (cursor.moveToNext()) numbers.add(cursor.getInt(cursor.getColumnIndexOrThrow("novel_epi_no")));
        }
        return numbers;
    }

    @Test
    public void visibleEpisodesComeInAscendingOrderAndSoftDeletedOnesAreHidden() {
        storeNovel();
        // A second member's episode in the same novel checks that the query filters by member as
        // well as by novel.
        db.insertEpisodeData(8, 100, 1001, "other member", 1, 0, 11, 0, 0);
        assertEquals(List.of(1, 2, 3), visibleEpisodes(100, 7));
        // The flagged episode drops out of both the episode list and the count; clearing the flag
        // brings it back.
        db.updateDeleteFlagForEpisode(7, 100, 3);
        assertEquals(List.of(1, 2), visibleEpisodes(100, 7));
        assertEquals(2, db.getEpisodeCountByContentNo(100, 7));
        db.updateNoDeleteFlagForEpisode(7, 100, 3);
        assertEquals(List.of(1, 2, 3), visibleEpisodes(100, 7));
    }

    @Test
    public void deletingAReadEpisodeOnlyFlagsItAndAnUnreadOneIsRemoved() {
        storeNovel();
        // Episode 2 is read (reading 1), so it is only flagged and keeps its row. Episode 1 is
        // unread and its row is removed, so its reading lookup gives -1.
        db.deleteEpisode(7, 100, 2);
        db.deleteEpisode(7, 100, 1);
        assertEquals(List.of(3), visibleEpisodes(100, 7));
        assertEquals(1, db.getContentReading(7, 100, 2));
        assertEquals(-1, db.getContentReading(7, 100, 1));
    }

    @Test
    public void nextAndPreviousEpisodeAreMinusOneAtTheEnds() {
        storeNovel();
        // Next and previous move by episode number within one member's novel; -1 marks both ends
        // and a member with no rows.
        assertEquals(2, db.findNextEpisode(7, 100, 1));
        assertEquals(-1, db.findNextEpisode(7, 100, 3));
        assertEquals(2, db.findPreviousEpisode(7, 100, 3));
        assertEquals(-1, db.findPreviousEpisode(7, 100, 1));
        assertEquals(-1, db.findNextEpisode(8, 100, 1));
    }

    @Test
    public void readingFlagsAreSetPerEpisodeAndSetToTwoByDownIdx() {
        storeNovel();
        // After this, episodes 2 and 3 have reading 1, so their down_idx values 20 and 30 are
        // returned; they are sorted because the order is not fixed.
        db.updateContentReading(7, 100, 3, 1);
        assertArrayEquals(new int[] {20, 30}, sorted(db.getContentReadingDownIdx(7)));
        // Rows are matched by down_idx: 30 and 10 are episodes 3 and 1, which get reading 2.
        // Episode 2 (down_idx 20) keeps reading 1 and is then the only value listed.
        db.updateContentReadingToTwo(7, new int[] {30, 10});
        assertEquals(2, db.getContentReading(7, 100, 3));
        assertEquals(2, db.getContentReading(7, 100, 1));
        assertEquals(1, db.getContentReading(7, 100, 2));
        assertArrayEquals(new int[] {20}, db.getContentReadingDownIdx(7));
        // A member with no reading rows gives an empty array, not null.
        assertArrayEquals(new int[0], db.getContentReadingDownIdx(8));
    }

    private static int[] sorted(int[] values) {
        // Sorts the given array in place and returns the same array.
        java.util.Arrays.sort(values);
        return values;
    }

    @Test
    public void flaggedEpisodesNotBeingReadAreRemovedWithTheirContentAndNovelsLeftEmpty() {
        storeNovel();
        String novel = "INSERT INTO novel_table (mem_no, novel_no, novel_name) VALUES (?, ?, 'n')";
        // Adds novel rows for (7,100), (7,200) and (8,200), so the cleanup can be seen removing
        // one member's novel while another member's novel with the same number stays.
        for (int[] row : new int[][] {{7, 100}, {7, 200}, {8, 200}}) db.getWritableDatabase().execSQL(novel, new Object[] {row[0], row[1]});
        // The last argument is 1 here, unlike storeNovel's rows; this lone episode of member 7's
        // novel 200 is expected to go in the cleanup.
        db.insertEpisodeData(7, 200, 2001, "only", 1, 0, 40, 0, 1);
        db.updateContentReading(7, 100, 3, 2);
        db.updateOrInsertContentData(100, 1, 1001, "<p>one</p>");
        db.updateOrInsertContentData(100, 3, 1003, "<p>three</p>");
        // Flags every episode of novel 100. Episode 2 (reading 1), episode 3 (reading 2) and
        // episode 1 (reading 0) then differ only in their reading value.
        db.updateDeleteFlagForEpisodes(7, 100);

        db.deleteEpisodesByContentReadingAndDeleteFlag(7);

        // Only the episode with reading 1 survives. Episodes with 0 and 2 are deleted along with
        // their content rows.
        assertEquals(1, db.getContentReading(7, 100, 2));
        assertEquals(-1, db.getContentReading(7, 100, 1));
        assertEquals(-1, db.getContentReading(7, 100, 3));
        assertNull(db.getContentMemoByEpisode(100, 1));
        assertNull(db.getContentMemoByEpisode(100, 3));
        assertEquals("second", db.getEpisodeTitleByNovelAndEpisode(100, 2));
        // Novel 100 stays because episode 2 remains. Member 7's novel 200 is left with no episodes
        // and is removed. Member 8's novel 200 is untouched.
        assertTrue(db.checkNovelExists(7, 100));
        assertFalse(db.checkNovelExists(7, 200));
        assertTrue(db.checkNovelExists(8, 200));
    }

    @Test
    public void contentIsInsertedOnceAndThenUpdated() {
        db.updateOrInsertContentData(100, 1, 1001, "<p>old</p>");
        // A second write for the same novel and episode replaces the stored text. A new episode
        // adds a row, so the table ends with two rows.
        db.updateOrInsertContentData(100, 1, 1001, "<p>new</p>");
        db.updateOrInsertContentData(100, 2, 1002, "<p>two</p>");
        assertEquals("<p>new</p>", db.getContentMemoByEpisode(100, 1));
        assertEquals("<p>two</p>", db.getContentMemoByEpisode(100, 2));
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM content_table", null)) {
            cursor.moveToFirst();
            assertEquals(2, cursor.getInt(0));
        }
    }

    @Test
    public void novelsAreCountedPerMemberAndListedUntilDeletedFromTheList() throws Exception {
        ImageHost host = TestSupport.hostWithCover();
        try {
            // Saves run asynchronously because of the cover download; the finally block stops the
            // host even if waitFor fails.
            db.saveNovelDataWithImage(7, 100, "Novel", 15, host.url("cover.png"), "story", "[]", "writer");
            db.saveNovelDataWithImage(7, 200, "Empty", 0, host.url("cover.png"), "story", "[]", "writer");
            db.saveNovelDataWithImage(8, 300, "Other", 0, host.url("missing.png"), "story", "[]", "writer");
            waitFor(() -> db.checkNovelExists(7, 100) && db.checkNovelExists(7, 200) && db.checkNovelExists(8, 300));
        } finally {
            host.stop();
        }
        // Episodes are added only to novel 100, so member 7's novel 200 is saved but has none.
        storeNovel();
        // Counting goes by saved novels per member, episodes or not, so member 7 has 2.
        assertEquals(2, db.getSavedNovelCountForUser(7));
        assertEquals(1, db.getSavedNovelCountForUser(8));
        // Only novels with visible episodes are listed; novel 200 has none, and once novel 100's
        // episodes are all flagged the list is empty.
        try (Cursor cursor = db.getNovelsWithEpisodesByMember("7")) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(100, cursor.getInt(cursor.getColumnIndexOrThrow("novel_no")));
        }
        db.updateDeleteFlagForEpisodes(7, 100);
        try (Cursor cursor = db.getNovelsWithEpisodesByMember("7")) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void savedNovelKeepsTheDownloadedCoverOrThePlaceholder() throws Exception {
        ImageHost host = TestSupport.hostWithCover();
        try {
            db.saveNovelDataWithImage(7, 100, "Novel", 15, host.url("cover.png"), "story", "[\"a\"]", "writer");
            db.saveNovelDataWithImage(7, 200, "Lost", 12, host.url("missing.png"), "story2", "[]", "nick");
            waitFor(() -> db.checkNovelExists(7, 100) && db.checkNovelExists(7, 200));
        } finally {
            host.stop();
        }
        // Lookup is by novel number alone, with no member.
        NovelInfo saved = db.getNovelByNovelNo(100);
        assertEquals("Novel", saved.getNovelName());
        assertEquals("writer", saved.getWriterNick());
        assertTrue(saved.getNovelCover().endsWith(".jpg"));
        assertTrue(new File(saved.getNovelCover()).length() > 0);
        // A cover that cannot be fetched is stored as the placeholder string.
        assertEquals("drawable://default_image", db.getNovelByNovelNo(200).getNovelCover());
    }

    @Test
    public void memberDataWipeRemovesOnlyThatMembersNovelsAndEpisodes() {
        storeNovel();
        db.insertEpisodeData(8, 100, 1001, "other", 1, 0, 11, 0, 0);
        // The content row is keyed by novel and episode only, and the wipe is expected to remove
        // it even though member 8 still has episode 1 of novel 100.
        db.updateOrInsertContentData(100, 1, 1001, "<p>one</p>");
        db.deleteMemberData(7);
        assertEquals(List.of(), visibleEpisodes(100, 7));
        assertEquals(List.of(1), visibleEpisodes(100, 8));
        assertNull(db.getContentMemoByEpisode(100, 1));
        assertFalse(db.checkNovelExists(7, 100));
    }
}
