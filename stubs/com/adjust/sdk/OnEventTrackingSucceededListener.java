package com.adjust.sdk;

/**
 * Stand-in for Adjust's OnEventTrackingSucceededListener.
 */
public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
