package com.belnovex.android;

import org.json.JSONObject;

/** Answer of a push service request, on the main thread. */
public interface FPApiResponseInterface {

    void onResponse(JSONObject result);

    /**
     * Called for no network and for send or parse errors. A service error code still arrives
     * through onResponse.
     */
    void onFailure(Exception e);
}
