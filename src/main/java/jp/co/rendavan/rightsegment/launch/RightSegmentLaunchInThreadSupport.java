/*
 * Posts all RightSegment values to the launch info endpoint. It stops on a failed request, an
 * empty reply or a "start" value other than 1. Otherwise it marks the app as launched and opens
 * the returned "url" through RightSegment.launchInThread. The String overload opens the browser
 * only when Resource has a context.
 */
package jp.co.rendavan.rightsegment.launch;

import jp.co.rendavan.android.BrowserUtil;
import jp.co.rendavan.android.HashMapEX;
import jp.co.rendavan.android.Logger;
import jp.co.rendavan.android.Resource;
import jp.co.rendavan.android.net.NetUtil;
import jp.co.rendavan.rightsegment.RightSegment;
import jp.co.rendavan.rightsegment.deeplink.RightSegmentDeepLink;

public class RightSegmentLaunchInThreadSupport extends RightSegmentDeepLink {

    public static final String RIGHT_SEGMENT_LAUNCH_URL = "https://adt-app-api.adtdp.com/app/info";

    protected static void launchInThread() {
        NetUtil net = new NetUtil();
        net.setMultipart(false);
        net.setParam(new HashMapEX(RightSegment.getAll()));
        String ret = net.postString(RIGHT_SEGMENT_LAUNCH_URL);

        // Logging is the only trace of a failure; no exception or status reaches the caller.
        if (!net.isSuccess()) {
            Logger.trace(RightSegmentLaunch.class, "launchInThread", "response '%d' code is not valid.", net.getResponseCode());
            return;
        }
        HashMapEX retparam = new HashMapEX(ret);
        if (HashMapEX.empty(retparam)) {
            Logger.trace(RightSegmentLaunch.class, "launchInThread", "response is empty.");
            return;
        }
        int start = retparam.getInteger("start");
        Logger.trace(RightSegmentLaunch.class, "launchInThread", "start is '%d'", start);
        // Only start == 1 goes on; e.g. 0 logs and returns before the launched flag is set.
        if (start != 1) {
            Logger.trace(RightSegmentLaunch.class, "launchInThread", "launch is not start.");
            return;
        }
        // The flag is set before the url check, so a reply with start 1 but no url still counts as
        // launched.
        RightSegment.setLaunched(true);

        String url = retparam.getString("url");
        Logger.trace(RightSegmentLaunch.class, "launchInThread", "url is '%s'.", url);
        // A missing url ends here, after the launched flag was already set.
        if (url == null) {
            Logger.trace(RightSegmentLaunch.class, "launchInThread","url is not valid.");
            return;
        }
        RightSegment.launchInThread(url);
    }

    protected static boolean launchInThread(String url) {
        // Without a context nothing is opened and false is returned.
        if (!Resource.hasContext()) {
            return false;
        }
        return BrowserUtil.launch(url);
    }
}
