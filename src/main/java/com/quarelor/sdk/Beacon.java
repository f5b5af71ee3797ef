/*
 * Wraps one Bluetooth scan result as a beacon. The private constructor stores the device and the
 * raw scan-record bytes, then immediately parses UUID, major, minor and transmit power from fixed
 * offsets. parseBeacon is the public entry point, and it discards any record whose UUID did not
 * parse. RSSI arrives later through setRssi, which also stamps the last-updated time that
 * isExpired compares against BeaconManager.BEACON_EXPIRE_MILLIS. Instances pass between components
 * as Parcelables, and writeToParcel and the Parcel constructor keep the same field order.
 */
package com.quarelor.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.quarelor.sdk.utils.BeaconUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Beaconクラス
 */
public class Beacon implements Parcelable {


	/**
	 * Beacon距離Interface
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface BeaconDistance {
	}

	@Nullable
	private final BluetoothDevice device;
	/**
	 * Volatile so a reading thread sees the latest value written by setRssi; parsing never sets
	 * it, so it stays 0 until setRssi is called.
	 */
	private volatile int rssi;
	private final byte[] scanRecord;
	/**
	 * Milliseconds since the epoch, set only by setRssi or restored from a parcel. It is 0 until
	 * then, which makes isExpired true for a freshly parsed beacon.
	 */
	private long lastUpdatedTime;
	/**
	 * Stays null when the record fails the length or signature check, which is how parseBeacon
	 * detects a non-matching record.
	 */
	private String uuid;
	private int major;
	private int minor;
	private int txPower;

	/**
	 * ビーコンを解析しパースします。
	 * @param bluetoothDevice
	 * @param scanRecord
	 */
	private Beacon(BluetoothDevice bluetoothDevice, byte[] scanRecord) {
		this.device = bluetoothDevice;
		this.scanRecord = scanRecord;

		parseIBeaconFields();
	}


	/**
	 * iBeaconの情報をパースします。
	 */
	private void parseIBeaconFields() {
		// Records of 30 bytes or fewer are skipped and leave every parsed field at its default;
		// the highest index read below is 29.
		if (scanRecord.length > 30) {
			// Bytes at offsets 5 through 8 must equal this fixed four-byte signature before any
			// field is read; otherwise the record is ignored.
			if ((scanRecord[5] == (byte) 0x4c) &&
					(scanRecord[6] == (byte) 0x00) &&
					(scanRecord[7] == (byte) 0x02) &&
					(scanRecord[8] == (byte) 0x15)) {

				// The sixteen bytes at offsets 9 to 24 are each masked to 0..255 and rendered by
				// BeaconUtil.intToHex2, grouped as 4, 2, 2, 2 and 6 bytes separated by hyphens.
				uuid = BeaconUtil.intToHex2(scanRecord[9] & 0xff)
						+ BeaconUtil.intToHex2(scanRecord[10] & 0xff)
						+ BeaconUtil.intToHex2(scanRecord[11] & 0xff)
						+ BeaconUtil.intToHex2(scanRecord[12] & 0xff)
						+ "-"
						+ BeaconUtil.intToHex2(scanRecord[13] & 0xff)
						+ BeaconUtil.intToHex2(scanRecord[14] & 0xff)
						+ "-" +
						BeaconUtil.intToHex2(scanRecord[15] & 0xff)
						+ BeaconUtil.intToHex2(scanRecord[16] & 0xff)
						+ "-"
						+ BeaconUtil.intToHex2(scanRecord[17] & 0xff)
						+ BeaconUtil.intToHex2(scanRecord[18] & 0xff)
						+
						"-"
						+ BeaconUtil.intToHex2(scanRecord[19] & 0xff)
						+ BeaconUtil.intToHex2(scanRecord[20] & 0xff)
						+ BeaconUtil.intToHex2(scanRecord[21] & 0xff)
						+ BeaconUtil.intToHex2(scanRecord[22] & 0xff)
						+
						BeaconUtil.intToHex2(scanRecord[23] & 0xff)
						+ BeaconUtil.intToHex2(scanRecord[24] & 0xff);

				// Builds a big-endian unsigned 16-bit value: bytes 0x01 and 0x02 give 1*256+2 =
				// 258. Masking with 0xff keeps bytes above 0x7f from turning negative.
				major = ((scanRecord[25] & 0xff) * 0x100) + ((scanRecord[26] & 0xff));
				minor = ((scanRecord[27] & 0xff) * 0x100) + ((scanRecord[28] & 0xff));

				// Read as a signed byte without masking, so a raw 0xC5 becomes -59.
				txPower = scanRecord[29]
				;
			}
		}
	}

