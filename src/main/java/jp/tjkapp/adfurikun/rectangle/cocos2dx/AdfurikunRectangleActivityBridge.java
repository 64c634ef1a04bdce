/*
 * Bridges a Cocos2d-x game to the ad SDK's rectangle ad views, keyed by app ID. Calls from the
 * game thread look up the rectangle in a static map and post the real work to the Android UI
 * thread. SDK listener callbacks are posted back to the GL thread and forwarded to native methods.
 * Every rectangle view sits in one shared FrameLayout added to the activity's content; it is
 * placed by changing that frame's margins and stays invisible until showAd. The expected order is
 * initializeWithAppID, then a load call, then a frame setter and showAd; custom params stored at
 * load are used by the next show only.
 */
package jp.tjkapp.adfurikun.rectangle.cocos2dx;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRectangle;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRectangleAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRectangleLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRectangleVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressWarnings("ALL")
public class AdfurikunRectangleActivityBridge {
    /**
     * Sent to AdfurikunSdk.setPlatformInfo at the start of every init.
     */
    private static final String VERSION_NAME = "1.5.0";
    private static final String PLATFORM_TYPE = "cocos";
    /**
     * Shared by every static method and replaced by each new bridge instance. All UI-thread and
     * GL-thread posts go through it, so while it is null those posts are silently dropped.
     */
    private static Activity mActivity;
    // Read on the game thread and written on the UI thread.
    private static ConcurrentHashMap<String, AdfurikunRectangle> mRectangleMap = new ConcurrentHashMap<String, AdfurikunRectangle>();
    /**
     * Filled by loadWithCustomParam and emptied per app ID by getCustomParams during showAd, so a
     * stored set of params applies to one play only.
     */
    private static ConcurrentHashMap<String, HashMap<String, String>> mCustomParamsMap = new ConcurrentHashMap<String, HashMap<String, String>>();
    /**
     * One frame holds every rectangle view, so moving it in setFrame moves all rectangles
     * together. Init creates it when null and re-attaches it to the current activity.
     */
    public static FrameLayout mFrameLayout = null;
    /**
     * Only LIFECYCLE_DESTROY is ever read, by the constructor. The field starts at 0, which
     * matches no state, so the first bridge built never recreates anything.
     */
    private static int LIFECYCLE_RESUME  = 1;
    private static int LIFECYCLE_PAUSE   = 2;
    private static int LIFECYCLE_DESTROY = 3;
    private static int mActivityLifecycleState;

