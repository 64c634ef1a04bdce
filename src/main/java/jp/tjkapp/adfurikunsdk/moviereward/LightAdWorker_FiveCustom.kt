/*
 * Connects a FiveAd SDK native-ad slot to the LightAdWorker lifecycle and hands results out as
 * native or rectangle ad info objects rather than as a worker view. initWorker reads app_id and
 * slot_id from the options and initializes the SDK if it is not yet initialized. preload then
 * resets the retry count and calls loadAdWithRetry, which posts createAndLoadAd to the main thread
 * once the SDK is ready. createAndLoadAd builds a fresh FiveAdNative and attaches two lazily built
 * listeners, which turn SDK callbacks into notifyLoadSuccess, notifyLoadFail, notifyClick,
 * notifyStart and notifyFinish. isPrepared, the reload guard and the load-error guard all read the
 * state of the shared fiveAdNative field, and destroy clears it along with both listeners.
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

/**
 * adNetworkKey is returned by getAdNetworkKey, used for the saved adnw state, and passed to every
 * AdNetworkError and ad info object this worker creates.
 */
class LightAdWorker_FiveCustom(private val adNetworkKey: String) : LightAdWorker() {

    /**
     * Read from the slot_id option in initWorker; loading is attempted only while it is non-blank,
     * and it is handed to each new FiveAdNative.
     */
    private var slotId: String? = null
    /**
     * Replaced on every createAndLoadAd; its state, taken as NOT_LOADED when null, decides
     * isPrepared, whether a new load starts, and whether a load error is reported.
     */
    private var fiveAdNative: FiveAdNative? = null
    /**
     * Built once by getOrCreateLoadListener and reused for every later FiveAdNative until destroy
     * clears it; viewEventListener follows the same rule.
     */
    private var loadListener: FiveAdLoadListener? = null
    private var viewEventListener: FiveAdViewEventListener? = null

    override fun getAdNetworkKey(): String = adNetworkKey
    override fun getAdNetworkName(): String = "FiveCustom"
    /**
     * No view is returned; the loaded FiveAdNative is passed on inside FiveParts with the ad info
     * objects instead.
     */
    override fun getAdView(): View? = null
    override fun isProvideTestMode(): Boolean = true

    override fun changeAdSize(width: Int, height: Int) {
    }

