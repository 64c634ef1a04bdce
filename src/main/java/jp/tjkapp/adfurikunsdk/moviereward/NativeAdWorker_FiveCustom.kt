/*
 * Adapts a Five SDK custom-layout ad to the NativeAdWorker lifecycle. initWorker reads app_id and
 * slot_id from the options bundle, initializes the Five SDK if it is not yet initialized, and
 * records the SDK version. preload resets the retry count and calls tryLoadAd, which retries every
 * 3 seconds until the SDK is initialized and a slot id is set, or until the retry timeout passes.
 * A load creates a FiveAdNative on the main thread and attaches two listeners, created once and
 * cached. They turn load results into native or rectangle ad info, and view events into click,
 * movie start/finish and viewability calls.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.elvovia.ad.CreativeType
import com.elvovia.ad.FiveAd
import com.elvovia.ad.FiveAdConfig
import com.elvovia.ad.FiveAdErrorCode
import com.elvovia.ad.FiveAdFormat
import com.elvovia.ad.FiveAdInterface
import com.elvovia.ad.FiveAdLoadListener
import com.elvovia.ad.FiveAdNative
import com.elvovia.ad.FiveAdState
import com.elvovia.ad.FiveAdViewEventListener
import java.util.EnumSet

internal class NativeAdWorker_FiveCustom(
    override val adNetworkKey: String
) : NativeAdWorker() {

    /**
     * Set only in initWorker, and only when app_id is present; tryLoadAd checks it before every
     * load.
     */
    private var slotId: String? = null
    /**
     * The ad from the latest load attempt; its state decides isPrepared and whether tryLoadAd
     * skips a new load.
     */
    private var fiveAdNative: FiveAdNative? = null
    /**
     * Created on first use and reused by every FiveAdNative this worker makes until destroy clears
     * it.
     */
    private var loadListener: FiveAdLoadListener? = null
    private var viewEventListener: FiveAdViewEventListener? = null

    override val adNetworkName: String
        get() = "FiveCustom"

    /**
     * A null ad gives a null state, so this returns false before any load.
     */
    override fun isPrepared(): Boolean {
        val state = fiveAdNative?.state
        val isLoaded = state == FiveAdState.LOADED
        LogUtil.d("adfurikun", "${getLogPrefix()}: try isPrepared: $isLoaded")
        return isLoaded
    }

    override fun play() { }

    override fun initWorker() {
        LogUtil.d("adfurikun", "${getLogPrefix()}: init")

        // Returning here also skips setPackageName at the end of the method.
        val context = AdfurikunSdk.appContext ?: return

        val appId = getOptions()?.getString("app_id")
        if (appId != null) {
            slotId = getOptions()?.getString("slot_id")
            // On a blank slot id, init fails but slotId keeps the blank value, so tryLoadAd keeps
            // retrying until the timeout.
            if (!slotId.isNullOrBlank()) {
                FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)

                // Five SDK initialization is process-wide; if it is already initialized, this
                // worker's formats and test-mode settings are not applied.
                if (!FiveAd.isInitialized()) {
                    val config = FiveAdConfig(appId).apply {
                        formats = EnumSet.of(FiveAdFormat.VIDEO_REWARD, FiveAdFormat.W320_H180, FiveAdFormat.CUSTOM_LAYOUT)
                    }

                    AdNetworkSetting.setFive(config, mIsTestMode)
                    FiveAd.initialize(context, config)
                }

                mSdkVersion = FiveAd.getSingleton().version.toString()
                LogUtil.d("adfurikun", "${getLogPrefix()}: >>>>>> sdk_version:$mSdkVersion")

                FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
            } else {
                val errorMessage = "${getLogPrefix()}: init is failed. slot_id is empty"
                LogUtil.e("adfurikun", errorMessage)
                notifyInitFail(errorMessage)
            }
        } else {
            val errorMessage = "${getLogPrefix()}: init is failed. app_id is empty"
            LogUtil.e("adfurikun", errorMessage)
            notifyInitFail(errorMessage)
        }

        // Runs after either init branch, whether it succeeded or failed.
        setPackageName(getOptions()?.getString("package_name"))
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(bundle, AdfurikunAdNetwork.AdNetwork.FIVE)
    }

    override fun preload() {
        // Each preload starts a fresh retry budget.
        setRetryCount(0)
        tryLoadAd()
    }

    private fun tryLoadAd() {
        if (!FiveAd.isInitialized() || slotId.isNullOrBlank()) {
            val retryInterval = 3000L

            // Example with a 10 s timeout: retry counts 0, 1, 2 and 3 give 0, 3000, 6000 and 9000
            // ms, all under 10000, so four retries are scheduled; count 4 gives 12000 and stops.
            if (getRetryCount() * retryInterval < getRetryTimeoutSec() * 1000L) {
                setRetryCount(getRetryCount() + 1)
                // If the handler is null, no retry is posted, but the count has still gone up.
                AdfurikunSdk.mainThreadHandler?.postDelayed({ resetAndRetry() }, retryInterval)
                LogUtil.v("adfurikun", "${getLogPrefix()}: !isInitialized() Retry")
            } else {
                LogUtil.v("adfurikun", "${getLogPrefix()}: Retry Time Out")
            }
            return
        }

        // With no ad yet, the state counts as NOT_LOADED so the first load goes ahead; LOADING or
        // LOADED stops a second load from starting.
        val state = fiveAdNative?.state ?: FiveAdState.NOT_LOADED
        if (state == FiveAdState.LOADING || state == FiveAdState.LOADED) {
            return
        }

        try {
            // The try covers only the post call; the runnable runs later on the main thread,
            // outside it.
            AdfurikunSdk.mainThreadHandler?.post {
                AdfurikunSdk.appContext?.let {
                    val nativeAd = FiveAdNative(it, slotId)
                    fiveAdNative = nativeAd
                    // fiveAdNative is assigned before super.preload, and both listeners are
                    // attached before loadAdAsync, so callbacks find the new ad and are not lost.
                    super.preload()

                    nativeAd.setLoadListener(getLoadListener())
                    nativeAd.setViewEventListener(getViewEventListener())
                    nativeAd.loadAdAsync()
                }
            }
        } catch (_: Exception) { }
    }

    private fun resetAndRetry() {
        // Clears the base class loading flag before the next attempt.
        mIsLoading = false
        tryLoadAd()
    }

    override fun getNativeAdView(): View? {
        return null
    }

    override fun changeAdSize(width: Int, height: Int) { }

    /**
     * The listeners are dropped too; getLoadListener and getViewEventListener create new ones on
     * the next load.
     */
    override fun destroy() {
        super.destroy()
        fiveAdNative = null
        loadListener = null
        viewEventListener = null
    }

    private fun getLoadListener(): FiveAdLoadListener {
        if (loadListener == null) {
            loadListener = object : FiveAdLoadListener {
                override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                    val slotId = fiveAdInterface.slotId
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdLoadListener.onFiveAdLoad slotId:$slotId")
                    val worker = this@NativeAdWorker_FiveCustom
                    // Both branches wrap the same fiveAdNative in FiveParts; only the native
                    // branch records a media type.
                    if (isNativeAd()) {
                        val nativeView = AdfurikunNativeAdInfo(worker, adNetworkKey, slotId, FiveParts(worker, fiveAdNative = fiveAdNative))
                        // The creative type gives "Movie" or "Image"; any other value, including
                        // future ones, gives "Unknown".
                        val mediaType = when (fiveAdInterface.creativeType) {
                            CreativeType.MOVIE -> "Movie"
                            CreativeType.IMAGE -> "Image"
                            else -> "Unknown"
                        }
                        nativeView.setMediaTypeStatus(mediaType)
                        notifyLoadSuccess(nativeView)

                    } else {
                        val rectangle = AdfurikunRectangleAdInfo(worker, adNetworkKey, slotId, FiveParts(worker, fiveAdNative = fiveAdNative))
                        notifyLoadSuccess(rectangle)
                    }
                }

                override fun onFiveAdLoadError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdLoadListener.onFiveAdLoadError slotId:${fiveAdInterface.slotId}, errorCode: ${fiveAdErrorCode.value}")
                    // An error that arrives after the ad already reached LOADED is only logged, so
                    // a loaded ad is not reported as failed.
                    if (fiveAdNative?.state != FiveAdState.LOADED) {
                        sendLoadFail(adNetworkKey, fiveAdErrorCode.value)
                        notifyLoadFail(AdNetworkError(adNetworkKey, fiveAdErrorCode.value))
                    }
                }
            }
        }
        return loadListener!!
    }

    private fun getViewEventListener(): FiveAdViewEventListener {
        if (viewEventListener == null) {
            viewEventListener = object : FiveAdViewEventListener {
                override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdClick")
                    notifyClick()
                }

                override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdClose")
                }

                override fun onFiveAdImpression(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdImpression")
                    // Viewability checking starts only once the SDK reports an impression.
                    createViewableChecker()
                }

                override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdPause")
                }

                override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdRecover")
                }

                override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdReplay")
                    // Marks replay so that onFiveAdStart and onFiveAdViewThrough do not report
                    // start and finish a second time.
                    setReplay(true)
                }

                override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdResume")
                }

                override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdStall")
                }

                override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdStart: slotId:${fiveAdInterface.slotId}")
                    if (!isReplay()) {
                        notifyMovieStart()
                    }
                }

                override fun onFiveAdViewError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdViewError slotId:${fiveAdInterface.slotId}, errorCode:${fiveAdErrorCode.value}")
                    // Sends the error code but calls no notifyLoadFail, unlike onFiveAdLoadError.
                    sendLoadFail(adNetworkKey, fiveAdErrorCode.value)
                }

                override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdViewThrough")
                    if (!isReplay()) {
                        notifyMovieFinish(true)
                    }
                }
            }
        }
        return viewEventListener!!
    }

    /**
     * mIsTestMode is passed to AdNetworkSetting.setFive during initWorker.
     */
    override fun isProvideTestMode(): Boolean {
        return true
    }
}
