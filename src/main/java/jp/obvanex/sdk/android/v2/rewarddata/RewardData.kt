/*
 * Wraps one reward string; toString returns it bare, without data-class formatting.
 */
package jp.obvanex.sdk.android.v2.rewarddata

data class RewardData(
    val value: String
){
    override fun toString(): String {
        return value
    }
}
