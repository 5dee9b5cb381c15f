/*
 * Holds one episode's content number, episode number, subject and content_reading value; they are
 * set only by the constructor, read through getters and never changed afterwards.
 */
package com.braretro.android.me.download;

public class EpisodeInfo {
    private int contentNo;
    private int novelEpiNo;
    private String contentSubject;
    private int content_reading;

    public EpisodeInfo(int contentNo, int novelEpiNo, String contentSubject, int content_reading) {
        this.contentNo = contentNo;
        this.novelEpiNo = novelEpiNo;
        this.contentSubject = contentSubject;
        this.content_reading = content_reading;
    }
    public int getContentNo() {
        return contentNo;
    }

    public int getNovelEpiNo() {
        return novelEpiNo;
    }

    public String getContentSubject() {
        return contentSubject;
    }

    public int getContent_reading(){
        return content_reading;
    }
}