    public AdfurikunRectangleActivityBridge(Activity activity) {
        mActivity = activity;
        // The previous activity was destroyed: recreate every rectangle for the new activity, in a
        // frame that init makes anew for it
        if (mActivityLifecycleState == LIFECYCLE_DESTROY) {
            // Nulling the frame makes init build a new frame for the new activity instead of
            // reusing one that belongs to the destroyed activity's view tree.
            mFrameLayout = null;
            try {
                if (mRectangleMap.isEmpty() == false) {
                    // The keys are copied out before the map is cleared, because each later init
                    // call looks the ID up again and must find no stale entry.
                    ArrayList<String> appidArray = new ArrayList<String>();
                    Iterator<Map.Entry<String, AdfurikunRectangle>> map_entries = mRectangleMap.entrySet().iterator();
                    while (map_entries.hasNext()) {
                        Map.Entry<String, AdfurikunRectangle> entry = map_entries.next();
                        appidArray.add(entry.getKey());
                        entry.getValue().onDestroy();
                    }
                    mRectangleMap.clear();

                    // initializeWithAppID only posts to the UI thread, so recreation runs later.
                    // Each rectangle comes back at position 0,0 with size 0x0 until a frame setter
                    // is called again.
                    for (int i = 0; i < appidArray.size(); i++) {
                        initializeWithAppID(appidArray.get(i));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only records the state. No ads are paused or resumed here.
     */
    public void onResume() {
        mActivityLifecycleState = LIFECYCLE_RESUME;
    }

    public void onPause() {
        mActivityLifecycleState = LIFECYCLE_PAUSE;
    }

    /**
     * The constructor of the next bridge instance reads this state and rebuilds the rectangles.
     */
    public void onActivityDestroy() {
        mActivityLifecycleState = LIFECYCLE_DESTROY;
    }

    /**
     * Implemented on the native side. The delegates below call these only through runOnGLThread,
     * so they always run on the GL thread.
     */
    public static native void onRectangleLoadFinish(String appId);
    public static native void onRectangleLoadError(String appId, int code);
    public static native void onRectanglePlayStart(String appId);
    public static native void onRectanglePlayFinish(String appId, boolean isTransited);
    public static native void onRectanglePlayFail(String appId, int code);
    public static native void onRectangleClicked(String appId);

    /**
     * One delegate instance is made per rectangle in init. The SDK gives it the app ID, and the
     * delegate passes that ID through to native code.
     */
    private static class AdfurikunRectangleLoadDelegate implements AdfurikunRectangleLoadListener {
        @Override
        public void onRectangleLoadFinish(AdfurikunRectangleAdInfo adfurikunRectangleAdInfo, final String appId) {
            // The lookup runs on the SDK's callback thread. If the ID was removed after loading
            // began, the game gets a load error with the OTHER_ERROR ordinal instead of a finish.
            final AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);
            runOnGLThread(mActivity,
                new Runnable() {
                    public void run() {
                        if (rectangle != null) {
                            AdfurikunRectangleActivityBridge.onRectangleLoadFinish(appId);
                        } else {
                            AdfurikunRectangleActivityBridge.onRectangleLoadError(appId, AdfurikunMovieError.MovieErrorType.OTHER_ERROR.ordinal());
                        }
                    }
                }
            );
        }

        @Override
        public void onRectangleLoadError(final AdfurikunMovieError adfurikunMovieError, final String appId) {
            runOnGLThread(mActivity,
                new Runnable() {
                    public void run() {
                        // Error codes cross to native code as enum ordinals, so the native side
                        // must list the error types in the same order.
                        AdfurikunRectangleActivityBridge.onRectangleLoadError(appId, adfurikunMovieError.getErrorType().ordinal());
                    }
                }
            );
        }
    }

    /**
     * Forwards each playback event unchanged, with the app ID, to the matching native method on
     * the GL thread.
     */
    private static class AdfurikunRectangleVideoDelegate implements AdfurikunRectangleVideoListener {
        @Override
        public void onRectangleViewPlayStart(final String appId) {
            runOnGLThread(mActivity,
                new Runnable() {
                    public void run() {
                        AdfurikunRectangleActivityBridge.onRectanglePlayStart(appId);
                    }
                }
            );
        }

        @Override
        public void onRectangleViewPlayFinish(final String appId, final boolean isTransited) {
            runOnGLThread(mActivity,
                new Runnable() {
                    public void run() {
                        AdfurikunRectangleActivityBridge.onRectanglePlayFinish(appId, isTransited);
                    }
                }
            );
        }

        @Override
        public void onRectangleViewPlayFail(final String appId, final AdfurikunMovieError errorObject) {
            runOnGLThread(mActivity,
                new Runnable() {
                    public void run() {
                        AdfurikunRectangleActivityBridge.onRectanglePlayFail(appId, errorObject.getErrorType().ordinal());
                    }
                }
            );
        }

        @Override
        public void onRectangleViewClicked(final String appId) {
            runOnGLThread(mActivity,
                new Runnable() {
                    public void run() {
                        AdfurikunRectangleActivityBridge.onRectangleClicked(appId);
                    }
                }
            );
        }
    }

    /**
     * Creates the rectangle with size 0x0 at position 0,0. The real size comes later from
     * changeAdSize in setFrame.
     */
    public static void initializeWithAppID(final String appId) {
        runOnUiThread(mActivity,
            new Runnable() {
                public void run() {
                    init(appId, 0, 0, 0, 0);
                }
            }
        );
    }

    public static void initializeWithAppID(final String appId, final int pointX, final int pointY,
                                           final int width, final int height) {

        runOnUiThread(mActivity,
            new Runnable() {
                public void run() {
                    init(appId, pointX, pointY, width, height);
                }
            }
        );
    }

    /**
     * Runs on the UI thread only, because it builds views and attaches them to the activity.
     */
    private static void init(String appId, int pointX, int pointY, int width, int height) {
        AdfurikunSdk.setPlatformInfo(PLATFORM_TYPE, VERSION_NAME);

        // A second init with the same ID destroys the old rectangle first, so each app ID has at
        // most one live rectangle.
        if (mRectangleMap.containsKey(appId)) {
            AdfurikunRectangle rectangle = mRectangleMap.get(appId);

            if (rectangle != null) {
                rectangle.onDestroy();
                mRectangleMap.remove(appId);
            }
        }

        final AdfurikunRectangle rectangle = new AdfurikunRectangle(mActivity, appId, width, height);
        rectangle.setAdfurikunRectangleLoadListener(new AdfurikunRectangleLoadDelegate());
        rectangle.setAdfurikunRectangleVideoListener(new AdfurikunRectangleVideoDelegate());
        mRectangleMap.put(appId, rectangle);

        // Created once and reused, so later app IDs share the frame made by the first init.
        if (mFrameLayout == null) {
            mFrameLayout = new FrameLayout(mActivity);
        }

        // Detaches the new view from any parent, because setFrame adds a view to the frame only
        // when it has no parent.
        View video = rectangle.getRectangleView();
        if (video != null) {
            ViewGroup parent = (ViewGroup)video.getParent();
            if (parent != null) {
                parent.removeView(video);
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = pointX;
        params.topMargin = pointY;

        // The frame is removed and added again with new params on every init, so the position from
        // the most recent init applies to every rectangle in it.
        ViewGroup parent = (ViewGroup)mFrameLayout.getParent();
        if (parent != null) {
            parent.removeView(mFrameLayout);
        }
        mActivity.addContentView(mFrameLayout, params);

        // Hidden right after attaching; only showAd makes it visible.
        setFrameLayoutVisible(false);

        mPointX = pointX;
        mPointY = pointY;
        mWidth = width;
        mHeight = height;
    }

    /**
     * disableAd only posts the view removal; its runnable holds the rectangle, so it still runs
     * after the map entry is gone. The SDK's app ID is removed even when no rectangle exists for
     * it.
     */
    public static void removeAd(String appId) {
        AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);
        if (rectangle != null) {
            disableAd(appId);
            rectangle.onDestroy();
            mRectangleMap.remove(appId);
        }

        AdfurikunSdk.removeAppId(appId);
    }

    /**
     * Destroys the rectangle and drops its stored params. Unlike removeAd, it does not detach the
     * view or remove the app ID from the SDK.
     */
    public static void onDestroy(String appId) {
        if (mRectangleMap.containsKey(appId)) {
            mRectangleMap.get(appId).onDestroy();
            mRectangleMap.remove(appId);
            mCustomParamsMap.remove(appId);
        }
    }

    /**
     * Each app ID goes through removeAd, so its view is detached and its SDK app ID removed before
     * the maps are cleared.
     */
    public static void onDestroy() {
        if (mRectangleMap.isEmpty() == false) {
            Set<String> appidSet = mRectangleMap.keySet();
            // removeAd removes entries from the map, so iterate over a copy of the keys
            for (String appId : new ArrayList<String>(appidSet)) {
                removeAd(appId);
            }
            mRectangleMap.clear();
            mCustomParamsMap.clear();
        }
    }

    /**
     * The params are stored at once on the calling thread, and only the load is posted. Null or
     * empty params are not stored, so params left from an earlier call would still reach the next
     * showAd.
     */
    public static void loadWithCustomParam(String appId, HashMap<String, String> params, final float timeout) {
        final AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);

        if (rectangle != null) {
            setCustomParams(appId, params);

            runOnUiThread(mActivity,
                    new Runnable() {
                        public void run() {
                            rectangle.loadWithTimeout(timeout);
                        }
                    }
            );
        }
    }

    /**
     * Like load, it does nothing for an unknown app ID.
     */
    public static void loadWithTimeout(String appId, final float timeout) {
        final AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);

        if (rectangle != null) {
            runOnUiThread(mActivity,
                new Runnable() {
                    public void run() {
                        rectangle.loadWithTimeout(timeout);
                    }
                }
            );
        }
    }

    public static void load(String appId) {
        final AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);

        if (rectangle != null) {
            runOnUiThread(mActivity,
                new Runnable() {
                    public void run() {
                        rectangle.load();
                    }
                }
            );
        }
    }

    /**
     * The frame is made visible and raised before play starts. Stored custom params are used up
     * here, and the SDK gets null when none were stored.
     */
    public static void showAd(final String appId) {
        final AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);

        if (rectangle != null) {
            runOnUiThread(mActivity,
                new Runnable() {
                    public void run() {
                    setFrameLayoutVisible(true);
                    rectangle.play(getCustomParams(appId));
                }
                }
            );
        }
    }

    /**
     * The view is checked on the calling thread and fetched again on the UI thread. Hiding the
     * frame hides every rectangle in it, not just this one.
     */
    public static void disableAd(final String appId) {
        final AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);

        if (rectangle != null && rectangle.getRectangleView() != null) {
            runOnUiThread(mActivity,
                new Runnable() {
                    public void run() {
                        if (mFrameLayout != null) {
                            View video = rectangle.getRectangleView();
                            ViewGroup parent = (ViewGroup) video.getParent();
                            if (parent != null) {
                                parent.removeView(video);
                            }
                            rectangle.releaseRectangleView();

                            setFrameLayoutVisible(false);
                        }
                    }
                }
            );
        }
    }

