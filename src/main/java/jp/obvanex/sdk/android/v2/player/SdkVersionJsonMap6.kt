/*
 * Builds the same four-key map from a Version as its sibling map class, filled once in the
 * constructor.
 */
package jp.obvanex.sdk.android.v2.player

import jp.obvanex.sdk.android.v2.Version

public class SdkVersionJsonMap6 internal constructor(
  version: Version,
) : HashMap<String, Any?>() {
  init {
    this.put("major", version.major)
    this.put("minor", version.minor)
    this.put("patch", version.patch)
    this.put("preRelease", version.preRelease)
  }
}