	@Nullable
	public static Beacon parseBeacon(BluetoothDevice bluetoothDevice, byte[] scanRecord) {
		Beacon beacon = new Beacon(bluetoothDevice, scanRecord);
		// A null or empty UUID means the record did not match, so null is returned instead of a
		// half-filled beacon.
		if (TextUtils.isEmpty(beacon.getUuid())) {
			return null;
		}
		return beacon;
	}

	/**
	 * RSSIの値をsetし、タイムスタンプを更新します。
	 * @param rssi
	 */
	public void setRssi(int rssi) {
		this.rssi = rssi;
		updateLastUpdatedTime();
	}


	/**
	 * Field order here must match the Parcel constructor exactly; reordering either side makes the
	 * reader misread the data.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.device, 0);
		dest.writeInt(this.rssi);
		dest.writeByteArray(this.scanRecord);
		dest.writeLong(this.lastUpdatedTime);
		dest.writeString(this.uuid);
		dest.writeInt(this.major);
		dest.writeInt(this.minor);
		dest.writeInt(this.txPower);
	}

	protected Beacon(Parcel in) {
		this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
		this.rssi = in.readInt();
		this.scanRecord = in.createByteArray();
		this.lastUpdatedTime = in.readLong();
		this.uuid = in.readString();
		this.major = in.readInt();
		this.minor = in.readInt();
		this.txPower = in.readInt();
	}

	public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
		@Override
		public Beacon createFromParcel(Parcel source) {
			return new Beacon(source);
		}

		@Override
		public Beacon[] newArray(int size) {
			return new Beacon[size];
		}
	};

	private void updateLastUpdatedTime() {
		this.lastUpdatedTime = System.currentTimeMillis();
	}

	/**
	 * Bluetoothデバイス情報を取得します。
	 *
	 * @return Beaconデバイス
	 */
	public BluetoothDevice getDevice() {
		return this.device;
	}

	/**
	 * 最終更新日時を取得します。
	 *
	 * @return 最終更新日時(ミリ秒)
	 */
	public long getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * RSSI値を取得します。
	 *
	 * @return 最終的なRSSI値
	 */
	public int getRssi() {
		return rssi;
	}

	public int getTxPower() {
		return txPower;
	}

	/**
	 * uuidを取得する
	 *
	 * @return uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * 最終更新時間から一定時間経過していたら有効期限切れ
	 * @return true=有効期限切れ
	 */
	public boolean isExpired() {
		// True once more than BEACON_EXPIRE_MILLIS (20000 ms) has passed since the last setRssi.
		// For example, a last update at 1000 ms with now at 21001 ms gives 20001 > 20000, so the
		// beacon is expired.
		return (System.currentTimeMillis() -getLastUpdatedTime() > BeaconManager.BEACON_EXPIRE_MILLIS);
	}

	@Override
	public String toString() {
		return "Beacon{" +
				"mRssi=" + rssi +
				", mLastUpdatedTime=" + lastUpdatedTime +
				", mUuid='" + uuid + '\'' +
				", mMajor=" + major +
				", mMinor=" + minor +
				", mTxPower=" + txPower +
				'}';
	}
}
