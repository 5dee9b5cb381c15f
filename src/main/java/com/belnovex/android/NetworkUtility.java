/*
 * Wraps one HTTP form POST to the push service. request does the blocking work: it encodes
 * bodyParams, posts them and parses the reply as a JSON object. The AsyncTask request classes call
 * request off the main thread and turn any transport or parse failure into a NETWORK_ERROR answer.
 * Back on the main thread, they send the reply to networkListener or deviceListener depending on
 * whether its code is among the codes that class accepts. Callers set bodyParams and the matching
 * listener through the defined methods before executing a request class.
 */
package com.belnovex.android;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Posts bodyParams to the push service as a form and hands its answer, JSON with a result
 * "code", a "msg" and for device requests the device's "rkey", to the defined listener.
 */
public class NetworkUtility {

    /** Result code for a request that could not reach the service. */
    public static final String NETWORK_ERROR = "900";
    /**
     * Fixed text paired with NETWORK_ERROR, both in the failure answers built here and in
     * BelnoVexManager's callbacks.
     */
    public static final String NETWORK_MESSAGE = "\ub124\ud2b8\uc6cc\ud06c\uc5d0 \uc5f0\uacb0\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";

    public Context context;
    /**
     * Set true when a request class starts and false once its answer is delivered.
     */
    public boolean isRunning = false;
    /**
     * Form fields for the next request; keys and values pass through String.valueOf, so a null
     * becomes "null".
     */
    public HashMap<Object, Object> bodyParams = new HashMap<>();
    /**
     * Used by BelnoVexManager.post to run request; the request classes here do not read it.
     */
    public Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * Device request classes call deviceListener and the others call networkListener; the one a
     * class uses must be set, or delivery throws NullPointerException.
     */
    public NetworkDeviceListener deviceListener;
    public NetworkListener networkListener;

    public NetworkUtility(Context context) {
        this.context = context;
    }

    public interface ObjectListener {
        void onComplete(String resultCode, String resultMessage, JSONObject data);

        void onError(String resultCode, String resultMessage);
    }

    public interface NetworkDeviceListener {
        void onComplete(String resultCode, String resultMessage, String rkey);

        void onError(String resultCode, String resultMessage);
    }

    public interface NetworkListener {
        void onComplete(String resultCode, String resultMessage);

        void onError(String resultCode, String resultMessage);
    }

    public void definedDeviceListener(NetworkDeviceListener listener) {
        this.deviceListener = listener;
    }

    public void definedNetworkListener(NetworkListener listener) {
        this.networkListener = listener;
    }

    public static void notifyDeviceNetworkError(NetworkDeviceListener listener) {
        // Reports the same fixed failure a request class would produce, without making a request;
        // listener must not be null.
        listener.onError(NETWORK_ERROR, NETWORK_MESSAGE);
    }

    public static void notifyNetworkError(NetworkListener listener) {
        listener.onError(NETWORK_ERROR, NETWORK_MESSAGE);
    }

    /** Posts bodyParams to urlDest on the calling thread and returns the service's answer. */
    public JSONObject request(String urlDest) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        // Field order follows HashMap iteration and is not fixed. Example: {pak=k, pdt=A} encodes
        // as pak=k&pdt=A or the reverse; spaces become + and other reserved characters %XX.
        for (Map.Entry<Object, Object> param : bodyParams.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(urlDest).openConnection();
        try {
            // Read timeout 10 s and connect timeout 15 s; either one ends as an IOException.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // Closing the stream finishes sending the body before the reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws IOException on an HTTP error status, so a 4xx or 5xx reply
            // reaches callers as a failure, not as JSON.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
            }
            // A reply that is not a JSON object throws JSONException here.
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            // Runs on success and on failure, releasing the connection.
            connection.disconnect();
        }
    }

    /** One request; codes in completeCodes go to onComplete, every other code to onError. */
    public abstract class RequestClass extends AsyncTask<String, Void, JSONObject> {
        private final List<String> completeCodes;

        RequestClass(String... completeCodes) {
            this.completeCodes = Arrays.asList(completeCodes);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground.
            isRunning = true;
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            try {
                // Only the first URL passed to execute is used.
                return request(urls[0]);
            } catch (IOException | JSONException e) {
                FPLogger.d("NetworkUtility", urls[0] + " : " + e);
                // Failures become an ordinary answer with code NETWORK_ERROR, which no request
                // class lists as complete, so it always reaches onError.
                JSONObject failure = new JSONObject();
                try {
                    failure.put("code", NETWORK_ERROR).put("msg", NETWORK_MESSAGE);
                } catch (JSONException ignored) {
                }
                return failure;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            isRunning = false;
            // optString turns a numeric 200 into "200", so numeric and string codes match alike; a
            // missing code becomes an empty string and goes to onError.
            String code = result.optString("code");
            String message = result.optString("msg");
            // Example: {"code":"504"} completes for setDeviceClass but goes to onError for
            // chgDeviceTokenClass.
            deliver(completeCodes.contains(code), code, message, result);
        }

        void deliver(boolean complete, String code, String message, JSONObject result) {
            if (complete) networkListener.onComplete(code, message);
            else networkListener.onError(code, message);
        }
    }

    /** A request answered to the NetworkDeviceListener, with the device's rkey. */
    public abstract class DeviceRequestClass extends RequestClass {
        DeviceRequestClass(String... completeCodes) {
            super(completeCodes);
        }

        @Override
        void deliver(boolean complete, String code, String message, JSONObject result) {
            // rkey is an empty string when the reply has none; errors carry no rkey.
            if (complete) deviceListener.onComplete(code, message, result.optString("rkey"));
            else deviceListener.onError(code, message);
        }
    }

    /** Device registration: 504 (already registered) completes like 200 and 201. */
    public class setDeviceClass extends DeviceRequestClass {
        public setDeviceClass() {
            super("200", "201", "504");
        }
    }

    public class chgDeviceTokenClass extends DeviceRequestClass {
        /**
         * Only 200 and 201 complete here; 504 is an error, unlike in setDeviceClass.
         */
        public chgDeviceTokenClass() {
            super("200", "201");
        }
    }

    /**
     * Answers go to networkListener, with 200 or 201 counted as success.
     */
    public class beConnectedClass extends RequestClass {
        public beConnectedClass() {
            super("200", "201");
        }
    }

    /**
     * Like beConnectedClass: networkListener, success on 200 or 201.
     */
    public class setInstallAppClass extends RequestClass {
        public setInstallAppClass() {
            super("200", "201");
        }
    }
}
