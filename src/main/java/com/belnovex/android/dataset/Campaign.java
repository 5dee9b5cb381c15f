/*
 * Serializable holder for one campaign: its id, title, start and end dates as strings, and its
 * list of CampaignMessage items, with plain getters and setters.
 */
package com.belnovex.android.dataset;

import java.io.Serializable;
import java.util.ArrayList;

public class Campaign implements Serializable{

    /**
     * Key names for campaign data; FPPushStylePopup reads the campaign id from its arguments under
     * IDX.
     */
    public static final String CAMPAIGNS = "campaigns";
    public static final String IDX = "c_idx";
    public static final String TITLE = "c_title";
    public static final String START_DATE = "c_start_date";
    public static final String END_DATE = "c_end_date";

    public String idx;
    public String title;
    public String startDate;
    public String endDate;
    public ArrayList<CampaignMessage> campMessages;

    /**
     * Returns the list field campMessages despite the singular name; it stays null until
     * setCampMessage is called.
     */
    public ArrayList<CampaignMessage> getCampMessage() {

        return campMessages;
    }

    public String getEndDate() {

        return endDate;
    }

    public String getIdx() {

        return idx;
    }

    public String getStartDate() {

        return startDate;
    }

    public String getTitle() {

        return title;
    }

    public void setCampMessage(ArrayList<CampaignMessage> campMessages) {

        this.campMessages = campMessages;
    }

    public void setEndDate(String endDate) {

        this.endDate = endDate;
    }

    public void setIdx(String idx) {

        this.idx = idx;
    }

    public void setStartDate(String startDate) {

        this.startDate = startDate;
    }

    public void setTitle(String title) {

        this.title = title;
    }
}
