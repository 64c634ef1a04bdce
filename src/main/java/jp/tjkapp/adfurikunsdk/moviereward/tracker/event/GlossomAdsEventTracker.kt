/*
 * Tracks ad events through the base queue with fixed settings: POST, queue limit 10, batch size 2
 * and 4 retries. It also keeps a separate file-based queue of discarded events. Discarded entries
 * are added, trimmed and flushed on the tracker's handler thread. Trimming runs after the queue is
 * restored from file and after each addition. Flushing sends each entry's application_log array
 * through AdfurikunApplicationLogSender and empties the queue.
 */
package jp.tjkapp.adfurikunsdk.moviereward.tracker.event

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunApplicationLogSender
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsFileBasedQueue
import jp.tjkapp.adfurikunsdk.moviereward.GlossomAdsLoader
import jp.tjkapp.adfurikunsdk.moviereward.tracker.GlossomAdsEventTrackerBase
import org.json.JSONObject

/** イベントに対するトラッキング処理 */
class GlossomAdsEventTracker
    : GlossomAdsEventTrackerBase(GlossomAdsEventTrackerBase.TrackerType.EVENT,
    "GlossomAdsLibrary_Event", "event",
    "glossomAdsLibraryEvent", 10, 2, 4, GlossomAdsLoader.HttpMethod.POST) {

    /** 廃棄キュー名 */
    private val discardedEventName = "discarded_event"
    private var extraParams: HashMap<String, String> = HashMap()
    /** 廃棄キュー */
    private var discardedQueue: GlossomAdsFileBasedQueue? = null

    // Trimming waits for onComplete, which runs after the queue's contents are restored from file.
    init {
        // 廃棄キュー初期化
        discardedQueue = GlossomAdsFileBasedQueue.getInstance(discardedEventName, AdfurikunSdk.appContext, getHandler(),
                object : GlossomAdsFileBasedQueue.OnQueueRestoreCompleteListener {
                    override fun onComplete() {
                        // キュー初期化完了後に件数制御を行う
                        trimDiscardedQueue()
                    }
                })
    }

    /** 廃棄キューの件数制御
     * キューが上限を超えている場合のみ以下の処理を行う
     * <ul>
     * <li>割合が 0 以下の場合は全件消す</li>
     * <li>それ以外は割合に応じて一部だけ残す</li>
     * </ul>
     * */
    private fun trimDiscardedQueue() {
        try {
            val queue = discardedQueue ?: return
            // Nothing is trimmed unless the queue exceeds its count or size limit.
            if (!isQueueOverCount(queue) && !isQueueOverSize(queue)) {
                return
            }

            // A trim rate of 0 or less empties the queue outright.
            if (getTrimRate() <= 0) {
                queue.clear()
                return
            }

            val queueSize = queue.size()
            // The rate is a percentage. Rate 30 on 20 entries gives maxCount 6 and deleteSize 14,
            // and fractions are cut off. The newest maxCount entries are kept.
            val maxCount = (getTrimRate() * queueSize / 100.0F).toInt()
            val deleteSize = queueSize - maxCount
            // When maxCount rounds down to 0, for example rate 3 on 20 entries, nothing is removed
            // at all.
            if (deleteSize > 0 && maxCount > 0) {
                // 取り出した分をストックしてから、キューを空にして入れ直す
                val data = mutableListOf<JSONObject>()
                // The first deleteSize polled entries are dropped. The rest are held in memory
                // and, after the clear, written back in the same order.
                for (i in 0 until queueSize) {
                    val item = queue.poll()
                    if (item != null && i >= deleteSize) {
                        data.add(item)
                    }
                }

                queue.clear()

                for (item in data) {
                    if (item != null) {
                        queue.add(item)
                    }
                }
            }
        } catch (_: Exception) {}
    }

    /** 廃棄イベント内容をキューに保存する */
    private fun storeDiscardedEvent(eventInfo: String) {
        try {
            discardedQueue?.let { queue ->
                val dataMap = HashMap<String, String>()
                // Stored under pramString, the key that flushDiscardedEvents reads back.
                dataMap["pramString"] = eventInfo

                queue.add(JSONObject(dataMap))
                // Trims after every add, not only after the restore.
                trimDiscardedQueue()
            }
        } catch (_: Exception) {}
    }

    /** 廃棄イベント追加 */
    fun addDiscardedEvent(eventInfo: String) {
        // Posting moves the write onto the handler thread; without a handler the event is dropped.
        getHandler()?.post {
            storeDiscardedEvent(eventInfo)
        }
    }

    override fun clearEventData() {
        super.clearEventData()
        try {
            // Discarded events are cleared along with the base event data.
            discardedQueue?.clear()
        } catch (_: Exception) {}
    }

    private fun flushDiscardedEvents() {
        try {
            discardedQueue?.let { queue ->
                if (queue.size() > 0) {
                    var failedData: JSONObject? = null
                    // Loops until poll returns null, so every entry is removed whether or not it
                    // carries application_log.
                    do {
                        failedData = queue.poll()
                        failedData?.let {
                            // 廃棄イベント再送
                            val json = JSONObject(failedData?.optString("pramString", "")!!)
                            if (json.toString().isNotBlank()) {
                                val transactionId = json.optString("id", "")
                                // Entries without sdk_time_ms are stamped with the current time.
                                val sdkTimeMs = json.optLong("sdk_time_ms", System.currentTimeMillis())
                                json.optJSONArray("application_log")?.let { applicationLogArray ->
                                    AdfurikunApplicationLogSender.sendEvent(applicationLogArray, transactionId, sdkTimeMs)
                                }
                            }
                        }
                    } while (failedData != null)
                }
            }
        } catch (_: Exception) {}
    }

    /** 廃棄キュー内のイベントを送信する */
    fun sendDiscardedEvent() {
        // The lock covers only the post; the flush itself runs later on the handler thread.
        synchronized(this) {
            getHandler()?.post {
                flushDiscardedEvents()
            }
        }
    }

    /** イベントキューへの追加リクエスト
     * @param [eventName] イベント名
     * @param [params] 付加情報
     * */
    fun sendEvent(eventName: String?, params: JSONObject?) {
        // Two-argument calls resolve here rather than to the overload with defaults. params is
        // passed on as JSON text, and null stays null.
        sendEvent(eventName, params?.toString())
    }

    /** イベントキューへの追加リクエスト
     * @param [eventName] イベント名
     * @param [params] 付加情報
     * @param [uniqueId] 一意識別ID
     * @param [bodyCompression] Bodyの圧縮設定
     * */
    fun sendEvent(eventName: String?, params: JSONObject?, uniqueId: String? = null, bodyCompression: Int = 0) {
        // uniqueId and bodyCompression default to null and 0.
        sendEvent(eventName, params?.toString(), uniqueId, bodyCompression)
    }

}
