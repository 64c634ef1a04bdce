/*
 * Reads the host app's version code and package name once, at construction, and wraps them in a
 * PackageMgr exposed as packageMgr. A failed lookup is logged and leaves version at "0".
 */
package jp.obvanex.sdk.android.v2.appinformation

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import jp.obvanex.sdk.android.v2.IContextWrapper
import jp.obvanex.sdk.android.v2.Logger

internal class PackageMgrProvider(contextWrapper: IContextWrapper) : IPackageMgrProvider {
    override var packageMgr: IPackageMgr
    var version: String = "0"
    private var bundleName: String = ""

    init {
        val packageManager = contextWrapper.getContext.packageManager
        try {
            val packageInfo: PackageInfo =
                packageManager.getPackageInfo(contextWrapper.getContext.packageName, 0)
            // longVersionCode is only available from API 28, so older releases fall back to the
            // int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = packageInfo.longVersionCode.toString()
            } else {
                version = packageInfo.versionCode.toString()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error("Failed to find packages.",e)
        }
        bundleName = contextWrapper.getContext.packageName

        packageMgr = PackageMgr(version,bundleName)
    }
}
