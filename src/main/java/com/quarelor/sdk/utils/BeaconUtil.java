/*
 * Static helpers for beacon work. They cover feature and OS checks for Bluetooth LE and
 * advertising, and compare a stored region with a server region model. They also build iBeacon
 * advertisement bytes and turn major and minor into a segment number and a hex key code.
 */
package com.quarelor.sdk.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.quarelor.sdk.BeaconRegion;
import com.quarelor.sdk.model.RegionModel;

public class BeaconUtil {

    /**
     * 0..255 の値を2桁の16進数(小文字)にします。
     */
    public static String intToHex2(int i) {
        // Only the low eight bits are used, so 171 gives "ab" and 256 wraps to "00". forDigit
        // produces lowercase letters.
        char[] hex = {Character.forDigit((i >> 4) & 0x0f, 16), Character.forDigit(i & 0x0f, 16)};
        return new String(hex);
    }

    /**
     * Bluetooth LE を搭載した端末のときtrue。
     */
    public static boolean isSupportedBeacon(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isSupportOsForAdvertise() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSupportAdvertise(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // Returns false when the Bluetooth service or the adapter is missing, as well as when the
        // chip cannot run multiple advertisements.
        return adapter != null && adapter.isMultipleAdvertisementSupported();
    }

    /**
     * 保存済みの領域とAPIの領域が同じものかを、ID・UUID・種別で判定します。
     */
    public static boolean isSameRegion(@NonNull BeaconRegion region, @NonNull RegionModel model) {
        // The region id must match exactly, the UUID is compared ignoring case, and both type
        // fields must be equal. The region's id and UUID must be non-null for this call.
        return region.getRegionId().equals(model.getRegionId())
                && region.getUuid().equalsIgnoreCase(model.getUuid())
                && region.getManagedRegionType() == model.getManagedRegionType()
                && region.getBeaconType() == model.getBeaconType();
    }

    /**
     * iBeacon のメーカーデータ(種別、長さ、UUID、major、minor、送信出力)を作ります。
     */
    public static byte[] createAdvertiseData(String uuid, int major, int minor) {
        // Layout: bytes 0 and 1 are a fixed prefix, bytes 2 to 17 hold the UUID, bytes 18 to 21
        // hold major and then minor in big-endian order, and byte 22 holds the transmit-power
        // value.
        byte[] data = new byte[23];
        data[0] = 0x02;
        data[1] = 0x15;
        // Dashes are removed, so the UUID must leave at least 32 hex digits; otherwise substring
        // or parseInt throws.
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            data[2 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        // Only the low 16 bits of major and minor survive the byte casts. For major 0x1234 this
        // stores 0x12 and then 0x34.
        data[18] = (byte) (major >> 8);
        data[19] = (byte) major;
        data[20] = (byte) (minor >> 8);
        data[21] = (byte) minor;
        data[22] = (byte) 0xc5;
        return data;
    }

    /**
     * セグメントは major の上位バイトです。
     */
    public static int createSegment(int major) {
        // Example: major 0x1234 (4660) gives segment 0x12, which is 18.
        return (major >> 8) & 0xff;
    }

    /**
     * キーコードは major と minor を続けた8桁の16進数です。
     */
    public static String decideKeyCode(int major, int minor) {
        // Example: major 1 and minor 258 give "0001" + "0102" = "00010102". Values above 65535
        // lose their upper bits.
        return intToHex2((major >> 8) & 0xff) + intToHex2(major & 0xff)
                + intToHex2((minor >> 8) & 0xff) + intToHex2(minor & 0xff);
    }

    public static boolean isValidMajorMinor(int major, int minor) {
        // Both values must fit in an unsigned 16-bit field, which is the range the advertisement
        // bytes and the key code can hold.
        return major >= 0 && major <= 65535 && minor >= 0 && minor <= 65535;
    }
}
