/*
 * Exposes RightSegmentBrowser's URL setter and transparency flags through the event class chain,
 * passing each call on unchanged.
 */
package jp.co.rendavan.rightsegment.browser;

import jp.co.rendavan.rightsegment.event.RightSegmentEvent;

public class RightSegmentBrowserSupport extends RightSegmentEvent {

    protected static void setBrowserUrl(String url) {
        RightSegmentBrowser.setBrowserUrl(url);
    }

    public static boolean setTransparent(boolean transparent) {
        return RightSegmentBrowser.setTransparent(transparent);
    }

    public static boolean getTransparent() {
        return RightSegmentBrowser.getTransparent();
    }
}
