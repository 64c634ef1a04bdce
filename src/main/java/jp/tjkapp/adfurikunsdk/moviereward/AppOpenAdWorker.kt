/*
 * Runs one app-open ad network adapter through its load and play lifecycle, and reports each stage
 * both to the event tracker and to a WorkerListener. A caller gets a concrete subclass from
 * createWorker, which maps a network key to a network name and loads the matching AppOpenAdWorker_
 * class by reflection; the caller then calls init and then preload. Subclasses report outcomes
 * through the notify methods. Load results go to the listener directly, while play start, play
 * failure and close are posted to the main thread handler. The lookup start time, the
 * AppOpenAdData built in init and the close flag reset by play are shared between these calls, and
 * destroy clears the listener, GetInfo and ad data.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker

abstract class AppOpenAdWorker : AdNetworkWorkerCommon() {

    /**
     * The three play callbacks arrive on the main thread through the handler post. The two load
     * callbacks run on whatever thread the subclass calls its notify method from.
     */
    interface WorkerListener {
        fun onLoadSuccess(adNetworkKey: String)
        fun onLoadFail(error: AdNetworkError)
        fun onStartPlaying(adData: AppOpenAdData)
        fun onFailedPlaying(adData: AppOpenAdData, error: AdfurikunMovieError)
        fun onAdClose(adData: AppOpenAdData)
    }

    var workerListener: WorkerListener? = null
    /**
     * init replaces this with the adnwTimeout from the GetInfo config, and falls back to 3 when
     * any link in that chain is null.
     */
    var adnwTimeout = 3

    var mGetInfo: GetInfo? = null

    var mAppLogoIcon: Int? = null

    private var adData: AppOpenAdData? = null
    private var lookupStartTime = 0L

    // Guards against reporting the close event more than once per play
    private var isAdClosed = false

    /**
     * Returns the data built in init. When init has not run, or destroy has cleared it, it returns
     * a fresh AppOpenAdData, so posted callbacks never get null.
     */
    private fun resolveAdData(): AppOpenAdData {
        return adData ?: AppOpenAdData(
            h(),
            getAdNetworkKey(),
            getAdNetworkName()
        )
    }

    fun init(
        adInfoDetail: AdInfoDetail?,
        getInfo: GetInfo?,
        lookupId: String?,
        mediationId: String?,
        orderAdRank: Int,
        appLogo: Int?
    ) {
        AdfurikunDebugLogEventManager.addDebugLogEvent(h(), "appopenad worker init called. adNetworkKey: ${getAdNetworkKey()}")
        initCommon(adInfoDetail)
        setMAdInfoDetail(adInfoDetail)
        mGetInfo = getInfo
        adnwTimeout = getInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: 3
        c(lookupId ?: "")
        e(mediationId ?: "")
        a(orderAdRank)
        // Built with the raw lookupId, which may be null, unlike the empty-string fallback passed
        // to c.
        adData = AppOpenAdData(lookupId, getAdNetworkKey(), getAdNetworkName())
        mAppLogoIcon = appLogo
        initWorker()
    }

    override fun play() {
        super.play()
        AdfurikunDebugLogEventManager.addDebugLogEvent(h(), "appopenad play init called. adNetworkKey: ${getAdNetworkKey()}")
        FileUtil.clearFullscreenAdStatusTime(h())
        isAdClosed = false
    }

    open fun notifyLoadSuccess() {
        // Counts whole seconds since preload stamped lookupStartTime, truncated by integer
        // division. For example, preload at 10,000 ms and success at 12,700 ms gives 2.
        val time = (System.currentTimeMillis() - lookupStartTime) / 1000
        AdfurikunEventTracker.sendAdReady(
            adnetworkKey = getAdNetworkKey(),
            viewTransition = 0,
            loadingTime = time,
            getInfo = mGetInfo
        )
        AdfurikunEventTracker.sendAdFill(
            getInfo = mGetInfo
        )
        workerListener?.onLoadSuccess(getAdNetworkKey())
    }

    override fun preload() {
        super.preload()
        AdfurikunDebugLogEventManager.addDebugLogEvent(h(), "appopenad preload init called. adNetworkKey: ${getAdNetworkKey()}")
        createLookupId()
        // Stamped after the base preload and createLookupId, so notifyLoadSuccess measures from
        // this point.
        lookupStartTime = System.currentTimeMillis()
        AdfurikunEventTracker.sendAdLookup(
            adnetworkKey = getAdNetworkKey(),
            getInfo = mGetInfo
        )
    }

    open fun notifyLoadError(code: Int?, message: String?) {
        workerListener?.onLoadFail(AdNetworkError(getAdNetworkKey(), code, message))
    }

    override fun isPrepared(): Boolean = true

    open fun notifyPlayFail(code: Int = 0, message: String? = "") {
        setMIsFailedPlaying(true)

        val errorInfo = EventErrorInfo("play_error", code, message)
        AdfurikunEventTracker.sendVideoError(
            adnetworkKey = getAdNetworkKey(),
            eventErrorInfo = errorInfo,
            getInfo = mGetInfo,
            adLookupId = getMLookupId()
        )

        // With no main thread handler the listener callback is skipped, though the tracking event
        // and the fail time are still recorded.
        AdfurikunSdk.getMainThreadHandler()?.post {
            dispatchPlayFail(this, code, message)
        }

        FileUtil.setPlayFailTimeInfo(h(), getAdNetworkKey())
    }

    open fun notifyPlaySuccess() {
        LogUtil.i("adfurikun", "onStartPlaying: [コールバック]動画視聴開始(アドネットワーク:${getMOriginalAdNetworkName()}, アドネットワークキー:${getAdNetworkKey()})")
        // Copies the current lookup id as the impression id, which notifyAdClose later sends with
        // the close event.
        setMImpressionLookupId(getMLookupId())
        c()

        AdfurikunEventTracker.sendVideoImpression(
            adnetworkKey = getAdNetworkKey(),
            customParams = getCustomParams(),
            getInfo = mGetInfo
        )

        AdfurikunSdk.getMainThreadHandler()?.post {
            dispatchStartPlaying(this)
        }

        FileUtil.setPlayStartTimeInfo(h(), getAdNetworkKey())
    }

    open fun notifyAdClose() {
        if (!isAdClosed) {
            isAdClosed = true

            LogUtil.i("adfurikun", "onAdClose: [コールバック]広告を閉じた(アドネットワーク:${getMOriginalAdNetworkName()}, アドネットワークキー:${getAdNetworkKey()})")

            AdfurikunEventTracker.sendVideoClose(
                adnetworkKey = getAdNetworkKey(),
                customParams = getCustomParams(),
                getInfo = mGetInfo,
                adLookupId = getMImpressionLookupId()
            )

            AdfurikunSdk.getMainThreadHandler()?.post {
                dispatchAdClose(this)
            }

            FileUtil.setCloseTimeInfo(h(), getAdNetworkKey())
        }
    }

    override fun destroy() {
        super.destroy()
        // Posted callbacks read workerListener only when they run, so clearing it here silences
        // any that are still pending.
        workerListener = null
        mGetInfo = null
        adData = null
    }

    companion object {
        /**
         * Several keys share one network; for example, "6121" and "6129" both give "Mintegral".
         * Any unlisted key gives an empty name, which resolveWorkerClassName treats as
         * unsupported.
         */
        fun convertAdNetworkKeyToName(adNetworkKey: String): String = when (adNetworkKey) {
            "6017" -> "Pangle"
            "6019" -> "AdMob"
            "6160",
            "6161",
            "6162",
            "6163",
            "6164" -> "AdMob"
            "6120",
            "6121",
            "6122",
            "6123",
            "6124",
            "6125",
            "6126",
            "6127",
            "6128",
            "6129" -> "Mintegral"
            "6090",
            "6091",
            "6092",
            "6093",
            "6094",
            "6095",
            "6096",
            "6097",
            "6098" -> "Pangle"
            else -> ""
        }

        private fun resolveWorkerClassName(adNetworkKey: String): String {
            // Pairs the worker suffix with a class from that network's SDK, and isEnable checks
            // for that class.
            val (workerKey, mainClassName) = when (convertAdNetworkKeyToName(adNetworkKey)) {
                "AdMob" -> arrayOf("AdMob", "com.google.android.gms.ads.admanager.AdManagerAdView")
                "Pangle" -> arrayOf("Pangle", "com.bytedance.sdk.openadsdk.api.init.PAGSdk")
                "Mintegral" -> arrayOf("Mintegral", "com.mbridge.msdk.MBridgeSDK")
                else -> arrayOf("", "")
            }
            // For "6019" with the AdMob SDK class present, this yields this package's name
            // followed by ".AppOpenAdWorker_AdMob". Otherwise it returns an empty string.
            return if (AdNetworkWorkerCommon.isEnable(adNetworkKey, mainClassName) && workerKey.isNotBlank()) {
                "${AppOpenAdWorker::class.java.`package`?.name}.AppOpenAdWorker_$workerKey"
            } else {
                ""
            }
        }

        fun createWorker(adNetworkKey: String): AppOpenAdWorker? {
            return try {
                val workerClassName = resolveWorkerClassName(adNetworkKey)
                if (workerClassName.isBlank()) {
                    LogUtil.e("adfurikun", "createWorker $adNetworkKey: sdk not found.")
                    return null
                }

                LogUtil.d("adfurikun", "AppOpenAdWorker_ workerName[$workerClassName]")
                // The subclass needs a public constructor that takes the network key string. A
                // missing class or constructor throws and lands in the catch, which returns null.
                // A class that is not an AppOpenAdWorker also gives null through the safe cast.
                val constructor = Class.forName(workerClassName).getConstructor(String::class.java)
                constructor.newInstance(adNetworkKey) as? AppOpenAdWorker
            } catch (exception: Exception) {
                LogUtil.e("adfurikun", "createWorker failed. $adNetworkKey")
                null
            }
        }

        @JvmStatic
        private fun dispatchStartPlaying(worker: AppOpenAdWorker) {
            worker.workerListener?.onStartPlaying(worker.resolveAdData())
        }

        @JvmStatic
        private fun dispatchAdClose(worker: AppOpenAdWorker) {
            worker.workerListener?.onAdClose(worker.resolveAdData())
        }

        @JvmStatic
        private fun dispatchPlayFail(worker: AppOpenAdWorker, code: Int, message: String?) {
            // Wraps the single network error in a list, under the PLAYER_ITEM_PLAY_FAILURE type,
            // to build the AdfurikunMovieError.
            val errors = ArrayList<AdNetworkError>()
            errors.add(AdNetworkError(worker.getAdNetworkKey(), code, message))
            val error = AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE, errors)
            worker.workerListener?.onFailedPlaying(worker.resolveAdData(), error)
        }
    }
}
