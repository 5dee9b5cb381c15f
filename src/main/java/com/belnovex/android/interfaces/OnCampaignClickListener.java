package com.belnovex.android.interfaces;

import org.json.JSONObject;

/** Told what the user did with a campaign popup; each gets the popup's arguments as JSON. */
public interface OnCampaignClickListener {

    void onClick(JSONObject data);

    /**
     * Reported for the popup's not-today control; like the other two, the popup then closes.
     */
    void onNotToday(JSONObject data);

    void onClose(JSONObject data);
}
