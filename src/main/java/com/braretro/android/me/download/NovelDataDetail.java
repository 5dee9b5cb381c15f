/*
 * Holds a title, a content text, a procedure title and number, and an image reference. The
 * constructor sets all five, and each has its own setter, so any value can be replaced after
 * construction. The class itself runs no checks, so null strings or any int are stored exactly as
 * given.
 */
package com.braretro.android.me.download;

public class NovelDataDetail {
    private String title;
    private String content;
    private String procedureTitle;
    private int procedureNum;
    private String imageUrl;

    public NovelDataDetail(String title, String content, String procedureTitle, int procedureNum, String imageUrl) {
        this.title = title;
        this.content = content;
        this.procedureTitle = procedureTitle;
        this.procedureNum = procedureNum;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getProcedureTitle() {
        return procedureTitle;
    }

    public int getProcedureNum() {
        return procedureNum;
    }
    public String getImageUrl() {
        return imageUrl;
    }

    // setter 메서드

    public void setContent(String content) {
        this.content = content;
    }

    public void setProcedureTitle(String procedureTitle) {
        this.procedureTitle = procedureTitle;
    }

    public void setProcedureNum(int procedureNum) {
        this.procedureNum = procedureNum;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
