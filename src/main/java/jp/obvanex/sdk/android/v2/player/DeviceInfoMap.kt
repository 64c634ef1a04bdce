/*
 * Fills a string-keyed map with fixed keys read from a Device once, at construction, so the result
 * can be passed wherever a plain map is expected.
 */
package jp.obvanex.sdk.android.v2.player

import jp.obvanex.sdk.android.v2.device.Device

public class DeviceInfoMap internal constructor(
  device: Device,
) : HashMap<String, Any?>() {
  init {
    this.put("deviceBrand", device.deviceBrand)
    this.put("deviceName", device.deviceName)
    // osType and network are stored as their toString text rather than as the objects themselves.
    this.put("osType", device.osType.toString())
    this.put("osVersion", device.osVersion)
    this.put("userAgent", "userAgent")
    this.put("language", device.language)
    this.put("ifa", device.ifa)
    this.put("networkType", device.network.toString())
    this.put("displayWidth", device.displayWidth)
    this.put("displayHeight", device.displayHeight)
    this.put("displayResolution", device.displayResolution)
  }
}
