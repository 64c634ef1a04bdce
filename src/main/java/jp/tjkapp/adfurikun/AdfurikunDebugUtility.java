/*
 * Exposes five static debug hooks that each forward their arguments unchanged to the same-named
 * static method of the moviereward SDK's debug utility class, so callers in this package need not
 * import that class.
 */
package jp.tjkapp.adfurikun;

import java.util.HashMap;

public class AdfurikunDebugUtility {

    public static void clearAdNetworkInformation(String test_appid) {
        jp.tjkapp.adfurikunsdk.moviereward.AdfurikunDebugUtility.clearAdNetworkInformation(test_appid);
    }

    public static void forceSendEvent() {
        jp.tjkapp.adfurikunsdk.moviereward.AdfurikunDebugUtility.forceSendEvent();
    }

    public static void removeAllCaches() {
        jp.tjkapp.adfurikunsdk.moviereward.AdfurikunDebugUtility.removeAllCaches();
    }

    public static void resetFrequency() {
        jp.tjkapp.adfurikunsdk.moviereward.AdfurikunDebugUtility.resetFrequency();
    }

    /**
     * Passes the test app ID and its String-to-Integer map straight through; nothing is checked or
     * copied here.
     */
    public static void setAdNetworkInformation(String test_appid, HashMap<String, Integer> information_list) {
        jp.tjkapp.adfurikunsdk.moviereward.AdfurikunDebugUtility.setAdNetworkInformation(test_appid, information_list);
    }
}
