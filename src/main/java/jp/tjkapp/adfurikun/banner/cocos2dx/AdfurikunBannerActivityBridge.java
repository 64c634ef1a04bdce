/*
 * Connects a cocos2d-x game to the Adfurikun banner SDK. The game calls static methods with an app
 * ID; each one looks up that ID's banner in a shared static map and posts the work to the Android
 * UI thread. That work creates, positions, shows or hides one FrameLayout that holds the banner
 * views. SDK load and video callbacks are posted back to the Cocos2dx GL thread and passed to
 * native methods. A bridge must be constructed with an Activity first, since posted work is
 * dropped while no Activity is stored, and initializeWithAppID must run before the other calls,
 * which do nothing for an unknown app ID.
 */
package jp.tjkapp.adfurikun.banner.cocos2dx;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBanner;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunBannerVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Only the constructor and the three lifecycle hooks are instance members, and even they read or
 * write static fields, so every bridge instance shares one set of banners, one layout and one
 * Activity.
 */
public class AdfurikunBannerActivityBridge {

    /**
     * Only the ordinals are used: setFrameGravity and setFitWidthFrame compare the native int
     * against them, so TOP=0, CENTER=1, BOTTOM=2, and reordering the constants changes what those
     * ints mean. Any int other than 1 or 2 acts as TOP because py starts at 0.
     */
    public enum VerticalGravity {
        TOP,
        CENTER,
        BOTTOM,
    }

    /**
     * Compared by ordinal in setFrameGravity, giving LEFT=0, CENTER=1, RIGHT=2; any int other than
     * 1 or 2 leaves px at 0, which is the same as LEFT.
     */
    public enum HorizontalGravity {
        LEFT,
        CENTER,
        RIGHT,
    }

    /**
     * Sent to the SDK by setPlatformInfo at the start of every init.
     */
    private static final String PLATFORM_TYPE = "cocos";
    private static final String VERSION_NAME = "1.5.0";

    // activity
    private static Activity mActivity = null;

    // バナー(appId, AdfurikunBanner); read on the game thread and written on the UI thread
    private static ConcurrentHashMap<String, AdfurikunBanner> mBannerMap = new ConcurrentHashMap<String, AdfurikunBanner>();

    // 拡張パラメータ(appId, HashMap<uid, tag>
    private static ConcurrentHashMap<String, HashMap<String, String>> mCustomParamsMap = new ConcurrentHashMap<String, HashMap<String, String>>();

    // 配置するレイアウト
    public static FrameLayout mFrameLayout = null;
    /**
     * Frame from the most recent init call; the constructor rebuilds every banner with these same
     * four values, so after recreation all banners share the last init's frame rather than each
     * their own.
     */
    private static int mPointX = 0;
    private static int mPointY = 0;
    private static int mWidth = 0;
    private static int mHeight = 0;

    // アクティビティのライフサイクル
    private static int mActivityLifecycleState = 0;
    /**
     * mActivityLifecycleState starts at 0, which matches none of these, so the first bridge never
     * takes the rebuild path; only LIFECYCLE_DESTROY is ever read.
     */
    private static int LIFECYCLE_RESUME = 1;
    private static int LIFECYCLE_PAUSE = 2;
    private static int LIFECYCLE_DESTROY = 3;

    /**
     * アプリIDからバナーを取得します
     *
     * @param appID アプリID
     * @return appIdに該当するバナー情報を返します。
     */
    private static AdfurikunBanner getAdfurikunBanner(final String appID) {
        // Returns null for an unknown app ID; every public caller treats null as a silent no-op
        // rather than an error.
        AdfurikunBanner banner;
        if (mBannerMap.containsKey(appID)) {
            banner = mBannerMap.get(appID);
        } else {
            banner = null;
        }
        return banner;
    }

