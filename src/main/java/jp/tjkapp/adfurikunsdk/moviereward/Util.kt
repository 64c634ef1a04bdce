/*
 * Stateless helpers gathered in one companion object, so every member is called directly on the
 * class with no instance or set-up. Sizing functions fit a 16:9 or 9:16 box, or the screen's own
 * aspect ratio, inside given dimensions; other helpers read display size, convert dp and px, and
 * read network state from a ConnectivityManager. String and locale helpers cut text to a byte
 * budget and pick "ja" or "en" from the SDK region or the device language. The rest probe for
 * classes, filter tracking events by level, open URIs in a browser through
 * AdfurikunSdk.appContext, and sort AdInfoDetail entries by region weight.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import jp.tjkapp.adfurikunsdk.moviereward.tracker.event.AdfurikunEventTracker

class Util {

    companion object {

        /**
         * Returns the largest 16:9 size, as [width, height], that fits inside width×height. When
         * the box is wider than 16:9, the height is kept and the width becomes height×16/9;
         * otherwise the width is kept and the height becomes width×9/16. Example: 1920×800 gives
         * 1422×800 and 1000×1000 gives 1000×562, both truncated toward zero.
         */
        @JvmStatic
        fun convertNativeAdSize16_9(width: Int, height: Int): IntArray {
            val size = IntArray(2)

            val f_width = width.toFloat()
            val f_height = height.toFloat()

            val ratio = f_width / f_height

            if (ratio > (16f / 9f)) {
                size[0] = ((f_width / ratio) * (16f / 9f)).toInt()
                size[1] = height
            } else {
                size[0] = width
                size[1] = ((f_height / (16f / 9f)) * ratio).toInt()
            }

            return size
        }

        /**
         * Same fitting for a 9:16 box. Example: 1080×1080 is wider than 9:16, so the height stays
         * 1080 and the width becomes 1080×9/16 = 607. A narrow 300×1000 keeps its width and
         * becomes 300×533.
         */
        @JvmStatic
        fun convertNativeAdSize9_16(width: Int, height: Int): IntArray {
            val size = IntArray(2)

            val f_width = width.toFloat()
            val f_height = height.toFloat()

            if (f_width / f_height > (9f / 16f)) {
                size[0] = (f_height * (9f / 16f)).toInt()
                size[1] = height
            } else {
                size[0] = width
                size[1] = (f_width / (9f / 16f)).toInt()
            }

            return size
        }

        /**
         * Scales the screen's aspect ratio down to fit inside width×height by the smaller of the
         * two width and height ratios. Example: 1000×500 against a 1080×1920 screen gives ratios
         * 0.926 and 0.260, so the result is 281×500.
         */
        fun convertMoviePlayerSizeByScreen(width: Int, height: Int, screenWidth: Int, screenHeight: Int): Point {
            val calculatedSize = Point()

            val f_width = width.toFloat()
            val f_height = height.toFloat()
            val f_screenWidth = screenWidth.toFloat()
            val f_screenHeight = screenHeight.toFloat()

            val ratio_width = f_width / f_screenWidth
            val ratio_height = f_height / f_screenHeight

            // For positive inputs both tests are equivalent, because w/h > sw/sh holds exactly
            // when w/sw > h/sh.
            if (f_width / f_height > f_screenWidth / f_screenHeight && ratio_width > ratio_height) {
                calculatedSize.set((f_screenWidth * ratio_height).toInt(), (ratio_height * f_screenHeight).toInt())
            } else {
                calculatedSize.set((f_screenWidth * ratio_width).toInt(), (ratio_width * f_screenHeight).toInt())
            }
            return calculatedSize
        }

        /**
         * With a null context, returns a Point of 0×0.
         */
        fun getDisplaySize(context: Context?): Point {
            val result = Point()
            if (context == null) {
                return result
            }

            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // From API 30, the window bounds are reduced by the navigation-bar and display-cutout
            // insets on all four sides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val metrics = manager.currentWindowMetrics
                val b = metrics.windowInsets.getInsets(WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())

                val w = b.right + b.left
                val h = b.top + b.bottom

                val r = metrics.bounds
                result.set(r.width() - w, r.height() - h)
            } else {
                // Before API 30 this is the full physical display size, with no insets removed, so
                // the two branches can differ on the same device.
                manager.defaultDisplay.getRealSize(result)
            }

            return result
        }

        fun screenWidthSize(activity: Activity): Int {
            return getDisplaySize(activity).x
        }

        /**
         * Gives the aspect ratio relative to 16:9. For example, 1920×1080 gives 1.0 and 1080×1080
         * gives 0.5625. A zero or negative side yields 1.0.
         */
        @JvmStatic
        fun getNativeAdRatioFromRelative(width: Int, height: Int): Float {
            return if (width > 0 && height > 0) {
                (width.toFloat() / height.toFloat()) / (16f / 9f)
            } else {
                1.0f
            }
        }

        /**
         * Truncates dp×density, so 10dp at density 2.75 gives 27px. A null context, resources
         * object or metrics object gives 0.
         */
        @JvmStatic
        fun convertDpToPx(context: Context?, dp : Int): Int {


            if (context == null || context.resources == null || context.resources.displayMetrics == null) return 0

            val metrics = context.resources.displayMetrics
            val px = dp * metrics.density
            return px.toInt()
        }

        /**
         * Unlike convertDpToPx, this rounds half up. For example, 27px at density 2.75 is 9.82 +
         * 0.5, which gives 10dp.
         */
        @JvmStatic
        fun convertPxToDp(context: Context, px: Int): Int {
            return (px / context.resources.displayMetrics.density + 0.5).toInt()
        }

        /**
         * A null or empty name counts as present. Only ClassNotFoundException is caught, so other
         * loading errors propagate.
         */
        @JvmStatic
        fun isExistLibrary(className: String?): Boolean {
            if (className != null && className.isNotEmpty()) {
                try {
                    Class.forName(className)
                } catch (e: ClassNotFoundException) {
                    return false
                }
            }

            return true
        }

        // Object型のvalueがinteger/string/boolean型のときそれぞれに対応したintで返します
        fun convertJSONBooleanToInt(json: Any, defaultValue: Int, true_value: Int, false_value: Int): Int {
            var result = defaultValue

            try {
                // An Int is returned unchanged. A String yields true_value only when it parses to
                // that value. A Boolean yields true_value or false_value. Any other type, or an
                // unparsable string, yields false_value.
                if (json is Int) {
                    result = json
                } else if (json is String) {
                    // A numeric string other than true_value leaves defaultValue. For example,
                    // with true_value 1, "2" returns defaultValue, while "true" fails to parse and
                    // returns false_value.
                    val wk_result = Integer.parseInt(json)
                    if (wk_result == true_value) {
                        result = true_value
                    }
                } else if (json is Boolean) {
                    if (json) {
                        result = true_value
                    } else {
                        result = false_value
                    }
                } else {
                    result = false_value
                }
            } catch (e: Exception) {
                result = false_value
            }

            return result
        }

        // 0: モバイル回線, 1: それ以外または不明
        @JvmStatic
        fun getConnectionState(manager: ConnectivityManager?): Int {
            var result = 1
            if (manager == null) {
                return result
            }

            // When there is no active network, no capabilities are found and the result stays 1.
            // Any network listing a cellular transport gives 0, even if it lists others too.
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            if (capabilities == null) {
                return result
            }

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                result = 0
            }

            return result
        }

        @JvmStatic
        fun isConnected(manager: ConnectivityManager?): Boolean {
            var result = false
            if (manager == null) {
                return result
            }
            // From API 29, only Wi-Fi, cellular or VPN transports count as connected; any other
            // transport returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                if (capabilities != null) {
                    result = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                }
            } else {
                // Older releases use NetworkInfo instead; a null result is treated as not
                // connected.
                val info = manager.activeNetworkInfo
                result = info?.isConnected ?: false
            }

            return result
        }

        @JvmStatic
        fun cutMaxStringFromBytesSize(target: String, charset: Charset, maxSize: Int): String {
            val srcBytes: ByteArray = target.toByteArray(charset)

            /*
            *  バイト数が上限以内の場合は処理を行わずにそのまま返す
            */
            if (srcBytes.size <= maxSize) {
                return target
            }

            // maxSize must not be negative, or this constructor throws. A multi-byte character cut
            // at the byte limit decodes into one or more substitute characters at the end.
            val converted = String(srcBytes, 0, maxSize, charset)
            val srcLength = target.length
            val convertedLength = converted.length
            val shortLength: Int = Math.min(srcLength, convertedLength)

            // Example in UTF-8: "あいう" is 9 bytes. With maxSize 7, the decoded text is "あい" plus a
            // substitute character. Index 2 differs from 'う', so the loop stops at index 1 and
            // returns "あい". A maxSize of 0 returns "".
            var lastIndex = shortLength - 1

            // 最後の文字が文字化けしている場合のみ最後の文字を取り除きます
            while (lastIndex >= 0) {
                if (converted[lastIndex] == target[lastIndex]) {
                    break
                }
                lastIndex--
            }

            return when {
                lastIndex < 0 -> {
                    ""
                }
                // 元の文字列と一致する最後の文字まで抜き出します
                else -> {
                    converted.substring(0, lastIndex + 1)
                }
            }
        }

        /**
         * Any device language other than Japanese maps to "en".
         */
        @JvmStatic
        val currentCountryCode: String
            get() {
                return if ("ja" == Locale.getDefault().language) "ja" else "en"
            }

        /**
         * An explicit JAPAN or FOREIGN region overrides the device language, which is used for any
         * other region value.
         */
        @JvmStatic
        val countryCodeFromRegion: String
            get() {
                return when (AdfurikunMovieOptions.getRegion()) {
                    AdfurikunSdk.Region.JAPAN -> {
                        "ja"
                    }
                    AdfurikunSdk.Region.FOREIGN -> {
                        "en"
                    }
                    else -> {
                        currentCountryCode
                    }
                }
            }

        /**
         * Seconds since the epoch, truncated from milliseconds.
         */
        @JvmStatic
        fun getUNIXTime(): Int {
            return (System.currentTimeMillis() / 1000).toInt()
        }

        /**
         * The local date as an eight-digit year-month-day integer, in the device's default time
         * zone. If formatting or parsing throws, it returns 0.
         */
        @JvmStatic
        fun getFrequencyDate(): Int {
            return try {
                SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()).toInt()
            } catch (e: Exception) {
                0
            }
        }

        /**
         * Returns true only when both named classes load; the first one missing ends the check
         * with false.
         */
        fun isFiveHighVersion(): Boolean {
            try {
                Class.forName("com.elvovia.ad.FiveAdVideoRewardEventListener")
                Class.forName("com.elvovia.ad.FiveAdInterstitialEventListener")
            } catch (e: ClassNotFoundException) {
                return false
            }

            return true
        }

        /**
         * Without a context, the fixed pixel size 480×270 is used. Otherwise, each non-positive
         * side is replaced on its own by 160dp or 90dp, converted to pixels. A given width can
         * therefore be paired with the default height.
         */
        @JvmStatic
        fun createViewHolder(context: Context?, viewWidth: Int, viewHeight: Int): AdfurikunViewHolder {

            var width = viewWidth
            var height = viewHeight

            if (context == null) {
                width = 480
                height = 270
            } else {
                if (width <= 0) width = GlossomAdsUtils.convertDpToPixel(context, 160).toInt()
                if (height <= 0) height = GlossomAdsUtils.convertDpToPixel(context, 90).toInt()
            }

            return AdfurikunViewHolder(width, height)
        }

        /**
         * Returns the manifest application meta-data, which can be null when none is declared. Any
         * exception while reading it also gives null.
         */
        @JvmStatic
        fun getBundle(context: Context): Bundle? {
            var bundle: Bundle? = null
            try {
                val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                bundle = applicationInfo.metaData
            } catch (e: Exception) {
            }
            return bundle
        }

        /**
         * Level 2 suppresses four event types and level 3 suppresses nine, a superset of level 2.
         * Every other level sends all types.
         */
        fun isSendEventLevel(type: String, level: Int  = AdfurikunEventTracker.currentEventLevel): Boolean {

            when(level) {
                2 -> {
                    when(type) {
                        "is_prepared_false",
                        "event_send_error",
                        "resend_event",
                        "callback_error" -> {
                            return false
                        }
                    }
                }

                3 -> {
                    when(type) {
                        "is_prepared_false",
                        "event_send_error",
                        "application_state",
                        "played_point",
                        "force_resume",
                        "image_reward_ui",
                        "image_reward_download",
                        "resend_event",
                        "callback_error" -> {
                            return false
                        }
                    }
                }
            }
            return true
        }


        /**
         *  指定したURIを外部ブラウザで開きます
         */

        @JvmStatic
        fun openExternalBrowser(uri: Uri?) : Boolean {

            if (uri == null) {
                return false
            }

            val intent = Intent(Intent.ACTION_VIEW)
            // A new-task flag is needed because the activity is started from an application
            // context, not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = uri

            return try {
                // Only ActivityNotFoundException is caught; other failures from startActivity
                // propagate to the caller.
                AdfurikunSdk.appContext?.startActivity(intent)
                true
            } catch (e: ActivityNotFoundException) {
                LogUtil.e("adfurikun", e.message.toString())
                false
            }
        }

        @JvmStatic
        fun isValidExternalBrowserScheme(scheme: String?) : Boolean
                = scheme?.startsWith("http://") == true
                || scheme?.startsWith("https://") == true
                || scheme?.startsWith("market://") == true

        @JvmStatic
        fun openExternalBrowser(url: String) : Boolean
                = openExternalBrowser(Uri.parse(url))

        /**
         * 指定したパターンにマッチするか判定します。(正規表現を使用)
         *
         * @param text     判定する対象文字列
         * @param pattern  判定する対象パターン
         * @return マッチした場合は、true そうでない場合は false
         */
        @JvmStatic
        fun isValidText(text: String, pattern: String): Boolean {
            // matches() requires the entire text to match the pattern. The pattern is compiled on
            // each call, and an invalid pattern throws PatternSyntaxException.
            val compPattern = Pattern.compile(pattern)
            return compPattern.matcher(text).matches()
        }

        /**
         *  並び替えの実装 weightと表示開始時刻で順序を判定します
         */

        private fun compareByWeight(obj1: AdInfoDetail, obj2: AdInfoDetail) : Int {
            // A missing weight map, or no entry for the current region code, counts as weight 0.
            // The region code is read again on every comparison.
            val weightObj1 = obj1.weight?.get(countryCodeFromRegion) ?: 0
            val weightObj2 = obj2.weight?.get(countryCodeFromRegion) ?: 0
            // Sorts higher weight first; equal weights put the smaller startImpressionTime first.
            // For example, weights 5 and 3 order the 5 first.
            return when {
                weightObj1 < weightObj2 -> 1
                weightObj1 == weightObj2 -> obj1.startImpressionTime.compareTo(obj2.startImpressionTime)
                else -> -1
            }
        }

        /**
        *  並び替えの実装 順位計算が同一ネットワーク内でweight値順リスト内で並び替えます
        */
        @JvmStatic
        fun convertSameAdNetworkWeight(targetList : List<AdInfoDetail>) : ArrayList<AdInfoDetail> {
            val result = arrayListOf<AdInfoDetail>()
            try {
                if (targetList.isNotEmpty()) {
                    // sortedWith returns a new list and is stable, so entries equal on both weight
                    // and start time keep their input order. The input list is left unchanged, and
                    // any exception while sorting yields an empty result.
                    result.addAll(targetList.sortedWith { o1, o2 -> compareByWeight(o1, o2) })
                }
            } catch (e: Exception) {
            }
            return result
        }
    }
}
