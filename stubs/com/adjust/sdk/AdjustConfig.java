package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for Adjust's configuration: it keeps the settings that a run shows (toString). The
 * listeners would hear Adjust's servers, which this stand-in has none of, so none is kept.
 */
public class AdjustConfig {
    private final String mAppToken;
    private final String mEnvironment;
    private LogLevel mLogLevel;
    private boolean mSendInBackground;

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
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
    }

    @Override
    public String toString() {
        return "appToken=" + mAppToken + " environment=" + mEnvironment + " logLevel=" + mLogLevel
                + " sendInBackground=" + mSendInBackground;
    }
}
