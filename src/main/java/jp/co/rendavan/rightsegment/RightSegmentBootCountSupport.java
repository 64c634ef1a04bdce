/*
 * Counts app launches, where a launch is a return to the foreground after a full background
 * period, and keeps the count both in Config and in the parameter map. startBootMonitoring
 * registers one listener that raises the count and sends a startup event.
 */
package jp.co.rendavan.rightsegment;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.rendavan.android.Config;

public class RightSegmentBootCountSupport extends RightSegmentIDFASupport {
	
	protected final static String KEY_BOOTCNT = "bootcnt";
	
	/**
	 * 起動回数を返します。
	 * 
	 * @return	起動回数
	 */
	public static int getBootCount() {
		return Config.getInt(KEY_BOOTCNT, 0);
	}
	
	private static void incrementBootCount() {
		int bootCount = getBootCount() + 1;
		// Written to Config and then to the bootcnt parameter, so both agree; for example 4
		// becomes 5 in each.
		Config.set(KEY_BOOTCNT, bootCount);
		RightSegment.setParam(KEY_BOOTCNT, bootCount);
	}
	
	protected static void startBootMonitoring() {
		// The static field stops a second listener from being added on repeated calls.
		if(sAppStateListener == null) {
			sAppStateListener = new AppStateListener() {
				private AtomicBoolean mIsForeground = new AtomicBoolean(false);
				
				@Override
				public void onBecomeActive() {
					
					// getAndSet returns the old flag, so only the first onBecomeActive since the
					// last onEnterBackground counts; a return within the three-second delay
					// cancels onEnterBackground and is not counted.
					if(!mIsForeground.getAndSet(true)) {
						// この時間枠で最初のバックグランドからの復帰
						incrementBootCount();
						RightSegment.sendEvent("startup");
					}
				}
				
				@Override
				public void onEnterBackground() {
					mIsForeground.set(false);
				}
				
				@Override
				public void mayEnterBackground() {
				}
			};
			addAppStateListener(sAppStateListener);
		}
	}
	
	// 起動回数監視用リスナー
	private static AppStateListener sAppStateListener;
	
}
