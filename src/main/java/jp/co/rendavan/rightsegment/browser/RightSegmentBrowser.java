/*
 * Opens the device browser at the event URL, with the given parameters appended as a query string;
 * the transparency methods return false and keep nothing.
 */
package jp.co.rendavan.rightsegment.browser;

import jp.co.rendavan.android.BrowserUtil;
import jp.co.rendavan.android.HashMapEX;

/**
 *
 * ブラウザ起動に関するサービスを提供するクラス。
 *
 *
 */
public class RightSegmentBrowser {

    public static final String RIGHT_SEGMENT_EVENT_URL = "https://adt-app-api.adtdp.com/app/event";

    /**
     * Null until setBrowserUrl is called; the first launch then falls back to the default.
     */
    protected static String url = null;

    protected static void setBrowserUrl(String mUrl) {
        url = mUrl;
    }

    public static boolean browserLaunch(HashMapEX param) {
        if (url == null) {
            url = RIGHT_SEGMENT_EVENT_URL;
        }
        // The result has the form "<url>?<query>", with the query built by param.getQuery(true).
        BrowserUtil.launch(String.format("%s?%s", url, param.getQuery(true)));
        // True is returned whatever BrowserUtil.launch reports.
        return true;
    }

    // ダミー実装
    public static boolean setTransparent(boolean mTransparent) {
    return false;
  }

    // ダミー実装
    public static boolean getTransparent() {
        return false;
    }
}
