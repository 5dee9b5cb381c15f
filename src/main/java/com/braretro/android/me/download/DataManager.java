/*
 * Keeps downloaded novel entries in the SQLite table novel_table through DatabaseHelper and reads
 * them back by member and novel number. A save first looks for a row with the same title and
 * procedure number and updates it in place. Otherwise a dialog refuses the entry once the table
 * holds two rows, or an inner AsyncTask fetches the cover image over HTTP, writes it as a JPEG in
 * the app's files directory and then inserts the row with that file path. deleteAllData, the
 * lookup and the save each open their own handle from dbHelper and close it before returning, so
 * the background task opens a fresh one when it inserts.
 */
package com.braretro.android.me.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentManager;

import com.braretro.android.me.dialog.CustomOneDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DataManager {
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Used only to show the limit dialog in saveNovelDataWithImage, so it must be usable for
     * showing a dialog whenever a save is refused.
     */
    private FragmentManager fragmentManager;

    public DataManager(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        dbHelper = new DatabaseHelper(context);
    }
    /**
     * Counts every row of novel_table, not distinct titles, because the query has no selection or
     * grouping; three rows for one title give 3. The caller keeps ownership of db.
     */
    private int getNovelTitleCount(SQLiteDatabase db) {
        Cursor cursor = db.query(
                "novel_table",
                new String[]{"novel_title"},
                null,
                null,
                null,
                null,
                null
        );
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    /**
     * A null WHERE clause makes SQLite's delete remove every row of the table.
     */
    public void deleteAllData() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 삭제할 테이블
        String tableName = "novel_table";
        // WHERE 절 (조건)
        String selection = null; // 조건이 없으므로 null
        String[] selectionArgs = null; // 조건이 없으므로 null

        // 모든 행 삭제
        db.delete(tableName, selection, selectionArgs);

        db.close();
    }

    /**
     * Returns each row whose mem_no and novel_no both match the arguments, in query order, or an
     * empty list when none match; cursor and handle are closed before returning.
     */
    public List<NovelDataDetail> getNovelDataWithMemNoAndNovelNo(String userNo, String novelNo) {
        List<NovelDataDetail> novelDataList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // mem_no 와 novel_no 가 일치하는 행의 열 값을 불러옵니다.
        Cursor cursor = db.query(
                "novel_table",
                new String[]{"novel_name", "novel_story", "procedure_title", "novel_no", "novel_cover", "novel_image_url"},
                "mem_no=? AND novel_no=?",
                new String[]{userNo, novelNo},
                null,
                null,
                null
        );
        // moveToFirst is false for an empty result, so the loop is skipped and getString is never
        // called on an empty cursor.
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex("novel_name"));
                String story = cursor.getString(cursor.getColumnIndex("novel_story"));
                String name2 = cursor.getString(cursor.getColumnIndex("procedure_title"));
                int num = cursor.getInt(cursor.getColumnIndex("novel_no"));
                String images = cursor.getString(cursor.getColumnIndex("novel_cover"));

                NovelDataDetail data = new NovelDataDetail(name, story, name2, num, images);
                data.setTitle(name);
                data.setContent(story);
                data.setProcedureTitle(name2);
                data.setProcedureNum(num);
                data.setImageUrl(images);

                novelDataList.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return novelDataList;
    }
    public void saveNovelDataWithImage(String title, String content,String procedureTitle,final int procedureNum, String imageUrl) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The same two values key the lookup and the update below, so a row matches only when both
        // title and procedure number are equal.
        String[] whereArgs = {title, String.valueOf(procedureNum)};
        Cursor cursor = db.query(
                "novel_table",
                null,
                "novel_title=? AND procedure_num=?",
                whereArgs,
                null,
                null,
                null
        );

        if (cursor.moveToFirst()) {
            // 이미 데이터가 존재하는 경우, 업데이트 수행
            ContentValues values = new ContentValues();
            values.put("novel_content", content);
            values.put("procedure_title", procedureTitle);
            // Only content and procedure title change; the stored image path stays as it was, and
            // no download is started.
            db.update("novel_table", values, "novel_title=? AND procedure_num=?", whereArgs);
        } else {
            // 처음 다운로드하는 경우, 데이터 삽입
            // The count runs on the same open handle as the lookup above, before that cursor is
            // closed, so it must not close db itself.
            int item = getNovelTitleCount(db);
            // With this limit, a table already holding 2 rows shows the dialog and saves nothing,
            // while 0 or 1 rows start the download.
            if (item >= 2){
                CustomOneDialog.CustomOneDialogBuilder customOneDialogBuilder = new CustomOneDialog.CustomOneDialogBuilder();
                customOneDialogBuilder
                        .setTitle("알림")
                        .setDescription("저장갯수 초과")
                        .setPositiveBtnText("확인")
                        .setBtnClickListener(new CustomOneDialog.CustomOneDialogListener() {
                            @Override
                            public void onClickPositiveBtn() {

                            }
                        })
                ;
                CustomOneDialog customOneDialog = customOneDialogBuilder.create();
                customOneDialog.show(fragmentManager,"custom_one_dialog");
            }else {
                // The insert happens later in onPostExecute, so this method returns before the new
                // row exists.
                DownloadAndSaveImageTask downloadAndSaveImageTask = new DownloadAndSaveImageTask(title, content, procedureTitle, procedureNum);
                downloadAndSaveImageTask.execute(imageUrl);
            }

        }
        cursor.close();
        db.close();


    }
    /**
     * Non-static so it can reach the outer context and dbHelper; the four constructor values are
     * held until onPostExecute writes them.
     */
    public class DownloadAndSaveImageTask extends AsyncTask<String, Void, String> {

        private String title;
        private String content;
        private String procedureTitle;
        private int procedureNum;

        public DownloadAndSaveImageTask(String title, String content, String procedureTitle, int procedureNum) {
            this.title = title;
            this.content = content;
            this.procedureTitle = procedureTitle;
            this.procedureNum = procedureNum;
        }

        /**
         * Runs off the main thread; a failure in download or save yields null instead of an
         * exception, and onPostExecute treats that as a missing image.
         */
        @Override
        public String doInBackground(String... params) {
            String imageUrl = params[0];
            try {
                Bitmap bitmap = downloadImage(imageUrl);
                // The millisecond timestamp after novel_image_ gives each download its own file
                // name.
                String imagePath = saveImageToFile(bitmap, "novel_image_" + System.currentTimeMillis() + ".jpg");
                return imagePath; // 이미지 파일 경로 반환
            } catch (Exception e) {
                e.getMessage();
                return null;
            }
        }

        /**
         * Runs on the main thread after doInBackground and opens a new handle, since the one used
         * by saveNovelDataWithImage was closed when that method returned.
         */
        @Override
        public void onPostExecute(String imagePath) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("novel_title", title);
            values.put("novel_content", content);
            values.put("procedure_title", procedureTitle);
            values.put("procedure_num", procedureNum);
            if (imagePath != null) {
                values.put("novel_image_url", imagePath);
            } else {
                // 이미지 다운로드 실패 시 기본 이미지를 사용
                values.put("novel_image_url", "drawable://default_image");
            }
            db.insert("novel_table", null, values);
            db.close();

        }




        private Bitmap downloadImage(String imageUrl) throws Exception {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode; compress then fails on that
            // null in saveImageToFile, whose catch turns it into a null path.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            return bitmap;
        }

        /**
         * Writes into context.getFilesDir(), the app's internal storage, and returns the absolute
         * path later stored as novel_image_url, or null if writing fails.
         */
        private String saveImageToFile(Bitmap bitmap, String fileName) throws Exception {
            File filesDir = context.getFilesDir();
            File imageFile = new File(filesDir, fileName);
            try {
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG setting, so the file keeps the most detail at
                // the largest size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                return imageFile.getAbsolutePath(); // 이미지 파일의 절대 경로 반환
            } catch (Exception e) {
                e.getMessage();
                return null;
            }
        }
    }
    public void deleteItemFromDatabase(String novelTitle, String procedureTitle) {
    }




}
