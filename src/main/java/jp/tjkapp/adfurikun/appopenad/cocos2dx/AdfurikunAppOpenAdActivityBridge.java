/*
 * Connects Cocos2d-x native code to app-open ads. Native callers create, load, play and destroy
 * ads by app ID through static methods, and the SDK's listener events come back through native
 * callback methods. Requests that touch an ad are posted to the activity's UI thread, while
 * results are posted to the Cocos GL thread. All state is static and shared by every bridge
 * instance: the ad map, the last activity and a lifecycle flag. Constructing a new bridge after
 * onActivityDestroy rebuilds every cached ad against the new activity.
 */
package jp.tjkapp.adfurikun.appopenad.cocos2dx;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunAppOpenAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunAppOpenAdListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.AppOpenAdData;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdfurikunAppOpenAdActivityBridge {

    /**
     * Sent with VERSION_NAME to AdfurikunSdk.setPlatformInfo after each initialize call.
     */
    private static final String PLATFORM_TYPE = "cocos";
    private static final String VERSION_NAME = "1.5.0";

    /**
     * Keyed by app ID, so there is at most one ad per ID; being static, it outlives each activity
     * instance. Read on the game thread and written on the UI thread.
     */
    private static ConcurrentHashMap<String,AdfurikunAppOpenAd> mAppOpenAdMap = new ConcurrentHashMap<String,AdfurikunAppOpenAd>();

    /**
     * Holds one of the three LIFECYCLE_ values below, or 0 before any lifecycle call; only the
     * constructor reads it.
     */
    private static int mActivityLifecycleState;
    private static int LIFECYCLE_RESUME = 1;
    private static int LIFECYCLE_PAUSE = 2;
    private static int LIFECYCLE_DESTROY = 3;
    /**
     * Last activity given to a constructor; UI-thread requests are silently dropped while it is
     * null, and new ads and play calls are bound to it.
     */
    private static Activity mActivity;

    public AdfurikunAppOpenAdActivityBridge(Activity activity) {
        mActivity = activity;

        // Only a bridge created after onActivityDestroy rebuilds ads; on a first launch the state
        // is 0 and the constructor just stores the activity.
        if( !( mActivityLifecycleState == LIFECYCLE_DESTROY ) ) { return; }

        try {
            if ( !mAppOpenAdMap.isEmpty() ) {
                // Each old ad is destroyed and its ID kept, then the map is cleared, then each ID
                // is initialized again so fresh ads bind to the new activity; initializeWithAppID
                // only creates an ad when the ID is absent, so the clear must come first.
                List<String> appIdList = new ArrayList<String>();
                for (Map.Entry<String,AdfurikunAppOpenAd> entry : mAppOpenAdMap.entrySet()) {
                    appIdList.add(entry.getKey());
                    entry.getValue().destroy();
                }

                mAppOpenAdMap.clear();

                for (int i=0;i<appIdList.size();i++) {
                    initializeWithAppID(appIdList.get(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tries drawable first and falls back to mipmap when the result is 0 or less; getIdentifier
     * returns 0 for no match, and a null context gives -1 from both lookups.
     */
    private static int getAppLogoIconResourceId(Context context, String fileName){
        int resourceId =  getResourceIdentifier(context, fileName, "drawable");

        if(resourceId <= 0){
            resourceId =  getResourceIdentifier(context, fileName, "mipmap");
        }

        return resourceId;
    }

    private static int getResourceIdentifier(Context context, String fileName, String folderName){
        int resourceId = -1;
        if(context != null) {
            resourceId = context.getResources().getIdentifier(fileName, folderName, context.getPackageName());
        }

        return resourceId;
    }


    public static void initializeWithAppID(final String appId) {
        initializeWithAppID(appId, null);
    }


    /**
     * The work is posted to the UI thread and reuses an existing ad for the ID, so a second call
     * initializes the same ad again instead of creating another.
     */
    public static void initializeWithAppID(final String appId, final String params) {
        runOnUiThread(mActivity, new Runnable(){
            @Override
            public void run() {
                AdfurikunAppOpenAd appOpenAd = null;
                if( mAppOpenAdMap.containsKey(appId) ) {
                    appOpenAd = mAppOpenAdMap.get(appId);
                } else {
                    appOpenAd = new AdfurikunAppOpenAd(appId, mActivity);
                    // The delegate is bound to this app ID, so every event from this ad reaches
                    // native code tagged with it.
                    appOpenAd.setAdfurikunAppOpenAdListener(new AdfurikunAppOpenAdDelegate(appId));
                    mAppOpenAdMap.put(appId, appOpenAd);
                }

                appOpenAd.initialize(null);

                AdfurikunSdk.setPlatformInfo(PLATFORM_TYPE, VERSION_NAME);
            }
        });
    }

    /**
     * Answers on the calling thread without posting; an ID whose initialize is still queued on the
     * UI thread has no entry yet and reports false.
     */
    public static boolean isPrepared(final String appId) {
        if( mAppOpenAdMap.containsKey(appId) ) {
            return mAppOpenAdMap.get(appId).isPrepared();
        }
        return false;
    }

    /**
     * Posted to the same UI thread queue as initializeWithAppID, so a load called right after it
     * still finds the ad; an unknown ID is ignored.
     */
    public static void load(final String appId, final float timeout) {
        runOnUiThread(mActivity, new Runnable(){
            @Override
            public void run() {
                if( mAppOpenAdMap.containsKey(appId) ) {
                    // Seconds become milliseconds before the cast, so 2.7 becomes 2700 ms.
                    mAppOpenAdMap.get(appId).load((long)(timeout*1000));
                }
            }
        });
    }

    /**
     * Implemented in native code; the delegate calls these only from the GL thread, passing the
     * app ID it was created with.
     */
    public static native void onAdClose(String appId, String adNetworkKey);
    public static native void onFailedPlaying(String appId, String adNetworkKey, int reason);
    public static native void onPrepareFailure(String appId, int reason);
    public static native void onPrepareSuccess(String appId);
    public static native void onStartPlaying(String appId, String adNetworkKey);

    /**
     * Plays on the stored activity, not one chosen by the caller; an unknown ID is ignored.
     */
    public static void play(final String appId) {
        runOnUiThread(mActivity, new Runnable(){
            @Override
            public void run() {
                if( mAppOpenAdMap.containsKey(appId) ) {
                    mAppOpenAdMap.get(appId).play(mActivity);
                }
            }
        });
    }

    /**
     * Drops the callback when the activity is null or not a Cocos2dxActivity, so native code hears
     * nothing in that case.
     */
    private static void runOnGLThread(Runnable r) {
        if (mActivity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity)mActivity).runOnGLThread(r);
        }
    }

    private static void runOnUiThread(Activity activity, Runnable r) {
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    /**
     * Only records the state; cleanup happens when the next bridge is constructed.
     */
    public void onActivityDestroy() {
        mActivityLifecycleState = LIFECYCLE_DESTROY;
    }

    /**
     * Destroys and removes every ad on the calling thread rather than posting; an exception from
     * any destroy ends the loop and skips the clear.
     */
    public static void onDestroy() {
        try {
            if ( !mAppOpenAdMap.isEmpty() ) {
                for (Map.Entry<String,AdfurikunAppOpenAd> entry : mAppOpenAdMap.entrySet()) {
                    entry.getValue().destroy();
                }
            }
            mAppOpenAdMap.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Destroys one ad and drops its entry; an unknown ID does nothing.
     */
    public static void onDestroy(final String appId) {
        if( mAppOpenAdMap.containsKey(appId) ) {
            mAppOpenAdMap.get(appId).destroy();
            mAppOpenAdMap.remove(appId);
        }
    }

    /**
     * Neither this state nor RESUME triggers any work, since the constructor acts only on DESTROY.
     */
    public void onPause() {
        mActivityLifecycleState = LIFECYCLE_PAUSE;
    }

    public void onResume() {
        mActivityLifecycleState = LIFECYCLE_RESUME;
    }

    /**
     * Turns SDK listener events into GL-thread posts to the native methods, always reporting the
     * app ID given at construction rather than any ID the SDK passes in.
     */
    private static class AdfurikunAppOpenAdDelegate implements AdfurikunAppOpenAdListener {

        private String mAppId = ""; //store appid

        public AdfurikunAppOpenAdDelegate(String appId) {
            mAppId = appId;
        }

        @Override
        public void onAdClose(AppOpenAdData appOpenAdData) {
            // Copied into a final local so the anonymous Runnable can capture it.
            final AppOpenAdData _appOpenAdData = appOpenAdData;

            runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    AdfurikunAppOpenAdActivityBridge.onAdClose(mAppId, _appOpenAdData.getAdnetworkKey());
                }
            });
        }

        @Override
        public void onFailedPlaying(AppOpenAdData appOpenAdData, AdfurikunMovieError adfurikunMovieError) {
            final AdfurikunMovieError _adfurikunMovieError = adfurikunMovieError;
            final AppOpenAdData _appOpenAdData = appOpenAdData;

            runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    // A null error object is reported as reason -1; otherwise the SDK error code
                    // is passed on.
                    int reason;
                    if (null != _adfurikunMovieError) {
                        reason = _adfurikunMovieError.getErrorCode();
                    } else {
                        reason = -1;
                    }

                    AdfurikunAppOpenAdActivityBridge.onFailedPlaying(mAppId, _appOpenAdData.getAdnetworkKey(), reason);
                }
            });
        }

        @Override
        public void onPrepareFailure(String appId, AdfurikunMovieError adfurikunMovieError) {
            final AdfurikunMovieError _adfurikunMovieError = adfurikunMovieError;

            runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    // Same -1 fallback for a null error as in onFailedPlaying.
                    int reason;
                    if (null != _adfurikunMovieError) {
                        reason = _adfurikunMovieError.getErrorCode();
                    } else {
                        reason = -1;
                    }

                    AdfurikunAppOpenAdActivityBridge.onPrepareFailure(mAppId, reason);
                }
            });
        }

        @Override
        public void onPrepareSuccess(String appId) {
            runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    AdfurikunAppOpenAdActivityBridge.onPrepareSuccess(mAppId);
                }
            });
        }

        @Override
        public void onStartPlaying(AppOpenAdData appOpenAdData) {
            final AppOpenAdData _appOpenAdData = appOpenAdData;

            runOnGLThread(new Runnable(){
                @Override
                public void run() {
                    AdfurikunAppOpenAdActivityBridge.onStartPlaying(mAppId, _appOpenAdData.getAdnetworkKey());
                }
            });
        }
    }
}
