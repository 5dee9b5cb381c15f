/*
 * Holds one row of the download list with fixed values. The adapter shows its name, writer and
 * cover path, and counts episodes by novelNo and memNo.
 */
package com.braretro.android.me.download;

public class NovelListInfo {
    private int id;
    private int memNo;
    private int novelNo;
    private String novelName;
    private String novelCover;
    private String writerNick;

    public NovelListInfo(int id, int memNo, int novelNo, String novelName, String novelCover, String writerNick) {
        this.id = id;
        this.memNo = memNo;
        this.novelNo = novelNo;
        this.novelName = novelName;
        this.novelCover = novelCover;
        this.writerNick = writerNick;
    }

    /**
     * The list fragment's date sort compares this value with comparingInt, smallest first.
     */
    public int getId() {
        return id;
    }

    public int getMemNo() {
        return memNo;
    }

    public String getNovelCover() {
        return novelCover;
    }

    public String getNovelName() {
        return novelName;
    }

    public int getNovelNo() {
        return novelNo;
    }

    public String getWriterNick() {
        return writerNick;
    }
}
