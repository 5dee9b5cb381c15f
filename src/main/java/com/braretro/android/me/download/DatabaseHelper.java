/*
 * Stores downloaded novels for offline reading in a local SQLite database with three tables:
 * novels, per-member episodes, and episode text. Episode rows carry content_reading and
 * delete_flag values. Together these decide whether a delete removes a row or only flags it, and a
 * later cleanup pass purges flagged rows, their text and any novel left without episodes. Novel
 * rows are written asynchronously: saveNovelDataWithImage starts DownloadAndSaveImageTask, which
 * fetches the cover on a background thread, saves it as a JPEG in app storage and inserts the
 * novel row in onPostExecute. Most methods open the database through this helper, and many close
 * it before returning.
 */
package com.braretro.android.me.download;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One helper serves every table operation. The schema is built by onCreate only when the database
 * file does not yet exist, and the framework compares the version number below to decide whether
 * onUpgrade runs instead.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "my_database.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs rather than
     * onCreate, so a schema change placed only in the CREATE statements reaches new installs only.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME_NOVELS = "novel_table";
    private static final String TABLE_NAME_EPISODES = "episode_table";
    private static final String TABLE_NAME_CONTENTS = "content_table";

    private static final String COLUMN_NOVEL_NO = "novel_no";
    private static final String COLUMN_NOVEL_EPI_NO = "novel_epi_no";              //회차번호
    private static final String COLUMN_CONTENT_MEMO = "content_memo";
    private static final String COLUMN_CONTENT_SUBJECT = "content_subject";
    private static final String COLUMN_MEM_NO = "mem_no";

    /**
     * Kept for the nested task, which uses it to find the app's files directory and to open a
     * second helper on the main thread.
     */
    private Context context;
    private DatabaseHelper dbHelper;

    /**
     * There is no UNIQUE constraint on mem_no and novel_no, so repeated saves insert duplicate
     * novel rows unless checkNovelExists is consulted first.
     */
    private static final String CREATE_NOVEL_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_NOVELS +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT, mem_no INTEGER, novel_no INTEGER, novel_name TEXT, novel_age INTEGER, novel_cover TEXT, novel_story TEXT, novel_genre TEXT, writer_nick TEXT, novel_title TEXT, novel_content TEXT, procedure_title TEXT, procedure_num INTEGER, novel_image_url TEXT)";

    /**
     * content_reading and delete_flag drive the delete logic: deleteEpisode only flags a row whose
     * content_reading is 1, and the cleanup method purges flagged rows whose content_reading is 0
     * or 2. down_idx is the value updateContentReadingToTwo and getContentReadingDownIdx match on.
     */
    private static final String CREATE_EPISODE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_EPISODES +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT, mem_no INTEGER, novel_no INTEGER, content_no INTEGER, novel_epi_no INTEGER, content_subject TEXT, is_collect INTEGER,content_reading INTEGER,delete_flag INTEGER,down_idx INTEGER)";

    /**
     * Content rows have no member column, so lookups and deletes here match only novel number and
     * episode number and are shared by all members on the device.
     */
    private static final String CREATE_CONTENT_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CONTENTS +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT, novel_no INTEGER, content_no INTEGER, novel_epi_no INTEGER, content_memo TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; IF NOT EXISTS keeps each statement
        // harmless if its table is already there.
        db.execSQL(CREATE_NOVEL_TABLE_QUERY);
        db.execSQL(CREATE_EPISODE_TABLE_QUERY);
        db.execSQL(CREATE_CONTENT_TABLE_QUERY);
    }

    /**
     * With an empty body, a version bump leaves existing tables exactly as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 데이터베이스 버전이 변경되면 호출됩니다.
    }

    /**
     * Appends one episode row per call without looking for an existing one; checkEpisodeExists is
     * the check available before calling. Closes the connection afterwards.
     */
    public void insertEpisodeData(int memNo, int novelNo, int contentNo, String contentSubject, int novelEpiNo, int isCollect, int downIdx,int contentReading, int deleteFlag) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_MEM_NO, memNo);
        values.put(COLUMN_NOVEL_NO, novelNo);
        values.put("content_no", contentNo);
        values.put(COLUMN_NOVEL_EPI_NO, novelEpiNo);
        values.put(COLUMN_CONTENT_SUBJECT, contentSubject);
        values.put("is_collect", isCollect);
        values.put("down_idx",downIdx);
        values.put("content_reading",contentReading);
        values.put("delete_flag",deleteFlag);
        db.insert(TABLE_NAME_EPISODES, null, values);
        db.close();
    }

    /**
     * Inner, non-static task so it can reach the outer helper's context. The novel fields are
     * captured in the constructor because onPostExecute needs them after the image download has
     * finished.
     */
    public class DownloadAndSaveImageTask extends AsyncTask<String, Void, String> {
        private int memNo;
        private int novelNo;
        private String novelName;
        private int novelAge;
        private String novelStory;
        private String novelGenre;
        private String novelCover;

        private String writeNick;

        public DownloadAndSaveImageTask(int memNo, int novelNo, String novelName, int novelAge, String novelStory, String novelGenre, String writeNick) {
            this.memNo = memNo;
            this.novelNo = novelNo;
            this.novelName = novelName;
            this.novelAge = novelAge;
            this.novelStory = novelStory;
            this.novelGenre = novelGenre;
            this.writeNick = writeNick;
        }

        /**
         * Runs off the main thread and returns the saved file path, or null if the URL,
         * connection, decoding or file write fails; onPostExecute turns null into the default
         * cover value. If the response is not a decodable image, decodeStream returns null, and
         * the compress call in saveImageToFile then throws, which its own catch turns into null.
         * The file name carries the current time in milliseconds, so covers saved at different
         * milliseconds get distinct files.
         */
        @Override
        public String doInBackground(String... params) {

            String imageUrl = params[0]; // 이미지 URL 1개만 전달받음

            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                // 비트맵으로 이미지 다운로드
                Bitmap imageBitmap = BitmapFactory.decodeStream(connection.getInputStream());

                // 이미지의 비트맵을 내부 저장소에 저장하고 경로 반환
                return saveImageToFile(imageBitmap, "novel_image_" + System.currentTimeMillis() + ".jpg");
            } catch (Exception e) {
                e.getMessage();
                return null; // 다운로드 또는 저장 중 오류 발생
            }
        }

        /**
         * Writes the bitmap at JPEG quality 100 into the app's private files directory and returns
         * its absolute path. Any exception, including one from a null bitmap, yields null.
         */
        private String saveImageToFile(Bitmap imageBitmap, String filename) {
            try {
                File directory = context.getFilesDir(); // 내부 저장소 디렉토리 가져오기
                File file = new File(directory, filename); // 파일 객체 생성

                FileOutputStream fos = new FileOutputStream(file);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100 , fos); // 비트맵을 JPEG 형식으로 파일에 저장
                fos.flush();
                fos.close();

                return file.getAbsolutePath(); // 저장된 파일의 경로 반환
            } catch (Exception e) {
                e.getMessage();
                return null; // 파일 저장에 실패한 경우 null 반환
            }
        }
        /**
         * Runs on the main thread after doInBackground and receives its path. Opens a fresh helper
         * with the same context, so the insert goes to the same database file. It then writes one
         * novel row holding either the cover path or, when the path is null, the default drawable
         * marker. The row appears only after this runs, so a checkNovelExists call made right
         * after saveNovelDataWithImage returns can still find nothing.
         */
        @Override
        public void onPostExecute(String imagePath) {
            // imagePath에는 저장된 이미지의 경로가 전달됨
            SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(COLUMN_MEM_NO, memNo);
            values.put(COLUMN_NOVEL_NO, novelNo);
            values.put("novel_name", novelName);
            values.put("novel_age", novelAge);
            values.put("novel_story", novelStory);
            values.put("novel_genre", novelGenre);
            values.put("writer_nick", writeNick);

            if (imagePath != null) {
                // 이미지 파일 경로 설정
                values.put("novel_cover", imagePath);
            } else {
                // 이미지 파일 경로를 기본 이미지로 설정
                values.put("novel_cover", "drawable://default_image");
            }

            db.insert(TABLE_NAME_NOVELS, null, values);
            db.close();
        }
    }

    //이미지 저장시 필요
    public void saveNovelDataWithImage(int memNo, int novelNo, String novelName, int novelAge, String imageUrl, String novelStory, String novelGenre, String writeNick) {
        // Returns immediately; the download and the novel insert happen later, in the task.
        new DownloadAndSaveImageTask(memNo, novelNo, novelName, novelAge, novelStory, novelGenre, writeNick).execute(imageUrl);
    }

    // 해당 회원의 소설이 저장되어 있는지 확인하는 메소드
    public boolean checkNovelExists(int memNo, int novelNo) {

        // moveToFirst is true exactly when at least one row matches member and novel number, so
        // duplicate rows still give true.
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = COLUMN_MEM_NO + " = ? AND " + COLUMN_NOVEL_NO + " = ?";
        String[] selectionArgs = { String.valueOf(memNo), String.valueOf(novelNo)};

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_NOVELS + " WHERE " + selection, selectionArgs);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }
    /**
     * Following the placeholder order, the second argument is compared with the content_no column
     * and the third with novel_epi_no, so values must be passed in that order.
     */
    public boolean checkEpisodeExists(int memNo, int selectedNovelNo, int contentNo) {

        SQLiteDatabase db = this.getReadableDatabase();
        String selection = COLUMN_MEM_NO + " = ? AND content_no = ? AND " + COLUMN_NOVEL_EPI_NO + " = ?";
        String[] selectionArgs = { String.valueOf(memNo), String.valueOf(selectedNovelNo), String.valueOf(contentNo)};

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_EPISODES + " WHERE " + selection, selectionArgs);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }
    /**
     * Returns an open cursor the caller must close. It holds the member's episodes of one novel
     * that are not flagged deleted, ordered by episode number ascending; for example, stored
     * numbers 5, 2 and 9 come back as 2, 5, 9.
     */
    public Cursor getEpisodesByContentNo(int selectedNovelNo, int selectedMemNo) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = COLUMN_NOVEL_NO + " = ? AND " + COLUMN_MEM_NO + " = ? AND delete_flag = 0";
        String[] selectionArgs = { String.valueOf(selectedNovelNo),String.valueOf(selectedMemNo)};

        String query = "SELECT * FROM " + TABLE_NAME_EPISODES + " WHERE " + selection + " ORDER BY " + COLUMN_NOVEL_EPI_NO + " ASC";

        Cursor cursor = db.rawQuery(query, selectionArgs);
        return cursor;
    }
    /**
     * Returns an open cursor of the member's novels, one row per novel number because of GROUP BY.
     * Episodes are joined by novel number alone, so any member's episode row for that novel
     * counts. A novel is left out when the join finds no episode, because COUNT of a NULL column
     * is 0. It is also left out when any of the member's episodes of it has delete_flag 1. The
     * member number is passed twice, once per placeholder.
     */
    public Cursor getNovelsWithEpisodesByMember(String selectedMemberNo) {
        SQLiteDatabase db = this.getReadableDatabase();

        // 선택한 회원번호를 사용하여 해당 회원의 소설과 회차 정보를 가져오는 쿼리 작성
        String query = "SELECT n.* FROM " + TABLE_NAME_NOVELS + " n " +
                "LEFT JOIN " + TABLE_NAME_EPISODES + " e " +
                "ON n." + COLUMN_NOVEL_NO + " = e." + COLUMN_NOVEL_NO + " " +
                "WHERE n." + COLUMN_MEM_NO + " = ? " +
                "AND n." + COLUMN_NOVEL_NO + " NOT IN ( " +
                "    SELECT DISTINCT novel_no " +
                "    FROM " + TABLE_NAME_EPISODES + " " +
                "    WHERE " + COLUMN_MEM_NO + " = ? AND delete_flag = 1 " +
                ") " +
                "GROUP BY n." + COLUMN_NOVEL_NO + " " +
                "HAVING COUNT(e." + COLUMN_NOVEL_EPI_NO + ") > 0"; // 회차 정보가 존재하는 경우만 선택

        Cursor cursor = db.rawQuery(query, new String[]{selectedMemberNo, selectedMemberNo});
        return cursor;
    }

    // 기존 데이터가 있으면 업데이트하고, 없으면 삽입하는 메소드
    public void updateOrInsertContentData(int novelNo, int contentNo, int noNo, String contentMemo) {
        // contentNo is stored in novel_epi_no and noNo in content_no. Exactly one of update or
        // insert runs, chosen by checkContentExists on all three keys; when several rows match,
        // the update rewrites all of them.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOVEL_NO, novelNo);
        values.put(COLUMN_NOVEL_EPI_NO, contentNo);
        values.put("content_no", noNo);
        values.put(COLUMN_CONTENT_MEMO, contentMemo);

        if (checkContentExists(novelNo, contentNo, noNo)) {
            String selection = COLUMN_NOVEL_NO + " = ? AND " + COLUMN_NOVEL_EPI_NO + " = ? AND content_no = ?";
            String[] selectionArgs = { String.valueOf(novelNo),String.valueOf(contentNo), String.valueOf(noNo) };

            db.update(TABLE_NAME_CONTENTS, values, selection, selectionArgs);
        } else {
            db.insert(TABLE_NAME_CONTENTS, null, values);
        }

        db.close();
    }


    /**
     * Uses the same three-key match as the update in updateOrInsertContentData and is true when
     * any row matches.
     */
    private boolean checkContentExists(int novelNo, int contentNo, int noNo) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = COLUMN_NOVEL_NO + " = ? AND " + COLUMN_NOVEL_EPI_NO + " = ? AND content_no = ?";
        String[] selectionArgs = { String.valueOf(novelNo),String.valueOf(contentNo), String.valueOf(noNo) };

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENTS + " WHERE " + selection, selectionArgs);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Returns content_reading of the first matching episode row. It returns -1 when no row matches
     * or the query throws SQLException. The cursor and database are closed in finally on both
     * paths.
     */
    public int getContentReading(int memNo, int novelNo, int contentNo) {
        SQLiteDatabase db = this.getReadableDatabase();
        int contentReading = -1; // 기본값으로 설정

        String selection = COLUMN_MEM_NO + " = ? AND " + COLUMN_NOVEL_NO + " = ? AND " + COLUMN_NOVEL_EPI_NO + " = ?";
        String[] selectionArgs = {String.valueOf(memNo), String.valueOf(novelNo), String.valueOf(contentNo)};
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT content_reading FROM " + TABLE_NAME_EPISODES + " WHERE " + selection, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                contentReading = cursor.getInt(cursor.getColumnIndexOrThrow("content_reading"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return contentReading;
    }
    /**
     * Sets content_reading on every row matching member, novel and episode number; when no row
     * matches, nothing changes and no error is raised.
     */
    public void updateContentReading(int memNo, int novelNo, int contentNo, int contentReading) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("content_reading", contentReading);

        String selection = COLUMN_MEM_NO + " = ? AND " + COLUMN_NOVEL_NO + " = ? AND " + COLUMN_NOVEL_EPI_NO + " = ?";
        String[] selectionArgs = {String.valueOf(memNo), String.valueOf(novelNo), String.valueOf(contentNo)};

        db.update(TABLE_NAME_EPISODES, values, selection, selectionArgs);
        db.close();
    }
    /**
     * The array values are matched against down_idx, not episode number. The IN list gets one
     * placeholder per element: for memNo 7 and {4, 9, 12} the clause is mem_no = ? AND down_idx IN
     * (?, ?, ?) with arguments 7, 4, 9, 12, so argument position 0 is always the member.
     */
    public void updateContentReadingToTwo(int memNo, int[] contentNo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("content_reading", 2);

        String whereClause = "mem_no = ? AND down_idx IN (" + repeat("?", contentNo.length, ", ") + ")";
        String[] whereArgs = new String[contentNo.length + 1];
        whereArgs[0] = String.valueOf(memNo);
        for (int i = 0; i < contentNo.length; i++) {
            whereArgs[i + 1] = String.valueOf(contentNo[i]);
        }

        db.update("episode_table", values, whereClause, whereArgs);
        db.close();
    }
    /**
     * Joins count copies of s with the delimiter only between them; for example ("?", 3, ", ")
     * gives "?, ?, ?". A count of 0 or less gives an empty string.
     */
    private String repeat(String s, int count, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(s);
        }
        return sb.toString();
    }
    @SuppressLint("Range")
    public int findNextEpisode(int memNo, int novelNo, int currentEpisodeNo) {
        // Finds the smallest stored episode number above the current one for this member and
        // novel, regardless of delete_flag. With episodes 1, 3 and 7 stored, a current value of 3
        // gives 7 and a current value of 7 gives -1.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + COLUMN_NOVEL_EPI_NO + " FROM " +
                TABLE_NAME_EPISODES + " WHERE " +
                COLUMN_MEM_NO + " = ? AND " +
                COLUMN_NOVEL_NO + " = ? AND " +
                COLUMN_NOVEL_EPI_NO + " > ? ORDER BY " +
                COLUMN_NOVEL_EPI_NO + " ASC LIMIT 1";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(memNo), String.valueOf(novelNo), String.valueOf(currentEpisodeNo)});
        int nextEpisodeNo = -1; // 기본값으로 -1 설정, 다음 회차가 없으면 -1 반환

        if (cursor.moveToFirst()) {
            nextEpisodeNo = cursor.getInt(cursor.getColumnIndex(COLUMN_NOVEL_EPI_NO));
        }

        cursor.close();
        return nextEpisodeNo;
    }

    @SuppressLint("Range")
    public int findPreviousEpisode(int memNo, int novelNo, int currentEpisodeNo) {
        // Mirrors findNextEpisode using < and descending order: with episodes 1, 3 and 7 stored, a
        // current value of 3 gives 1 and a current value of 1 gives -1.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + COLUMN_NOVEL_EPI_NO + " FROM " +
                TABLE_NAME_EPISODES + " WHERE " +
                COLUMN_MEM_NO + " = ? AND " +
                COLUMN_NOVEL_NO + " = ? AND " +
                COLUMN_NOVEL_EPI_NO + " < ? ORDER BY " +
                COLUMN_NOVEL_EPI_NO + " DESC LIMIT 1";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(memNo), String.valueOf(novelNo), String.valueOf(currentEpisodeNo)});
        int previousEpisodeNo = -1; // 기본값으로 -1 설정, 이전 회차가 없으면 -1 반환

        if (cursor.moveToFirst()) {
            previousEpisodeNo = cursor.getInt(cursor.getColumnIndex(COLUMN_NOVEL_EPI_NO));
        }

        cursor.close();
        return previousEpisodeNo;
    }

    @SuppressLint("Range")
    public String getContentMemoByEpisode(int selectedNovelNo, int selectedEpisodeNo) {
        // Looks up text by novel and episode number only, since the content table has no member
        // column. Returns the first match, or null when no text was stored.
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = COLUMN_NOVEL_NO + " = ? AND " + COLUMN_NOVEL_EPI_NO + " = ?";
        String[] selectionArgs = {String.valueOf(selectedNovelNo), String.valueOf(selectedEpisodeNo)};
        String orderBy = COLUMN_NOVEL_EPI_NO + " ASC"; // ASC는 오름차순, DESC는 내림차순

        Cursor cursor = db.rawQuery("SELECT " + COLUMN_CONTENT_MEMO + " FROM " + TABLE_NAME_CONTENTS + " WHERE " + selection + " ORDER BY " + orderBy, selectionArgs);

        String contentMemo = null; // 초기화
        if (cursor.moveToFirst()) {
            contentMemo = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_MEMO));
        }

        cursor.close();
        return contentMemo;
    }

    // 에피소드 삭제 메소드
    @SuppressLint("Range")
    public void deleteEpisode(int memNo, int selectedNovelNo, int selectedEpisodeNo) {
        // Chooses between a soft and a hard delete from the row's content_reading. A value of 1
        // only sets delete_flag to 1, keeping the row for the later cleanup. Any other value,
        // including -1 when no row was found, deletes the matching rows outright, which removes
        // nothing when none exist. Content text rows are not touched here.
        SQLiteDatabase db = this.getWritableDatabase();
        int contentReading = -1; // 초기값 설정

        // contentReading 값을 먼저 가져오기 위한 쿼리 실행
        Cursor cursor = db.query("episode_table", new String[]{"content_reading"}, "mem_no = ? AND novel_no = ? AND novel_epi_no = ?",
                new String[]{String.valueOf(memNo), String.valueOf(selectedNovelNo), String.valueOf(selectedEpisodeNo)}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            contentReading = cursor.getInt(cursor.getColumnIndex("content_reading"));
        }
        if (cursor != null) cursor.close();

        if (contentReading == 1) {
            // content_reading가 1이면 delete_flag 값을 1로 업데이트
            ContentValues values = new ContentValues();
            values.put("delete_flag", 1);

            db.update("episode_table", values, "mem_no = ? AND novel_no = ? AND novel_epi_no = ?",
                    new String[]{String.valueOf(memNo), String.valueOf(selectedNovelNo), String.valueOf(selectedEpisodeNo)});
        } else {
            // 그 외의 경우에는 해당 에피소드를 삭제
            db.delete("episode_table", "mem_no = ? AND novel_no = ? AND novel_epi_no = ?",
                    new String[]{String.valueOf(memNo), String.valueOf(selectedNovelNo), String.valueOf(selectedEpisodeNo)});
        }

        // 데이터베이스 닫기
        db.close();
    }

    // 콘텐츠 , 에피소드삭제 메서드
    public void deleteMemberData(int memberID) {
        // Removes the member's novels and episodes, then every content row for all members, since
        // content rows carry no member number to filter on.
        SQLiteDatabase db = this.getWritableDatabase();
        // 해당 회원의 소설 삭제
        db.delete("novel_table", "mem_no = ?", new String[]{String.valueOf(memberID)});
        // 해당 회원의 에피소드 삭제
        db.delete("episode_table", "mem_no = ?", new String[]{String.valueOf(memberID)});
        // 콘텐츠 전체 삭제
        db.delete("content_table", null, null);
        db.close();
    }

    // content_reading이 1인 회차의 down_idx 목록을 가져오는 메소드
    @SuppressLint("Range")
    public int[] getContentReadingDownIdx(int memberId) {
        // Collects down_idx from each of the member's episodes whose content_reading is 1. The
        // array is sized from the cursor count, so it is empty when nothing matches. These values
        // are in the form updateContentReadingToTwo takes.
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {"down_idx", };
        String[] selectionArgs = {String.valueOf(memberId), "1"};
        String selection = "mem_no = ? AND content_reading = ?";

        Cursor cursor = db.query("episode_table", columns, selection, selectionArgs, null, null, null);

        int[] contentReadings = new int[cursor.getCount()];

        int index = 0;
        while (cursor.moveToNext()) {
            contentReadings[index] = cursor.getInt(cursor.getColumnIndex("down_idx"));
            index++;
        }

        cursor.close();
        db.close();

        return contentReadings;
    }
    @SuppressLint("Range")
    public String getEpisodeTitleByNovelAndEpisode(int novelNo, int newEpisodeNo) {
        // Matches novel and episode number without a member filter, and returns content_subject of
        // the first row, or null when none match.
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {COLUMN_CONTENT_SUBJECT};
        String selection = COLUMN_NOVEL_NO + " = ? AND " + COLUMN_NOVEL_EPI_NO + " = ?";
        String[] selectionArgs = {String.valueOf(novelNo), String.valueOf(newEpisodeNo)};

        Cursor cursor = db.query(
                TABLE_NAME_EPISODES, // 테이블 이름
                columns,             // 가져올 열 목록
                selection,           // WHERE 절
                selectionArgs,       // WHERE 절 인수
                null,                // GROUP BY 절
                null,                // HAVING 절
                null                 // ORDER BY 절
        );

        String episodeTitle = null;
        if (cursor.moveToFirst()) {
            episodeTitle = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT_SUBJECT));
        }
        cursor.close();
        return episodeTitle;
    }

    @SuppressLint("Range")
    public void deleteEpisodesByContentReadingAndDeleteFlag(int memberId) {

        // Cleans up in two passes on one connection. The first pass removes each of the member's
        // episodes that has delete_flag 1 and content_reading 0 or 2, together with content rows
        // of the same novel and episode number; flagged rows with content_reading 1 stay. The
        // second pass deletes this member's novels that have no remaining episode rows for the
        // same member.
        SQLiteDatabase db = this.getWritableDatabase();

        // 콘텐츠 읽기 값이 0 또는 2이고 삭제 플래그가 있는 데이터 가져오기
        String[] queryArgs = {String.valueOf(memberId)};
        Cursor cursor = db.query(TABLE_NAME_EPISODES, new String[]{COLUMN_NOVEL_NO, COLUMN_NOVEL_EPI_NO},
                COLUMN_MEM_NO + " = ? AND (content_reading = 0 OR content_reading = 2) AND delete_flag = 1", queryArgs,
                null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int novelNo = cursor.getInt(cursor.getColumnIndex(COLUMN_NOVEL_NO));
                int episodeNo = cursor.getInt(cursor.getColumnIndex(COLUMN_NOVEL_EPI_NO));

                // content_table에서 해당 에피소드 삭제
                db.delete("content_table", COLUMN_NOVEL_NO + " = ? AND " + COLUMN_NOVEL_EPI_NO + " = ?",
                        new String[]{String.valueOf(novelNo), String.valueOf(episodeNo)});

                // episode_table에서 해당 에피소드 삭제
                db.delete(TABLE_NAME_EPISODES, COLUMN_MEM_NO + " = ? AND " + COLUMN_NOVEL_NO + " = ? AND " + COLUMN_NOVEL_EPI_NO + " = ?",
                        new String[]{String.valueOf(memberId), String.valueOf(novelNo), String.valueOf(episodeNo)});
            }
            cursor.close();
        }

        // 에피소드 개수가 0인 novel_no 찾아서 삭제
        String emptyNovelQuery = "SELECT n." + COLUMN_NOVEL_NO + " FROM " + TABLE_NAME_NOVELS + " n LEFT JOIN " + TABLE_NAME_EPISODES +
                " e ON e." + COLUMN_MEM_NO + " = n." + COLUMN_MEM_NO + " AND e." + COLUMN_NOVEL_NO + " = n." + COLUMN_NOVEL_NO +
                " WHERE n." + COLUMN_MEM_NO + " = ? GROUP BY n." + COLUMN_NOVEL_NO + " HAVING COUNT(e.id) = 0";
        // The LEFT JOIN keeps novels with no matching episode; e.id is then NULL, COUNT(e.id) is
        // 0, and the HAVING clause selects them. For example, a novel whose two episodes were both
        // purged in the first pass is found here and removed.
        String[] emptyNovelQueryArgs = {String.valueOf(memberId)};
        Cursor emptyNovelCursor = db.rawQuery(emptyNovelQuery, emptyNovelQueryArgs);

        if (emptyNovelCursor != null) {
            while (emptyNovelCursor.moveToNext()) {
                int emptyNovelNo = emptyNovelCursor.getInt(emptyNovelCursor.getColumnIndex(COLUMN_NOVEL_NO));

                // novel_table에서 해당 노벨 삭제
                db.delete(TABLE_NAME_NOVELS, COLUMN_MEM_NO + " = ? AND " + COLUMN_NOVEL_NO + " = ?",
                        new String[]{String.valueOf(memberId), String.valueOf(emptyNovelNo)});
            }
            emptyNovelCursor.close();
        }

        db.close();
    }


    /**
     * COUNT(*) always yields one row, so the value is read straight after moveToFirst. The count
     * includes duplicate rows for the same novel.
     */
    public int getSavedNovelCountForUser(int memberId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME_NOVELS + " WHERE " + COLUMN_MEM_NO + " = ?",
                new String[]{String.valueOf(memberId)});
        int count = 0;

        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }

        return count;
    }
    /**
     * Counts the member's episodes of one novel whose delete_flag is 0, the same rows
     * getEpisodesByContentNo returns.
     */
    public int getEpisodeCountByContentNo(int novelNo, int memberId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = COLUMN_NOVEL_NO + " = ? AND " + COLUMN_MEM_NO + " = ? AND delete_flag = 0";
        String[] selectionArgs = {String.valueOf(novelNo), String.valueOf(memberId)};

        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME_EPISODES + " WHERE " + selection, selectionArgs);

        int episodeCount = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                episodeCount = cursor.getInt(0);
            }
            cursor.close();
        }

        return episodeCount;
    }
    /**
     * Matches by novel number only, so if the same novel is saved for several members, the first
     * row found is used; returns null when none exists. novel_cover holds either a file path or
     * the default drawable marker written by the download task.
     */
    public NovelInfo getNovelByNovelNo(int novelNo) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = COLUMN_NOVEL_NO + " = ?";
        String[] selectionArgs = { String.valueOf(novelNo) };

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_NOVELS + " WHERE " + selection, selectionArgs);

        NovelInfo novelInfo = null;
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int memNo = cursor.getInt(cursor.getColumnIndex(COLUMN_MEM_NO));
            String novelName = cursor.getString(cursor.getColumnIndex("novel_name"));
            int novelAge = cursor.getInt(cursor.getColumnIndex("novel_age"));
            String novelCover = cursor.getString(cursor.getColumnIndex("novel_cover"));
            String novelStory = cursor.getString(cursor.getColumnIndex("novel_story"));
            String novelGenre = cursor.getString(cursor.getColumnIndex("novel_genre"));
            String writerNick = cursor.getString(cursor.getColumnIndex("writer_nick"));

            novelInfo = new NovelInfo(id, memNo, novelNo, novelName, novelAge, novelCover, novelStory, novelGenre, writerNick);
        }

        cursor.close();
        return novelInfo;
    }
    // 에피소드 삭제 update ---> 딜리트 플래그 1로  , nodelete ----> 딜리트 0으로
    public void updateDeleteFlagForEpisode(int memNo, int novelNo, int episodeNo) {
        // Soft-deletes one episode by setting delete_flag to 1. updateNoDeleteFlagForEpisode
        // reverses it, and deleteEpisodesByMemNo or the cleanup method removes flagged rows.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("delete_flag", 1); // delete_flag 값을 1로 설정

        String whereClause = "mem_no = ? AND novel_no = ? AND novel_epi_no = ?";
        String[] whereArgs = {String.valueOf(memNo), String.valueOf(novelNo), String.valueOf(episodeNo)};

        db.update(TABLE_NAME_EPISODES, values, whereClause, whereArgs);
        db.close();
    }
    public void updateNoDeleteFlagForEpisode(int memNo, int novelNo, int episodeNo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("delete_flag", 0); // delete_flag 값을 0으로 설정

        String whereClause = "mem_no = ? AND novel_no = ? AND novel_epi_no = ?";
        String[] whereArgs = {String.valueOf(memNo), String.valueOf(novelNo), String.valueOf(episodeNo)};

        db.update(TABLE_NAME_EPISODES, values, whereClause, whereArgs);
        db.close();
    }
    /**
     * Flags every episode of the member's novel at once, which also makes
     * getNovelsWithEpisodesByMember drop that novel.
     */
    public void updateDeleteFlagForEpisodes(int memNo, int novelNo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("delete_flag", 1); // delete_flag 값을 1로 설정

        String whereClause = "mem_no = ? AND novel_no = ?";
        String[] whereArgs = {String.valueOf(memNo), String.valueOf(novelNo)};

        db.update(TABLE_NAME_EPISODES, values, whereClause, whereArgs);
        db.close();
    }
    public void deleteEpisodesByMemNo(int memNo) {
        // Hard-deletes every flagged episode of the member, whatever its content_reading, unlike
        // the cleanup method, and leaves content and novel rows in place. A SQLException is
        // printed, and the database is still closed in finally.
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // delete_flag가 1인 레코드 삭제
            db.delete(TABLE_NAME_EPISODES, "mem_no = ? AND delete_flag = ?", new String[]{String.valueOf(memNo), "1"});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


    @SuppressLint("LongLogTag")
    public void printEpisodesForMember(int memNo) {
        // Walks each of the member's episode rows, reading every column into locals; nothing is
        // stored or returned.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME_EPISODES + " WHERE mem_no = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(memNo)});

        if (cursor != null && cursor.moveToFirst()) {
            do {
                @SuppressLint("Range") int id = cursor.getInt(cursor.getColumnIndex("id"));
                @SuppressLint("Range") int novelNo = cursor.getInt(cursor.getColumnIndex("novel_no"));
                @SuppressLint("Range") int contentNo = cursor.getInt(cursor.getColumnIndex("content_no"));
                @SuppressLint("Range") int novelEpiNo = cursor.getInt(cursor.getColumnIndex("novel_epi_no"));
                @SuppressLint("Range") String contentSubject = cursor.getString(cursor.getColumnIndex("content_subject"));
                @SuppressLint("Range") int isCollect = cursor.getInt(cursor.getColumnIndex("is_collect"));
                @SuppressLint("Range") int contentReading = cursor.getInt(cursor.getColumnIndex("content_reading"));
                @SuppressLint("Range") int downIdx = cursor.getInt(cursor.getColumnIndex("down_idx"));
                @SuppressLint("Range") int deleteFlag = cursor.getInt(cursor.getColumnIndex("delete_flag"));

            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
    }
}
