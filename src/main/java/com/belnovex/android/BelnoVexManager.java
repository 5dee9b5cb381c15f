/*
 * Sends the SDK's device and campaign requests, each carrying the stored app key, the encrypted
 * token and a fixed device type. getInstance must run first: it sets the shared application
 * context and initialises FPUtility, whose stored values the request helpers read. post checks
 * connectivity, runs NetworkUtility.request on an executor and posts the answer to a main-thread
 * Handler. toListener and toApiResponse adapt that answer to the two listener styles callers pass
 * in. Image downloads take the same off-thread, then main-thread path without going through post.
 */
package com.belnovex.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.belnovex.android.dataset.Campaign;
import com.belnovex.android.dataset.CampaignMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * The SDK's requests about the registered device and its campaigns. Requests run off the main
 * thread; every answer comes back on it.
 */
public class BelnoVexManager {

    /**
     * One shared instance; every getInstance call overwrites its context field.
     */
    private static final BelnoVexManager instance = new BelnoVexManager();

    public Context context;

    public interface OnApiListener {
        void onReady(JSONObject result);

        void onFailure(Throwable e);
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an Activity; FPUtility is pointed at the same context.
     */
    public static BelnoVexManager getInstance(Context context) {
        instance.context = context.getApplicationContext();
        FPUtility.initWithContext(context);
        return instance;
    }

    /** App key and encrypted token of the registered device. */
    private HashMap<Object, Object> deviceParams() {
        // Built fresh on each call, so callers can add their own fields without touching another
        // request's map.
        HashMap<Object, Object> bodyParams = new HashMap<>();
        String appKey = FPUtility.getInstance().getAppKeyValue();
        bodyParams.put(FPConstants.getInstance().pak(), appKey);
        // buildEncryptedToken throws IllegalStateException if the cipher cannot be set up, so this
        // can fail before any request is made.
        bodyParams.put(FPConstants.getInstance().pti(), FPUtility.getInstance().buildEncryptedToken(appKey));
        bodyParams.put(FPConstants.getInstance().pdt(), "A");
        return bodyParams;
    }

    /** Posts bodyParams to urlDest when the network check passes; the answer comes on the main thread. */
    private void post(String urlDest, HashMap<Object, Object> bodyParams, FPApiResponseInterface response) {
        if (!NetworkCheck.isConnected(context)) {
            // When offline, the failure is reported at once on the thread that called post, with
            // no Handler involved.
            response.onFailure(new IOException(NetworkUtility.NETWORK_MESSAGE));
            return;
        }
        // A new NetworkUtility per call, so concurrent posts do not share one bodyParams field.
        NetworkUtility networkUtility = new NetworkUtility(context);
        networkUtility.bodyParams = bodyParams;
        // Bound to the main looper, so both the result and the error posted from the worker thread
        // run on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        // request blocks on network I/O, so it runs on the executor, AsyncTask's thread pool by
        // default, not on the caller's thread.
        networkUtility.executor.execute(() -> {
            try {
                JSONObject result = networkUtility.request(urlDest);
                main.post(() -> response.onResponse(result));
            } catch (IOException | JSONException e) {
                main.post(() -> response.onFailure(e));
            }
        });
    }

    /**
     * Hands a service answer to an ObjectListener: code 200 to onComplete with its data, whose
     * push setting is kept.
     */
    private FPApiResponseInterface toListener(NetworkUtility.ObjectListener listener) {
        return new FPApiResponseInterface() {
            @Override
            public void onResponse(JSONObject result) {
                // optString gives an empty string when code or msg is absent, so an answer without
                // a code goes to onError with an empty code.
                String code = result.optString("code");
                String message = result.optString("msg");
                JSONObject data = result.optJSONObject("data");
                // Example: {"code":"200","data":{"ppe":"N"}} stores false under pr and passes the
                // data to onComplete; {"code":"500","msg":"x"} goes to onError with "500" and "x".
                if (!"200".equals(code)) {
                    if (listener != null) listener.onError(code, message);
                    return;
                }
                // The setting is stored only when data has the ppe key; "Y" stores true and any
                // other value stores false. This happens even when listener is null.
                if (data != null && data.has(FPConstants.getInstance().ppe())) {
                    FPPreferences.getInstance(context).putValue("Y".equals(data.optString(FPConstants.getInstance().ppe())), FPConstants.getInstance().pr());
                }
                // data may be null here when the answer has no data object.
                if (listener != null) listener.onComplete(code, message, data);
            }

            @Override
            public void onFailure(Exception e) {
                // The exception itself is dropped; every transport or parse failure reaches the
                // listener as the fixed NETWORK_ERROR code and message.
                if (listener != null) listener.onError(NetworkUtility.NETWORK_ERROR, NetworkUtility.NETWORK_MESSAGE);
            }
        };
    }

