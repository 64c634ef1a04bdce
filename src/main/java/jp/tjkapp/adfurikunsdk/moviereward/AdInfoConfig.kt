/*
 * Parses a JSON settings document into a fresh AdInfoConfig and stores it on the given AdInfo, so
 * every setting the document leaves out keeps the constructor default declared in the data class.
 * The top-level object is walked key by key, and each recognised section name selects a block that
 * reads its own sub-object. That block checks each value's range, converts intervals given in
 * seconds to milliseconds and logs the result. Each section has its own try, so a broken section
 * or value leaves defaults in place. A document that cannot be parsed at all is logged and
 * reported through AdfurikunEventTracker before the defaults are stored.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the tuning values read from the settings document, one mutable field per setting. The
 * constructor defaults are used whenever a key is absent or rejected, and the parser below repeats
 * those same numbers in its fallbacks, so a default changed here must be changed there too. The
 * Long interval fields filled from seconds (initInterval, loadInterval, checkExpiredInterval,
 * loadFailedRetryInterval, uiHierarchyCloseTiming, playErrorCheckInterval, playErrorSuspendTime,
 * playedPointInterval) hold milliseconds. loadFunctionTimeout and the Int fields keep the
 * document's own units.
 */
data class AdInfoConfig(
    var nextLoadInterval: Int = 0,
    var loadMode: Int = 2,
    var lowSpeedInitNum: Int = 2,
    var initInterval: Long = 4000L,
    var loadInterval: Long = 3000L,
    var customMaxKeyLength: Int = 50,
    var customMaxValueLength: Int = 100,
    var customMaxKeyNum: Int = 50,
    var preInitNum: Int = 2,
    var adnwTimeout: Int = 3,
    var vimpPixelRate: Int = 50,
    var vimpDisplayTime: Long = 1000L,
    var vimpTimerInterval: Long = 1000L,
    var availabilityCheck: Int = 1,
    var checkPixelCount: Int = 10,
    var threshold: Int = 10,
    var generateMissingCallback: Int = 0,
    var checkAdView: Int = 0,
    var uiHierarchyCloseTiming: Long = 2000L,
    var checkExpiredInterval: Long = 900000L,
    var loadFailedRetryInterval: Long = 60000L,
    var loadFailedRetryMode: Int = 1,
    var sendRetryInfo: Int = 1,
    var playErrorCheckInterval: Long = 0L,
    var playErrorCheckCount: Int = 0,
    var playErrorSuspendTime: Long = 0L,
    var resendInterval: Long = 0L,
    var playedPointInterval: Long = 0L,
    var eventLevel: Int = 1,
    var topPriorityLoadingAdNetworkKey: String? = "",
    var inhouseAdEnoughFreeSpace: Int = 50,
    var inhouseAdMaxCacheCount: Int = 20,
    var waitForAdnetworkResponse: Int = 0,
    var waitingAdnetworkResponseThreshold: Int = 10,
    var maxFileSize: Float = 1.0f,
    var maxQueuingEventCount: Int = 500,
    var resendMinInterval: Int = 3600,
    var retryCountForRemove: Int = 100,
    var remainQueuePercentage: Int = 50,
    var getinfoFailCount: Int = 0,
    var loadingAdnetworkKey: String? = "",
    var networkMonitoringEnable: Int = 0,
    var networkMonitoringMinimumVersion: String? = "",
    var networkMonitoringSamplingRate: Int = 100,
    var debugLogMaxLength: Int = 4096,
    var debugLogSendOnlyWifi: Int = 1,
    var playbackFrequency: Int = 0,
    var playbackFrequencyInterval: Int = 1,
    var loadFunctionTimeout: Float = 0.0f
) {
    // Holds the parser so it is called on the class without an instance; it keeps no state between
    // calls.
    companion object {
        /**
         * Returns nothing: the result is written to adInfo.adInfoConfig, which is replaced on each
         * call that completes, so callers read that property after this returns. adInfo also
         * supplies the appId sent with a parse-error report.
         */
        fun getAdInfoConfig(adInfo: AdInfo, contents: String?) {

            // A new instance per call means a setting present in an earlier document but missing
            // from this one falls back to its default instead of keeping the earlier value.
            val config = AdInfoConfig()

            // A null contents skips parsing entirely, and the untouched defaults are stored at the
            // end.
            contents?.let {
                // Blank text, such as an empty or whitespace-only string, is also skipped, so it
                // never reaches the JSON parser and is never reported as an error.
                if (it.isNotBlank()) {
                    // The exception is kept and reported after the try, so logging and the
                    // severe-error report happen once, outside the parsing block.
                    var ex: JSONException? = null
                    try {
                        // Throws JSONException when the text is not a single JSON object, for
                        // example "[1,2]" or "abc"; control then goes straight to the outer catch
                        // and no section is read.
                        val root = JSONObject(it)
                        // Key order from the iterator is not relied on: each section writes its
                        // own set of fields, so any order of sections gives the same config, and
                        // keys that match no branch of the when are ignored.
                        val keys = root.keys()
                        while (keys.hasNext()){
                            // The safe call skips a null key; each key is a section name whose
                            // value must itself be a JSON object for its branch to read anything.
                            keys.next()?.let { k->
                                when (k) {
                                    "request" -> {

                                        // next_load_interval is stored as given with no range
                                        // check, so zero or a negative number is kept.
                                        try {
                                            val obj = root.getJSONObject(k)
                                            if (obj.has("next_load_interval")) {
                                                config.nextLoadInterval = obj.getInt("next_load_interval")
                                            }
                                        } catch (e: JSONException) {
                                            // Reached when the value cannot be read as a number,
                                            // such as "soon", or when request is not an object;
                                            // the field is reset to 0, its default.
                                            config.nextLoadInterval = 0
                                        }
                                        // Logged whenever a request section exists, even if it has
                                        // no next_load_interval key.
                                        LogUtil.i("adfurikun", "next_load_interval[${config.nextLoadInterval}]")
                                    }
                                    "adnw" -> {

                                        // All adnw keys share this outer try, which catches only
                                        // JSONException, while most keys also have an inner try,
                                        // so one bad value leaves just that field at its default
                                        // and the following keys are still read.
                                        try {
                                            val obj = root.getJSONObject(k)
                                            if (obj.has("load_mode")) {
                                                try {
                                                    val wk = obj.getInt("load_mode")
                                                    // Only 1 and 2 are accepted; any other integer, e.g.
                                                    // 3 or 0, is ignored and loadMode stays at 2.
                                                    if (1 == wk || 2 == wk) {
                                                        config.loadMode = wk
                                                    }
                                                } catch (e: JSONException) {
                                                    // Reached when load_mode is present but not readable
                                                    // as a number, such as true or "fast"; the default 2
                                                    // is restored.
                                                    config.loadMode = 2
                                                }
                                                LogUtil.i("adfurikun", "load_mode[${config.loadMode}]")
                                            }
                                            if (obj.has("low_speed_init_num")) {
                                                try {
                                                    val wk = obj.getInt("low_speed_init_num")
                                                    // Zero and negatives are ignored, so lowSpeedInitNum
                                                    // is at least 1 after this block.
                                                    if (wk > 0) {
                                                        config.lowSpeedInitNum = wk
                                                    }
                                                } catch (e: JSONException) {
                                                    config.lowSpeedInitNum = 2
                                                }
                                                LogUtil.i("adfurikun", "low_speed_init_num[${config.lowSpeedInitNum}]")
                                            }
                                            if (obj.has("init_interval")) {
                                                try {
                                                    // Read as a double because the interval is given in
                                                    // seconds and may be fractional.
                                                    val wk = obj.getDouble("init_interval")
                                                    if (wk >= 0) {
                                                        // Converts seconds to milliseconds and truncates
                                                        // toward zero: 2.5 becomes 2500 and 0.0004 becomes
                                                        // 0. A negative value fails the check above and
                                                        // leaves 4000.
                                                        config.initInterval = (wk * 1000).toLong()
                                                    }
                                                } catch (e: JSONException) {
                                                    config.initInterval = 4000L
                                                }
                                                LogUtil.i("adfurikun", "init_interval[${config.initInterval}]")
                                            }
                                            if (obj.has("load_interval")) {
                                                try {
                                                    val wk = obj.getDouble("load_interval")
                                                    if (wk >= 0) {
                                                        // Same seconds-to-milliseconds rule as
                                                        // init_interval: 1.25 gives 1250, and 0 is accepted
                                                        // here, unlike the counts, which must be positive.
                                                        config.loadInterval = (wk * 1000).toLong()
                                                    }
                                                } catch (e: JSONException) {
                                                    config.loadInterval = 3000L
                                                }
                                                LogUtil.i("adfurikun", "load_interval[${config.loadInterval}]")
                                            }
                                            if (obj.has("pre_init_num")) {
                                                try {
                                                    val wk = obj.getInt("pre_init_num")
                                                    // Like low_speed_init_num, only positive counts
                                                    // replace the default of 2.
                                                    if (wk > 0) {
                                                        config.preInitNum = wk
                                                    }
                                                } catch (e: JSONException) {
                                                    config.preInitNum = 2
                                                }
                                                LogUtil.i("adfurikun", "pre_init_num[${config.preInitNum}]")
                                            }
                                            if (obj.has("adnw_timeout")) {
                                                try {
                                                    val wk = obj.getInt("adnw_timeout")
                                                    // Only positive values are kept, and unlike the
                                                    // intervals the value is stored without scaling by
                                                    // 1000.
                                                    if (wk > 0) {
                                                        config.adnwTimeout = wk
                                                    }
                                                } catch (e: JSONException) {
                                                    config.adnwTimeout = 3
                                                }
                                                LogUtil.i("adfurikun", "adnw_timeout[${config.adnwTimeout}]")
                                            }
                                            if (obj.has("check_expired_interval")) {
                                                try {
                                                    // Read as whole seconds; multiplying the Int by
                                                    // 1000L widens it to Long, so large values cannot
                                                    // overflow Int. For example, 600 becomes 600000.
                                                    val wk = obj.getInt("check_expired_interval")
                                                    if (wk > 0) {
                                                        config.checkExpiredInterval = wk * 1000L
                                                    }
                                                } catch (e: JSONException) {
                                                    config.checkExpiredInterval = 900000L
                                                }
                                                LogUtil.i("adfurikun", "check_expired_interval[${config.checkExpiredInterval}]")
                                            }
                                            if (obj.has("load_failed_retry_interval")) {
                                                try {
                                                    val wk = obj.getInt("load_failed_retry_interval")
                                                    // Positive whole seconds only, scaled to
                                                    // milliseconds: 30 gives 30000, while 0 or a
                                                    // negative keeps 60000.
                                                    if (wk > 0) {
                                                        config.loadFailedRetryInterval = wk * 1000L
                                                    }
                                                } catch (e: JSONException) {
                                                    config.loadFailedRetryInterval = 60000L
                                                }
                                                LogUtil.i("adfurikun", "load_failed_retry_interval[${config.loadFailedRetryInterval}]")
                                            }
                                            if (obj.has("load_failed_retry_mode")) {
                                                try {
                                                    val wk = obj.getInt("load_failed_retry_mode")
                                                    // Only modes 1 and 2 are accepted; anything else
                                                    // keeps mode 1.
                                                    if (wk == 1 || wk == 2) {
                                                        config.loadFailedRetryMode = wk
                                                    }
                                                } catch (e: JSONException) {
                                                    config.loadFailedRetryMode = 1
                                                }
                                                LogUtil.i("adfurikun", "load_failed_retry_mode[${config.loadFailedRetryMode}]")
                                            }
                                            if (obj.has("top_priority_loading_adnetwork_key")) {
                                                try {
                                                    // optString returns the value's string form, so a
                                                    // number such as 12 is stored as "12", and an empty
                                                    // string is stored as given.
                                                    val wk = obj.optString("top_priority_loading_adnetwork_key")
                                                    config.topPriorityLoadingAdNetworkKey = wk
                                                } catch (e: JSONException) {
                                                    config.topPriorityLoadingAdNetworkKey = ""
                                                }
                                                LogUtil.i("adfurikun", "top_priority_loading_adnetwork_key[${config.topPriorityLoadingAdNetworkKey}]")
                                            }
                                            if (obj.has("wait_for_adnetwork_response")) {

                                                // get returns the raw value without coercion for
                                                // Util.convertJSONBooleanToInt; the last argument
                                                // passed, 0, is the same as this field's default.
                                                val wk = obj.get("wait_for_adnetwork_response")
                                                config.waitForAdnetworkResponse = Util.convertJSONBooleanToInt(wk, 0, 1, 0)
                                                LogUtil.i("adfurikun", "wait_for_adnetwork_response[${config.waitForAdnetworkResponse}]")
                                            }
                                            if (obj.has("waiting_adnetwork_response_threshold")) {
                                                // optInt yields 0 for a value that is not a number,
                                                // and the check below turns that, or any negative,
                                                // into the default 10.
                                                val wk = obj.optInt("waiting_adnetwork_response_threshold")
                                                config.waitingAdnetworkResponseThreshold = wk
                                                if (config.waitingAdnetworkResponseThreshold <= 0) {
                                                    config.waitingAdnetworkResponseThreshold = 10
                                                }
                                                LogUtil.i("adfurikun", "waiting_adnetwork_response_threshold[${config.waitingAdnetworkResponseThreshold}]")
                                            }
                                            if (obj.has("load_function_timeout")) {
                                                // The value is kept as seconds in a Float rather
                                                // than converted to milliseconds. Negative values
                                                // are clamped to 0, and 0 is the default, also for
                                                // a null or a value that is no number.
                                                val wk = obj.optDouble("load_function_timeout", 0.0)
                                                config.loadFunctionTimeout = wk.toFloat()
                                                if (config.loadFunctionTimeout <= 0.0f) {
                                                    config.loadFunctionTimeout = 0.0f
                                                }
                                                LogUtil.i("adfurikun", "load_function_timeout[${config.loadFunctionTimeout}]")
                                            }
                                        } catch (e: JSONException) {
                                            // skip the rest of this section
                                        }
                                    }
                                    "custom_params" -> {

                                        // None of the three limits is range-checked: any integer,
                                        // including 0 or a negative, is stored, and only a value
                                        // getInt cannot read falls back to the default.
                                        try {
                                            val obj = root.getJSONObject(k)
                                            if (obj.has("max_key_length")) {
                                                try {
                                                    val wk = obj.getInt("max_key_length")
                                                    config.customMaxKeyLength = wk
                                                } catch (e: JSONException) {
                                                    config.customMaxKeyLength = 50
                                                }
                                                LogUtil.i("adfurikun", "max_key_length[${config.customMaxKeyLength}]")
                                            }
                                            if (obj.has("max_value_length")) {
                                                try {
                                                    val wk = obj.getInt("max_value_length")
                                                    config.customMaxValueLength = wk
                                                } catch (e: JSONException) {
                                                    config.customMaxValueLength = 100
                                                }
                                                LogUtil.i("adfurikun", "max_value_length[${config.customMaxValueLength}]")
                                            }
                                            if (obj.has("max_key_num")) {
                                                try {
                                                    val wk = obj.getInt("max_key_num")
                                                    config.customMaxKeyNum = wk
                                                } catch (e: JSONException) {
                                                    config.customMaxKeyNum = 50
                                                }
                                                LogUtil.i("adfurikun", "max_key_num[${config.customMaxKeyNum}]")
                                            }
                                        } catch (e: JSONException) {
                                            // skip the rest of this section
                                        }
                                    }
                                    "viewability_definitions" -> {

                                        // Each viewability key starts from a local default and
                                        // keeps it when getInt or getLong throws, so the field
                                        // ends with either the document's value or the same number
                                        // as its constructor default.
                                        try {
                                            val obj = root.getJSONObject(k)
                                            if (obj.has("pixel_rate")) {
                                                var wk = 50
                                                try {
                                                    // pixel_rate is stored without a range check.
                                                    wk = obj.getInt("pixel_rate")
                                                } catch (e: JSONException) {
                                                }

                                                config.vimpPixelRate = wk
                                                LogUtil.i("adfurikun", "pixel_rate[" + config.vimpPixelRate + "]")
                                            }
                                            if (obj.has("display_time")) {
                                                var wk = 1000L
                                                try {
                                                    // display_time is stored as read, with no
                                                    // multiplication by 1000 unlike the intervals in
                                                    // other sections; getLong truncates a fractional
                                                    // number, so 1500.9 becomes 1500.
                                                    wk = obj.getLong("display_time")
                                                } catch (e: JSONException) {
                                                }

                                                config.vimpDisplayTime = wk
                                                LogUtil.i("adfurikun", "display_time[" + config.vimpDisplayTime + "]")
                                            }
                                            if (obj.has("timer_interval")) {
                                                var wk = 1000L
                                                try {
                                                    // timer_interval follows the same rule: stored as
                                                    // read, unscaled, and 1000 when unreadable.
                                                    wk = obj.getLong("timer_interval")
                                                } catch (e: JSONException) {
                                                }

                                                config.vimpTimerInterval = wk
                                                LogUtil.i("adfurikun", "timer_interval[" + config.vimpTimerInterval + "]")
                                            }
                                        } catch (e: JSONException) {
                                            // skip the rest of this section
                                        }
                                    }
                                    "inventory" -> {

                                        try {
                                            val obj = root.getJSONObject(k)

                                            if (obj.has("availability_check")){

                                                // The raw value goes to Util.convertJSONBooleanToInt
                                                // with 1 as the last argument, matching this field's
                                                // default of 1.
                                                val wk = obj.get("availability_check")
                                                config.availabilityCheck = Util.convertJSONBooleanToInt(
                                                    wk, 0, 1, 1
                                                )
                                            }
                                            // check_pixel_count and threshold accept any integer,
                                            // and a value getInt cannot read restores 10.
                                            if (obj.has("check_pixel_count")) {
                                                try {
                                                    val wk = obj.getInt("check_pixel_count")
                                                    config.checkPixelCount = wk
                                                } catch (e: JSONException) {
                                                    config.checkPixelCount = 10
                                                }
                                                LogUtil.i("adfurikun", "check_pixel_count[" + config.checkPixelCount + "]")
                                            }
                                            if (obj.has("threshold")) {
                                                try {
                                                    val wk = obj.getInt("threshold")
                                                    config.threshold = wk
                                                } catch (e: JSONException) {
                                                    config.threshold = 10
                                                }
                                                LogUtil.i("adfurikun", "threshold[" + config.threshold + "]")
                                            }
                                        } catch (e: JSONException) {
                                            // Reached when inventory is not an object;
                                            // availabilityCheck is reset to 1, and the log below
                                            // runs either way.
                                            config.availabilityCheck = 1
                                        }
                                        LogUtil.i("adfurikun", "availability_check[" + config.availabilityCheck + "]")
                                    }
                                    "callback_check" -> {

                                        try {
                                            val obj = root.getJSONObject(k)
                                            if (obj.has("generate_missing_callback")) {

                                                val wk = obj.get("generate_missing_callback")
                                                config.generateMissingCallback = Util.convertJSONBooleanToInt(
                                                    wk, 0, 1, 0
                                                )
                                                LogUtil.i("adfurikun", "generate_missing_callback[${config.generateMissingCallback}]")
                                            }
                                            if (obj.has("check_ad_view")) {

                                                val wk = obj.get("check_ad_view")
                                                config.checkAdView = Util.convertJSONBooleanToInt(
                                                    wk, 0, 1, 0
                                                )
                                                LogUtil.i("adfurikun", "check_ad_view[${config.checkAdView}]")
                                            }
                                        } catch (e: JSONException) {
                                            // skip the rest of this section
                                        }
                                    }
                                    "ui_hierarchy" -> {
                                        // close_timing is read in whole seconds and scaled to
                                        // milliseconds. optInt gives 0 for a non-number, so zero,
                                        // negatives and unreadable values all end as 2000: 3 gives
                                        // 3000, while -1 gives -1000 and then 2000.
                                        try {
                                            val obj = root.getJSONObject(k)
                                            if (obj.has("close_timing")) {
                                                config.uiHierarchyCloseTiming = obj.optInt("close_timing") * 1000L
                                                if (config.uiHierarchyCloseTiming <= 0) {
                                                    config.uiHierarchyCloseTiming = 2000L
                                                }
                                            }
                                        } catch (e: JSONException) {
                                            // Reached when ui_hierarchy is not an object; the log
                                            // below still runs.
                                            config.uiHierarchyCloseTiming = 2000L
                                        }
                                        LogUtil.i("adfurikun", "close_timing[${config.uiHierarchyCloseTiming}]")
                                    }
                                    "play_error" -> {
                                        // Catches any Exception, not only JSONException. None of
                                        // the three values is range-checked, and optInt turns a
                                        // non-number into 0, so 0 or a negative is stored as
                                        // given.
                                        try {
                                            val obj = root.getJSONObject(k)
                                            if (obj.has("check_interval")) {
                                                // Seconds to milliseconds: 5 gives 5000;
                                                // suspend_time below is scaled the same way.
                                                config.playErrorCheckInterval = obj.optInt("check_interval") * 1000L
                                            }
                                            // Each play_error value is logged even when its key is
                                            // absent, showing the default.
                                            LogUtil.i("adfurikun", "check_interval[${config.playErrorCheckInterval}]")
                                            if (obj.has("check_count")) {
                                                config.playErrorCheckCount = obj.optInt("check_count")
                                            }
                                            LogUtil.i("adfurikun", "check_count[${config.playErrorCheckCount}]")
                                            if (obj.has("suspend_time")) {
                                                config.playErrorSuspendTime = obj.optInt("suspend_time") * 1000L
                                            }
                                            LogUtil.i("adfurikun", "suspend_time[${config.playErrorSuspendTime}]")
                                        } catch (e: Exception) {
                                            // skip the rest of this section
                                        }
                                    }
                                    "event" -> {
                                        // Values here are read with throwing getters and no
                                        // per-key try, so the first unreadable value ends the
                                        // section. Keys handled before it keep their new values,
                                        // and the rest keep their defaults. Which keys come first
                                        // is the fixed order of the if blocks below, not the
                                        // document's order.
                                        try {
                                            val obj = root.getJSONObject(k)

                                            if (obj.has("send_retry_information")){

                                                val wk = obj.get("send_retry_information")
                                                // 1 is passed last, the same as sendRetryInfo's
                                                // default.
                                                config.sendRetryInfo = Util.convertJSONBooleanToInt(wk, 0, 1, 1)
                                                LogUtil.i("adfurikun", "send_retry_information[${config.sendRetryInfo}]")
                                            }
                                            if (obj.has("played_point_interval")){
                                                // Whole seconds to milliseconds with no range check:
                                                // 10 gives 10000, and a negative is stored as a
                                                // negative count.
                                                config.playedPointInterval = obj.getInt("played_point_interval") * 1000L
                                                LogUtil.i("adfurikun", "played_point_interval[${config.playedPointInterval}]")
                                            }
                                            if (obj.has("event_level")) {
                                                // No range check: any integer is stored.
                                                config.eventLevel = obj.getInt("event_level")
                                                LogUtil.i("adfurikun", "event_level[${config.eventLevel}]")
                                            }
                                            if (obj.has("max_file_size")) {
                                                // May be fractional; zero and negatives become 1.0
                                                // below.
                                                val wk = obj.getDouble("max_file_size")
                                                config.maxFileSize = wk.toFloat()
                                                if (config.maxFileSize <= 0) {
                                                    config.maxFileSize = 1.0f
                                                }
                                                LogUtil.i("adfurikun", "max_file_size[${config.maxFileSize}]")
                                            }
                                            if (obj.has("max_queuing_event_count")) {
                                                val wk = obj.getInt("max_queuing_event_count")
                                                config.maxQueuingEventCount = wk
                                                // Zero and negatives fall back to 500.
                                                if (config.maxQueuingEventCount <= 0) {
                                                    config.maxQueuingEventCount = 500
                                                }
                                                LogUtil.i("adfurikun", "max_queuing_event_count[${config.maxQueuingEventCount}]")
                                            }
                                            if (obj.has("resend_min_interval")) {
                                                val wk = obj.getInt("resend_min_interval")
                                                config.resendMinInterval = wk
                                                // Zero or negative falls back to 3600; this value is
                                                // stored without scaling to milliseconds.
                                                if (config.resendMinInterval <= 0) {
                                                    config.resendMinInterval = 3600
                                                }
                                                LogUtil.i("adfurikun", "resend_min_interval[${config.resendMinInterval}]")
                                            }
                                            if (obj.has("retry_count_for_remove")) {
                                                val value = obj.getInt("retry_count_for_remove")
                                                config.retryCountForRemove = value
                                                // Non-positive counts become 100.
                                                if (config.retryCountForRemove <= 0) {
                                                    config.retryCountForRemove = 100
                                                }
                                                LogUtil.i("adfurikun", "retry_count_for_remove[${config.retryCountForRemove}]")
                                            }
                                            if (obj.has("remain_queue_percentage")) {
                                                val value = obj.getInt("remain_queue_percentage")
                                                config.remainQueuePercentage = value
                                                // The accepted range is 0 to 100 inclusive, so both
                                                // 0 and 100 are kept while 101 or -1 become 50.
                                                if (config.remainQueuePercentage < 0 || config.remainQueuePercentage > 100) {
                                                    config.remainQueuePercentage = 50
                                                }
                                                LogUtil.i("adfurikun", "remain_queue_percentage[${config.remainQueuePercentage}]")
                                            }
                                            if (obj.has("debug_log_max_length")) {
                                                val value = obj.getInt("debug_log_max_length")
                                                config.debugLogMaxLength = value
                                                // Non-positive lengths become 4096.
                                                if (config.debugLogMaxLength <= 0) {
                                                    config.debugLogMaxLength = 4096
                                                }
                                                LogUtil.i("adfurikun", "debug_log_max_length[${config.debugLogMaxLength}]")
                                            }
                                            if (obj.has("debug_log_send_only_wifi")){

                                                val wk = obj.get("debug_log_send_only_wifi")
                                                // The last argument, 1, matches this field's
                                                // default.
                                                config.debugLogSendOnlyWifi = Util.convertJSONBooleanToInt(wk, 0, 1, 1)
                                                LogUtil.i("adfurikun", "debug_log_send_only_wifi[${config.debugLogSendOnlyWifi}]")
                                            }
                                        } catch (e: JSONException) {
                                            // skip the rest of this section
                                        }
                                    }
                                    "image_inhouse_ad" -> {
                                        // Catches any Exception. Both values use optInt, which
                                        // gives 0 for a non-number. Since 0 lies inside the
                                        // accepted range, an unreadable value is stored as 0
                                        // rather than replaced by the default.
                                        try {
                                            val obj = root.getJSONObject(k)
                                            if (obj.has("enough_free_space")) {
                                                var wk = obj.optInt("enough_free_space")
                                                // The accepted range is 0 to 1000 inclusive; 1001 or
                                                // -5 become 50.
                                                if (wk < 0 || wk > 1000) {
                                                    wk = 50
                                                }
                                                config.inhouseAdEnoughFreeSpace = wk
                                            }
                                            // Logged even when the key is absent.
                                            LogUtil.i("adfurikun", "enough_free_space[${config.inhouseAdEnoughFreeSpace}]")
                                            if (obj.has("max_cache_count")) {
                                                val wk = obj.optInt("max_cache_count")
                                                // Same 0 to 1000 range; outside it, the count
                                                // becomes 20.
                                                if (wk < 0 || wk > 1000) {
                                                    config.inhouseAdMaxCacheCount = 20
                                                } else {
                                                    config.inhouseAdMaxCacheCount = wk
                                                }
                                            }
                                            LogUtil.i("adfurikun", "max_cache_count[${config.inhouseAdMaxCacheCount}]")
                                        } catch (e: Exception) {
                                            // skip the rest of this section
                                        }
                                    }
                                    "failover" -> {
                                        // Catches any Exception; neither value is range-checked.
                                        // optInt turns a non-number into 0, and optString stores
                                        // the value's string form.
                                        try {
                                            val obj = root.getJSONObject(k)

                                            if (obj.has("getinfo_fail_count")) {
                                                config.getinfoFailCount = obj.optInt("getinfo_fail_count")
                                            }
                                            // Logged even when the key is absent, showing the
                                            // default.
                                            LogUtil.i("adfurikun", "getinfo_fail_count[${config.getinfoFailCount}]")

                                            if (obj.has("loading_adnetwork_key")) {
                                                config.loadingAdnetworkKey = obj.optString("loading_adnetwork_key")
                                            }
                                            LogUtil.i("adfurikun", "loading_adnetwork_key[${config.loadingAdnetworkKey}]")
                                        } catch (e: Exception) {
                                            // skip the rest of this section
                                        }
                                    }
                                    "frequency" -> {
                                        // Catches any Exception; both values use optInt, so a
                                        // non-number reads as 0 before the range checks.
                                        try {
                                            val obj = root.getJSONObject(k)

                                            if (obj.has("playback_frequency")) {
                                                config.playbackFrequency = obj.optInt("playback_frequency")
                                                // The accepted range is 0 to 999: 1000 or -1 become
                                                // 0, the default.
                                                if (config.playbackFrequency < 0 || config.playbackFrequency > 999) {
                                                    config.playbackFrequency = 0
                                                }
                                                LogUtil.i("adfurikun", "playback_frequency[${config.playbackFrequency}]")
                                            }

                                            if (obj.has("playback_interval")) {
                                                config.playbackFrequencyInterval = obj.optInt("playback_interval")
                                                // The accepted range is 1 to 99; 0, including an
                                                // unreadable value read as 0, becomes 1.
                                                if (config.playbackFrequencyInterval < 1 || config.playbackFrequencyInterval > 99) {
                                                    config.playbackFrequencyInterval = 1
                                                }
                                                LogUtil.i("adfurikun", "playback_interval[${config.playbackFrequencyInterval}]")
                                            }
                                        } catch (e: Exception) {
                                            // skip the rest of this section
                                        }
                                    }
                                    "network_monitoring" ->{
                                        try {
                                            val obj = root.getJSONObject(k)

                                            if (obj.has("enable")) {
                                                // The index operator calls get, passing the raw
                                                // value to Util.convertJSONBooleanToInt with 0 last,
                                                // matching the default.
                                                val wk = obj["enable"]
                                                config.networkMonitoringEnable = Util.convertJSONBooleanToInt(wk, 0, 1, 0)
                                                LogUtil.i("adfurikun", "network_monitoring_enable[${config.networkMonitoringEnable}]")
                                            }

                                            if (obj.has("minimum_version")) {
                                                config.networkMonitoringMinimumVersion = obj.optString("minimum_version")
                                                // optString turns a JSON null into the text "null",
                                                // so that text, whether from a null or written
                                                // literally, is replaced by the empty default.
                                                if( "null" == config.networkMonitoringMinimumVersion)
                                                {
                                                    config.networkMonitoringMinimumVersion = ""
                                                }
                                                LogUtil.i("adfurikun", "network_monitoring_minimum_version[${config.networkMonitoringMinimumVersion}]")
                                            }

                                            if (obj.has("sampling_rate")) {
                                                // Fetched raw so its type can be checked before it
                                                // is read.
                                                val wk = obj["sampling_rate"]
                                                // Only a value parsed as Int is taken: a whole
                                                // number such as 80 is parsed as Int, while 80.0,
                                                // "80" or a number beyond Int range is not, and
                                                // those keep 100. An accepted Int is not
                                                // range-checked.
                                                if( wk is Int){
                                                    config.networkMonitoringSamplingRate = obj.optInt("sampling_rate")
                                                }
                                                LogUtil.i("adfurikun", "network_monitoring_sampling_rate[${config.networkMonitoringSamplingRate}]")
                                            }
                                        } catch (e: Exception) {
                                            // skip the rest of this section
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        // Stored for reporting below; the defaults are still stored afterward.
                        ex = e
                    }

                    // Non-null only when a JSONException escaped every section's own catch, as
                    // happens for malformed top-level JSON.
                    if (null != ex) {
                        LogUtil.e("adfurikun","JSONException")
                        LogUtil.e("adfurikun", ex)
                        // Sent with adInfo.appId and the exception's message; the other arguments
                        // are null.
                        AdfurikunEventTracker.sendSevereError(null, ex.localizedMessage, null, adInfo.appId, null, null)
                    }
                }
            }

            // Reached whether contents was null, blank or malformed, so the stored config falls
            // back to defaults for everything not read.
            adInfo.adInfoConfig = config
        }
    }
}
