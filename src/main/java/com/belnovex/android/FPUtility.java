/*
 * Gathers helpers that work from the application context set by initWithContext: stored values
 * through FPPreferences, a per-app-key XML registration file in the app's files directory, screen
 * and device measurements, and conversions for popup arguments and HTML text. The encrypted token
 * combines the stored rkey with a key derived from the app key. Each registration helper reads the
 * whole file into a DOM tree, changes it and writes it all back. File handling failures are logged
 * and swallowed, leaving an empty result or the file as it was.
 */
package com.belnovex.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The SDK's helpers over the application context: stored values, the registration file, screen
 * sizes and the argument JSON the popups hand on.
 */
public class FPUtility {

    /**
     * Static and shared; null until initWithContext runs, and every method that reads it needs
     * that call first.
     */
    public static Context appContext;

    private static final FPUtility instance = new FPUtility();

    /**
     * Registration file: per app key one node holding, in this order, the token, the package
     * name, the app key and the rkey.
     */
    private static final String REGISTRATION_FILE = "fp_registration.xml";

    public static FPUtility getInstance() {
        return instance;
    }

    /**
     * Keeps the application context so the static field does not hold on to an Activity.
     */
    public static FPUtility initWithContext(Context context) {
        appContext = context.getApplicationContext();
        return instance;
    }

    /**
     * Fetched per call; FPPreferences.getInstance binds its files from appContext again each time.
     */
    private FPPreferences preferences() {
        return FPPreferences.getInstance(appContext);
    }

