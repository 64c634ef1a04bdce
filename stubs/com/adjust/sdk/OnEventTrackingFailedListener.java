package com.adjust.sdk;

/**
 * Stand-in for Adjust's OnEventTrackingFailedListener.
 */
public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
