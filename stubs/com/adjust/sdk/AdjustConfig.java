package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for Adjust's configuration: it keeps what it is given.
 */
public class AdjustConfig {
    private final String mAppToken;
    private final String mEnvironment;
    private LogLevel mLogLevel;
    private boolean mSendInBackground;
    OnAttributionChangedListener attributionChangedListener;
    OnEventTrackingSucceededListener eventTrackingSucceededListener;
    OnEventTrackingFailedListener eventTrackingFailedListener;
    OnSessionTrackingSucceededListener sessionTrackingSucceededListener;
    OnSessionTrackingFailedListener sessionTrackingFailedListener;
    OnDeeplinkResponseListener deeplinkResponseListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        mAppToken = appToken;
        mEnvironment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        mLogLevel = logLevel;
    }

    public void setSendInBackground(boolean sendInBackground) {
        mSendInBackground = sendInBackground;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionChangedListener = listener;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
        eventTrackingSucceededListener = listener;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
        eventTrackingFailedListener = listener;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        sessionTrackingSucceededListener = listener;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
        sessionTrackingFailedListener = listener;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        deeplinkResponseListener = listener;
    }

    @Override
    public String toString() {
        return "appToken=" + mAppToken + " environment=" + mEnvironment + " logLevel=" + mLogLevel
                + " sendInBackground=" + mSendInBackground;
    }
}
