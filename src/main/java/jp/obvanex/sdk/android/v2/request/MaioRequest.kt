/*
 * Bundles zone, test flag and bid data; toString joins them space-separated.
 */
package jp.obvanex.sdk.android.v2.request

data class MaioRequest(
    val zoneId: String,
    val testMode: Boolean,
    val bidData: String = ""
){
    override fun toString(): String {
        return "$zoneId $testMode $bidData"
    }
}
