/*
 * Holds global SDK options set by the app and answers per-network consent questions.
 * hasUserConsentAdNetwork prefers a value set in hasUserConsentInSDK. Otherwise it reads the IAB
 * TCF strings in the current activity's default SharedPreferences, and requires every purpose to
 * be consented before it checks a vendor position or the additional-consent list. The UMP allow
 * and deny getters run that check for each mapped network and join the IDs. Consent reads return
 * null or false when no current activity is set.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.util.Collections

object AdfurikunMovieOptions {
    /**
     * Each value is a 1-based position in the IABTCF_VendorConsents string; ADMOB reads the
     * character at index 754.
     */
    private val vendorConsentIds = mapOf(
        AdfurikunAdNetwork.AdNetwork.FYBER to 262,
        AdfurikunAdNetwork.AdNetwork.INMOBI to 333,
        AdfurikunAdNetwork.AdNetwork.VUNGLE to 667,
        AdfurikunAdNetwork.AdNetwork.ADMOB to 755,
        AdfurikunAdNetwork.AdNetwork.MINTEGRAL to 867,
        AdfurikunAdNetwork.AdNetwork.PANGLE to 986
    )
    /**
     * Values are matched as text against the IDs listed in IABTCF_AddtlConsent.
     */
    private val additionalConsentIds = mapOf(
        AdfurikunAdNetwork.AdNetwork.APPLOVIN to 1301,
        AdfurikunAdNetwork.AdNetwork.IRONSOURCE to 2878,
        AdfurikunAdNetwork.AdNetwork.UNITY_ADS to 3234
    )
    var isGoogleFamiliesPolicy: Boolean? = null
    var isChildDirected: Boolean? = null
    var soundStatus = AdfurikunSdk.Sound.OTHER
    var nativeLoadingConcurrentCount = 0
    var isNativeLoadingConcurrentWait = false
    var nativeLoadingConcurrentWaitInterval: Long = 500
    var isEnableStartupCache = false
    var region = AdfurikunSdk.Region.DEVICE
    /**
     * Synchronized set of adnStartSetId values checked by isStartupCacheRegardlessOfExpiring.
     */
    val startupCacheRegardlessOfExpiringList: MutableSet<String> =
        Collections.synchronizedSet(mutableSetOf<String>())

    var disableAdNetworkInfoCache = false

    var isApplicationForChild: Boolean? = null

    /**
     * When non-null, overrides every stored consent string for all networks.
     */
    var hasUserConsentInSDK: Boolean? = null
    private fun readPurposeConsent(): Boolean? {
        AdfurikunSdk.currentActivity?.let { activity ->
            val preferences: SharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(activity.applicationContext);
            val purposeConsent =
                preferences.getString("IABTCF_PurposeConsents", "")

            if (purposeConsent.isNullOrEmpty()) return null
            LogUtil.d("adfurikun", "initConsentStatus: [IABTCF_PurposeConsents] %s".format(purposeConsent))

            // True only if every character is '1': "1111" gives true and "1101" gives false; a
            // missing or empty value gives null.
            return purposeConsent.all { it == '1' }
        } ?: return null
    }

    private fun readVendorConsent(network: AdfurikunAdNetwork.AdNetwork): Boolean {
        AdfurikunSdk.currentActivity?.let { activity ->
            val consentId = vendorConsentIds[network] ?: return false
            val preferences: SharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(activity.applicationContext);
            val vendorConsent =
                preferences.getString("IABTCF_VendorConsents", "")
            if (vendorConsent.isNullOrEmpty()) return false
            // A string shorter than the position counts as no consent, so 754 characters give
            // false for ADMOB.
            if (vendorConsent.length < consentId) return false
            return vendorConsent[consentId - 1] == '1'
        } ?: return false
    }

    private fun readAdditionalConsent(network: AdfurikunAdNetwork.AdNetwork): Boolean? {
        AdfurikunSdk.currentActivity?.let { activity ->
            val consentId = additionalConsentIds[network] ?: return null
            val preferences: SharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(activity.applicationContext);
            val addtlConsentStr = preferences.getString("IABTCF_AddtlConsent", "")
            // The string is split on '~' and needs at least three parts. Part 1 holds
            // dot-separated consented IDs; part 2, after a "dv." prefix is dropped, holds IDs that
            // map to false. Example: "2~1301.3234~dv.2878" gives true for APPLOVIN and UNITY_ADS
            // and false for IRONSOURCE. An ID in neither part, or an empty string (one part),
            // gives null.
            val addtlConsentSplit = addtlConsentStr?.split("~") ?: return null
            if (addtlConsentSplit.size < 3) {
                return null
            }

            val moreAvailableConsent = addtlConsentSplit[1].split(".")
            val disableConsent = (addtlConsentSplit[2].removePrefix("dv.")).split(".")
            return when {
                // Part 1 is checked first, so an ID listed in both parts yields true.
                moreAvailableConsent.contains(consentId.toString()) -> {
                    true
                }
                disableConsent.contains(consentId.toString()) -> {
                    false
                }
                else -> {
                    null
                }
            }
        } ?: return null
    }

    fun hasUserConsentAdNetwork(adNetwork: AdfurikunAdNetwork.AdNetwork): Boolean? {
        if (hasUserConsentInSDK != null) {
            return hasUserConsentInSDK
        } else {
            // Both false and null purpose consent give null, not false, for every network.
            if (readPurposeConsent() != true) {
                return null
            }

            // All purposes consented -> get each vendor status
            return when (adNetwork) {
                AdfurikunAdNetwork.AdNetwork.APPLOVIN,
                AdfurikunAdNetwork.AdNetwork.IRONSOURCE,
                AdfurikunAdNetwork.AdNetwork.UNITY_ADS ->
                    readAdditionalConsent(adNetwork)
                AdfurikunAdNetwork.AdNetwork.FYBER,
                AdfurikunAdNetwork.AdNetwork.INMOBI,
                AdfurikunAdNetwork.AdNetwork.VUNGLE,
                AdfurikunAdNetwork.AdNetwork.ADMOB,
                AdfurikunAdNetwork.AdNetwork.MINTEGRAL,
                AdfurikunAdNetwork.AdNetwork.PANGLE ->
                    readVendorConsent(adNetwork)
                else ->
                    null
            }
        }
    }

    /**
     * Purpose-level answer only; no vendor or additional-consent lookup.
     */
    val hasUserConsent: Boolean?
        get() = hasUserConsentInSDK ?: readPurposeConsent()

    /**
     * Only networks answering true are listed, vendor IDs first in map order, e.g. "755,1301";
     * null answers appear in neither list. Unless hasUserConsentInSDK is set, each network's check
     * reads SharedPreferences again.
     */
    val UMPAllowListStr: String
        get() {
            val vendorConsentList = mutableListOf<Int>()
            vendorConsentIds.forEach {
                if (hasUserConsentAdNetwork(it.key) == true) {
                    vendorConsentList.add(it.value)
                }
            }
            additionalConsentIds.forEach {
                if (hasUserConsentAdNetwork(it.key) == true) {
                    vendorConsentList.add(it.value)
                }
            }
            return vendorConsentList.joinToString(",")
        }

    /**
     * Mirror of UMPAllowListStr for networks answering false.
     */
    val UMPDenyListStr: String
        get() {
            val vendorConsentList = mutableListOf<Int>()
            vendorConsentIds.forEach {
                if (hasUserConsentAdNetwork(it.key) == false) {
                    vendorConsentList.add(it.value)
                }
            }
            additionalConsentIds.forEach {
                if (hasUserConsentAdNetwork(it.key) == false) {
                    vendorConsentList.add(it.value)
                }
            }
            return vendorConsentList.joinToString(",")
        }

    fun isStartupCacheRegardlessOfExpiring(adnStartSetId: String?): Boolean {
        if (adnStartSetId.isNullOrBlank()) return false
        return startupCacheRegardlessOfExpiringList.contains(adnStartSetId)
    }

    fun setNativeLoadingConcurrent(
        concurrentCount: Int,
        waitForInit: Boolean,
        waitInterval: Long
    ) {
        // The count is taken only while it is still 0: calling with 3 and then 5 keeps 3, while
        // the wait flag and interval are overwritten on each call.
        if (nativeLoadingConcurrentCount == 0) {
            nativeLoadingConcurrentCount = concurrentCount
        }
        isNativeLoadingConcurrentWait = waitForInit
        nativeLoadingConcurrentWaitInterval = waitInterval
    }
}
