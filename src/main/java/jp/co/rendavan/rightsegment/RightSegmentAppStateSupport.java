/*
 * Tracks whether any app activity is started by counting start and stop callbacks. It tells
 * registered AppStateListener objects when the app becomes active, when it may be leaving, and,
 * three seconds after the last stop, when it has entered the background. Lifecycle callbacks need
 * API 14, so on older versions nothing is registered and listeners get no calls. The count, the
 * listener pool and one main-thread Handler are shared static state, and a start before the delay
 * ends cancels the pending background call.
 */
package jp.co.rendavan.rightsegment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.rendavan.android.ListenerPool;
import jp.co.rendavan.rightsegment.browser.RightSegmentBrowserSupport;

public class RightSegmentAppStateSupport extends RightSegmentBrowserSupport {
	
	public static interface AppStateListener {
		public void onBecomeActive();
		public void onEnterBackground();
		public void mayEnterBackground();
	}
	
	/**
	 * Three seconds, 3000 ms, between the last activity stop and onEnterBackground.
	 */
	private final static long DELAY_IN_MILLIS = TimeUnit.SECONDS.toMillis(3);
	private static ListenerPool<AppStateListener> sListeners = new ListenerPool<AppStateListener>();
	/**
	 * Number of started activities; above zero means foreground.
	 */
	private static AtomicInteger sStartedActivityNum = new AtomicInteger(0);
	/**
	 * Bound to the main looper, so the delayed background call runs on the UI thread.
	 */
	private static Handler sUiThreadHandler = new Handler(Looper.getMainLooper());
	private static Object sLifecycleCallback;		// 型をAPI14未満のApplication.ActivityLifecycleCallbacksにしてしまうとAPI14未満で落ちる
	
	// initialize()から呼び出される
	@TargetApi(14)
	protected static void startAppStateMonitoring(Application app) {
		
		// On versions below API 14 this does nothing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 重複起動を避ける
			if(sLifecycleCallback == null) {
				// Storing the callback in the static field makes repeat calls skip registration,
				// even with another Application.
				sLifecycleCallback = createLifecycleCallbacks();
				app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)sLifecycleCallback);
			}
		}
	}
	
	/**
	 * アクティビティLifecycle監視リスナーを追加します。
	 * 
	 * @param listener	アクティビティLifecycle監視リスナー
	 */
	public static void addAppStateListener(AppStateListener listener) {
		sListeners.add(listener);
	}
	
	/**
	 * アクティビティLifecycle監視リスナーを削除します。
	 * 
	 * @param listener	削除用のアクティビティLifecycle監視リスナー
	 * @return	true アクティビティLifecycle監視リスナーを削除できた
	 */
	public static boolean removeAppStateListener(AppStateListener listener) {
		return sListeners.remove(listener);
	}
	
	/**
	 * フォアグラウンドかどうかを返します。
	 * 
	 * @return	true フォグラウンドである
	 */
	public static boolean isForeground(){
		// Already false during the three-second delay after the last stop.
		return sStartedActivityNum.get() > 0;
	}
	
	@TargetApi(14)
	private static Object createLifecycleCallbacks() {
		
		return new Application.ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStarted(Activity activity) {
				
				// getAndIncrement returns the count before this start, so only the step up from
				// zero fires onBecomeActive; going 0 to 1 notifies, 1 to 2 does not. Any pending
				// background call is cancelled first.
				if (sStartedActivityNum.getAndIncrement() <= 0) {
					cancelNotifyEnterBackground();
					sListeners.notifyAll(new ListenerPool.Callback<RightSegmentAppStateSupport.AppStateListener, Void>() {
						@Override
						public void call(AppStateListener listener, Void param) {
							listener.onBecomeActive();
						}
					}, null);
				}
			}
			
			@Override
			public void onActivityStopped(Activity activity) {
				
				// decrementAndGet returns the count after this stop, so only the step down to zero
				// acts. When one activity opens another, the new one starts before the old one
				// stops, so the count goes 1, 2, 1 and nothing is scheduled.
				if (sStartedActivityNum.decrementAndGet() <= 0) {
					scheduleNotifyEnterBackground();
					sListeners.notifyAll(new ListenerPool.Callback<RightSegmentAppStateSupport.AppStateListener, Void>() {
						@Override
						public void call(AppStateListener listener, Void param) {
							listener.mayEnterBackground();
						}
					}, null);
				}
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		};
	}
	
	private static void scheduleNotifyEnterBackground() {
		
		sUiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// Runs unless a start within DELAY_IN_MILLIS cancels it; the count is not checked
				// again here.
				sListeners.notifyAll(new ListenerPool.Callback<RightSegmentAppStateSupport.AppStateListener, Void>() {
					@Override
					public void call(AppStateListener listener, Void param) {
						listener.onEnterBackground();
					}
				}, null);
			}
		}, DELAY_IN_MILLIS);
	}
	
	private static void cancelNotifyEnterBackground() {
		// Passing null clears every pending post on this Handler, which here can only be the
		// background notification.
		sUiThreadHandler.removeCallbacksAndMessages(null);
	}
	
}