    /**
     * コンストラクタ
     *
     * @param activity コンテキスト
     */
    public AdfurikunBannerActivityBridge(Activity activity) {

        // Assigned before the rebuild check so the runnables posted by initializeWithAppID below
        // create banners on, and add the layout to, the new Activity.
        mActivity = activity;

        // The static state outlives an Activity that is destroyed and recreated. Banners built for
        // the old Activity are destroyed and rebuilt with the same app IDs on the new one.
        // mActivity is assigned first so that the rebuild uses the new Activity, and the layout of
        // the old one is dropped so that init makes a new one.
        if (mActivityLifecycleState == LIFECYCLE_DESTROY) {
            mFrameLayout = null;
            // destroyによるアクティビティの再作成の場合、バナーを再生成する
            try {
                // Keys are copied into a list because the map is cleared before the rebuild; any
                // exception from destroying or posting is swallowed, leaving whatever state was
                // reached.
                if (!mBannerMap.isEmpty()) {
                    ArrayList<String> appIds = new ArrayList<String>();
                    for (Map.Entry<String, AdfurikunBanner> entry : mBannerMap.entrySet()) {
                        appIds.add(entry.getKey());
                        entry.getValue().onDestroy();
                    }
                    // Cleared before the init runnables run so init finds no old entry and does
                    // not call onDestroy a second time on already destroyed banners.
                    mBannerMap.clear();
                    for (String appId : appIds) {
                        // Only queues init on the UI thread, so the rebuilt banners exist in the
                        // map some time after the constructor returns.
                        initializeWithAppID(appId, mPointX, mPointY, mWidth, mHeight);
                    }
                }
            } catch (Exception e) {
                // 処理無し
            }
        }
    }

