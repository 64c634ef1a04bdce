/*
 * Fetches the advertising id on a background thread started in the constructor and publishes it
 * through the volatile ifa field. Readers see an empty string until the lookup finishes. It stays
 * empty when tracking is limited, when no id or an empty id is returned, or when the lookup fails,
 * and failures are only logged.
 */
package jp.obvanex.sdk.android.v2.device

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException

import java.io.IOException

import jp.obvanex.sdk.android.v2.IContextWrapper
import jp.obvanex.sdk.android.v2.Logger

internal class IfaProvider (contextWrapper: IContextWrapper) : IIfaProvider {
    /**
     * Volatile so that a value written by the worker thread becomes visible to callers on other
     * threads without locking.
     */
    @Volatile
    override var ifa: String = ""

    init {
        // The advertising id lookup blocks, so it runs off the calling thread
        val t = Thread {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(contextWrapper.getContext)
                // An id is kept only when limit-ad-tracking is off, so opted-out users leave ifa
                // empty.
                if (info != null && !info.isLimitAdTrackingEnabled) {
                    info.id?.let {
                        if (it.isNotEmpty()) {
                            ifa = it
                        }
                    }
                }
            } catch (e: IOException) {
                Logger.error("Failed to get AdvertisingIdInfo.", e)
            } catch (e: GooglePlayServicesNotAvailableException) {
                Logger.error("Failed to get AdvertisingIdInfo.", e)
            } catch (e: IllegalStateException) {
                Logger.error("Failed to get AdvertisingIdInfo.", e)
            } catch (e: GooglePlayServicesRepairableException) {
                Logger.error("Failed to get AdvertisingIdInfo.", e)
            } catch (e: VerifyError) {
                Logger.error("Failed to get AdvertisingIdInfo. Exception: VerifyError")
            } catch (e: NullPointerException) {
                Logger.error("Failed to get AdvertisingIdInfo.", e)
            }
        }
        t.start()
    }

}
