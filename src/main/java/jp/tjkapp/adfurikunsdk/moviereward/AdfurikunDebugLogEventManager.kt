/*
 * Queues timestamped debug log lines per app ID and sends them in byte-limited chunks through
 * AdfurikunEventTracker.sendDebugLog. setDebugLogEventInfo stores each app's GetInfo and reads the
 * on/off switch, size limit and Wi-Fi rule; it then starts or stops a task that flushes every 10
 * seconds on a private HandlerThread. Callers and the flush both lock on debugLogMap.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker
import kotlin.text.Charsets

object AdfurikunDebugLogEventManager {

    /**
     * A flush sends an app's lines only if its GetInfo is stored here; lines of any other app ID
     * are cleared unsent.
     */
    private val getInfoMap = Collections.synchronizedMap(HashMap<String, GetInfo>())
    private val debugLogMap = Collections.synchronizedMap(HashMap<String, MutableList<String>>())
    /**
     * Null until ad info is read: lines are queued while this is null, but they are only sent once
     * it is true.
     */
    private var debugEnabled: Boolean? = null
    private var maxLogLength = 4 * 1024
    /**
     * 1 means a flush sends only over Wi-Fi; any other value sends on any connection.
     */
    private var sendOnlyWifi = 1
    private var handler: Handler? = null

    /**
     * Starts the thread lazily; once handler has been set to null, the next call starts a new one.
     */
    private fun getOrCreateHandler(): Handler? {
        if (handler == null) {
            val periodicThread =
                HandlerThread(AdfurikunDebugLogEventManager::class.java.simpleName)
            periodicThread.start()
            handler = Handler(periodicThread.looper)
        }
        return handler
    }

    /**
     * Flushes, then reschedules itself 10 seconds later; removing first leaves at most one pending
     * copy of this task.
     */
    private val periodicSendTask: Runnable = object : Runnable {
        override fun run() {
            sendDebugLogEvent()
            getOrCreateHandler()?.removeCallbacks(this)
            getOrCreateHandler()?.postDelayed(this, 10 * 1000)
        }
    }

    /**
     * Counts encoded UTF-8 bytes, so multi-byte text weighs more than its char count.
     */
    private fun utf8Length(sText: String): Int {
        val bytes: ByteArray = sText.toByteArray(Charsets.UTF_8)
        return bytes.size
    }

    fun addDebugLogEvent(appId: String?, log: String) {
        try {
            if (debugEnabled == false) return
            if (appId.isNullOrBlank()) return
            // The map's lock keeps the check, the put and the add apart from the copy and clear in
            // sendDebugLogEvent.
            synchronized(debugLogMap) {
                if (!debugLogMap.containsKey(appId)) {
                    debugLogMap[appId] = mutableListOf<String>()
                }
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                debugLogMap[appId]?.add("${sdf.format(Date())} $log")
            }
        } catch (e: Exception) {
            // do nothing
        }
    }

    fun sendDebugLogEvent() {
        try {
            // Unlocked early exits; while debugging is not yet true, queued lines stay in the map.
            if (debugLogMap.isEmpty()) return
            if (debugEnabled != true) return
            val sendMap = hashMapOf<String, MutableList<String>>()
            synchronized(debugLogMap) {
                // When Wi-Fi is required and absent, nothing is copied but the map is still
                // cleared below, so the lines are dropped rather than kept for later.
                if (sendOnlyWifi != 1 || Util.getConnectionState(AdfurikunSdk.connectivityManager) == ConnectivityManager.TYPE_WIFI) {
                    sendMap.putAll(debugLogMap)
                }
                debugLogMap.clear()
            }
            if (sendMap.isNotEmpty()) {
                for ((appId, sendLogList) in sendMap) {
                    val getInfo = getInfoMap[appId]
                    if (getInfo != null) {
                        // Each line but the last is appended with a separator, and if the buffer's
                        // bytes plus the line's exceed maxLogLength the buffer is sent first.
                        // Example, limit 10, one-byte separator: "aaaa" plus separator (5) and
                        // "bbbbbb" (6) make 11, so the first is sent and the buffer restarts with
                        // "bbbbbb". The last line is sent without a size check.
                        val sLog: StringBuilder = StringBuilder()
                        val separator: String? = System.getProperty("line.separator")
                        for (i in sendLogList.indices) {
                            val log = sendLogList[i]
                            if (i == sendLogList.size - 1) {
                                sLog.append(log)
                                AdfurikunEventTracker.sendDebugLog(getInfo, sLog.toString())
                            } else {
                                if (maxLogLength < utf8Length(sLog.toString()) + utf8Length(log)) {
                                    AdfurikunEventTracker.sendDebugLog(
                                        getInfo,
                                        sLog.toString()
                                    )
                                    sLog.clear()
                                    // the current entry starts the next chunk
                                    sLog.append(log)
                                    sLog.append(separator)
                                } else {
                                    sLog.append(log)
                                    sLog.append(separator)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // do nothing
        }
    }

    /**
     * The limit, the Wi-Fi rule and debugEnabled are shared by all app IDs, so the latest call
     * decides them for every app.
     */
    fun setDebugLogEventInfo(getInfo: GetInfo) {
        try {
            val appId = getInfo.appId
            getInfoMap[appId] = getInfo
            val adInfo = getInfo.adInfo
            if (adInfo != null) {
                debugEnabled =
                    if (adInfo.adInfoEventMap.containsKey(AdInfoEvent.EventType.DEBUG.key)) {
                        val event = adInfo.adInfoEventMap[AdInfoEvent.EventType.DEBUG.key]
                        // True only when the DEBUG event exists and isValid() returns 1; a missing
                        // key also gives false.
                        event?.isValid() == 1
                    } else {
                        false
                    }
                maxLogLength = adInfo.adInfoConfig.debugLogMaxLength
                sendOnlyWifi = adInfo.adInfoConfig.debugLogSendOnlyWifi
            }
            // Removing first means a repeated call restarts the 10-second delay rather than adding
            // a second task.
            getOrCreateHandler()?.removeCallbacks(periodicSendTask)
            if (debugEnabled == true) {
                getOrCreateHandler()?.postDelayed(periodicSendTask, 10 * 1000)
            } else {
                debugLogMap.clear()
                // The handler's thread is ended and the handler dropped; the next enable starts a
                // new HandlerThread.
                handler?.looper?.quitSafely()
                handler = null
            }
        } catch (e: Exception) {
            // do nothing
        }
    }
}
