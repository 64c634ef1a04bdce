/*
 * Builds a deep-link request from all values of RightSegment.getAll(), plus the incoming URI, and
 * posts it, waiting for the reply. The callback form hands the listener the server's "deeplink"
 * value, or null when the reply holds no data. The other form reports only whether the post
 * succeeded.
 */
package jp.co.rendavan.rightsegment.deeplink;

import android.net.Uri;
import android.util.Log;

import jp.co.rendavan.android.HashMapEX;
import jp.co.rendavan.android.net.NetUtil;
import jp.co.rendavan.rightsegment.RightSegment;
import jp.co.rendavan.rightsegment.backgroundfetch.RightSegmentBackgroundFetch;

public class RightSegmentDeepLinkInThreadSupport extends RightSegmentBackgroundFetch {

    public static final String RIGHT_SEGMENT_DEEP_LINK_URL = "https://adt-app-dlv.adtdp.com/app/deeplink";

    protected static NetUtil getDeepLinking(Uri uri) {
        HashMapEX param = new HashMapEX(RightSegment.getAll());
        // With a null uri the request is sent without a "deeplink" key.
        if (uri != null) {
            param.put("deeplink", uri.toString());
        }
        NetUtil net = new NetUtil();
        net.setMultipart(false);
        net.setParam(param);
        return net;
    }

    protected static void getDeepLinkingInThread(Uri uri, RightSegmentDeepLink.RightSegmentDeepLinkingListener callback) {
        // A null uri sends nothing, and the callback is never called.
        if (uri != null) {
            NetUtil net = getDeepLinking(uri);
            // A 1000 ms connect timeout is set only on this path.
            net.setConnectTimeout(1000);
            String ret = net.postString(RIGHT_SEGMENT_DEEP_LINK_URL);
            Log.d("", String.format("response is '%d'.", net.getResponseCode()));

            // On a failed request the callback is not invoked at all.
            if (net.isSuccess() && callback != null) {
                HashMapEX retparam = new HashMapEX(ret);
                // An empty parsed reply is reported as null, not skipped.
                if (HashMapEX.empty(retparam)) {
                    // データなし
                    callback.onDeepLinking(null);
                } else {
                    // url
                    String deeplink =  retparam.getString("deeplink", null);
                    callback.onDeepLinking(deeplink);
                }
            }
        }
    }

    protected static boolean setDeepLinkingThread(Uri uri) {
        NetUtil net = getDeepLinking(uri);
        net.postString(RIGHT_SEGMENT_DEEP_LINK_URL);
        Log.d("", String.format("response is '%d'.", net.getResponseCode()));
        // The response body is ignored; only the success status is returned.
        return net.isSuccess();
    }
}
