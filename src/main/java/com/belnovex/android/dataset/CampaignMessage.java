/*
 * Serializable holder for one campaign message: its ids, text, colors, image and link addresses,
 * display mode and sound, all stored as strings with plain getters and setters. The static
 * constants are the key names for the same data.
 */
package com.belnovex.android.dataset;

import java.io.Serializable;

public class CampaignMessage implements Serializable{

    /* 캠페인 메시지 */
    public static final String CAMPAIGN_MESSAGE ="CampaignMessage";
    /**
     * FPPushStylePopup reads IDX, TITLE, MESSAGE, FONT_COLOR, BG_COLOR and IMAGE_LINK from its
     * argument Bundle; it HTML-unescapes title and message, and an empty image link hides the
     * image.
     */
    public static final String MESSAGES = "msgs";
    public static final String IDX = "m_idx";
    public static final String TITLE = "m_title";
    public static final String MESSAGE = "m_msg";
    /**
     * The popup passes color values to Color.parseColor, so they need a form it accepts, such as
     * #RRGGBB; any other value keeps the layout's color.
     */
    public static final String FONT_COLOR = "m_fontcolor";
    public static final String BG_COLOR = "m_bgcolor";
    public static final String IMAGE_LINK = "m_img_link";
    public static final String IMAGE = "image";
    public static final String LINK = "m_link_url";
    public static final String MODE = "vmode";
    public static final String SOUND = "m_android_sound";

    /**
     * Values the MODE key can take; nothing here checks that mode holds one of them.
     */
    public static final String BA_MODE = "ba";
    public static final String BB_MODE = "bb";
    public static final String PS_MODE = "ps";
    public static final String CP_MODE = "cp";

    /**
     * The popup sends the campaign and message ids together with its impression and click reports.
     */
    public String campaignIdx;
    public String campaignMessageIdx;
    public String title;
    public String message;
    public String fontColor;
    public String bgColor;
    public String imageUrl; //image
    public String link; //link_url
    public String mode;
    public String sound;

    public String getBgColor() {

        return bgColor;
    }

    public String getCampaignIdx() {

        return campaignIdx;
    }

    public String getCampaignMessageIdx() {

        return campaignMessageIdx;
    }

    public String getFontColor() {

        return fontColor;
    }

    public String getImageUrl() {

        return imageUrl;
    }

    public String getLink() {

        return link;
    }

    public String getMessage() {

        return message;
    }

    public String getMode() {

        return mode;
    }

    public String getSound() {

        return sound;
    }

    public String getTitle() {

        return title;
    }

    public void setBgColor(String bgColor) {

        this.bgColor = bgColor;
    }

    public void setCampaignIdx(String campaignIdx) {

        this.campaignIdx = campaignIdx;
    }

    public void setCampaignMessageIdx(String campaignMessageIdx) {

        this.campaignMessageIdx = campaignMessageIdx;
    }

    public void setFontColor(String fontColor) {

        this.fontColor = fontColor;
    }

    public void setImageUrl(String imageUrl) {

        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {

        this.link = link;
    }

    public void setMessage(String message) {

        this.message = message;
    }

    public void setMode(String mode) {

        this.mode = mode;
    }

    public void setSound(String sound) {

        this.sound = sound;
    }

    public void setTitle(String title) {

        this.title = title;
    }
}
