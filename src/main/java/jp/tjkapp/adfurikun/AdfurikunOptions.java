/*
 * Gives static setters that forward option flags and a region to AdfurikunSdk, plus a getter for
 * the SDK version. Most calls pass their argument straight through. setDebugMode instead maps a
 * boolean onto a log level, and setRegion turns an int into a Region enum constant.
 */
package jp.tjkapp.adfurikun;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.LogLevel;

public class AdfurikunOptions {

    public static void applicationForChild() {
        AdfurikunSdk.applicationForChild();
    }

    public static void setChildDirected(boolean flg) {
        AdfurikunSdk.setChildDirected(flg);
    }

    public static void setDebugMode(boolean flg) {
        // true selects VERBOSE and false selects NONE, so no other log level can be chosen through
        // this method.
        if (flg) {
            AdfurikunSdk.setLogLevel(LogLevel.VERBOSE);
        } else {
            AdfurikunSdk.setLogLevel(LogLevel.NONE);
        }
    }

    public static void setGoogleFamiliesPolicy(boolean flg) {
        AdfurikunSdk.setGoogleFamiliesPolicy(flg);
    }

    public static void setHasUserConsent(boolean flg) {
        AdfurikunSdk.setHasUserConsent(flg);
    }

    public static void setMovieSoundState(boolean flg) {
        AdfurikunSdk.setAdfurikunMovieSoundState(flg);
    }

    /**
     * setting area.
     * @param _area ordinal of jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk.Region
     */
    public static void setRegion(int _area) {
        // The int indexes Region.values() in declaration order, so 0 picks the first constant; a
        // negative or too large value throws ArrayIndexOutOfBoundsException before the SDK is
        // called.
        AdfurikunSdk.setRegion(AdfurikunSdk.Region.values()[_area]);
    }

    public static void setTestMode(boolean flg) {
        AdfurikunSdk.setAdNetworkTestMode(flg);
    }

    public static String version() {
        return AdfurikunSdk.getVersion();
    }
}
