/*
 * sendEvent hands the post to RendaVanSDK.execute and returns true at once. The worker merges the
 * shared RightSegment values with the event's keys, posts them to the event URL and logs the
 * response.
 */
package jp.co.rendavan.rightsegment.event;

import android.util.Log;

import jp.co.rendavan.RendaVanSDK;
import jp.co.rendavan.android.HashMapEX;
import jp.co.rendavan.android.Logger;
import jp.co.rendavan.android.net.NetUtil;
import jp.co.rendavan.rightsegment.RightSegment;
import jp.co.rendavan.rightsegment.launch.RightSegmentLaunch;

public class RightSegmentEventInThreadSupport extends RightSegmentLaunch {

    public static final String RIGHT_SEGMENT_EVENT_URL = "https://adt-app-api.adtdp.com/app/event";

    protected static String url = null;

    protected static void setUrl(String mUrl) {
        url = mUrl;
    }

    protected static boolean sendEvent(final HashMapEX data) {

        RendaVanSDK.execute(new Runnable() {
            @Override
            public void run() {
                sendEventInThread(data);
            }
        });
        // True means only that the task was handed over, not that the post succeeded.
        return true;
    }

    protected static boolean sendEventInThread(HashMapEX param) {
        // Falls back to the default URL on first use unless setUrl was called.
        if (url == null) {
            url = RIGHT_SEGMENT_EVENT_URL;
        }

        HashMapEX data = new HashMapEX(RightSegment.getAll());
        // Keys from the event replace same-named keys from getAll.
        data.set(param);  // 引数のデータを上書きする

        NetUtil net = new NetUtil();
        net.setMultipart(false);
        net.setParam(data);
        String ret = net.postString(url);
        Logger.trace(RightSegmentEventInThreadSupport.class, "sendEventInThread","response is '%s'.", ret);
        Log.d("", String.format("response is '%d'.", net.getResponseCode()));
        // True is returned even when the post failed.
        return true;
    }
}
