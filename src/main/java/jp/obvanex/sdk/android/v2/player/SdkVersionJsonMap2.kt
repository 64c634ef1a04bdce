/*
 * Copies major, minor, patch and preRelease from a Version into a map under fixed keys, once, when
 * constructed.
 */
package jp.obvanex.sdk.android.v2.player

import jp.obvanex.sdk.android.v2.Version

public class SdkVersionJsonMap2 internal constructor(
  version: Version,
) : HashMap<String, Any?>() {
  init {
    this.put("major", version.major)
    this.put("minor", version.minor)
    this.put("patch", version.patch)
    this.put("preRelease", version.preRelease)
  }
}
