/*
 * Keeps a second queue of events whose send failed and resends them later with growing delays.
 * enqueue hands an event to the handler thread, which stores it with a due time resendMinInterval
 * seconds ahead. pollDueEvent releases only entries whose due time has passed. processQueue counts
 * each pass and decides whether to schedule a delayed retry, report that the limit was reached, or
 * give up. A failure counter kept in preferences under failed_retry_count carries over between
 * passes and is zeroed by resetRetryState.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk
import jp.tjkapp.adfurikunsdk.moviereward.FileUtil
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsHandlerUtils
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsPreferencesUtil
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsUtils
import jp.tjkapp.adfurikunsdk.moviereward.LogUtil
import org.json.JSONObject

/** 送信失敗したイベントに対するトラッキング処理基底
 * @param [trackerType] トラッカー種別
 * */
open class GlossomAdsFailedEventTrackerBase(trackerType: GlossomAdsEventTrackerBase.TrackerType, prefName: String, queueName: String, eventHandlerName: String,
                                            queueLimit: Int, batchSize: Int, maxRetry: Int, httpMethod: GlossomAdsLoader.HttpMethod) : GlossomAdsEventTrackerBase(trackerType, prefName, queueName, eventHandlerName, queueLimit, batchSize, maxRetry, httpMethod) {

    /** この回数以上リトライしたイベントは諦める（0 以下で無効） */
    private val retryCountForRemove: Int = FileUtil.retryCountForRemove

    /** リトライ最小間隔（秒） */
    private val resendMinInterval: Int = FileUtil.resendMinInterval

    /** イベント情報をキューに保存する */
    private fun addEventToQueue(url: String?, uniqueId: String?, pramString: String?, retryCount: Int, bodyCompression: Int) {
        // Any exception while building or storing the entry is swallowed, so the event is dropped
        // silently.
        try {
            getQueue()?.let { queue ->
                val dataMap = HashMap<String, String>()
                // A null url is stored as an empty string. uniqueId and pramString are omitted
                // when blank, and pramString is kept only for POST, so readers must treat those
                // keys as optional.
                dataMap["url"] = url ?: ""
                if (!uniqueId.isNullOrBlank()) {
                    dataMap["uniqueId"] = uniqueId
                }
                if (getHttpMethod() == GlossomAdsLoader.HttpMethod.POST && !pramString.isNullOrBlank()) {
                    dataMap["pramString"] = pramString
                }
                dataMap["retryCount"] = retryCount.toString()
                // Due time in epoch milliseconds: with resendMinInterval 30 and now at 1000000 ms
                // it is 1030000, and pollDueEvent holds the entry back until then.
                dataMap["next_retry_time"] = (System.currentTimeMillis() + (resendMinInterval * 1000)).toString()
                dataMap["bodyCompression"] = bodyCompression.toString()

                queue.add(JSONObject(dataMap))
                handleQueue(queue)
            }
        } catch (_: Exception) {}
    }

    override fun resetRetryState() {
        // The failure counter is zeroed before the base reset, so the next pass computes a backoff
        // delay of 0.
        GlossomAdsPreferencesUtil.setInt(AdfurikunSdk.appContext, getPrefName(), "failed_retry_count", 0)
        super.resetRetryState()
    }

    override fun prepareSend() {
        // With a non-positive interval, enqueue also refuses new entries, so only what is already
        // queued is handled below.
        if (resendMinInterval <= 0) {
            // 間隔リトライ無効、リトライ無しモード
            onRetryDisabled()
        }

        handleQueue(getQueue())

        onPrepareFinished()
    }

    override fun processQueue() {
        if (!GlossomAdsUtils.isConnected(AdfurikunSdk.appContext)) {
            // ネットつながってない時は処理しない
            return
        }

        setTrackerStat(GlossomAdsEventTrackerBase.TrackerStat.RUNNING)

        // Read before incrementRetryCount bumps it, so the checks below and the delay use the
        // count from earlier passes.
        val failedRetryCount = GlossomAdsPreferencesUtil.getInt(AdfurikunSdk.appContext, getPrefName(), "failed_retry_count", 0)
        // When the count sits exactly at the limit and there is a current URL, the retry count set
        // through setRetryCount is raised by one before the give-up check.
        if (failedRetryCount == getMaxRetryCount()) {
            // 失敗リトライ回数が上限に達している場合はリトライ回数をカウントアップ
            var url = getCurrentUrl()
            if (!url.isNullOrBlank()) {
                setRetryCount(getRetryCount() + 1)
            }
        }

        // Taken before the increment; this is the value compared with retryCountForRemove and
        // handed to onMaxRetryCount.
        val baseRetryCount = getCurrentRetryCount()
        incrementRetryCount()
        // For example, with retryCountForRemove 3, an event whose count is already 3 or more is
        // reported as failed and dropped instead of retried; 0 or less turns this check off.
        if (retryCountForRemove > 0 && baseRetryCount >= retryCountForRemove) {
            // retryCountForRemove の回数リトライしたが最終的に失敗したので諦める
            getListener()?.let { listener ->
                val decodedUrl = GlossomAdsUtils.decode(getCurrentUrl())
                if (decodedUrl.isNotBlank()) {
                    listener.onFinishEvent(decodedUrl, false, getCurrentUniqueId())
                } else {
                    LogUtil.v("adfurikun", "send finish event failed. decoded url is null, trash event")
                }
            }
            resetRetryState()
            return
        }

        // At or past the maximum, the listener gets a failed finish and then onMaxRetryCount with
        // the event's data. The state is reset even when there is no listener.
        if (failedRetryCount >= getMaxRetryCount()) {
            getListener()?.let { listener ->
                val decodedUrl = GlossomAdsUtils.decode(getCurrentUrl())
                if (decodedUrl.isNotBlank()) {
                    listener.onFinishEvent(decodedUrl, false, getCurrentUniqueId())
                } else {
                    LogUtil.v("adfurikun", "send finish event failed. decoded url is null")
                }
                listener.onMaxRetryCount(getCurrentUrl(), getCurrentUniqueId(), baseRetryCount, getCurrentParamString(), getCurrentBodyCompression())
            }
            resetRetryState()
        } else {
            // リトライ回数が上限未満の場合は待機後にリトライ実行
            if (!GlossomAdsUtils.isConnected(AdfurikunSdk.appContext)) {
                // ネットつながってない時は処理しない
                return
            }

            // Quadratic backoff in ms from the pre-increment count: counts 0, 1 and 2 with retry
            // interval 5 give 0, 5000 and 20000 ms.
            val interval = failedRetryCount * failedRetryCount * getRetryInterval() * 1000
            LogUtil.v("adfurikun", "wait before retry event(${interval / 1000} sec)")

            // Drops any pending run so that only the retry runnable stays queued on the handler.
            getHandler()?.removeCallbacks(getPendingRunnable())
            GlossomAdsHandlerUtils.postDelayed(getHandler(), getRetryRunnable(), interval)
        }
    }

    override fun incrementRetryCount() {
        super.incrementRetryCount()
        // The pass count lives in preferences so it carries over between passes; super raises the
        // base count first.
        var retryCount = GlossomAdsPreferencesUtil.getInt(AdfurikunSdk.appContext, getPrefName(), "failed_retry_count", 0)
        retryCount += 1
        GlossomAdsPreferencesUtil.setInt(AdfurikunSdk.appContext, getPrefName(), "failed_retry_count", retryCount)
    }

    /** リトライキューへの追加リクエスト
     * post を使用することでハンドラーのスレッドで処理されるようになる
     * */
    fun enqueue(url: String?, uniqueId: String?, retryCount: Int, pramString: String?, bodyCompression: Int) {
        // A zero or negative resendMinInterval disables resending, so the event is not stored at
        // all.
        if (resendMinInterval <= 0) {
            return
        }

        // Without a handler nothing is posted and the event is dropped.
        getHandler()?.post {
            addEventToQueue(url, uniqueId, pramString, retryCount, bodyCompression)
        }
    }

    override fun pollDueEvent(): JSONObject? {
        synchronized(this) {
            val failedData = super.pollDueEvent()
            if (failedData != null) {
                // 次のリトライ時間と比較し、超えていたらデータを返す
                val nextRetryTime = failedData.optString("next_retry_time", "-1") ?: "-1"
                if (nextRetryTime.isBlank()) {
                    // 次のリトライ時間が空の場合はデータを返さない
                    return null
                }

                val current = System.currentTimeMillis()
                // An entry that is not yet due yields null here.
                if (nextRetryTime.toLong() <= current) {
                    return failedData
                }
            }
            return null
        }
    }

    companion object
}
