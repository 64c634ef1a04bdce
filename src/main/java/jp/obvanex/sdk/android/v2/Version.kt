/*
 * Exposes one shared, fixed version value and formats it as major.minor.patch text.
 */
package jp.obvanex.sdk.android.v2

data class Version private constructor(val major: Int = 2, val minor: Int = 0, val patch: Int = 4, val preRelease: String = "") {
    override fun toString(): String {
        // A non-empty preRelease is added after a hyphen; the defaults give 2.0.4.
        return String.format("%s.%s.%s%s", major, minor, patch, if (preRelease == "") preRelease else "-" + preRelease)
    }

    companion object {
        val instance: Version = Version()
    }
}
