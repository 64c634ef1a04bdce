package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Adjust's event: its token, callback parameters and revenue.
 */
public class AdjustEvent {
    private final String mToken;
    private final Map<String, String> mCallbackParameters = new LinkedHashMap<>();
    private Double mRevenue;
    private String mCurrency;

    public AdjustEvent(String eventToken) {
        mToken = eventToken;
    }

    /**
     * Keeps any pair, even null or empty; Adjust's own skips an invalid one.
     */
    public void addCallbackParameter(String key, String value) {
        mCallbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        mRevenue = revenue;
        mCurrency = currency;
    }

    @Override
    public String toString() {
        return mToken + " " + mCallbackParameters + (mRevenue != null ? " revenue=" + mRevenue + " " + mCurrency : "");
    }
}
