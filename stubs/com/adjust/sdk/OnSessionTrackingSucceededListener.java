package com.adjust.sdk;

/**
 * Stand-in for Adjust's OnSessionTrackingSucceededListener.
 */
public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData);
}
