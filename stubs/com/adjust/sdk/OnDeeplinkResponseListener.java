package com.adjust.sdk;

/**
 * Stand-in for Adjust's OnDeeplinkResponseListener.
 */
public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(android.net.Uri deeplink);
}