    public JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Keys are converted one at a time, so a value that fails is logged and skipped
                // while the others are kept.
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    FPLogger.d("bundleToJson", key + " : " + e);
                }
            }
        }
        return json;
    }

    /** Records a campaign message id as shown. */
    public void addToHistory(String messageIdx) {
        String key = FPConstants.getInstance().his();
        // Copied before adding, because a set returned by SharedPreferences must not be changed in
        // place. Reading may come from the fallback file but the write goes to primary, so the
        // primary copy then holds the old ids too; adding an id already present changes nothing.
        Set<String> ids = new HashSet<>(preferences().holder(key).getStringSet(key, new HashSet<>()));
        ids.add(messageIdx);
        preferences().putValue(ids, key);
    }

    /** The shorter side of the screen in pixels. */
    public int getMinScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 x 2340 display gives 1080 in either orientation.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getStatusBarHeight(Context context) {
        // Looks up the platform's status bar dimension by name; gives 0 when that resource is not
        // found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public String unescapeHtml(String text) {
        // Turns HTML into plain text, e.g. "a &amp; b" becomes "a & b"; null passes through.
        return text == null ? null : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** The stored rkey, AES-encrypted with a key made from the app key, in Base64. */
    public String buildEncryptedToken(String appKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The AES key is the first 16 bytes of the app key's SHA-256 digest, so AES-128, and
            // the same app key always gives the same key.
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8)), 16);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            // NO_WRAP keeps the Base64 text on one line, with no newline inside the form value.
            return Base64.encodeToString(cipher.doFinal(getTokenValue().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Cipher failures are rethrown unchecked, so callers building request parameters get
            // an exception, not an empty token.
            throw new IllegalStateException(e);
        }
    }

    private File registrationFile() {
        return new File(appContext.getFilesDir(), REGISTRATION_FILE);
    }

    private Document readRegistration() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // A missing file reads as an empty document with an fp root, so the first setXmlNode call
        // creates the file.
        if (!registrationFile().isFile()) {
            Document document = factory.newDocumentBuilder().newDocument();
            document.appendChild(document.createElement("fp"));
            return document;
        }
        // A malformed file makes parse throw; callers log the error and skip their work.
        return factory.newDocumentBuilder().parse(registrationFile());
    }

    private void writeRegistration(Document document) throws Exception {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(registrationFile()));
    }

    private Element findNode(Document document, String appKey) {
        NodeList nodes = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Only element children of the root are matched, by their key attribute; the first
            // match wins.
            if (node instanceof Element && appKey.equals(((Element) node).getAttribute("key"))) {
                return (Element) node;
            }
        }
        return null;
    }

    /** Writes (or replaces) the app key's node. */
    public void setXmlNode(String appKey, String rkey, String token) {
        try {
            Document document = readRegistration();
            Element old = findNode(document, appKey);
            // Removing the old node first keeps one node per app key; the new node goes at the end
            // of the root.
            if (old != null) document.getDocumentElement().removeChild(old);
            Element node = document.createElement("app");
            node.setAttribute("key", appKey);
            FPConstants constants = FPConstants.getInstance();
            // Order matters: getFileValue reads by position, so token is 1, package name 2, app
            // key 3 and rkey 4.
            String[][] values = {{constants.xtn(), token}, {constants.xpkg(), appContext.getPackageName()}, {constants.xak(), appKey}, {constants.xix(), rkey}};
            for (String[] value : values) {
                Element child = document.createElement(value[0]);
                child.setTextContent(value[1]);
                node.appendChild(child);
            }
            document.getDocumentElement().appendChild(node);
            writeRegistration(document);
        } catch (Exception e) {
            // The caller gets no signal that the write failed.
            FPLogger.d("setXmlNode", String.valueOf(e));
        }
    }

    /**
     * The index-th (from 1) value of the app key's node when it is named name; "" when the file,
     * the node or that value is missing.
     */
    public String getFileValue(int index, String appKey, String name) {
        try {
            Element node = findNode(readRegistration(), appKey);
            int position = 0;
            // Counts element children only, skipping whitespace text nodes, so a parsed file and a
            // freshly built one number their values the same way.
            for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling()) {
                // Example: index 4 with xix() returns the rkey; index 4 with xak() returns an
                // empty string because the name differs. Index 0, or one past the last value, ends
                // the loop with an empty string.
                if (child instanceof Element && ++position == index) {
                    return name.equals(child.getNodeName()) ? child.getTextContent() : "";
                }
            }
        } catch (Exception e) {
            FPLogger.d("getFileValue", String.valueOf(e));
        }
        return "";
    }

    public void deleteNode(String appKey) {
        try {
            Document document = readRegistration();
            Element node = findNode(document, appKey);
            // The file is rewritten only when a node for appKey exists.
            if (node != null) {
                document.getDocumentElement().removeChild(node);
                writeRegistration(document);
            }
        } catch (Exception e) {
            FPLogger.d("deleteNode", String.valueOf(e));
        }
    }

    private void remove(String... keys) {
        // Each key is removed from both preference files.
        for (String key : keys) preferences().remove(key);
    }

    public void clearTokens() {
        FPConstants c = FPConstants.getInstance();
        remove(c.ti(), c.dti(), c.tn());
    }

    /** Drops the stored device values and the check date. */
    public void clearPrefs() {
        FPConstants c = FPConstants.getInstance();
        // Both plain and d-prefixed copies are dropped, so a later read cannot fall back to the
        // d-prefixed value.
        remove(c.tz(), c.dtz(), c.cc(), c.dcc(), c.fpv(), c.dfpv(), c.avc(), c.davc(), c.avn(), c.davn(), c.sv(), c.dsv(), c.cd());
    }

    public void clearAppKeys() {
        remove(FPConstants.getInstance().ak());
    }

    /** Forgets the campaign message ids already shown. */
    public void clearIds() {
        remove(FPConstants.getInstance().his());
    }

    /** False, with code and message to the listener's onError, when value is empty. */
    public boolean checkNotEmpty(String value, String code, String message, NetworkUtility.ObjectListener listener) {
        // TextUtils.isEmpty treats null and an empty string alike.
        if (TextUtils.isEmpty(value)) {
            if (listener != null) listener.onError(code, message);
            return false;
        }
        return true;
    }

    public String getVersionName() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 단말기 구분값: 2 for a tablet (smallest width 600dp or more), 1 for a phone. */
    public int getDeviceCode() {
        Configuration configuration = appContext.getResources().getConfiguration();
        // Example: a smallest width of 411dp gives 1 and 800dp gives 2; smallest width does not
        // change on rotation.
        return configuration.smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    /** Push is on unless it was turned off. */
    public boolean isPushEnabled() {
        // contains checks both files, so pr in either file wins. Otherwise dpr is read, and when
        // neither key exists the default true is returned.
        String key = preferences().contains(FPConstants.getInstance().pr()) ? FPConstants.getInstance().pr() : FPConstants.getInstance().dpr();
        return preferences().holder(key).getBoolean(key, true);
    }

    public String getTnValue() {
        return preferences().getString(FPConstants.getInstance().tn());
    }

    public String getAppKeyValue() {
        return preferences().getString(FPConstants.getInstance().ak());
    }

    /** The stored rkey. */
    public String getTokenValue() {
        // Same order as isPushEnabled: ti from either file, else dti; an empty string when neither
        // exists.
        String key = preferences().contains(FPConstants.getInstance().ti()) ? FPConstants.getInstance().ti() : FPConstants.getInstance().dti();
        return preferences().getString(key);
    }
}
