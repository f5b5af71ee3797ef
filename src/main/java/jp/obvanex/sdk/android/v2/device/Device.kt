/*
 * Gathers one snapshot of device facts into a single IDevice. Build and display values are read
 * once while the constructor runs and kept as fixed properties. Carrier, advertising id, audio and
 * network values are stored as passed in. The osType is always android. toString renders the
 * snapshot as newline-separated key=value text.
 */
package jp.obvanex.sdk.android.v2.device

class Device(
        build: IBuild,
        override val carrier: Array<ICarrier>,
        display: IDisplay,
        override val ifa: String,
        override val audio: Array<IAudio>,
        override val network: NetworkConnectionType)
    : IDevice {
    /**
     * device name
     */
    override val deviceName: String = build.deviceName
    /**
     * manufacturer
     */
    override val deviceBrand: String = build.deviceBrand
    /**
     * os version
     */
    override val osVersion: String = build.osVersion
    /**
     * user language
     */
    override val language: String = build.language
    /**
     * display width
     */
    override val displayWidth: Int = display.displayWidth
    /**
     * display height
     */
    override val displayHeight: Int = display.displayHeight
    /**
     * display resolution
     */
    override val displayResolution: Float = display.displayResolution
    /**
     * os type
     */
    override val osType: OsType = OsType.android

    override fun toString(): String {
        // Needs at least one carrier entry, because only carrier[0] is read, and an empty carrier
        // array throws here. Audio ports appear as each port's audioPortToString text joined by
        // commas.
        return "DEVICE " + "\n\n" +
                "deviceBrand='$deviceBrand" + "'\n" +
                "osVersion=$osVersion" + "\n" +
                "language=$language" + "\n" +
                "ifa=$ifa" + "\n" +
                "carrierName=${carrier[0].carrierName}" + "\n" +
                "mcc=${carrier[0].mcc}" + "\n" +
                "mnc=${carrier[0].mnc}" + "\n" +
                "displayWidth=$displayWidth" + "\n" +
                "displayHeight=$displayHeight" + "\n" +
                "displayResolution=$displayResolution" + "\n" +
                "audioPorts=${audio.joinToString(","){ it.audioPortToString() }}" + "\n" +
                "networkConnectionType=$network" + "\n" +
                "osType=$osType" + "\n"
    }
}
