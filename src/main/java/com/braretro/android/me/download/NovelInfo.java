/*
 * Describes one novel belonging to a member. It can be built either with the novel's descriptive
 * fields or with the fields of one episode, so which getters return values depends on the
 * constructor used.
 */
package com.braretro.android.me.download;

public class NovelInfo {
    private int id;
    private int memNo;
    private int novelNo;
    private String novelName;
    private int novelAge;
    private String novelCover;
    private String novelStory;
    private String novelGenre;
    private String writerNick;
    private String subTitle;
    private String episodeEpiNo;
    /**
     * This constructor fills the descriptive fields and leaves subTitle and episodeEpiNo null.
     */
    public NovelInfo(int id, int memNo, int novelNo, String novelName, int novelAge, String novelCover, String novelStory, String novelGenre, String writerNick) {
        this.id = id;
        this.memNo = memNo;
        this.novelNo = novelNo;
        this.novelName = novelName;
        this.novelAge = novelAge;
        this.novelCover = novelCover;
        this.novelStory = novelStory;
        this.novelGenre = novelGenre;
        this.writerNick = writerNick;
    }

    public int getId() {
        return id;
    }

    public int getMemNo() {
        return memNo;
    }

    public int getNovelAge() {
        return novelAge;
    }

    public String getNovelCover() {
        return novelCover;
    }

    public String getNovelGenre() {
        return novelGenre;
    }

    public String getNovelName() {
        return novelName;
    }

    public int getNovelNo() {
        return novelNo;
    }

    public String getNovelStory() {
        return novelStory;
    }

    public String getWriterNick() {
        return writerNick;
    }

    public String getepisodeEpiNo() {
        return episodeEpiNo;
    }

    public String getsubTitle() {
        return subTitle;
    }

    /**
     * This constructor fills only the ids, subTitle and episodeEpiNo. novelName, novelCover,
     * novelStory, novelGenre and writerNick stay null, and novelAge stays 0.
     */
    public NovelInfo(int id, int memNo, int novelNo, String subTitle, String episodeEpiNo) {
        this.id = id;
        this.memNo = memNo;
        this.novelNo = novelNo;
        this.subTitle = subTitle;
        this.episodeEpiNo = episodeEpiNo;
    }
}
