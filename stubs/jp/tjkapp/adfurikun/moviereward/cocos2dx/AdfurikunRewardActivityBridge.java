package jp.tjkapp.adfurikun.moviereward.cocos2dx;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the reward-video ad SDK's Cocos2d-x bridge (an ad service; not here): it logs the
 * calls that the game's activity makes.
 */
public class AdfurikunRewardActivityBridge {
    private static final String TAG = "AdfurikunRewardBridge";

    public AdfurikunRewardActivityBridge(Activity activity) {
        Log.i(TAG, "create " + activity.getLocalClassName());
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
