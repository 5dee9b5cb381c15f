package com.belnovex.android;

/**
 * The push service's request URLs and the keys the SDK stores and sends. A key getter returns its
 * own name as the key; a request getter gives the service's base URL plus its own name.
 */
public class FPConstants {

    /**
     * Stateless, so a single shared instance is enough.
     */
    private static final FPConstants instance = new FPConstants();

    /** Base URL of the push service. */
    private static final String BASE_URL = "https://push.belnovex.example/";

    public static FPConstants getInstance() {
        return instance;
    }

    /* 요청 URL */
    /** Device registration. */
    public String sd() { return BASE_URL + "sd"; }
    /** Token change. */
    public String cdt() { return BASE_URL + "cdt"; }
    /** Connected report. */
    public String bc() { return BASE_URL + "bc"; }
    /** Install report. */
    public String sia() { return BASE_URL + "sia"; }
    /** Device info with the push setting. */
    public String gdi() { return BASE_URL + "gdi"; }
    /** Push on/off. */
    public String spe() { return BASE_URL + "spe"; }
    /** Campaign click report. */
    public String scc() { return BASE_URL + "scc"; }
    /** Campaign impression (view) report. */
    public String sci() { return BASE_URL + "sci"; }

    /* 요청 파라미터 키 */
    public String pak() { return "pak"; }
    /**
     * The service and the stored data use these exact strings. A method can be renamed, but
     * changing a returned string changes what is sent or read.
     */
    public String psk() { return "psk"; }
    public String pti() { return "pti"; }
    public String pd() { return "pd"; }
    public String pdt() { return "pdt"; }
    public String pav() { return "pav"; }
    public String paiv() { return "paiv"; }
    public String pov() { return "pov"; }
    public String psv() { return "psv"; }
    public String ptz() { return "ptz"; }
    public String pdc() { return "pdc"; }
    public String pa() { return "pa"; }
    /** Push on/off flag, "Y" or "N", sent with spe and answered by gdi. */
    public String ppe() { return "ppe"; }

    /* 저장 키; a value may also be stored under its d-prefixed key, read when the plain one is missing */
    public String ti() { return "ti"; }
    /**
     * Fallback for ti; getTokenValue reads it only when neither preference set holds ti.
     */
    public String dti() { return "dti"; }
    /**
     * Cleared by clearTokens together with ti and dti.
     */
    public String tn() { return "tn"; }
    /**
     * The stored app key. deviceParams sends it and derives the encrypted token from it.
     */
    public String ak() { return "ak"; }
    public String tz() { return "tz"; }
    public String dtz() { return "dtz"; }
    public String cc() { return "cc"; }
    public String dcc() { return "dcc"; }
    public String fpv() { return "fpv"; }
    public String dfpv() { return "dfpv"; }
    public String avc() { return "avc"; }
    public String davc() { return "davc"; }
    public String avn() { return "avn"; }
    public String davn() { return "davn"; }
    public String sv() { return "sv"; }
    public String dsv() { return "dsv"; }
    /** Time of the last device info check. */
    public String cd() { return "cd"; }
    /** Push setting. */
    public String pr() { return "pr"; }
    /**
     * Fallback for pr; isPushEnabled reads it only when neither set holds pr.
     */
    public String dpr() { return "dpr"; }
    public String apr() { return "apr"; }
    public String dapr() { return "dapr"; }
    /** Message ids of the campaigns already shown. */
    public String his() { return "his"; }

    /* 등록 파일 노드 */
    public String xtn() { return "xtn"; }
    /**
     * Names of the registration node's children. getFileValue reads them by position, so the order
     * in setXmlNode must not change.
     */
    public String xpkg() { return "xpkg"; }
    public String xak() { return "xak"; }
    public String xix() { return "xix"; }
}
