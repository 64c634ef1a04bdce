/*
 * Reads the advertising ID once, off the main thread, and stores it with the limit-ad-tracking
 * flag as parameters.
 */
package jp.co.rendavan.rightsegment;

import android.annotation.TargetApi;
import android.os.Looper;

import jp.co.rendavan.android.Logger;
import jp.co.rendavan.android.ad.AdvertisingIdClientUtil;

public class RightSegmentIDFASupport extends RightSegmentAppStateSupport {
	
	/**
	 * Cached after the first read made off the main thread; while it is null, each call may try
	 * again.
	 */
	protected static String advid = null;
	
	
	/**
	 * AdvertisingId（Google Play Service 用ID）を設定します。
	 */
	@TargetApi(3)
	public static void setAdvertisingId() {
		
		if(advid != null) {
			Logger.trace(RightSegmentIDFASupport.class, "setAdvertisingId", "advid is already set.");
		} else if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			// メインスレッド上では取得しない
			Logger.trace(RightSegmentIDFASupport.class, "setAdvertisingId", "thread is main thread.");
		} else {
			// If the read gives null, advid stays null and the next call off the main thread reads
			// again.
			advid = AdvertisingIdClientUtil.getId();
			RightSegment.setParam("advid", advid);
			// optout is "1" when limit ad tracking is enabled, else "0".
			RightSegment.setParam("optout", AdvertisingIdClientUtil.isLimitAdTrackingEnabled() ? "1" : "0");
		}
	}
	
	
}
