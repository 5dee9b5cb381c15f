/*
 * Registers a device's push token with a server or updates it, and keeps the values last sent so
 * later checks can choose the right request. checkRegistration is the entry point. It validates
 * the token, app key and secret key, gathers the app version, OS SDK level, UTC offset and device
 * code, and then chooses between a fresh registration, a token change, or a connection report
 * whose result is ignored. registerDevice and changeDeviceToken each post a parameter map through
 * a new NetworkUtility. On a success code they write the sent values to FPPreferences and an XML
 * node, and may follow with sendInstallApp. changeDeviceToken falls back to registerDevice after
 * clearing local state on 404 or 503, and the retryCount field limits its retries on 5301.
 */
package com.belnovex.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FPDeviceRegistration {

    /**
     * Attempt counter for the 5301 retry in changeDeviceToken. It starts at 1 and is raised before
     * each retry, so the first call plus two retries run (1→2, 2→3, then 3 < 3 fails). Nothing
     * shown resets it, so the count carries over between calls on the same instance.
     */
    public int retryCount = 1;

    /**
     * Used for FPUtility and NetworkUtility calls here, and read by the static sendInstallApp
     * through the instance passed to it.
     */
    public Context context;

    public FPDeviceRegistration(Context context) {
        this.context = context;
    }

    /**
     * 전달 받은 토큰과 장치정보를 서버로 보내 토큰을 변경하고, 성공 시 FPPreferences에 저장하는 메소드
     *
     * @param appKey    AppKey 값
     * @param secretKey SecretKey 값
     * @param deviceID 토큰 값
     * @param appVersionInt  앱 버전 정수값
     * @param osVersion 안드로이드 버전 정보
     * @param tz 기기 tz 정보
     * @param deviceCode cc 단말기 구분값
     * @param listener ObjectListener
     */
    public final void changeDeviceToken(final String appKey, final String secretKey, final String deviceID, final int appVersionInt, final String appVersion, final String osVersion,
                                   final int tz, final int deviceCode, final String sdkVersion, final boolean isSetApp, final NetworkUtility.ObjectListener listener) {

        // Request body for the token change. Keys come from FPConstants. Unlike registerDevice, it
        // also carries the pti entry built by buildEncryptedToken(appKey); "A" is the same
        // platform marker the other requests send.
        HashMap<Object, Object> bodyParams = new HashMap<>();

        bodyParams.put(FPConstants.getInstance().pak(), appKey);
        bodyParams.put(FPConstants.getInstance().psk(), secretKey);
        bodyParams.put(FPConstants.getInstance().pti(), FPUtility.initWithContext(this.context).buildEncryptedToken(appKey));
        bodyParams.put(FPConstants.getInstance().pd(), deviceID);
        bodyParams.put(FPConstants.getInstance().pdt(), "A");
        bodyParams.put(FPConstants.getInstance().pav(), appVersion);
        bodyParams.put(FPConstants.getInstance().paiv(), appVersionInt);
        bodyParams.put(FPConstants.getInstance().pov(), osVersion);
        bodyParams.put(FPConstants.getInstance().psv(), sdkVersion);
        bodyParams.put(FPConstants.getInstance().ptz(), tz);
        bodyParams.put(FPConstants.getInstance().pdc(), deviceCode);

        // The pa entry is added only for the install-app variant. checkRegistration passes true
        // when the stored package name and app key match, and false on its plain token-change
        // path.
        if (isSetApp) {
            bodyParams.put(FPConstants.getInstance().pa(), "A");
        }

        // A fresh NetworkUtility per request, so the bodyParams and listener set on it below
        // belong to this call alone.
        NetworkUtility networkUtility = new NetworkUtility(this.context);

        String urlDest = FPConstants.getInstance().cdt();
        // All follow-up work, including the fallback registration and retries, happens only inside
        // this listener once the request reports back.
        NetworkUtility.NetworkDeviceListener deviceListener = new NetworkUtility.NetworkDeviceListener() {

            @Override
            public void onComplete(String resultCode, String resultMessage, String rkey) {
                // Only 200 and 201 update stored state. Any other code delivered to onComplete
                // skips this block but still reaches the getDeviceInfo call and the caller's
                // onComplete below.
                if (resultCode.equals("200") || resultCode.equals("201")) {
                    // rkeyValue is only the default. When a ti value is already stored in either
                    // preferences file, that value is kept, so a token change rewrites ti with
                    // itself rather than with the returned rkey.
                    String rkeyValue = FPUtility.initWithContext(context).getFileValue(4, appKey, FPConstants.getInstance().xix());
                    // Its result is unused; the call is made before the static primaryPreferences
                    // and fallbackPreferences fields are read.
                    FPPreferences.getInstance(FPUtility.appContext);
                    String tiKey = FPConstants.getInstance().ti();
                    // primaryPreferences에 키가 없으면 fallbackPreferences에서 읽는다
                    String storedRkeyValue = (FPPreferences.primaryPreferences.contains(tiKey) ? FPPreferences.primaryPreferences : FPPreferences.fallbackPreferences).getString(tiKey, rkeyValue);

                    // Stores every value this request sent. tz, cc, fpv, avc, avn and sv are the
                    // keys checkRegistration later compares against current values.
                    FPPreferences.getInstance(FPUtility.appContext).putValue(storedRkeyValue, FPConstants.getInstance().ti());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(deviceID, FPConstants.getInstance().tn());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(appKey, FPConstants.getInstance().ak());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(tz, FPConstants.getInstance().tz());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(deviceCode, FPConstants.getInstance().cc());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(sdkVersion, FPConstants.getInstance().fpv());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(appVersionInt, FPConstants.getInstance().avc());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(appVersion, FPConstants.getInstance().avn());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(osVersion, FPConstants.getInstance().sv());

                    // The XML node receives the server's rkey, not the ti value kept in
                    // preferences above.
                    FPUtility.initWithContext(context).setXmlNode(appKey, rkey, deviceID);

                    // The install-app request follows only a successful change that asked for it;
                    // its listener ignores both outcomes.
                    if (isSetApp) {
                        sendInstallApp(FPDeviceRegistration.this, appKey, secretKey, deviceCode);
                    }
                }

                // Called after every onComplete, successful or not, with a listener that discards
                // the result. The caller is notified right after, without waiting for it.
                BelnoVexManager.getInstance(context).getDeviceInfo(new NetworkUtility.ObjectListener() {
                    @Override
                    public void onComplete(String resultCode, String resultMessage, JSONObject data) {
                    }

                    @Override
                    public void onError(String resultCode, String resultMessage) {
                    }
                });

                // data is always null here, so callers get only the code and message.
                if (listener != null) {
                    listener.onComplete(resultCode, resultMessage, null);
                }
            }

            @Override
            public void onError(String resultCode, String resultMessage) {
                FPLogger.d("chgDeviceToken", "code : " + resultCode + " | message : " + resultMessage);

                // On 404 all local registration state for this key is cleared: XML node, tokens,
                // preferences and app keys. A fresh registerDevice with the same values follows.
                // isSetApp is dropped because registerDevice sends the install request on every
                // success.
                if ("404".equals(resultCode)) {
                    FPUtility.initWithContext(context).deleteNode(appKey);

                    FPUtility.initWithContext(context).clearTokens();

                    FPUtility.initWithContext(context).clearPrefs();

                    FPUtility.initWithContext(context).clearAppKeys();

                    registerDevice(appKey, secretKey, deviceID, appVersionInt, appVersion, osVersion, tz, deviceCode, sdkVersion, listener);
                    return;
                }

                // 503 runs exactly the same cleanup and re-registration as 404.
                if ("503".equals(resultCode)) {
                    FPUtility.initWithContext(context).deleteNode(appKey);

                    FPUtility.initWithContext(context).clearTokens();

                    FPUtility.initWithContext(context).clearPrefs();

                    FPUtility.initWithContext(context).clearAppKeys();

                    registerDevice(appKey, secretKey, deviceID, appVersionInt, appVersion, osVersion, tz, deviceCode, sdkVersion, listener);
                    // As for 404, the listener gets the registerDevice result instead of this error.
                    return;
                } else if ("5301".equals(resultCode)) {
                    // 최대 3번까지 토큰 변경을 다시 시도한다
                    if (retryCount < 3) {
                        // Retries by calling this method again, which builds a new body,
                        // NetworkUtility and listener; only retryCount is shared between attempts.
                        retryCount++;
                        changeDeviceToken(appKey, secretKey, deviceID, appVersionInt, appVersion, osVersion, tz, deviceCode, sdkVersion, isSetApp, listener);
                        return;
                    }
                }

                // Every other code reaches the caller as onError, including 5301 once retryCount
                // has reached 3.
                if (listener != null) {
                    listener.onError(resultCode, resultMessage);
                }
            }
        };

        // A request is started only when the network check passes and this NetworkUtility is not
        // already running. Otherwise the listener gets a network error right away instead of a
        // server result.
        if (NetworkCheck.isConnected(networkUtility.context)) {
            if (!networkUtility.isRunning) {
                networkUtility.bodyParams = bodyParams;
                networkUtility.definedDeviceListener(deviceListener);
                // Starts chgDeviceTokenClass on the utility's executor with the cdt() URL. Its
                // result arrives through deviceListener, which was set on the utility just before.
                networkUtility.new chgDeviceTokenClass().executeOnExecutor(networkUtility.executor, urlDest);
            }
        } else {
            // Without a connection, deviceListener gets the error directly, and its onError
            // applies the same code checks as for a server error.
            NetworkUtility.notifyDeviceNetworkError(deviceListener);
        }
    }

    /**
     * deviceid를 기반으로 토큰 등록을 하는 메소드
     * @param appKey AppKey 값
     * @param secretKey SecretKEy 값
     * @param deviceID deviceID
     * @param appVersionInt 앱 버전 정수 값
     * @param osVersion OS 버전상세
     * @param tz Time zone 값
     * @param deviceCode 단말기 구분값
     * @param listener 결과 리스너
     */
    public final void registerDevice(final String appKey, final String secretKey, final String deviceID, final int appVersionInt, final String appVersion, final String osVersion,
                                final int tz, final int deviceCode, final String sdkVersion, final NetworkUtility.ObjectListener listener) {
        // Same body as changeDeviceToken but without the pti token entry and the pa flag.
        HashMap<Object, Object> bodyParams = new HashMap<>();

        bodyParams.put(FPConstants.getInstance().pak(), appKey);
        bodyParams.put(FPConstants.getInstance().psk(), secretKey);
        bodyParams.put(FPConstants.getInstance().pd(), deviceID);
        bodyParams.put(FPConstants.getInstance().pdt(), "A");
        bodyParams.put(FPConstants.getInstance().pav(), appVersion);
        bodyParams.put(FPConstants.getInstance().paiv(), appVersionInt);
        bodyParams.put(FPConstants.getInstance().pov(), osVersion);
        bodyParams.put(FPConstants.getInstance().psv(), sdkVersion);
        bodyParams.put(FPConstants.getInstance().ptz(), tz);
        bodyParams.put(FPConstants.getInstance().pdc(), deviceCode);

        NetworkUtility networkUtility = new NetworkUtility(this.context);

        String urlDest = FPConstants.getInstance().sd();
        NetworkUtility.NetworkDeviceListener deviceListener = new NetworkUtility.NetworkDeviceListener() {
            @Override
            public void onComplete(String resultCode, String resultMessage, String rkey) {
                // 504 counts as success here along with 200 and 201, so the returned rkey is
                // stored and all follow-up steps run for it too.
                if ("200".equals(resultCode) || "201".equals(resultCode) || "504".equals(resultCode)) {
                    // ti takes the server's rkey directly, where changeDeviceToken keeps any value
                    // already stored.
                    FPPreferences.getInstance(FPUtility.appContext).putValue(rkey, FPConstants.getInstance().ti());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(deviceID, FPConstants.getInstance().tn());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(appKey, FPConstants.getInstance().ak());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(tz, FPConstants.getInstance().tz());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(deviceCode, FPConstants.getInstance().cc());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(sdkVersion, FPConstants.getInstance().fpv());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(appVersionInt, FPConstants.getInstance().avc());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(appVersion, FPConstants.getInstance().avn());
                    FPPreferences.getInstance(FPUtility.appContext).putValue(osVersion, FPConstants.getInstance().sv());

                    // Result unused; the call precedes the read of the static fallbackPreferences
                    // field on the next line.
                    FPPreferences.getInstance(FPUtility.appContext);
                    // dpr is removed from fallbackPreferences with a synchronous commit, while pr,
                    // dapr and apr are removed through FPPreferences.remove below.
                    FPPreferences.fallbackPreferences.edit().remove(FPConstants.getInstance().dpr()).commit();

                    FPPreferences.getInstance(FPUtility.appContext).remove(FPConstants.getInstance().pr());

                    FPPreferences.getInstance(FPUtility.appContext).remove(FPConstants.getInstance().dapr());

                    FPPreferences.getInstance(FPUtility.appContext).remove(FPConstants.getInstance().apr());

                    FPUtility.initWithContext(context).clearIds();

                    // Every successful registration sends the install-app request, and does so
                    // before the XML node is written.
                    sendInstallApp(FPDeviceRegistration.this, appKey, secretKey, deviceCode);

                    FPUtility.initWithContext(context).setXmlNode(appKey, rkey, deviceID);
                }

                // The caller's onComplete runs for every result delivered here, success code or
                // not, always with null data.
                if (listener != null)
                    listener.onComplete(resultCode, resultMessage, null);
            }

            @Override
            public void onError(String resultCode, String resultMessage) {
                // Errors pass straight through, with no retry or local cleanup, unlike
                // changeDeviceToken.
                if (listener != null)
                    listener.onError(resultCode, resultMessage);
            }
        };

        // Same gate as in changeDeviceToken: the setDeviceClass request starts only when connected
        // and the utility is not running; otherwise the network error goes to deviceListener.
        if (NetworkCheck.isConnected(networkUtility.context)) {
            if (!networkUtility.isRunning) {
                networkUtility.bodyParams = bodyParams;
                networkUtility.definedDeviceListener(deviceListener);
                networkUtility.new setDeviceClass().executeOnExecutor(networkUtility.executor, urlDest);
            }
        } else {
            NetworkUtility.notifyDeviceNetworkError(deviceListener);
        }
    }


    /**
     * 마지막 확인 후 180일이 지났는지 확인하고, 저장된 값과 현재 값을 비교해 장치 등록 또는 토큰 변경을 요청하는 메소드
     * @param appKey 앱키 값
     * @param secretKey 시크릿키 값
     * @param token xml token 값
     * @param listener 결과 리스너
     */
    public final void checkRegistration(final String appKey, final String secretKey, final String token, final NetworkUtility.ObjectListener listener) {

        // Checks run in the order token, app key, secret key, each with its own code (901, 904,
        // 903) and the caller's listener. A false result ends the method without any request.
        if (FPUtility.initWithContext(this.context).checkNotEmpty(token, "901", "Token \uac12\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", listener)) {
            if (FPUtility.initWithContext(this.context).checkNotEmpty(appKey, "904", "AppKey \uac12\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", listener)) {
                if (FPUtility.initWithContext(this.context).checkNotEmpty(secretKey, "903", "SecretKey \uac12\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", listener)) {
                    String appVersion = FPUtility.initWithContext(this.context).getVersionName();

                    PackageManager packageManager = FPUtility.initWithContext(this.context).appContext.getPackageManager();
                    // Stays -1 when the package lookup fails, and is then sent, stored and
                    // compared like a real version code.
                    int appVersionInt = -1;
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(FPUtility.appContext.getPackageName(), 0);
                        appVersionInt = packageInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The OS version is the numeric SDK level as a string, for example "33".
                    String osVersion = String.valueOf(Build.VERSION.SDK_INT);
                    // Fixed SDK version string. It is sent as psv and stored under fpv, so
                    // changing this constant makes the next check see a changed device and request
                    // a token change.
                    String sdkVersion = "3706";

                    // 분 단위 UTC 오프셋
                    TimeZone timeZone = TimeZone.getDefault();
                    // Current offset in minutes, daylight saving included. For example, UTC+9
                    // gives 32400000 / 60000 = 540, and UTC−3:30 gives −210.
                    int tz = timeZone.getOffset(Calendar.getInstance(timeZone).getTimeInMillis()) / 60000;
                    int deviceCode = FPUtility.initWithContext(this.context).getDeviceCode();

                    FPPreferences.getInstance(FPUtility.appContext);
                    String checkDateKey = FPConstants.getInstance().cd();
                    // Last check time from cd, read from the primary file when it holds the key
                    // and otherwise from the fallback; 0 when absent, which skips the age test.
                    long checkTime = (FPPreferences.primaryPreferences.contains(checkDateKey) ? FPPreferences.primaryPreferences : FPPreferences.fallbackPreferences).getLong(checkDateKey, 0L);
                    boolean deleteFlag = false;
                    if (checkTime != 0) {
                        // abs means a clock set back also counts as elapsed time. toDays
                        // truncates, so 180 days and 23 hours gives 180 and does not trigger,
                        // while 181 days does.
                        long time = Math.abs(System.currentTimeMillis() - checkTime);
                        long diffDays = TimeUnit.MILLISECONDS.toDays(time);
                        if (diffDays > 180) {
                            deleteFlag = true;
                        }
                    }

                    if (deleteFlag) {
                        // Captured before the re-check so a disabled push setting can be applied
                        // again once the repeated registration completes.
                        final Boolean pushEnabled = FPUtility.initWithContext(context).isPushEnabled();

                        // For a check older than 180 days, device info is fetched first and
                        // checkRegistration then runs again, whatever the fetch result; the caller
                        // sees only the outcome of that second run.
                        BelnoVexManager.getInstance(context).getDeviceInfo(new NetworkUtility.ObjectListener() {
                            @Override
                            public void onComplete(String resultCode, String resultMessage, JSONObject data) {
                                FPDeviceRegistration.this.checkRegistration(appKey, secretKey, token, new NetworkUtility.ObjectListener() {
                                    @Override
                                    public void onComplete(String resultCode, String resultMessage, JSONObject data) {
                                        if (!pushEnabled) {
                                            BelnoVexManager.getInstance(FPDeviceRegistration.this.context).setPushEnable(false, null);
                                        }

                                        if (listener != null)
                                            listener.onComplete(resultCode, resultMessage, null);

                                    }

                                    @Override
                                    public void onError(String resultCode, String resultMessage) {
                                        if (listener != null)
                                            listener.onError(resultCode, resultMessage);

                                    }
                                });
                            }

                            @Override
                            public void onError(String resultCode, String resultMessage) {

                                // A 404 from the device info request clears all local registration
                                // state before the re-check, so it runs against empty stored
                                // values.
                                if ("404".equals(resultCode)) {
                                    FPUtility.initWithContext(context).deleteNode(appKey);

                                    FPUtility.initWithContext(context).clearTokens();

                                    FPUtility.initWithContext(context).clearPrefs();

                                    FPUtility.initWithContext(context).clearAppKeys();
                                }

                                // Any other error re-checks without clearing anything.
                                FPDeviceRegistration.this.checkRegistration(appKey, secretKey, token, new NetworkUtility.ObjectListener() {
                                    @Override
                                    public void onComplete(String resultCode, String resultMessage, JSONObject data) {
                                        if (!pushEnabled) {
                                            BelnoVexManager.getInstance(FPDeviceRegistration.this.context).setPushEnable(false, null);
                                        }

                                        if (listener != null)
                                            listener.onComplete(resultCode, resultMessage, null);

                                    }

                                    @Override
                                    public void onError(String resultCode, String resultMessage) {
                                        if (listener != null)
                                            listener.onError(resultCode, resultMessage);
                                    }
                                });
                            }
                        });
                    } else {
                        boolean isChangedDevice;
                        // Stored token and app key both match the current ones, so the saved
                        // device values decide whether anything changed.
                        if (token.equals(FPUtility.initWithContext(this.context).getTnValue()) && appKey.equals(FPUtility.initWithContext(this.context).getAppKeyValue())) {
                            // 저장된 값이 있는 항목만 현재 값과 비교한다
                            isChangedDevice = false;

                            // Each comparison reads the primary key when present, otherwise its
                            // d-prefixed alternative, and is skipped when neither exists. The
                            // chain stops at the first difference: stored tz 540 against a current
                            // 480 sets the flag and skips the rest.
                            if (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().tz()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().dtz())) {
                                String tzKey = FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().tz()) ? FPConstants.getInstance().tz() : FPConstants.getInstance().dtz();
                                isChangedDevice = tz != FPPreferences.getInstance(FPUtility.appContext).getInteger(tzKey);
                            }

                            if (!isChangedDevice && (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().cc()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().dcc()))) {
                                String ccKey = FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().cc()) ? FPConstants.getInstance().cc() : FPConstants.getInstance().dcc();
                                isChangedDevice = deviceCode != FPPreferences.getInstance(FPUtility.appContext).getInteger(ccKey);
                            }

                            if (!isChangedDevice && (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().fpv()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().dfpv()))) {
                                String fpvKey = FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().fpv()) ? FPConstants.getInstance().fpv() : FPConstants.getInstance().dfpv();
                                // Version names and the SDK string compare as text, and the app
                                // version code and device code as integers.
                                isChangedDevice = !sdkVersion.equals(FPPreferences.getInstance(FPUtility.appContext).getString(fpvKey));
                            }

                            if (!isChangedDevice && (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().avn()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().davn()))) {
                                String avnKey = FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().avn()) ? FPConstants.getInstance().avn() : FPConstants.getInstance().davn();
                                isChangedDevice = !appVersion.equals(FPPreferences.getInstance(FPUtility.appContext).getString(avnKey));
                            }

                            if (!isChangedDevice && (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().avc()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().davc()))) {
                                String avcKey = FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().avc()) ? FPConstants.getInstance().avc() : FPConstants.getInstance().davc();
                                isChangedDevice = appVersionInt != FPPreferences.getInstance(FPUtility.appContext).getInteger(avcKey);
                            }

                            if (!isChangedDevice && (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().sv()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().dsv()))) {
                                String svKey = FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().sv()) ? FPConstants.getInstance().sv() : FPConstants.getInstance().dsv();
                                isChangedDevice = !osVersion.equals(FPPreferences.getInstance(FPUtility.appContext).getString(svKey));
                            }

                            // Nothing changed: the XML node is refreshed from the stored token
                            // value and the caller gets onError with code 504. A bc report is
                            // still sent afterwards with the token entry and device code, and its
                            // result is ignored.
                            if (!isChangedDevice) {
                                FPUtility.initWithContext(this.context).setXmlNode(appKey, FPUtility.initWithContext(this.context).getTokenValue(), token);
                                if (listener != null) {
                                    listener.onError("504", "\uc774\ubbf8 \ub4f1\ub85d\ub41c \ud1a0\ud070\uc785\ub2c8\ub2e4.");
                                }

                                HashMap<Object, Object> bodyParams = new HashMap<>();

                                bodyParams.put(FPConstants.getInstance().pak(), appKey);
                                bodyParams.put(FPConstants.getInstance().psk(), secretKey);
                                bodyParams.put(FPConstants.getInstance().pti(), FPUtility.initWithContext(this.context).buildEncryptedToken(appKey));
                                bodyParams.put(FPConstants.getInstance().pdt(), "A");
                                bodyParams.put(FPConstants.getInstance().pdc(), deviceCode);

                                NetworkUtility networkUtility = new NetworkUtility(this.context);

                                String urlDest = FPConstants.getInstance().bc();
                                NetworkUtility.NetworkListener connectedListener = new NetworkUtility.NetworkListener() {
                                    @Override
                                    public void onComplete(String resultCode, String resultMessage) {
                                    }

                                    @Override
                                    public void onError(String resultCode, String resultMessage) {
                                    }
                                };

                                // Same connectivity and running gate as the other requests; a
                                // network error goes to the ignored listener.
                                if (NetworkCheck.isConnected(networkUtility.context)) {
                                    if (!networkUtility.isRunning) {
                                        networkUtility.bodyParams = bodyParams;
                                        networkUtility.definedNetworkListener(connectedListener);
                                        networkUtility.new beConnectedClass().executeOnExecutor(networkUtility.executor, urlDest);
                                    }
                                } else {
                                    NetworkUtility.notifyNetworkError(connectedListener);
                                }
                                // Skips the changeDeviceToken call at the end of the method.
                                return;
                            }
                        } else {
                            // 저장된 토큰 정보가 있고 앱키는 같은데 토큰만 다르면 토큰 변경으로 처리한다
                            isChangedDevice = (FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().ti()) || FPPreferences.getInstance(FPUtility.appContext).contains(FPConstants.getInstance().dti()))
                                    && appKey.equals(FPUtility.initWithContext(this.context).getAppKeyValue())
                                    && !token.equals(FPUtility.initWithContext(this.context).getTnValue());

                            // isChangedDevice is true only when a ti or dti value is stored, the
                            // app key matches and the token differs. That case falls to the
                            // changeDeviceToken call at the end with isSetApp false. Otherwise the
                            // file values below decide.
                            if (!isChangedDevice) {
                                String packageName = FPUtility.initWithContext(this.context).appContext.getPackageName();
                                // Needs the package name (a null name compared as "null") to equal
                                // file value 2 and the app key to equal file value 3. Both
                                // matching leads to a token change with isSetApp true; anything
                                // else leads to a fresh registration.
                                boolean setAppFlag = (packageName == null ? "null" : packageName).equals(FPUtility.initWithContext(this.context).getFileValue(2, appKey, FPConstants.getInstance().xpkg()))
                                        && appKey.equals(FPUtility.initWithContext(this.context).getFileValue(3, appKey, FPConstants.getInstance().xak()));

                                if (setAppFlag) {
                                    FPLogger.d("regDevice", "Change Value");
                                    changeDeviceToken(appKey, secretKey, token, appVersionInt, appVersion, osVersion, tz, deviceCode, sdkVersion, true, listener);
                                } else {
                                    FPLogger.d("regDevice", "Reg Device");
                                    registerDevice(appKey, secretKey, token, appVersionInt, appVersion, osVersion, tz, deviceCode, sdkVersion, listener);
                                }
                                return;
                            }
                        }

                        // Reached when a saved value differs from the current one, or in the
                        // stored-token change case. isSetApp is false, so a successful change
                        // sends no install request.
                        changeDeviceToken(appKey, secretKey, token, appVersionInt, appVersion, osVersion, tz, deviceCode, sdkVersion, false, listener);
                    }

                }
            }
        }
    }

    /**
     * 앱키와 단말기 정보를 sia 요청으로 보내는 메소드
     * @param deviceRegistration 요청에 사용할 FPDeviceRegistration
     * @param appKey 앱키 값
     * @param secretKey 시크릿키값
     * @param cc 단말기 구분값
     */
    public static void sendInstallApp(FPDeviceRegistration deviceRegistration, String appKey, String secretKey, int cc) {

        // Smallest body of the requests here: keys, the platform marker and device code, with no
        // token or version values.
        HashMap<Object, Object> bodyParams = new HashMap<>();

        bodyParams.put(FPConstants.getInstance().pak(), appKey);
        bodyParams.put(FPConstants.getInstance().psk(), secretKey);
        bodyParams.put(FPConstants.getInstance().pdt(), "A");
        bodyParams.put(FPConstants.getInstance().pdc(), cc);

        // Only the context of the given instance is used.
        NetworkUtility networkUtility = new NetworkUtility(deviceRegistration.context);

        String urlDest = FPConstants.getInstance().sia();
        // Both callbacks are empty, so neither the caller nor stored state ever sees the outcome
        // of this request.
        NetworkUtility.NetworkListener installAppListener = new NetworkUtility.NetworkListener() {
            @Override
            public void onComplete(String resultCode, String resultMessage) {
            }

            @Override
            public void onError(String resultCode, String resultMessage) {
            }
        };

        // The setInstallAppClass request starts only when connected and the utility is not
        // running; without a connection the error goes to the empty listener.
        if (NetworkCheck.isConnected(networkUtility.context)) {
            if (!networkUtility.isRunning) {
                networkUtility.bodyParams = bodyParams;
                networkUtility.definedNetworkListener(installAppListener);
                networkUtility.new setInstallAppClass().executeOnExecutor(networkUtility.executor, urlDest);
            }
        } else {
            NetworkUtility.notifyNetworkError(installAppListener);
        }
    }
}
