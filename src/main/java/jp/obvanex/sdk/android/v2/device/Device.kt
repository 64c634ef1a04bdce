/*
 * Holds device attributes. The constructor copies fields from the build and display sources, keeps
 * carrier, audio, advertising id and network type as passed, and fixes osType to android. toString
 * formats them as a multi-line debug dump.
 */
package jp.obvanex.sdk.android.v2.device

class Device(
    build: IBuild,
    override val carrier: Array<ICarrier>,
    display: IDisplay,
    override val ifa: String,
    override val audio: Array<IAudio>,
    override val network: NetworkConnectionType

) :IDevice {
    override val deviceName = build.deviceName
    override val deviceBrand = build.deviceBrand
    override val osVersion = build.osVersion
    override val language = build.language
    override val displayWidth = display.displayWidth
    override val displayHeight =  display.displayHeight
    override val displayResolution = display.displayResolution
    override val osType = OsType.android

    /**
     * Only the first carrier entry is printed, so an empty carrier array makes this throw
     * ArrayIndexOutOfBoundsException. deviceName is not included in the output.
     */
    override fun toString(): String {
        return "DEVICE \n" +
                "\n" +
                "deviceBrand='$deviceBrand'\n" +
                "osVersion=$osVersion\n" +
                "language=$language\n" +
                "ifa=$ifa\n" +
                "carrierName=" + carrier[0].carrierName + "\n" +
                "mcc=" + carrier[0].mcc + "\n" +
                "mnc=" + carrier[0].mnc +"\n"+
                "displayWidth=$displayWidth\n"+
                "displayHeight=$displayHeight\n" +
                "displayResolution=$displayResolution\n" +
                "audioPorts=${audio.joinToString(separator = ",",transform = { it.toString() })}\n" +
                "networkConnectionType=$network\n" +
                "osType=$osType\n"
    }


}