    /**
     * Asks the service for the device's info and keeps its push setting. The time of asking is
     * stored as the check date that checkRegistration compares with.
     */
    public void getDeviceInfo(NetworkUtility.ObjectListener listener) {
        // The timestamp is written before the request, so it is recorded even when the request
        // fails or there is no network.
        FPPreferences.getInstance(context).putValue(System.currentTimeMillis(), FPConstants.getInstance().cd());
        post(FPConstants.getInstance().gdi(), deviceParams(), toListener(listener));
    }

    /** Turns push on or off at the service; the service answers with the setting now kept. */
    public void setPushEnable(boolean enable, NetworkUtility.ObjectListener listener) {
        HashMap<Object, Object> bodyParams = deviceParams();
        // A 200 answer passes through toListener, which stores the setting the service sends back.
        bodyParams.put(FPConstants.getInstance().ppe(), enable ? "Y" : "N");
        post(FPConstants.getInstance().spe(), bodyParams, toListener(listener));
    }

    /** Downloads the image at imageUrl off the main thread and answers on it. */
    public void getAttachedImageURL(String imageUrl, FPImageRequestInterface response) {
        Handler main = new Handler(Looper.getMainLooper());
        // Runs on AsyncTask's shared pool directly, without NetworkUtility and without the
        // connectivity check that post makes.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try (InputStream in = new URL(imageUrl).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode; turning that into an
                // IOException sends it to onFailure like a download error.
                if (bitmap == null) throw new IOException("No image at " + imageUrl);
                main.post(() -> response.onResponse(bitmap));
            } catch (IOException e) {
                main.post(() -> response.onFailure(e));
            }
        });
    }

    /**
     * Click and impression reports differ only in URL: device parameters plus the campaign and
     * message indexes under Campaign.IDX and CampaignMessage.IDX.
     */
    private void sendCampaign(String urlDest, String campaignIdx, String messageIdx, FPApiResponseInterface response) {
        HashMap<Object, Object> bodyParams = deviceParams();
        bodyParams.put(Campaign.IDX, campaignIdx);
        bodyParams.put(CampaignMessage.IDX, messageIdx);
        post(urlDest, bodyParams, response);
    }

    public void sendCampaignClick(String campaignIdx, String messageIdx, FPApiResponseInterface response) {
        sendCampaign(FPConstants.getInstance().scc(), campaignIdx, messageIdx, response);
    }

    public void sendCampaignImpression(String campaignIdx, String messageIdx, FPApiResponseInterface response) {
        sendCampaign(FPConstants.getInstance().sci(), campaignIdx, messageIdx, response);
    }

    /**
     * Sends the same request as sendCampaignClick; the listener gets the raw answer JSON whatever
     * its code.
     */
    public void reportCampaignClick(String campaignIdx, String messageIdx, OnApiListener listener) {
        sendCampaignClick(campaignIdx, messageIdx, toApiResponse(listener));
    }

    public void reportCampaignView(String campaignIdx, String messageIdx, OnApiListener listener) {
        sendCampaignImpression(campaignIdx, messageIdx, toApiResponse(listener));
    }

    /**
     * Passes answers through unchanged, with no code check and no stored setting, unlike
     * toListener; listener must not be null.
     */
    private static FPApiResponseInterface toApiResponse(OnApiListener listener) {
        return new FPApiResponseInterface() {
            @Override
            public void onResponse(JSONObject result) {
                listener.onReady(result);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        };
    }
}
