/*
 * Builds a new Device on each getDevice call by reading the current value from every injected
 * provider, so repeated calls can pick up later values, such as an advertising id that arrives
 * after startup.
 */
package jp.obvanex.sdk.android.v2.device

internal class DeviceFactory(
    private val build: IBuildProvider,
    private val display: IDisplayProvider,
    private val ifa: IIfaProvider,
    private val carrier: ICarrierProvider,
    private val audio: IAudioProvider,
    private val network: INetworkConnectionProvider

) : IDeviceFactory {
    override fun getDevice(): IDevice {
        return Device(
            build = build.build,
            carrier = carrier.carrier,
            display = display.display,
            ifa = ifa.ifa,
            audio = audio.audio,
            network =  network.networkType

        )
    }
}
