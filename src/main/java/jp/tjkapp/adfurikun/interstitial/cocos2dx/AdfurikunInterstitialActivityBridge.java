/*
 * Connects a cocos2d-x game to Adfurikun interstitial ads. The game calls static methods keyed by
 * app ID, and these create, load, play and destroy one AdfurikunInter per ID on the Android UI
 * thread. Each ad's listener sends its events back to native code on the GL thread. Every call
 * shares the static ad map and the static activity, and initializeWithAppID must have run for an
 * ID before the other calls do anything for it. The lifecycle methods only record a state, which
 * the next constructor reads to rebuild the ads for a new activity.
 */
package jp.tjkapp.adfurikun.interstitial.cocos2dx;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunInter;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunInterListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.InterData;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdfurikunInterstitialActivityBridge {
	/**
	 * The state starts at 0, which matches none of these constants, so the first construction
	 * never rebuilds anything.
	 */
	private static int LIFECYCLE_RESUME = 1;
	private static int LIFECYCLE_PAUSE = 2;
	private static int LIFECYCLE_DESTROY = 3;
	private static int mActivityLifecycleState;

	private static final String PLATFORM_TYPE = "cocos";
	private static final String VERSION_NAME = "1.5.0";

	/**
	 * The activity and ads are static and shared by all instances, and each constructor replaces
	 * the activity. The map is read and changed on the game thread and the UI thread, so each
	 * call gets an ad once and acts on what it got.
	 */
	private static Activity mActivity;
	private static ConcurrentHashMap<String, AdfurikunInter> mInterstitialMap = new ConcurrentHashMap<String, AdfurikunInter>();

	public AdfurikunInterstitialActivityBridge(Activity activity) {
		mActivity = activity;

		// Ads created for a destroyed activity are rebuilt for the new one
		if (mActivityLifecycleState == LIFECYCLE_DESTROY) {
            try {
                // IDs are collected before the map is cleared, because clearing first would lose
                // the keys needed to rebuild.
                if (!mInterstitialMap.isEmpty()) {
                    ArrayList<String> appIDs = new ArrayList<String>();
                    Set<Entry<String, AdfurikunInter>> set = mInterstitialMap.entrySet();
                    Iterator<Entry<String, AdfurikunInter>> i = set.iterator();
                    while (i.hasNext()) {
                        Entry<String, AdfurikunInter> entry = i.next();
                        appIDs.add(entry.getKey());
                        entry.getValue().onDestroy();
                    }
                    // Clearing must come before re-initializing, since initializeWithAppID skips
                    // IDs already in the map and would keep the destroyed ads.
                    mInterstitialMap.clear();
                    for (int k = 0; k < appIDs.size(); k++) {
                        // Each rebuild is posted to the UI thread and reads mActivity when it
                        // runs, so the new ads attach to the activity just assigned above.
                        initializeWithAppID(appIDs.get(k));
                    }
                }
            } catch (Exception e) {
            }
		}
	}

	public void onActivityDestroy() {
		mActivityLifecycleState = LIFECYCLE_DESTROY;
	}

	public void onPause() {
		mActivityLifecycleState = LIFECYCLE_PAUSE;
	}

	public void onResume() {
		mActivityLifecycleState = LIFECYCLE_RESUME;
	}

	/**
	 * Creation is posted rather than done here, so the ad exists only after the UI thread runs it.
	 * If mActivity is null, the whole call is dropped.
	 */
	public static void initializeWithAppID(final String appId) {
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {
				// A repeated ID keeps its existing ad and listener, but the platform info below is
				// set on every call.
				if (!mInterstitialMap.containsKey(appId)) {
					AdfurikunInter inter = new AdfurikunInter(appId, mActivity, true);
					inter.setAdfurikunInterListener(new AdfurikunInterDelegate(appId));
					mInterstitialMap.put(appId, inter);
				}

				AdfurikunSdk.setPlatformInfo(PLATFORM_TYPE, VERSION_NAME);
			}
		});
	}

	/**
	 * Runs on the caller's thread and returns false for an unknown ID. It also returns false right
	 * after initializeWithAppID, before the posted creation has run.
	 */
	public static boolean isPrepared(String appId) {
		AdfurikunInter inter = mInterstitialMap.get(appId);
		if (inter != null) {
			return inter.isPrepared();
		}

		return false;
	}

	public static void load(final String appId) {
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {
				AdfurikunInter inter = mInterstitialMap.get(appId);
				if (inter != null) {
					inter.load();
				}
			}
		});
	}

	/**
	 * The timeout is passed to the SDK unchanged, with no unit conversion.
	 */
	public static void loadWithTimeout(final String appId, final float timeout) {
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {
				AdfurikunInter inter = mInterstitialMap.get(appId);
				if (inter != null) {
					inter.loadWithTimeout(timeout);
				}
			}
		});
	}

	/**
	 * Unlike load and play, this acts at once on the caller's thread, so it does nothing if the ad
	 * has not been created yet.
	 */
	public static void setTrackingId(String appId, HashMap<String, String> map) {
		AdfurikunInter inter = mInterstitialMap.get(appId);
		if (inter != null) {
			inter.setTrackingId(map);
		}
	}

	public static void play(final String appId) {
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {
				AdfurikunInter inter = mInterstitialMap.get(appId);
				if (inter != null) {
					inter.play();
				}
			}
		});
	}

	public static void play(final String appId, final HashMap<String, String> customParams) {
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {
				AdfurikunInter inter = mInterstitialMap.get(appId);
				if (inter != null) {
					inter.play(customParams);
				}
			}
		});
	}

	/**
	 * Destroys every ad and empties the map. Any ID must go through initializeWithAppID again
	 * before it can be used.
	 */
	public static void onDestroy() {
        try {
            if (!mInterstitialMap.isEmpty()) {
                Set<Entry<String, AdfurikunInter>> set = mInterstitialMap.entrySet();
                Iterator<Entry<String, AdfurikunInter>> i = set.iterator();
                while (i.hasNext()) {
                    Entry<String, AdfurikunInter> entry = i.next();
                    entry.getValue().onDestroy();
                }
            }
            mInterstitialMap.clear();
        } catch (Exception e) {
        }
	}

	/**
	 * An unknown ID is ignored. A known one is destroyed before it is removed, so the SDK object
	 * is released either way.
	 */
	public static void onDestroy(final String appId) {
		AdfurikunInter inter = mInterstitialMap.get(appId);
		if (inter != null) {
			inter.onDestroy();
			mInterstitialMap.remove(appId);
		}
	}

	/**
	 * If the activity is not a Cocos2dxActivity, the runnable is dropped, and native code never
	 * receives the event.
	 */
	private static void runOnGLThread(Runnable r) {
		if (mActivity instanceof Cocos2dxActivity) {
			((Cocos2dxActivity) mActivity).runOnGLThread(r);
		}
	}

	private static void runOnUiThread(Activity activity, Runnable r) {
		if (activity != null) {
			activity.runOnUiThread(r);
		}
	}

	/**
	 * Each delegate carries its ad's ID, so one set of native callbacks can tell the ads apart.
	 */
	private static class AdfurikunInterDelegate implements AdfurikunInterListener {
		private String mAppId;

		public AdfurikunInterDelegate(String appId) {
			mAppId = appId;
		}

		@Override
		public void onPrepareSuccess(final boolean isManualMode) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AdfurikunInterstitialActivityBridge.onPrepareSuccess(mAppId, isManualMode);
				}
			});
		}

		@Override
		public void onPrepareFailure(final AdfurikunMovieError adfurikunMovieError) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// -1 is sent when the SDK passes no error object.
					int errorCode = -1;
					if (adfurikunMovieError != null) {
						errorCode = adfurikunMovieError.getErrorCode();
					}
					AdfurikunInterstitialActivityBridge.onPrepareFailure(mAppId, errorCode);
				}
			});
		}

		@Override
		public void onStartPlaying(final InterData data) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// The InterData captured here is read later on the GL thread, not when the SDK
					// calls back.
					AdfurikunInterstitialActivityBridge.onStartPlaying(mAppId, data.getAdnetworkKey());
				}
			});
		}

		@Override
		public void onFinishedPlaying(final InterData data) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AdfurikunInterstitialActivityBridge.onFinishedPlaying(mAppId, data.getAdnetworkKey());
				}
			});

		}

		@Override
		public void onAdClose(final InterData data) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AdfurikunInterstitialActivityBridge.onAdClose(mAppId, data.getAdnetworkKey());
				}
			});
		}

		@Override
		public void onFailedPlaying(final InterData data, final AdfurikunMovieError adfurikunMovieError) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					AdfurikunInterstitialActivityBridge.onFailedPlaying(mAppId, data.getAdnetworkKey());
				}
			});
		}
	}

	/**
	 * These are implemented in the game's native library and are only called through the delegate
	 * on the GL thread.
	 */
	public native static void onPrepareSuccess(String appId, boolean isManualMode);
	public native static void onPrepareFailure(String appId, int errorCode);
	public native static void onStartPlaying(String appId, String adnetworkKey);
	public native static void onFinishedPlaying(String appId, String adnetworkKey);
	public native static void onAdClose(String appId, String adnetworkKey);
	public native static void onFailedPlaying(String appId, String adnetworkKey);

}
