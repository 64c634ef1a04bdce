/*
 * Connects a Cocos2d-x game to the Adfurikun native ad SDK through static methods that the game
 * calls by app ID. Each app ID maps to one AdfurikunNativeAd in a concurrent map. Calls are posted
 * to the Android UI thread, and SDK listener callbacks are posted back to the GL thread and passed
 * to the native methods. All ad views share one static FrameLayout: init adds it to the activity
 * hidden, the frame methods size the ad and move the frame by its margins, and showAd makes it
 * visible and plays. An app ID must be initialised before load, frame or show calls for it do
 * anything.
 */
package jp.tjkapp.adfurikun.nativead.cocos2dx;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdfurikunNativeAdActivityBridge {

    /**
     * Platform name and version handed to the SDK on every init.
     */
    private static final String PLATFORM_TYPE = "cocos";

    private static final String VERSION_NAME = "1.5.0";

    /**
     * Single container shared by every ad view. init creates it if null, and the constructor
     * resets it to null after an activity destroy so that init builds a new one.
     */
    public static FrameLayout mFrameLayout = null;
    // Read on the game thread and written on the UI thread.
    private static ConcurrentHashMap<String, AdfurikunNativeAd> mNativeAdMap = new ConcurrentHashMap<String, AdfurikunNativeAd>();
    /**
     * Custom params stored by loadWithCustomParam and taken once by the next showAd for the same
     * app ID.
     */
    private static ConcurrentHashMap<String, HashMap<String, String>> mCustomParamsMap = new ConcurrentHashMap<String, HashMap<String, String>>();
    /**
     * Set only by the constructor; while it is null, runOnUiThread and runOnGLThread drop their
     * work silently.
     */
    private static Activity mActivity = null;

    /**
     * Only the destroy state is tested, in the constructor; resume and pause are only recorded.
     */
    private static int LIFECYCLE_RESUME = 1;
    private static int LIFECYCLE_PAUSE = 2;
    private static int LIFECYCLE_DESTROY = 3;

    /**
     * Static, so it outlives the activity instance. Its default of 0 matches none of the
     * constants, so the first construction does no rebuild.
     */
    private static int mActivityLifecycleState;

    /**
     * Last position and size passed to init.
     */
    private static int mPointX;
    private static int mPointY;
    private static int mWidth;
    private static int mHeight;

    /**
     * Returns null for an unknown app ID, and every public caller skips its work in that case.
     */
    private static AdfurikunNativeAd getAdfurikunNativeAd(String appId) {
        if (mNativeAdMap.containsKey(appId)) {
            return mNativeAdMap.get(appId);
        }

        return null;
    }

    /**
     * init runs later on the UI thread, so the map has no entry yet when this returns. A load
     * issued at once from the game thread reads the map on that thread, can find nothing, and does
     * nothing.
     */
    public static void initializeWithAppID(final String appId) {
        runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                init(appId, 0, 0, 0, 0);
            }
        });
    }

    /**
     * Same as the one-argument form, but with the position and size given in pixels.
     */
    public static void initializeWithAppID(final String appId, final int pointX, final int pointY, final int width, final int height) {
        runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                init(appId, pointX, pointY, width, height);
            }
        });
    }

    /**
     * Runs on the UI thread. Builds the ad, registers the listeners, places the frame in the
     * activity and hides it.
     */
    private static void init(String appId, int pointX, int pointY, int width, int height) {
        AdfurikunSdk.setPlatformInfo(PLATFORM_TYPE, VERSION_NAME);
        // Re-initialising an app ID destroys the previous ad before a new instance replaces it in
        // the map.
        if (mNativeAdMap.containsKey(appId)) {
            AdfurikunNativeAd removeAd = mNativeAdMap.get(appId);
            if (removeAd != null) {
                removeAd.onDestroy();
                mNativeAdMap.remove(appId);
            }
        }

        // The one-argument initializer passes 0 for width and height here, so a frame method is
        // needed afterwards to size the ad.
        AdfurikunNativeAd nativeAd = new AdfurikunNativeAd(mActivity, appId, width, height);
        nativeAd.setAdfurikunNativeAdLoadListener(new AdfurikunNativeAdLoadDelegate());
        nativeAd.setAdfurikunNativeAdVideoListener(new AdfurikunNativeAdVideoDelegate());
        mNativeAdMap.put(appId, nativeAd);

        if (mFrameLayout == null) {
            mFrameLayout = new FrameLayout(mActivity);
        }

        // Detaches the ad view from any old parent, because setFrame attaches it only when it has
        // no parent.
        View nativeAdView = nativeAd.getNativeAdView();
        if (nativeAdView != null) {
            ViewGroup materialParent = (ViewGroup) nativeAdView.getParent();
            if (materialParent != null) {
                materialParent.removeView(nativeAdView);
            }
        }

        // These params belong to the frame itself; the point becomes its left and top margins.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = pointX;
        lp.topMargin = pointY;

        // The same frame is re-added on every init, and adding a view that already has a parent
        // throws IllegalStateException, so it is detached first.
        ViewGroup frameParent = (ViewGroup) mFrameLayout.getParent();
        if (frameParent != null) {
            frameParent.removeView(mFrameLayout);
        }

        mActivity.addContentView(mFrameLayout, lp);

        // The frame stays hidden until showAd.
        setFrameLayoutVisible(false);

        mPointX = pointX;
        mPointY = pointY;
        mWidth = width;
        mHeight = height;
    }

    /**
     * The map lookup happens on the calling thread and the view work on the UI thread. Hiding the
     * frame hides every ad that shares it, not just this one.
     */
    public static void disableAd(final String appId) {
        final AdfurikunNativeAd nativeAd = getAdfurikunNativeAd(appId);
        if (nativeAd != null && nativeAd.getNativeAdView() != null) {
            runOnUiThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    if (mFrameLayout != null) {
                        View nativeAdView = nativeAd.getNativeAdView();
                        ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                        if (parent != null) {
                            parent.removeView(nativeAdView);
                        }
                        // Called after the view is detached from the frame.
                        nativeAd.releaseNativeAdView();
                        setFrameLayoutVisible(false);
                    }
                }
            });
        }
    }

    public static void load(final String appId) {
        final AdfurikunNativeAd nativeAd = getAdfurikunNativeAd(appId);
        if (nativeAd != null) {
            runOnUiThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    nativeAd.load();
                }
            });
        }
    }

    /**
     * The params are stored, not passed to the load; they reach the SDK at the next showAd. A null
     * or empty map is ignored and leaves any earlier params in place.
     */
    public static void loadWithCustomParam(String appId, HashMap<String, String> customParam, final float timeout) {
        final AdfurikunNativeAd nativeAd = getAdfurikunNativeAd(appId);
        if (nativeAd != null) {
            setCustomParams(appId, customParam);
            runOnUiThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    nativeAd.loadWithTimeout(timeout);
                }
            });
        }
    }

    public static void loadWithTimeout(String appId, final float timeout) {
        final AdfurikunNativeAd nativeAd = getAdfurikunNativeAd(appId);
        if (nativeAd != null) {
            runOnUiThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    nativeAd.loadWithTimeout(timeout);
                }
            });
        }
    }

    /**
     * Scales a rectangle from game units (viewW by viewH) to decor-view pixels and flips y, so
     * pointY is the ad's top edge measured from the bottom. Example: with a 640x960 game view and
     * a 1080x1920 screen, pointY 960 and height 100 give a top margin of 0, w 1080 and h 200.
     */
    public static void setConvertFrame(String appId, final float viewW, final float viewH, final float pointX, final float pointY, final float width, final float height) {
        final AdfurikunNativeAd nativeAd = getAdfurikunNativeAd(appId);
        if (nativeAd != null) {
            runOnUiThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    float y = viewH - pointY;

                    // getViewSize gives 0x0 before the decor view is laid out, which makes every
                    // size and position here 0.
                    Point size = getViewSize(mActivity);
                    float rateW = width / viewW;
                    float rateH = height / viewH;

                    int w = (int) (size.x * rateW);
                    int h = (int) (size.y * rateH);

                    int x = (int) (size.x * (pointX / viewW));
                    int py = (int) (size.y * (y / viewH));

                    setFrame(nativeAd, x, py, w, h);
                }
            });
        }
    }

    /**
     * Position and size are already in pixels and are used without scaling.
     */
    public static void setFrame(String appId, final int pointX, final int pointY, final int width, final int height) {
        final AdfurikunNativeAd nativeAd = getAdfurikunNativeAd(appId);
        if (nativeAd != null) {
            runOnUiThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    setFrame(nativeAd, pointX, pointY, width, height);
                }
            });
        }
    }

    /**
     * Resizes the ad in the SDK, attaches its view to the shared frame if it is detached, then
     * moves the whole frame. Does nothing until init has created the frame.
     */
    private static void setFrame(AdfurikunNativeAd nativeAd, int pointX, int pointY, int width, int height) {
        if (mFrameLayout != null) {
            nativeAd.changeAdSize(width, height);

            View adMaterial = nativeAd.getNativeAdView();
            if (adMaterial != null && adMaterial.getParent() == null) {
                mFrameLayout.addView(adMaterial);
            }

            // Reuses the frame's params from addContentView in init. setLayoutParams is what
            // requests a relayout with the new margins.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFrameLayout.getLayoutParams();
            lp.leftMargin = pointX;
            lp.topMargin = pointY;
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            mFrameLayout.setLayoutParams(lp);
        }
    }

    /**
     * Uses the full screen width, with height scaled by adH/viewH. verticalGravity is compared
     * with VerticalGravity ordinals, and TOP or any unknown value gives y 0. Example: screen
     * height 1920, viewH 960 and adH 100 give h 200; BOTTOM gives y 1720 and CENTER gives y 860.
     */
    public static void setFitWidthFrame(String appId, final float viewH, final float adH, final int verticalGravity) {
        final AdfurikunNativeAd nativeAd = getAdfurikunNativeAd(appId);
        if (nativeAd != null) {
            runOnUiThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    Point size = getViewSize(mActivity);
                    float rateH = adH / viewH;

                    int w = size.x;
                    int h = (int) (size.y * rateH);

                    int y = 0;
                    if(verticalGravity == VerticalGravity.CENTER.ordinal()) {
                        y = (int) (size.y*0.5 - h*0.5);
                    } else if(verticalGravity == VerticalGravity.BOTTOM.ordinal()) {
                        y = size.y - h;
                    }

                    setFrame(nativeAd, 0, y, w, h);
                }
            });
        }
    }

    /**
     * Scales both sides, then places by gravity ordinals, with LEFT/TOP or any unknown value at 0.
     * Example: screen width 1080, viewW 640 and adW 320 give w 540; CENTER gives x 270 and RIGHT
     * gives x 540.
     */
    public static void setFrameGravity(String appId, final float viewW, final float viewH, final float adW, final float adH, final int horizontalGravity, final int verticalGravity) {
        final AdfurikunNativeAd nativeAd = getAdfurikunNativeAd(appId);
        if (nativeAd != null) {
            runOnUiThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    Point size = getViewSize(mActivity);
                    float rateW = adW / viewW;
                    float rateH = adH / viewH;

                    int w = (int) (size.x * rateW);
                    int h = (int) (size.y * rateH);

                    int x = 0;
                    if(horizontalGravity == HorizontalGravity.CENTER.ordinal()) {
                        x = (int) (size.x*0.5 - w*0.5);
                    } else if (horizontalGravity == HorizontalGravity.RIGHT.ordinal()) {
                        x = size.x - w;
                    }

                    int y = 0;
                    if(verticalGravity == VerticalGravity.CENTER.ordinal()) {
                        y = (int) (size.y*0.5 - h*0.5);
                    } else if(verticalGravity == VerticalGravity.BOTTOM.ordinal()) {
                        y = size.y - h;
                    }

                    setFrame(nativeAd, x, y, w, h);
                }
            });
        }
    }

    /**
     * The frame is shown before play starts. The custom params are consumed here and are null when
     * none were stored.
     */
    public static void showAd(final String appId) {
        final AdfurikunNativeAd nativeAd = getAdfurikunNativeAd(appId);

        if (nativeAd != null) {
            runOnUiThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    setFrameLayoutVisible(true);
                    nativeAd.play(getCustomParams(appId));
                }
            });
        }
    }

    /**
     * Removing the entry makes the params one-shot. Any exception yields null.
     */
    private static HashMap<String, String> getCustomParams(String appId) {
        HashMap<String, String> result = null;

        try {
            if (mCustomParamsMap.containsKey(appId)) {
                result = (HashMap<String, String>) mCustomParamsMap.remove(appId);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Only a non-empty map replaces the stored params.
     */
    private static void setCustomParams(String appId, HashMap<String, String> customParams) {
        try {
            if (customParams != null && !customParams.isEmpty()) {
                mCustomParamsMap.put(appId, customParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * bringToFront raises the frame above its sibling views. INVISIBLE hides it but keeps its
     * place in layout.
     */
    private static void setFrameLayoutVisible(boolean show) {
        if (mFrameLayout != null) {
            if (show) {
                mFrameLayout.setVisibility(View.VISIBLE);
                mFrameLayout.bringToFront();
            } else {
                mFrameLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Pixel size of the window's decor view at the time of the call.
     */
    private static Point getViewSize(Activity activity) {
        Point viewSize = new Point(0, 0);
        View cocos2dx_view = activity.getWindow().getDecorView();
        int w = cocos2dx_view.getWidth();
        int h = cocos2dx_view.getHeight();
        viewSize.set(w, h);

        return viewSize;
    }

    /**
     * Runs on the calling thread. It destroys the ad and drops its params, but, unlike removeAd,
     * it leaves the view in the frame and does not call AdfurikunSdk.removeAppId.
     */
    public static void onDestroy(String appId) {
        if (mNativeAdMap.containsKey(appId)) {
            AdfurikunNativeAd removeAd = mNativeAdMap.get(appId);
            removeAd.onDestroy();
            mNativeAdMap.remove(appId);
            mCustomParamsMap.remove(appId);
        }
    }

    /**
     * disableAd only posts the view detach to the UI thread, so the detach runs after the destroy
     * and the map removal here, on the captured ad. removeAppId is called even when the ID is
     * unknown. Stored custom params are left in the map.
     */
    public static void removeAd(String appId) {
        AdfurikunNativeAd removeAd = getAdfurikunNativeAd(appId);
        if (removeAd != null) {
            disableAd(appId);
            removeAd.onDestroy();
            mNativeAdMap.remove(appId);
        }
        AdfurikunSdk.removeAppId(appId);
    }

    /**
     * After removeAd has run for every key, clearing the two maps also drops custom params that
     * removeAd left behind.
     */
    public static void onDestroy() {
        if (!mNativeAdMap.isEmpty()) {
            // removeAd modifies the map, so iterate over a copy of the keys
            for (String key : new ArrayList<String>(mNativeAdMap.keySet())) {
                removeAd(key);
            }
            mNativeAdMap.clear();
            mCustomParamsMap.clear();
        }
    }

    /**
     * Drops the runnable when there is no activity or it is not a Cocos2dxActivity; the native
     * callbacks are then never called.
     */
    private static void runOnGLThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            if(activity instanceof Cocos2dxActivity) {
                Cocos2dxActivity cocos2dxActivity = (Cocos2dxActivity) activity;
                cocos2dxActivity.runOnGLThread(runnable);
            }
        }
    }

    private static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Error types cross to native code as ordinals of the SDK's error enum, so the native side
     * depends on that enum's order.
     */
    private static class AdfurikunNativeAdLoadDelegate implements AdfurikunNativeAdLoadListener {
        @Override
        public void onNativeAdLoadError(final AdfurikunMovieError errorObject, final String appId) {
            runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    AdfurikunNativeAdActivityBridge.onNativeAdLoadError(appId, errorObject.getErrorType().ordinal());
                }
            });
        }

        @Override
        public void onNativeAdLoadFinish(AdfurikunNativeAdInfo adInfo, final String appId) {
            // The lookup runs on the callback's thread. If the ad has left the map by then,
            // OTHER_ERROR is reported instead of success.
            final AdfurikunNativeAd nativeAd = getAdfurikunNativeAd(appId);
            runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    if (nativeAd != null) {
                        AdfurikunNativeAdActivityBridge.onNativeAdLoadFinish(appId);
                    } else {
                        int errorType = AdfurikunMovieError.MovieErrorType.OTHER_ERROR.ordinal();
                        AdfurikunNativeAdActivityBridge.onNativeAdLoadError(appId, errorType);
                    }
                }
            });
        }
    }

    /**
     * Forwards every playback event to the native side on the GL thread, with errors as enum
     * ordinals.
     */
    private static class AdfurikunNativeAdVideoDelegate implements AdfurikunNativeAdVideoListener {
        @Override
        public void onNativeAdViewPlayStart(final String appId) {
            runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    onNativeAdPlayStart(appId);
                }
            });
        }

        @Override
        public void onNativeAdViewPlayFinish(final String appId, final boolean isVideoAd) {
            runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    onNativeAdPlayFinish(appId, isVideoAd);
                }
            });
        }

        @Override
        public void onNativeAdViewPlayFail(final String appId, final AdfurikunMovieError errorObject) {
            runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    onNativeAdPlayFail(appId, errorObject.getErrorType().ordinal());
                }
            });
        }

        @Override
        public void onNativeAdViewClicked(final String appId) {
            runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    onNativeAdClicked(appId);
                }
            });
        }
    }

    /**
     * Unlike the other calls, this runs on the caller's thread, without posting to the UI thread.
     */
    public static void setTrackingId(String appId, HashMap<String, String> trackingId) {
        AdfurikunNativeAd nativeAd = getAdfurikunNativeAd(appId);
        if (nativeAd != null) {
            nativeAd.setTrackingId(trackingId);
        }
    }

    /**
     * JNI entry points on the game side, reached only through the GL-thread posts above.
     */
    public static native void onNativeAdLoadError(String appId, int errorType);

    public static native void onNativeAdLoadFinish(String appId);

    public static native void onNativeAdPlayStart(String appId);

    public static native void onNativeAdPlayFinish(String appId, boolean isVideoAd);

    public static native void onNativeAdPlayFail(String appId, int errorType);

    public static native void onNativeAdClicked(String appId);

    /**
     * Stores the activity in a static field, so every static method acts on the most recently
     * constructed activity.
     */
    public AdfurikunNativeAdActivityBridge(Activity activity) {
        mActivity = activity;

        // Recreate the ads that belonged to the destroyed activity, in a frame that init makes
        // anew for this one
        if (mActivityLifecycleState == LIFECYCLE_DESTROY) {
            // The old frame belonged to the destroyed activity's view tree.
            mFrameLayout = null;
            try {
                if (!mNativeAdMap.isEmpty()) {
                    ArrayList<String> keyArray = new ArrayList<String>();
                    for (Map.Entry<String, AdfurikunNativeAd> entry : mNativeAdMap.entrySet()) {
                        keyArray.add(entry.getKey());
                        // Old ads are destroyed, and each ID is re-initialised through a UI-thread
                        // post with zero position and size, so frames must be set again. Any
                        // exception is swallowed.
                        entry.getValue().onDestroy();
                    }
                    mNativeAdMap.clear();

                    for (int i = 0; i < keyArray.size(); i++) {
                        String key = keyArray.get(i);
                        initializeWithAppID(key);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records the state only; nothing in this class reacts to resume.
     */
    public void onResume() {
        mActivityLifecycleState = LIFECYCLE_RESUME;
    }

    public void onPause() {
        mActivityLifecycleState = LIFECYCLE_PAUSE;
    }

    /**
     * Makes the next construction rebuild the ads for the new activity.
     */
    public void onActivityDestroy() {
        mActivityLifecycleState = LIFECYCLE_DESTROY;
    }

    /**
     * The game passes these as ints, so the ordinals 0, 1 and 2 are part of the interface; LEFT
     * and TOP are also the fallback for unknown values.
     */
    public enum HorizontalGravity {
        LEFT, CENTER, RIGHT,
    }

    public enum VerticalGravity {
        TOP, CENTER, BOTTOM,
    }
}