    /**
     * バナーの初期化を行います。
     * @param appID         表示するバナーに設定されたアプリID
     */
    public static void initializeWithAppID(final String appID) {
        // The banner enters mBannerMap only when the UI thread runs init, so a load or showAd
        // issued right after this on the game thread can find no banner and do nothing.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Zero size and position; the frame is expected to come later from one of the
                // setFrame variants.
                init(appID, 0, 0, 0, 0);
            }
        };
        runOnUiThread(mActivity, runnable);
    }

    /**
     * バナーの初期化を行います。
     * @param appID         表示するバナーに設定されたアプリID
     * @param px            左端のX座標
     * @param py            上側のY座標
     * @param width         バナーの幅サイズ
     * @param height        バナーの縦サイズ
     */
    public static void initializeWithAppID(final String appID,
                                           final int px,
                                           final int py,
                                           final int width,
                                           final int height) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                init(appID, px, py, width, height);
            }
        };
        runOnUiThread(mActivity, runnable);
    }

    /**
     * 独自トラッキングにジャンプしてきた場合に情報を設定します。（任意設定）
     * @param appID         表示するバナーに設定されたアプリID
     * @param info          [key: uid] ユーザーを一意に識別するID
     *                      [key: tag]  広告に設定するデータ
     */
    public static void setTrackingId(final String appID,
                                     final HashMap<String, String> info) {
        // Runs on the calling thread rather than being posted, and does nothing if init has not
        // run yet for this ID.
        AdfurikunBanner adfurikunBanner = getAdfurikunBanner(appID);
        if (adfurikunBanner != null) {
            adfurikunBanner.setTrackingId(info);
        }
    }

    /**
     * 広告ロードを実行します。
     * @param appID         表示するバナーに設定されたアプリID
     */
    public static void load(final String appID) {
        // The banner is fetched on the calling thread and captured by the runnable, so the load
        // runs on that instance even if the ID is removed or re-initialized before the UI thread
        // gets to it.
        final AdfurikunBanner banner = getAdfurikunBanner(appID);
        if (banner != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    banner.load();
                }
            };
            runOnUiThread(mActivity, runnable);
        }
    }

    /**
     * 広告ロードを実行します。
     * @param appID         表示するバナーに設定されたアプリID
     * @param time          タイムアウトになる時間（秒)
     */
    public static void loadWithTimeout(final String appID,
                                       final float time) {
        final AdfurikunBanner banner = getAdfurikunBanner(appID);
        if (banner != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Timeout is in seconds, passed through unchanged.
                    banner.loadWithTimeout(time);
                }
            };
            runOnUiThread(mActivity, runnable);
        }
    }

    /**
     * 広告ロードを実行します。
     * @param appID         表示するバナーに設定されたアプリID
     * @param customParams  [key: uid]   ユーザーを一意に識別するID
     *                      [key: tag]   広告に設定するデータ
     * @param time          タイムアウトになる時間（秒)
     */
    public static void loadWithCustomParam(final String appID,
                                           HashMap<String, String> customParams,
                                           final float time) {
        final AdfurikunBanner banner = getAdfurikunBanner(appID);
        if (banner != null) {
            // Stored now on the calling thread, not passed to the load; the next showAd for this
            // ID consumes them. A null or empty map leaves any previously stored params in place.
            setCustomParams(appID, customParams);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    banner.loadWithTimeout(time);
                }
            };
            runOnUiThread(mActivity, runnable);
        }
    }

    /**
     * フレームの設定を行います。
     * @param appID         表示するバナーに設定されたアプリID
     * @param px            左端のX座標
     * @param py            上側のY座標
     * @param width         幅のサイズ
     * @param height        高さのサイズ
     */
    public static void setFrame(final String appID, final int px, final int py, final int width, final int height) {
        final AdfurikunBanner banner = getAdfurikunBanner(appID);
        if (banner != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Posted so the private overload's view and layout changes happen on the UI
                    // thread.
                    setFrame(banner, px, py, width, height);
                }
            };
            runOnUiThread(mActivity, runnable);
        }
    }

    /**
     * フレームの設定を行います。画面サイズの変換処理を含みます。
     * @param appID                 フレーム座標設定を行うバナー
     * @param displayFrameSizeW     座標系に変換する際のフレームサイズW
     * @param displayFrameSizeH     座標系に変換する際のフレームサイズH
     *                              バナー表示フレームサイズと端末のフレームサイズが違う場合
     *                              端末の取得したフレームのサイズをdisplayFrameSizeH，displayFrameSizeWに入れ、変換を行う。
     * @param pX                    左端の座標
     * @param pY                    上端の座標
     * @param w                     幅のサイズ
     * @param h                     高さのサイズ
     */
    public static void setConvertFrame(final String appID,
                                       final float displayFrameSizeW,
                                       final float displayFrameSizeH,
                                       final float pX,
                                       final float pY,
                                       final float w,
                                       final float h) {
        final AdfurikunBanner banner = getAdfurikunBanner(appID);
        if (banner != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Flips y from a bottom-up frame to Android's top-down one. Example: frame
                    // 500x1000, pX 0, pY 250, w 250, h 100 on a 1080x1920 decor view gives pointY
                    // 750, width 540, height 192, px 0, py 1440.
                    float pointY = displayFrameSizeH - pY;

                    // The decor view reports 0x0 before its first layout, which makes every
                    // derived size and position 0.
                    Point point = getViewSize(mActivity);

                    // A zero frame size makes these ratios infinite or NaN, which the int casts
                    // below turn into Integer.MAX_VALUE or 0.
                    float wScale = w / displayFrameSizeW;
                    float hScale = h / displayFrameSizeH;

                    float wPivot = pX / displayFrameSizeW;
                    float hPivot = pointY / displayFrameSizeH;

                    int width = (int) (point.x * wScale);
                    int height = (int) (point.y * hScale);

                    int px = (int) (point.x * wPivot);
                    int py = (int) (point.y * hPivot);

                    setFrame(banner, px, py, width, height);
                }
            };
            runOnUiThread(mActivity, runnable);
        }
    }

    /**
     * フレームの設定を行います。画面サイズの変換処理を含み、レイアウト調整の機能が加わります。
     * @param appID                 フレーム座標設定を行うバナー
     * @param displayFrameSizeW     座標系に変換する際のフレームサイズW
     * @param displayFrameSizeH     座標系に変換する際のフレームサイズH
     * @param w                     幅のサイズ
     * @param h                     高さのサイズ
     * @param horizontalGravity     水平方向の調整(HorizontalGravity.LEFT=0, CENTER=1, RIGHT=2）
     * @param verticalGravity       垂直方向の調整（VerticalGravity.TOP=0, CENTER=1, BOTTOM=2）
     */
    public static void setFrameGravity(final String appID,
                                       final float displayFrameSizeW,
                                       final float displayFrameSizeH,
                                       final float w,
                                       final float h,
                                       final int horizontalGravity,
                                       final int verticalGravity) {
        final AdfurikunBanner banner = getAdfurikunBanner(appID);
        if (banner != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Point point = getViewSize(mActivity);

                    float wScale = w / displayFrameSizeW;
                    float hScale = h / displayFrameSizeH;

                    int width = (int) (point.x * wScale);
                    int height = (int) (point.y * hScale);

                    int px = 0;
                    if (horizontalGravity == HorizontalGravity.CENTER.ordinal()) {
                        // Centers on the decor width: width 540 on a 1080-wide view gives px 270.
                        px = (int)(point.x * 0.5 - width * 0.5);

                    } else if (horizontalGravity == HorizontalGravity.RIGHT.ordinal()) {
                        // Right-aligned; a width larger than the decor view gives a negative px.
                        px = point.x - width;
                    }
                    int py = 0;
                    if (verticalGravity == VerticalGravity.CENTER.ordinal()) {
                        // Centers vertically: height 192 on a 1920-high view gives py 864.
                        py = (int)(point.y * 0.5 - height * 0.5);

                    } else if (verticalGravity == VerticalGravity.BOTTOM.ordinal()) {
                        py = point.y - height;
                    }

                    setFrame(banner, px, py, width, height);
                }
            };
            runOnUiThread(mActivity, runnable);
        }
    }

    /**
     * フレームの設定を行います。画面サイズの変換処理を含み、幅を合わせ、レイアウト調整の機能が加わります。
     * @param appID                 フレーム座標設定を行うバナー
     * @param displayFrameSizeH     座標系に変換する際のフレームサイズH
     * @param h                     高さのサイズ
     * @param verticalGravity       垂直方向の調整（VerticalGravity.TOP=0, CENTER=1, BOTTOM=2）
     */
    public static void setFitWidthFrame(final String appID,
                                        final float displayFrameSizeH,
                                        final float h,
                                        final int verticalGravity) {
        final AdfurikunBanner banner = getAdfurikunBanner(appID);
        if (banner != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Point point = getViewSize(mActivity);

                    float hScale = h / displayFrameSizeH;

                    // Width is the full decor width and px stays 0, so only height and vertical
                    // gravity vary.
                    int width = point.x;
                    int height = (int) (point.y * hScale);

                    int px = 0;
                    int py = 0;
                    if (verticalGravity == VerticalGravity.CENTER.ordinal()) {
                        py = (int)(point.y * 0.5 - height * 0.5);

                    } else if (verticalGravity == VerticalGravity.BOTTOM.ordinal()) {
                        // Bottom-aligned: height 192 on a 1920-high view gives py 1728.
                        py = point.y - height;
                    }

                    setFrame(banner, px, py, width, height);
                }
            };
            runOnUiThread(mActivity, runnable);
        }
    }

    /**
     * バナーを表示します。
     * @param appID         表示するバナーに設定されたアプリID
     */
    public static void showAd(final String appID) {
        final AdfurikunBanner banner = getAdfurikunBanner(appID);
        if (banner != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The layout is made visible and raised before play. getCustomParams removes
                    // what it returns, so stored params apply to this one play only, and null is
                    // passed when none are stored.
                    setFrameLayoutVisible(true);
                    banner.play(getCustomParams(appID));
                }
            };
            runOnUiThread(mActivity, runnable);
        }
    }

    /**
     * バナーを非表示にします。
     * @param appID         非表示するバナーに設定されたアプリID
     */
    public static void disableAd(final String appID) {
        final AdfurikunBanner banner = getAdfurikunBanner(appID);
        if (banner != null) {
            // Checked on the calling thread; if there is no banner view yet, nothing is posted.
            if (banner.getBannerView() != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The layout is shared, so hiding it here hides every banner in it, not
                        // just this one.
                        if (mFrameLayout != null) {

                            View view = banner.getBannerView();
                            ViewGroup parentView = (ViewGroup) view.getParent();
                            if (parentView != null) {
                                parentView.removeView(view);
                            }
                            banner.releaseBannerView();

                            setFrameLayoutVisible(false);
                        }
                    }
                };
                runOnUiThread(mActivity, runnable);
            }
        }
    }

    /**
     * バナーを削除します。
     * @param appID         削除するバナーに設定されたアプリID
     */
    public static void removeAd(String appID) {
        AdfurikunBanner banner = getAdfurikunBanner(appID);
        if (banner != null) {
            // disableAd only queues the detach on the UI thread, while onDestroy and the map
            // removal run at once on this thread, ahead of that queued work.
            disableAd(appID);
            banner.onDestroy();
            mBannerMap.remove(appID);
        }
        // Called even when no banner was found for the ID.
        AdfurikunSdk.removeAppId(appID);
    }

    /**
     * レイアウトの設定を行います。
     * @param banner                設定するバナー
     * @param px                    左端のX座標
     * @param py                    上側のY座標
     * @param width                 幅のサイズ
     * @param height                高さのサイズ
     */
    private static void setFrame(AdfurikunBanner banner, int px, int py, int width, int height) {
        if (mFrameLayout != null) {

            // Resized before the view is attached; nothing happens at all until init has created
            // mFrameLayout.
            banner.changeAdSize(width, height);

            View view = banner.getBannerView();
            // Attached only when it has no parent, because ViewGroup.addView throws for a view
            // that already has one; this is the only place a banner view is added to the layout,
            // so showAd before any setFrame shows an empty layout.
            if (view != null && view.getParent() == null) {
                mFrameLayout.addView(view);
            }

            // Position is applied as margins on the shared layout, not on the banner view, so all
            // banners move together and the last setFrame call for any ID sets the position. The
            // cast holds because init adds the layout with FrameLayout.LayoutParams.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFrameLayout.getLayoutParams();
            layoutParams.leftMargin = px;
            layoutParams.topMargin = py;
            // Rewrites left and top with the values just set and keeps right and bottom;
            // setLayoutParams then requests a new layout pass.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            mFrameLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * アクティビティよりDestroyさせる
     */
    public static void onDestroy() {
        // Each removeAd also calls AdfurikunSdk.removeAppId and queues a detach; iterating a copy
        // of the keys avoids walking the map while removeAd deletes from it.
        if (!mBannerMap.isEmpty()) {
            // removeAdがマップから削除するため、キーのコピーを走査する
            for (String key : new ArrayList<String>(mBannerMap.keySet())) {
                removeAd(key);
            }
            mBannerMap.clear();
            mCustomParamsMap.clear();
        }
    }

    /**
     * アクティビティよりDestroyさせる。
     * @param appId               削除するバナーのID
     */
    public static void onDestroy(String appId) {
        // Unlike removeAd, this neither detaches the banner view nor calls
        // AdfurikunSdk.removeAppId, but it does drop the stored custom params.
        if (mBannerMap.containsKey(appId)) {
            mBannerMap.get(appId).onDestroy();
            mBannerMap.remove(appId);
            mCustomParamsMap.remove(appId);
        }
    }

    /**
     * フレームレイアウトの表示・非表示を行います。
     * @param isVisible             表示状態
     *                       true:表示
     *                       false:非表示
     */
    private static void setFrameLayoutVisible(boolean isVisible) {
        if (mFrameLayout == null) {
            return;
        }

        // bringToFront keeps the banner layer above other content views; INVISIBLE keeps its
        // layout space, unlike GONE.
        if (isVisible == true) {
            mFrameLayout.setVisibility(View.VISIBLE);
            mFrameLayout.bringToFront();
        } else {
            mFrameLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * AdfurikunBannerLoadListenerの機能を提供します。
     */
    private static class AdfurikunBannerLoadDelegate implements AdfurikunBannerLoadListener {

        /**
         * The error type's ordinal is what native code receives, so the order of the SDK's error
         * enum defines the ints on the native side.
         */
        @Override
        public void onBannerLoadError(final AdfurikunMovieError error, final String appID) {
            AdfurikunBannerActivityBridge.runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    AdfurikunBannerActivityBridge.onBannerLoadError(appID, error.getErrorType().ordinal());
                }
            });
        }

        @Override
        public void onBannerLoadFinish(AdfurikunBannerAdInfo adInfo, final String appID) {
            // Looked up on the callback's thread; if the ID was removed since the load started,
            // native code gets an OTHER_ERROR load error instead of a finish.
            final AdfurikunBanner banner = getAdfurikunBanner(appID);
            AdfurikunBannerActivityBridge.runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    if (banner != null) {
                        AdfurikunBannerActivityBridge.onBannerLoadFinish(appID);
                    } else {
                        AdfurikunBannerActivityBridge.onBannerLoadError(appID, AdfurikunMovieError.MovieErrorType.OTHER_ERROR.ordinal());
                    }
                }
            });
        }
    }

    /**
     * AdfurikunBannerVideoListenerの機能を提供します。
     */
    private static class AdfurikunBannerVideoDelegate implements AdfurikunBannerVideoListener {
        @Override
        public void onBannerViewClicked(final String appID) {
            AdfurikunBannerActivityBridge.runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    AdfurikunBannerActivityBridge.onBannerClicked(appID);
                }
            });
        }

        @Override
        public void onBannerViewPlayFail(final String appID, final AdfurikunMovieError error) {
            AdfurikunBannerActivityBridge.runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    AdfurikunBannerActivityBridge.onBannerPlayFail(appID, error.getErrorType().ordinal());
                }
            });
        }

        @Override
        public void onBannerViewPlayFinish(final String appID, final boolean isFinishVideo) {
            AdfurikunBannerActivityBridge.runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    AdfurikunBannerActivityBridge.onBannerPlayFinish(appID, isFinishVideo);
                }
            });
        }

        @Override
        public void onBannerViewPlayStart(final String appID) {
            AdfurikunBannerActivityBridge.runOnGLThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    AdfurikunBannerActivityBridge.onBannerPlayStart(appID);
                }
            });
        }

    }

    /**
     * Implemented in native code and, in this class, called only from runnables posted to the GL
     * thread.
     */
    public static native void onBannerClicked(String appID);
    public static native void onBannerLoadError(String appID, int errorType);
    public static native void onBannerLoadFinish(String appID);
    public static native void onBannerPlayFail(String appID, int errorType);
    public static native void onBannerPlayFinish(String appID, boolean isFinishVideo);
    public static native void onBannerPlayStart(String appID);

    /**
     * 初期化を行います。
     * @param appID         作成するバナーに設定するアプリID
     * @param px            左端のX座標
     * @param py            上側のY座標
     * @param width         バナーの幅サイズ
     * @param height        バナーの縦サイズ
     */
    private static void init(final String appID,
                             final int px, final int py,
                             final int width, final int height){

        // Runs only on the UI thread, through the runnables posted by initializeWithAppID.
        AdfurikunSdk.setPlatformInfo(PLATFORM_TYPE, VERSION_NAME);

        // Re-initializing an ID destroys its old banner and replaces it, so init can be called
        // more than once per ID.
        if (mBannerMap.containsKey(appID)) {
            AdfurikunBanner removeBanner = mBannerMap.get(appID);
            if (removeBanner != null) {
                removeBanner.onDestroy();
                mBannerMap.remove(appID);
            }
        }

        // Width and height are 0 when called from the one-argument initializeWithAppID.
        AdfurikunBanner banner = new AdfurikunBanner(mActivity, appID, width, height);
        banner.setAdfurikunBannerLoadListener(new AdfurikunBannerLoadDelegate());
        banner.setAdfurikunBannerVideoListener(new AdfurikunBannerVideoDelegate());
        mBannerMap.put(appID, banner);

        // One FrameLayout is shared by every banner and is created once per Activity.
        if (mFrameLayout == null) {
            mFrameLayout = new FrameLayout(mActivity);
        }

        // The banner view is only detached from any earlier parent here; it is attached to
        // mFrameLayout later by setFrame.
        View view = banner.getBannerView();
        if (view != null) {
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null ) {
                parentView.removeView(view);
            }
        }

        // WRAP_CONTENT sizes the layout to the banner; px and py become its margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = px;
        layoutParams.topMargin = py;

        // The shared layout is detached and re-added on every init, so each new banner moves it to
        // mActivity's content and resets its position to this call's px and py.
        ViewGroup parentLayout = (ViewGroup) mFrameLayout.getParent();
        if (parentLayout != null) {
            parentLayout.removeView(mFrameLayout);
        }
        mActivity.addContentView(mFrameLayout, layoutParams);

        // Stays hidden until showAd makes it visible.
        setFrameLayoutVisible(false);

        // Saved for the constructor's rebuild after the Activity is recreated.
        mPointX = px;
        mPointY = py;
        mWidth = width;
        mHeight = height;
    }

    /**
     * 拡張パラメータの設定を行います。
     * @param appID         設定対象のアプリID
     * @param customParams  拡張パラメータ
     */
    private static void setCustomParams(String appID, HashMap<String, String> customParams) {
        try {
            // A non-empty map replaces any earlier one for the ID and is stored by reference, so
            // later changes by the caller show up at showAd.
            if (customParams != null && !customParams.isEmpty()) {
                mCustomParamsMap.put(appID, customParams);
            }
        } catch (Exception e) {
            // 処理なし
        }
    }

    /**
     * 拡張パラメータの取得を行います。
     * @param appID         設定対象のアプリID
     */
    private static HashMap<String, String> getCustomParams(String appID) {
        try {
            if (mCustomParamsMap.containsKey(appID)) {
                // Removing on read makes the params one-shot for the next play.
                return mCustomParamsMap.remove(appID);
            }
        } catch (Exception e) {
            // 処理なし
        }
        return null;
    }

    // アクティビティの状態取得用
    public void onPause() {

        // Recorded only; no code here reacts to pause or resume.
        mActivityLifecycleState = LIFECYCLE_PAUSE;
    }

    public void onResume() {

        mActivityLifecycleState = LIFECYCLE_RESUME;
    }

    public void onActivityDestroy() {

        // Must be called on the old bridge before the new Activity constructs its bridge, or the
        // rebuild path in the constructor does not run.
        mActivityLifecycleState = LIFECYCLE_DESTROY;
    }

    /**
     * スレッドを動かします。
     * @param activity       動かそうとするスレッドのコンテキスト
     * @param runnable      動かそうとするスレッド
     */
    private static void runOnGLThread(Activity activity, final Runnable runnable) {
        // Callbacks are dropped when there is no Activity or it is not a Cocos2dxActivity, so
        // native code never hears about them.
        if (activity != null) {
            if (activity instanceof Cocos2dxActivity) {
                Cocos2dxActivity cocos2dxActivity = (Cocos2dxActivity) activity;
                cocos2dxActivity.runOnGLThread(runnable);
            }
        }
    }

    /**
     * スレッドを動かします。
     * @param activity      動かそうとするスレッドのコンテキスト
     * @param runnable      動かそうとするスレッド
     */
    private static void runOnUiThread(Activity activity, Runnable runnable) {
        // Work is silently dropped when no Activity has been stored.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Viewのサイズを取得します。
     * @param activity      viewを取得するアクティビティ
     */
    private static Point getViewSize(Activity activity) {
        Point point = new Point(0, 0);

        // The decor view spans the whole window; its size is 0x0 until the first layout pass has
        // run.
        View decor = activity.getWindow().getDecorView();
        point.set(decor.getWidth(), decor.getHeight());
        return point;
    }
}