    override fun initWorker() {
        LogUtil.d("adfurikun", "${logPrefix()}: init")

        // Without an app context nothing happens; with one, package_name is set even when app_id
        // or slot_id is missing.
        AdfurikunSdk.getAppContext()?.let { context ->
            getOptions()?.getString("app_id")?.let { appId ->
                slotId = getOptions()?.getString("slot_id")
                if (!slotId.isNullOrBlank()) {
                    // The state is set to INITIALIZING before the SDK step and back to NOTHING
                    // after it, whether or not initialization was actually needed.
                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
                    // FiveAd is initialized once per process, so a later worker skips
                    // configuration and leaves mSdkVersion as it was.
                    if (!FiveAd.isInitialized()) {
                        val config = FiveAdConfig(appId).apply {
                            formats = EnumSet.of(
                                FiveAdFormat.VIDEO_REWARD,
                                FiveAdFormat.W320_H180,
                                FiveAdFormat.CUSTOM_LAYOUT
                            )
                        }
                        // The test-mode setting is applied to the config before initialize
                        // receives it.
                        AdNetworkSetting.setFive(config, mIsTestMode)
                        FiveAd.initialize(context, config)
                        mSdkVersion = FiveAd.getSingleton().version.toString()
                        LogUtil.d("adfurikun", "${logPrefix()}: >>>>>> sdk_version:$mSdkVersion")
                    }
                    FileUtil.saveAdnwState(getAppId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                } else {
                    LogUtil.e("adfurikun", "${logPrefix()}: init is failed. slot_id is empty")
                }
                // Makes the let block yield Unit rather than null, so the app_id-empty log after
                // ?: fires only when app_id itself is missing, not when slot_id is.
                Unit
            } ?: LogUtil.e("adfurikun", "${logPrefix()}: init is failed. app_id is empty")

            setPackageName(getOptions()?.getString("package_name"))
        }
    }

    override fun destroy() {
        super.destroy()
        fiveAdNative = null
        loadListener = null
        viewEventListener = null
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return AdNetworkSetting.isCheckParams(bundle, AdfurikunAdNetwork.AdNetwork.FIVE)
    }

    override fun isPrepared(): Boolean {
        // Ready only when the current native reports LOADED; a null native, LOADING or any other
        // state counts as not prepared.
        val ready = fiveAdNative?.state == FiveAdState.LOADED
        LogUtil.d("adfurikun", "${logPrefix()}: try isPrepared: $ready")
        return ready
    }

    override fun play() {
    }

    override fun pause() {
        stopViewableChecker()
        super.pause()
    }

    override fun resume() {
        super.resume()
        startViewableChecker()
    }

    override fun preload() {
        // Resetting the count gives each preload the full timeout budget of 3-second retries.
        setRetryCount(0)
        loadAdWithRetry()
    }

    // Loads on the main thread once the SDK is ready; otherwise retries every 3 seconds until the timeout
    private fun loadAdWithRetry() {
        val activity = AdfurikunSdk.getCurrentActivity()
        // With no current activity nothing happens: no load, no retry and no failure is reported.
        if (activity != null) {
            if (FiveAd.isInitialized() && !slotId.isNullOrBlank()) {
                // A missing native is treated as NOT_LOADED, so the first preload starts a load.
                val state = fiveAdNative?.state ?: FiveAdState.NOT_LOADED
                // Skips a new load while one is in flight or already loaded, so repeated preload
                // calls do not replace a ready ad.
                if (state != FiveAdState.LOADING && state != FiveAdState.LOADED) {
                    try {
                        // The load is posted to the main-thread handler; an exception thrown while
                        // posting is reported as a load failure.
                        AdfurikunSdk.getMainThreadHandler()?.post {
                            createAndLoadAd()
                        }
                    } catch (e: Exception) {
                        notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                    }
                }
            } else if ((getRetryCount().toLong() * 3000L) < (getTimeoutSeconds().toLong() * 1000L)) {
                setRetryCount(getRetryCount() + 1)
                AdfurikunSdk.getMainThreadHandler()?.postDelayed({
                    setMIsLoading(false)
                    loadAdWithRetry()
                }, 3000L)
                LogUtil.v("adfurikun", "${logPrefix()}: !isInitialized() Retry")
            } else {
                notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                LogUtil.v("adfurikun", "${logPrefix()}: Retry Time Out")
            }
        }
    }

    private fun createAndLoadAd() {
        // Without an app context the previous fiveAdNative, if any, is kept and nothing loads.
        val context = AdfurikunSdk.getAppContext() ?: return
        // A new FiveAdNative is built for each load, with both listeners attached before
        // loadAdAsync is called.
        fiveAdNative = FiveAdNative(context, slotId).apply {
            setLoadListener(getOrCreateLoadListener())
            setViewEventListener(getOrCreateViewEventListener())
        }
        fiveAdNative?.loadAdAsync()
    }

    private fun getOrCreateLoadListener(): FiveAdLoadListener {
        if (loadListener == null) {
            loadListener = object : FiveAdLoadListener {
                override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                    val loadedSlotId = fiveAdInterface.slotId
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdLoadListener.onFiveAdLoad slotId:$loadedSlotId")
                    // isNativeAd picks the result type: native info carrying a media type from the
                    // creative type, otherwise rectangle info. Both wrap this worker and the
                    // current fiveAdNative in FiveParts.
                    if (isNativeAd()) {
                        val nativeAdInfo = AdfurikunNativeAdInfo(null, getAdNetworkKey(), loadedSlotId, FiveParts(worker = this@LightAdWorker_FiveCustom, fiveAdNative = fiveAdNative)).apply {
                            setMediaTypeStatus(
                                when (fiveAdInterface.creativeType) {
                                    CreativeType.MOVIE -> "Movie"
                                    CreativeType.IMAGE -> "Image"
                                    else -> "Unknown"
                                }
                            )
                        }
                        notifyLoadSuccess(nativeAdInfo)
                    } else {
                        notifyLoadSuccess(AdfurikunRectangleAdInfo(null, getAdNetworkKey(), loadedSlotId, FiveParts(worker = this@LightAdWorker_FiveCustom, fiveAdNative = fiveAdNative)))
                    }
                }

                override fun onFiveAdLoadError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdLoadListener.onFiveAdLoadError slotId:${fiveAdInterface.slotId}, errorCode: ${fiveAdErrorCode.value}")
                    // No failure is reported while the current native is already LOADED, so an
                    // error callback that arrives after a successful load does not also produce a
                    // failure.
                    if (fiveAdNative?.state != FiveAdState.LOADED) {
                        notifyLoadFail(AdNetworkError(getAdNetworkKey(), fiveAdErrorCode.value))
                    }
                }
            }
        }
        // The assertion holds because the field was assigned just above whenever it was null.
        return loadListener!!
    }

    private fun getOrCreateViewEventListener(): FiveAdViewEventListener {
        if (viewEventListener == null) {
            viewEventListener = object : FiveAdViewEventListener {
                override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdViewEventListener.onFiveAdClick")
                    notifyClick()
                }

                override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdViewEventListener.onFiveAdClose")
                }

                override fun onFiveAdImpression(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdViewEventListener.onFiveAdImpression")
                    // Viewability checking begins at impression; pause and resume later stop and
                    // restart the checker.
                    createViewableChecker()
                }

                override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdViewEventListener.onFiveAdPause")
                }

                override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdViewEventListener.onFiveAdRecover")
                }

                override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdViewEventListener.onFiveAdReplay")
                    setReplay(true)
                }

                override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdViewEventListener.onFiveAdResume")
                }

                override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdViewEventListener.onFiveAdStall")
                }

                override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdViewEventListener.onFiveAdStart: slotId:${fiveAdInterface.slotId}")
                    // Both start and finish notifications are suppressed while
                    // isPlaybackNotifyDisabled returns true.
                    if (!isPlaybackNotifyDisabled()) {
                        notifyStart()
                    }
                }

                override fun onFiveAdViewError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdViewEventListener.onFiveAdViewError slotId:${fiveAdInterface.slotId}, errorCode:${fiveAdErrorCode.value}")
                    // View errors go through the load-failure notification and carry the SDK error
                    // code.
                    notifyLoadFail(AdNetworkError(getAdNetworkKey(), fiveAdErrorCode.value))
                }

                override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {
                    LogUtil.d("adfurikun", "${logPrefix()}: FiveAdViewEventListener.onFiveAdViewThrough")
                    if (!isPlaybackNotifyDisabled()) {
                        // A view-through is reported as a completed finish, with true as the
                        // argument.
                        notifyFinish(true)
                    }
                }
            }
        }
        return viewEventListener!!
    }
}
