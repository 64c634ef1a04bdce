package com.adjust.sdk;

/**
 * Stand-in for Adjust's OnSessionTrackingFailedListener.
 */
public interface OnSessionTrackingFailedListener {
    void onFinishedSessionTrackingFailed(AdjustSessionFailure failureResponseData);
}
