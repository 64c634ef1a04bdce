/*
 * Public debug switches that record ad network information per app ID, toggle forced event
 * sending, and clear cached or frequency data. Several of these actions are reported as
 * severe-error events through AdfurikunEventTracker. The Severe flags are set to true when that
 * report could not be sent at call time and false when it was.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

object AdfurikunDebugUtility {

    /**
     * Keyed by app ID; a later set for the same app ID replaces its whole inner map.
     */
    internal val adNetworkInfoMap = HashMap<String, HashMap<String, Int>>()
    internal var isAdNetworkInformationSevere = false
    internal var isForceSendEvent = false
    internal var isForceSendEventSevere = false

    @JvmStatic
    fun clearAdNetworkInformation(appId: String) {
        // Blank IDs do nothing; the Severe flag is reset for all apps, not just this one.
        if (appId.isNotBlank()) {
            adNetworkInfoMap.remove(appId)
            isAdNetworkInformationSevere = false
        }
    }

    @JvmStatic
    fun forceSendEvent() {
        isForceSendEvent = true
        val mGetInfo = AdfurikunEventTracker.mLatestMediator?.mGetInfo
        val adInfo = mGetInfo?.adInfo
        if (adInfo != null) {
            isForceSendEventSevere = false
            AdfurikunEventTracker.sendSevereError(
                AdfurikunEventTracker.mLatestMediator,
                "force send event is on."
            )
        } else {
            isForceSendEventSevere = true
        }
    }

    @JvmStatic
    fun forceStop() {
        isForceSendEvent = false
        isForceSendEventSevere = false
        isAdNetworkInformationSevere = false
        adNetworkInfoMap.clear()
    }

    @JvmStatic
    fun removeAllCaches() {
        FileUtil.clearCacheData()
        AdfurikunEventTracker.sendSevereError(null, "removeAllCaches called")
    }

    @JvmStatic
    fun resetFrequency() {
        FileUtil.removePlaybackFrequencyInfo()
        FileUtil.removeInHouseAdLastImpDate()
        val emptyArray = JSONArray()
        emptyArray.put(JSONObject().put("key", "message").put("value", "frequency is reset"))
        // The message travels as a single key/value entry in a JSON array rather than as the text
        // argument.
        AdfurikunEventTracker.sendSevereError(null, null, null, null, null, emptyArray)
    }

    @JvmStatic
    fun setAdNetworkInformation(appId: String, adNetworkInformation: HashMap<String, Int>) {
        if (!appId.isBlank() && adNetworkInformation.isNotEmpty()) {
            adNetworkInfoMap[appId] = adNetworkInformation
            // Whether a severe-event URL is stored for this app decides if the report goes out
            // now.
            if (!FileUtil.getSevereEventUrl(appId).isNullOrBlank()) {
                isAdNetworkInformationSevere = false
                AdfurikunEventTracker.sendSevereError(
                    null,
                    "adnetwork information is set."
                )
            } else {
                isAdNetworkInformationSevere = true
            }
        }
    }

    @JvmStatic
    fun setAdNetworkInformationToPlugin(
        appId: String,
        adNetworkInformation: HashMap<String, String>
    ) {
        try {
            if (!appId.isBlank() && adNetworkInformation.isNotEmpty()) {
                // Conversion completes before anything is stored, so one non-numeric value such as
                // "abc" throws, is caught, and leaves the whole map unset.
                val sanitizedValue = HashMap<String, Int>()
                adNetworkInformation.forEach { entry ->
                    sanitizedValue[entry.key] = entry.value.toInt()
                }
                setAdNetworkInformation(appId, sanitizedValue)
            }
        } catch (e: Exception) {
            // do nothing
        }
    }
}