    /**
     * Returns null for an unknown app ID; every public entry point uses this to ignore such IDs.
     */
    private static AdfurikunRectangle getAdfurikunRectangle(String appId) {
        if (mRectangleMap.containsKey(appId)) {
            return mRectangleMap.get(appId);
        } else {
            return null;
        }
    }

    /**
     * Remove both returns the params and deletes them, so the next showAd for the same ID gets
     * null unless a load stores new ones.
     */
    private static HashMap<String, String> getCustomParams(String appId) {
        try {
            if (mCustomParamsMap.containsKey(appId)) {
                return mCustomParamsMap.remove(appId);
            }
        } catch (Exception e) {}

        return null;
    }

    private static void setCustomParams(String appId, HashMap<String, String> customParams) {
        try {
            if (customParams != null && customParams.isEmpty() == false) {
                mCustomParamsMap.put(appId, customParams);
            }
        } catch (Exception e) {}
    }

    /**
     * Unlike the other entry points, this call runs directly on the calling thread instead of
     * being posted to the UI thread.
     */
    public static void setTrackingId(String appId, HashMap<String, String> params) {
        final AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);

        if (rectangle != null) {
            rectangle.setTrackingId(params);
        }
    }

    /**
     * When the activity is null or is not a Cocos2dxActivity, the runnable is dropped, and the
     * native callbacks never fire.
     */
    private static void runOnGLThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            if (activity instanceof Cocos2dxActivity) {
                ((Cocos2dxActivity) activity).runOnGLThread(runnable);
            }
        }
    }

    private static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Returns the decor view's size in pixels. Before the first layout pass this is 0x0, and then
     * every size scaled from it is 0.
     */
    private static Point getViewSize(Activity activity) {
        Point size = new Point(0, 0);
        Window window = activity.getWindow();
        View view = window.getDecorView();
        size.set(view.getWidth(), view.getHeight());
        return size;
    }

    private static int mPointX;
    private static int mPointY;
    private static int mWidth;
    private static int mHeight;

    /**
     * Native code passes these as int ordinals. Values that are not CENTER or RIGHT (or CENTER or
     * BOTTOM) leave the offset at 0, which means the left or top edge.
     */
    public enum HorizontalGravity {
        LEFT, CENTER, RIGHT
    }

    public enum VerticalGravity {
        TOP, CENTER, BOTTOM
    }

    /**
     * Scales from game display units to view pixels. Example: display 960x640, view 1920x1080,
     * point 480,320, size 300x250 gives a flipped Y of 320, a width of 1920*300/960 = 600, a
     * height of 1080*250/640 = 421 after truncation, and a frame margin of 960,540.
     */
    public static void setConvertFrame(final String appId,
                                       final float displaySizeW,
                                       final float displaySizeH,
                                       final float pointX,
                                       final float pointY,
                                       final float width,
                                       final float height) {

        final AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);
        if (rectangle != null) {
            runOnUiThread(mActivity,
                    new Runnable() {
                        public void run() {
                            // Cocos coordinates start at the bottom; the view's start at the top
                            float _pointY = displaySizeH - pointY;
                            Point viewSize = getViewSize(mActivity);
                            int width_ = (int)(viewSize.x * (width / displaySizeW));
                            int height_ = (int)(viewSize.y * (height / displaySizeH));
                            // The point is used as the frame's top-left margin, so after the flip
                            // pointY marks the ad's top edge.
                            int pointX_ = (int)(viewSize.x * (pointX / displaySizeW));
                            int pointY_ = (int)(viewSize.y * (_pointY / displaySizeH));
                            setFrame(rectangle, pointX_, pointY_, width_, height_);
                        }
                    }
            );
        }
    }

    /**
     * Example with a 1080-pixel view width and a scaled width of 600: CENTER gives 540-300 = 240,
     * and RIGHT gives 1080-600 = 480.
     */
    public static void setFrameGravity(final String appId,
                                       final float displaySizeW,
                                       final float displaySizeH,
                                       final float width,
                                       final float height,
                                       final int horizontal,
                                       final int vertical) {

        final AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);
        if (rectangle != null) {
            runOnUiThread(mActivity,
                    new Runnable() {
                        public void run() {
                            Point viewSize = getViewSize(mActivity);
                            int width_ = (int)(viewSize.x * (width / displaySizeW));
                            int height_ = (int)(viewSize.y * (height / displaySizeH));

                            int pointX_ = 0;
                            if (horizontal == HorizontalGravity.CENTER.ordinal()) {
                                pointX_ = (int)(viewSize.x * 0.5 - width_ * 0.5);
                            } else if (horizontal == HorizontalGravity.RIGHT.ordinal()) {
                                pointX_ = (int)(viewSize.x - width_);
                            }

                            int pointY_ = 0;
                            if (vertical == VerticalGravity.CENTER.ordinal()) {
                                pointY_ = (int)(viewSize.y * 0.5 - height_ * 0.5);
                            } else if (vertical == VerticalGravity.BOTTOM.ordinal()) {
                                pointY_ = (int)(viewSize.y - height_);
                            }

                            setFrame(rectangle, pointX_, pointY_, width_, height_);
                        }
                    }
            );
        }
    }

    /**
     * Spans the full view width with X fixed at 0; only the height is scaled, and only the
     * vertical gravity places it.
     */
    public static void setFitWidthFrame(final String appId,
                                                 final float displaySizeH,
                                                 final float height,
                                                 final int vertical) {

        final AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);
        if (rectangle != null) {
            runOnUiThread(mActivity,
                    new Runnable() {
                        public void run() {
                            Point viewSize = getViewSize(mActivity);
                            int width_ = viewSize.x;
                            int height_ = (int)(viewSize.y * (height / displaySizeH));

                            int pointX_ = 0;
                            int pointY_ = 0;

                            if (vertical == VerticalGravity.CENTER.ordinal()) {
                                pointY_ = (int)(viewSize.y * 0.5 - height_ * 0.5);
                            } else if (vertical == VerticalGravity.BOTTOM.ordinal()) {
                                pointY_ = (int)(viewSize.y - height_);
                            }

                            setFrame(rectangle, pointX_, pointY_, width_, height_);
                        }
                    }
            );
        }
    }

    /**
     * Resizes the ad, adds its view to the shared frame if the view has no parent, then moves the
     * whole frame through its margins. Nothing happens while no frame exists, that is, before
     * init.
     */
    private static void setFrame(AdfurikunRectangle rectangle, int pointX, int pointY, int width, int height) {
        if (mFrameLayout != null) {
            rectangle.changeAdSize(width, height);

            View video = rectangle.getRectangleView();
            if (video != null && video.getParent() == null) {
                mFrameLayout.addView(video);
            }

            // The cast relies on the frame having been attached by init with
            // FrameLayout.LayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (FrameLayout.LayoutParams)mFrameLayout.getLayoutParams();
            layoutParams.leftMargin = pointX;
            layoutParams.topMargin = pointY;
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            // Setting the params again is what makes the view re-layout with the new margins.
            mFrameLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Takes the frame in view pixels with no scaling, unlike the convert and gravity setters.
     */
    public static void setFrame(final String appId, final int pointX, final int pointY, final int width, final int height) {
        final AdfurikunRectangle rectangle = getAdfurikunRectangle(appId);
        if (rectangle != null) {
            runOnUiThread(mActivity,
                new Runnable() {
                    public void run() {
                        setFrame(rectangle, pointX, pointY, width, height);
                    }
                }
            );
        }
    }

    /**
     * INVISIBLE keeps the frame in layout while hidden. bringToFront raises it above the other
     * views in its content parent, so it is drawn over the game's view.
     */
    private static void setFrameLayoutVisible(boolean visible) {
        if (mFrameLayout == null) return;

        if (visible) {
            mFrameLayout.setVisibility(View.VISIBLE);
            mFrameLayout.bringToFront();
        } else {
            mFrameLayout.setVisibility(View.INVISIBLE);
        }
    }
}
