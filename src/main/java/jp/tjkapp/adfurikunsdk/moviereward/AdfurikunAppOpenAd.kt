/*
 * Loads and shows an app-open ad for one app ID by trying a list of ad-network entries one at a
 * time until a worker reports a successful preload. load posts startLoad to the main thread.
 * startLoad resets the per-load state, arms a timeout on a private handler thread and asks GetInfo
 * for ad info, from cache or the network. handleAdInfo orders the entries, tryNextNetwork builds a
 * worker for each one, and workerListener decides whether to stop or move on. A successful worker
 * becomes preparedWorker, which play uses up once. A second GetInfo feeds initialize and the
 * refresh after an ad closes, and sets up workers without starting a load.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.util.Collections
import java.util.UUID
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker

public class AdfurikunAppOpenAd {
    val appId: String?
    private var listener: AdfurikunAppOpenAdListener? = null
    /**
     * Entries for the current load, in the order they are tried; startLoad resets this to null and
     * handleAdInfo fills it once per load.
     */
    private var adInfoDetails: MutableList<AdInfoDetail>? = null
    /**
     * Errors reported by failed networks during one load, passed along in the final failure; it is
     * a synchronized list because callbacks add to it.
     */
    private var networkErrors: MutableList<AdNetworkError>? = null
    /**
     * Worker for the entry now being tried; onLoadSuccess promotes it to preparedWorker.
     */
    private var loadingWorker: AppOpenAdWorker? = null
    /**
     * isPrepared reports true whenever this is set; startPlay clears it when it plays.
     */
    private var preparedWorker: AppOpenAdWorker? = null
    private var userAgent: String? = null
    /**
     * Absolute deadline in milliseconds for the current load; 0 means no deadline has been set
     * yet.
     */
    private var timeoutTime = 0L
    /**
     * Index into adInfoDetails of the entry last tried; -1 before the first.
     */
    private var detailIndex = -1
    /**
     * Set by initialize so that its work runs only once per instance.
     */
    private var initialized = false
    /**
     * Makes sendAppInit go out only for the first ad info handled by this instance.
     */
    private var appInitSent = false
    private var isLoading = false
    /**
     * Set by initialize, cleared when cached ad info is used, when a prefetch fails, or when a
     * load starts.
     */
    private var pendingPrepare = false
    /**
     * Blocks a second play until the worker reports a failed play or a close.
     */
    private var isPlaying = false
    private var appLogoIcon: Int? = null

    /**
     * Fetches ad info for loads, while prefetchGetInfo fetches it for initialize and for refreshes
     * after a close, each with its own listener.
     */
    private var getInfo: GetInfo? = null
    private var prefetchGetInfo: GetInfo? = null
    /**
     * Handler on the private thread that runs timeoutTask; it is null after destroy or when the
     * constructor returned early.
     */
    private var workerHandler: Handler? = null

    // It runs on the handler thread, so it takes the instance's lock, as the worker callbacks do.
    private val timeoutTask = Runnable {
        synchronized(this) {
            if (isLoading) {
                expireIfTimedOut()
            }
        }
    }

    public constructor(appId: String?, context: Context) {
        this.appId = appId
        AdfurikunSdk.init(context)
        // On failed validation the constructor returns here, which leaves getInfo, prefetchGetInfo
        // and workerHandler null.
        if (!AdfurikunEventTracker.validateAppIdAndSendIfSevere(appId)) {
            return
        }
        AdfurikunDebugLogEventManager.addDebugLogEvent(appId, "appopenad init called")
        AdfurikunEventTracker.setInitTime(appId)

        val sessionId = UUID.randomUUID().toString()
        // The user agent is stored whenever the callback runs; the GetInfo objects below read the
        // field when they are built, and initWorkers and initAndPreload read it again later.
        GlossomAdsDevice.loadUserAgent(AdfurikunSdk.getAppContext()) { userAgent ->
            this.userAgent = userAgent
        }
        if (appId != null) {
            FileUtil.saveSessionId(appId, sessionId)
        }

        // Both GetInfo instances share the session ID but report to different listeners, so load
        // results and prefetch results go to different handlers.
        getInfo = GetInfo(
            appId ?: "",
            userAgent,
            27,
            sessionId
        ).apply {
            setGetInfoListener(getLoadListener())
        }

        prefetchGetInfo = GetInfo(
            appId ?: "",
            userAgent,
            27,
            sessionId
        ).apply {
            setGetInfoListener(getCacheListener())
        }

        // The thread serves only timeoutTask; destroy ends it with quitSafely.
        HandlerThread("adfurikun_app_open_ads").apply {
            start()
            workerHandler = Handler(this.looper)
        }
    }

    /**
     * Creates the load-path listener once and caches it in loadListener. A result that arrives
     * after the load stopped is dropped. A null result or a failure ends the load with
     * API_REQUEST_FAILURE, and playback limits are checked before the ad info is handled.
     */
    private fun getLoadListener(): GetInfo.GetInfoListener {
        return loadListener ?: object : GetInfo.GetInfoListener {
            override fun updateSuccess(adInfo: AdInfo?) {
                if (!isLoading) {
                    return
                }

                if (adInfo == null) {
                    notifyPrepareFailure(
                        AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE
                    )
                    return
                }

                if (!checkPlaybackLimits(adInfo)) {
                    return
                }
                handleAdInfo(adInfo)
            }

            override fun updateFail(
                responseCode: Int,
                errorMessage: String?,
                exception: Exception?
            ) {
                if (isLoading) {
                    notifyPrepareFailure(
                        AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE
                    )
                }
            }
        }.also {
            loadListener = it
        }
    }

    private var loadListener: GetInfo.GetInfoListener? = null

    /**
     * Listener for prefetches; a failed prefetch clears pendingPrepare, so onCachedAdInfo ignores
     * any later prefetch result.
     */
    private fun getCacheListener(): GetInfo.GetInfoListener {
        return cacheListener ?: object : GetInfo.GetInfoListener {
            override fun updateSuccess(adInfo: AdInfo?) {
                onCachedAdInfo(adInfo)
            }

            override fun updateFail(
                responseCode: Int,
                errorMessage: String?,
                exception: Exception?
            ) {
                pendingPrepare = false
            }
        }.also {
            cacheListener = it
        }
    }

    private var cacheListener: GetInfo.GetInfoListener? = null

    /**
     * Starts trying networks for one ad info. It sends app-init once per instance and a load event
     * with a fresh load ID every time, reorders entries by delivery mode, and keeps the existing
     * order if the reorder throws.
     */
    @Synchronized
    private fun handleAdInfo(adInfo: AdInfo?) {
        if (adInfo == null) {
            return
        }

        AdfurikunEventTracker.setResponseGetinfoTime(appId)
        if (!appInitSent) {
            appInitSent = true
            AdfurikunEventTracker.sendAppInit(null, getInfo)
        }
        getInfo?.let {
            it.createLoadId()
            AdfurikunEventTracker.sendAdLoad(null, it)
        }

        try {
            adInfo.deliveryWeightMode.also { mode ->
                if (DeliveryWeightMode.WATERFALL == mode) {
                    // In waterfall mode Util merges entries of the same network, and the list is
                    // replaced only if that yields at least one entry.
                    val sortedMovieInfo = Util.convertSameAdNetworkWeight(adInfo.adInfoDetailArray)
                    if (sortedMovieInfo.size > 0) {
                        adInfo.adInfoDetailArray.apply {
                            clear()
                            addAll(sortedMovieInfo)
                        }
                    }
                } else if (DeliveryWeightMode.HYBRID == mode) {
                    adInfo.sortOnHybrid()
                }
            }
        } catch (_: Exception) {
        }

        // Set once per load, because startLoad resets it to null.
        if (adInfoDetails == null) {
            adInfoDetails = orderAdInfoDetails(adInfo)
        }
        tryNextNetwork()
    }

    /**
     * In random mode this rebuilds the list in place by drawing arraySize times from a selector
     * weighted by the device's country, and an entry with no weight for that country gets 0. Draws
     * that yield no AdInfoDetail are skipped, so the list can come out shorter. Other modes, an
     * empty list or an exception return the list unchanged.
     */
    private fun orderAdInfoDetails(adInfo: AdInfo): MutableList<AdInfoDetail> {
        if (DeliveryWeightMode.RANDOM == adInfo.deliveryWeightMode) {
            try {
                val arraySize = adInfo.adInfoDetailArray.size
                if (arraySize > 0) {
                    val infoDetails = adInfo.adInfoDetailArray
                    val rws = RandomWeightSelector()
                    val cc = Util.getCountryCodeFromRegion()
                    // weight each network by the value for the device's country
                    for (infoDetail in infoDetails) {
                        val weightList = infoDetail.weight
                        var w = 0
                        if (weightList != null) {
                            if (weightList.containsKey(cc)) {
                                w = weightList[cc] ?: 0
                            }
                        }
                        rws.add(infoDetail.adNetworkKey, w, infoDetail)
                    }

                    infoDetails.clear()
                    var count = 0
                    while (count < arraySize) {
                        val t = rws.nextEntity()?.userdata
                        (t as? AdInfoDetail)?.let { infoDetails.add(it) }
                        count++
                    }

                    return infoDetails
                }
            } catch (_: Exception) {
            }
        }

        return adInfo.adInfoDetailArray
    }

    /**
     * Advances detailIndex before reading, so the first call after a reset reads index 0. Past the
     * end, get throws and null is returned, but detailIndex stays advanced. With 3 entries a
     * fourth call leaves it at 3, and onLoadFail relies on that to stop.
     */
    private fun nextDetail(details: List<AdInfoDetail>?): AdInfoDetail? {
        return try {
            val currentIndex = ++detailIndex
            details?.get(currentIndex)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns false while no deadline is set.
     */
    private fun isTimedOut(): Boolean {
        return timeoutTime > 0L && timeoutTime < System.currentTimeMillis()
    }

    /**
     * When the load has expired, this resets all per-load state, destroys the current worker and
     * reports NO_AD. networkErrors is cleared first, so that error carries no network errors. It
     * returns whether the load expired, so callers know to stop.
     */
    internal fun expireIfTimedOut(): Boolean {
        if (!isTimedOut()) {
            return false
        }

        isLoading = false
        detailIndex = -1
        adInfoDetails = null
        loadingWorker?.destroy()
        loadingWorker = null
        networkErrors = null
        notifyPrepareFailure(AdfurikunMovieError.MovieErrorType.NO_AD)
        return true
    }

    /**
     * Ends the load, cancels the pending timeout and delivers the error to the listener on the
     * main thread.
     */
    private fun notifyPrepareFailure(errorType: AdfurikunMovieError.MovieErrorType) {
        isLoading = false
        workerHandler?.removeCallbacks(timeoutTask)
        AdfurikunDebugLogEventManager.addDebugLogEvent(
            appId,
            "appopenad onPrepareFailure returned. error: ${errorType.name}"
        )
        AdfurikunSdk.getMainThreadHandler()?.post {
            listener?.onPrepareFailure(appId, AdfurikunMovieError(errorType, networkErrors))
        }
    }

    /**
     * Used by initialize and the prefetch listener. It acts only when no load is running and a
     * prepare is pending. It then sets up workers on the main thread and clears the flag, so one
     * pending prepare uses at most one ad info.
     */
    private fun onCachedAdInfo(adInfo: AdInfo?) {
        if (isLoading || !pendingPrepare) {
            return
        }

        AdfurikunSdk.getMainThreadHandler()?.post {
            initWorkers(adInfo, this)
        }
        pendingPrepare = false
    }

    /**
     * Runs once per instance: it uses cached prefetch ad info when there is some, and otherwise
     * forces a prefetch whose result arrives through the cache listener.
     */
    public fun initialize(appLogoIcon: Int? = null) {
        AdfurikunDebugLogEventManager.addDebugLogEvent(
            appId,
            "appopenad initialize called. appLogoIcon: $appLogoIcon"
        )
        if (initialized) {
            return
        }

        initialized = true
        pendingPrepare = true
        this.appLogoIcon = appLogoIcon

        prefetchGetInfo?.let { getInfo ->
            getInfo.getAdInfoCache()?.let {
                onCachedAdInfo(it)
            } ?: getInfo.forceUpdate()
        }
    }

    public fun isPrepared(): Boolean {
        return preparedWorker != null
    }

    /**
     * Only posts the request; the load actually starts in startLoad on the main thread.
     */
    public fun load(timeout: Long) {
        synchronized(this) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad load($timeout) called. isLoading: $isLoading"
            )
            AdfurikunSdk.getMainThreadHandler()?.post {
                startLoad(this, timeout)
            }
        }
    }

    /**
     * A load that is already running is refused with LOADING. Otherwise this resets the per-load
     * state and arms the deadline. load(0), or any negative value, gives 3000 ms, so timeoutTime
     * is now plus 3000 and timeoutTask runs on the handler thread 3000 ms later.
     */
    private fun startLoad(movie: AdfurikunAppOpenAd, timeLimit: Long) {
        if (movie.isLoading) {
            movie.listener?.onPrepareFailure(
                movie.appId,
                AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.LOADING)
            )
            return
        }

        movie.isLoading = true
        movie.pendingPrepare = false
        val safeTimeLimit = if (timeLimit > 0L) timeLimit else 3000L
        movie.timeoutTime = System.currentTimeMillis() + safeTimeLimit
        movie.detailIndex = -1
        movie.adInfoDetails = null
        movie.loadingWorker = null
        movie.networkErrors = Collections.synchronizedList(
            mutableListOf<AdNetworkError>()
        )
        movie.workerHandler?.postDelayed(movie.timeoutTask, safeTimeLimit)
        movie.requestAdInfo()
    }

    /**
     * Uses cached ad info only while the crash flag is absent, and sets the flag before handling
     * it. The flag is removed on load success, on final failure and on ad close. When the flag is
     * present, or there is no cache, the ad info is fetched and comes back through the load
     * listener.
     */
    private fun requestAdInfo() {
        val getInfo = this.getInfo ?: return
        AdfurikunEventTracker.setRequestGetinfoTime(appId)
        if (!FileUtil.isAdfCrashFlg(appId)) {
            val cacheAdInfo = getInfo.getAdInfoCache()
            if (cacheAdInfo != null) {
                FileUtil.saveAdfCrashFlg(appId)
                getInfo.setAdInfo(cacheAdInfo)
                AdfurikunEventTracker.setResponseGetinfoTime(appId)
                if (!checkPlaybackLimits(cacheAdInfo)) {
                    return
                }
                handleAdInfo(cacheAdInfo)
                return
            }
        }
        getInfo.forceUpdate()
    }

    /**
     * Reports a failure and returns false when a stored count blocks this load. For the interval
     * check, with an interval of 3: a saved value of 2 fails because 2 < 3, 4 fails because 4 % 3
     * = 1, and 6 passes. A saved value of 0, or an interval of 1, never blocks. A failed interval
     * check also calls savePlaybackFrequencyInterval. An exception counts as passing.
     */
    private fun checkPlaybackLimits(adInfo: AdInfo): Boolean {
        try {
            val playbackFrequency = adInfo.adInfoConfig.getPlaybackFrequency()
            if (playbackFrequency > 0 && FileUtil.getPlaybackFrequency(appId) >= playbackFrequency) {
                notifyPrepareFailure(
                    AdfurikunMovieError.MovieErrorType.PLAYBACK_FREQUENCY_FAILURE
                )
                return false
            }

            val frequencyInterval = adInfo.adInfoConfig.getPlaybackFrequencyInterval()
            val savedFrequencyInterval = FileUtil.getPlaybackFrequencyInterval(appId)
            if (
                frequencyInterval > 1 &&
                savedFrequencyInterval > 0 &&
                (
                    savedFrequencyInterval < frequencyInterval ||
                        savedFrequencyInterval % frequencyInterval > 0
                    )
            ) {
                FileUtil.savePlaybackFrequencyInterval(appId)
                notifyPrepareFailure(
                    AdfurikunMovieError.MovieErrorType.PLAYBACK_FREQUENCY_INTERVAL_FAILURE
                )
                return false
            }
        } catch (_: Exception) {
        }
        return true
    }

    /**
     * Initializes one worker per distinct network name whose parameters pass isCheckParams, with
     * no listener and no preload. The workers are not stored in any field here, and any exception
     * stops the loop silently.
     */
    private fun initWorkers(adInfo: AdInfo?, appOpenAd: AdfurikunAppOpenAd) {
        try {
            if (adInfo == null) {
                return
            }

            val detailArraySet = HashSet<String>()
            val infoDetailList = adInfo.adInfoDetailArray ?: return
            for (adInfoDetail in infoDetailList) {
                val adNetworkKeyName = AppOpenAdWorker.convertAdNetworkKeyToName(
                    adInfoDetail.adNetworkKey
                )
                if (detailArraySet.contains(adNetworkKeyName)) {
                    continue
                }

                AppOpenAdWorker.createWorker(adInfoDetail.adNetworkKey)?.let { worker ->
                    if (worker.isCheckParams(adInfoDetail.convertParamToBundle())) {
                        worker.init(
                            adInfoDetail,
                            appOpenAd.getInfo,
                            appOpenAd.appId,
                            appOpenAd.userAgent,
                            27,
                            appOpenAd.appLogoIcon
                        )
                        detailArraySet.add(adNetworkKeyName)
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Tries the next entry. With none left, it ends loading and calls onLoadFail(null), which then
     * reports NO_AD because detailIndex has passed the list. An entry whose worker can't be
     * created, or whose parameters fail, is skipped by recursing.
     */
    internal fun tryNextNetwork() {
        synchronized(this) {
            if (expireIfTimedOut()) {
                return
            }

            val nextDetail = nextDetail(adInfoDetails)
            if (nextDetail == null) {
                isLoading = false
                workerListener.onLoadFail(null)
                return
            }

            val adNetworkKeyName = nextDetail.adNetworkKey
            LogUtil.w("adfurikun", "作成対象: $adNetworkKeyName")

            val worker = AppOpenAdWorker.createWorker(adNetworkKeyName)
            if (worker == null || !worker.isCheckParams(nextDetail.convertParamToBundle())) {
                LogUtil.i("adfurikun", "作成できない: $adNetworkKeyName")
                tryNextNetwork()
                return
            }

            // The worker is set before its init is posted, so onLoadSuccess can promote it to
            // preparedWorker. The worker that failed before it is destroyed.
            loadingWorker?.destroy()
            loadingWorker = worker
            AdfurikunSdk.getMainThreadHandler()?.post {
                initAndPreload(worker, nextDetail, this, adNetworkKeyName)
            }
        }
    }

    /**
     * Runs on the main thread: it initializes the worker, attaches workerListener and starts the
     * preload, whose outcome comes back through onLoadSuccess or onLoadFail.
     */
    private fun initAndPreload(
        worker: AppOpenAdWorker,
        adInfoDetail: AdInfoDetail,
        appOpenAd: AdfurikunAppOpenAd,
        adNetworkKeyName: String
    ) {
        try {
            worker.init(
                adInfoDetail,
                appOpenAd.getInfo,
                appOpenAd.appId,
                appOpenAd.userAgent,
                27,
                appOpenAd.appLogoIcon
            )
            worker.setWorkerListener(workerListener)
            worker.preload()
            LogUtil.i("adfurikun", "作成した: $adNetworkKeyName")
        } catch (_: Exception) {
            // A worker that throws counts as a failed load, so the waterfall goes on.
            workerListener.onLoadFail(null)
        }
    }

    /**
     * Only posts the request; startPlay does the work on the main thread.
     */
    public fun play(activity: Activity) {
        synchronized(this) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad play called. isPlaying: $isPlaying"
            )
            AdfurikunSdk.getMainThreadHandler()?.post {
                startPlay(this, activity)
            }
        }
    }

    /**
     * Does nothing while an ad is playing or when none is prepared. Otherwise it records the
     * playback counters and sets the crash flag before playing. It then uses up the prepared
     * worker, so a later play needs a new load.
     */
    private fun startPlay(movie: AdfurikunAppOpenAd, activity: Activity) {
        if (movie.isPlaying) {
            return
        }

        movie.preparedWorker?.let { worker ->
            FileUtil.savePlaybackFrequency(appId)
            FileUtil.savePlaybackFrequencyInterval(appId)
            FileUtil.saveAdfCrashFlg(appId)
            AdfurikunSdk.setActivity(activity)
            movie.isPlaying = true
            worker.play()
            movie.preparedWorker = null
        }
    }

    /**
     * Under the lock, releases both GetInfo instances, all workers and the handler thread; the
     * timeout callback is removed before the looper quits.
     */
    public fun destroy() {
        synchronized(this) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(appId, "appopenad destroy called")
            getInfo?.let {
                it.destroy()
                getInfo = null
            }
            loadListener = null
            prefetchGetInfo?.let {
                it.destroy()
                prefetchGetInfo = null
            }
            cacheListener = null
            adInfoDetails?.clear()
            adInfoDetails = null
            networkErrors = null
            loadingWorker?.let {
                it.destroy()
                loadingWorker = null
            }
            preparedWorker?.let {
                it.destroy()
                preparedWorker = null
            }
            workerHandler?.let {
                it.removeCallbacks(timeoutTask)
                it.looper.quitSafely()
                workerHandler = null
            }
        }
    }

    public fun setAdfurikunAppOpenAdListener(listener: AdfurikunAppOpenAdListener?) {
        this.listener = listener
    }

    // The load callbacks take the instance's lock, as the timeout task does, so a timeout and a
    // result never both change the loading state.
    private val workerListener = object : AppOpenAdWorker.WorkerListener {
        // Cancels the deadline first; if the deadline has already passed, expireIfTimedOut reports
        // NO_AD instead of success.
        override fun onLoadSuccess(adnetworkKey: String?) {
            synchronized(this@AdfurikunAppOpenAd) {
                workerHandler?.removeCallbacks(timeoutTask)
                FileUtil.removeAdfCrashFlg(appId)
                if (expireIfTimedOut()) {
                    return
                }

                isLoading = false
                preparedWorker = loadingWorker
                AdfurikunDebugLogEventManager.addDebugLogEvent(
                    appId,
                    "appopenad onPrepareSuccess returned. adnetworkKey: $adnetworkKey"
                )
                AdfurikunSdk.getMainThreadHandler()?.post {
                    listener?.onPrepareSuccess(appId)
                }
            }
        }

        // While detailIndex has not passed the list, this moves on to the next entry. With 3
        // entries, a failure at index 2 gives 3 > 2, so tryNextNetwork runs, finds no entry and
        // calls back here with index 3. There 3 > 3 is false, so NO_AD is reported. With no
        // entries, size 0 against index -1 takes one extra pass the same way.
        override fun onLoadFail(error: AdNetworkError?) {
            synchronized(this@AdfurikunAppOpenAd) {
                val detailSize = adInfoDetails?.size ?: 0
                error?.let { networkErrors?.add(it) }
                if (detailSize > detailIndex) {
                    tryNextNetwork()
                    return
                }

                FileUtil.removeAdfCrashFlg(appId)
                if (expireIfTimedOut()) {
                    return
                }

                notifyPrepareFailure(AdfurikunMovieError.MovieErrorType.NO_AD)
            }
        }

        // Play callbacks don't take the instance's lock and pass straight through to the listener.
        override fun onStartPlaying(appOpenAdData: AppOpenAdData) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad onStartPlaying returned. adnetworkKey: ${appOpenAdData.adnetworkKey}"
            )
            listener?.onStartPlaying(appOpenAdData)
        }

        override fun onFailedPlaying(
            appOpenAdData: AppOpenAdData,
            error: AdfurikunMovieError?
        ) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad onFailedPlaying returned. adnetworkKey: ${appOpenAdData.adnetworkKey}, error: ${error?.errorType?.name}"
            )
            isPlaying = false
            listener?.onFailedPlaying(appOpenAdData, error)
        }

        // Clearing isPlaying allows the next play. The forced prefetch refresh reaches
        // onCachedAdInfo, which acts only while pendingPrepare is set.
        override fun onAdClose(appOpenAdData: AppOpenAdData) {
            AdfurikunDebugLogEventManager.addDebugLogEvent(
                appId,
                "appopenad onAdClose returned. adnetworkKey: ${appOpenAdData.adnetworkKey}"
            )
            FileUtil.removeAdfCrashFlg(appId)
            isPlaying = false
            listener?.onAdClose(appOpenAdData)
            prefetchGetInfo?.forceUpdate()
        }
    }

    companion object
}
