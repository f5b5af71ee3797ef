/*
 * Holds the status string of a one-time validation answer and can be written to and read from an
 * Android Parcel.
 */
package com.quarelor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DynamicBeaconOneTimeValidation implements Parcelable {
    public static final Creator<DynamicBeaconOneTimeValidation> CREATOR = new Creator<DynamicBeaconOneTimeValidation>() {
        @Override
        public DynamicBeaconOneTimeValidation createFromParcel(Parcel in) {
            return new DynamicBeaconOneTimeValidation(in);
        }

        @Override
        public DynamicBeaconOneTimeValidation[] newArray(int size) {
            return new DynamicBeaconOneTimeValidation[size];
        }
    };
    private final String status;

    public DynamicBeaconOneTimeValidation(String status) {
        this.status = status;
    }

    /**
     * Reads the single string in the same order that writeToParcel writes it.
     */
    protected DynamicBeaconOneTimeValidation(Parcel in) {
        status = in.readString();
    }

    public boolean isValid() {
        // TextUtils.equals is null-safe, so a null status gives false. The match is
        // case-sensitive, so only the exact string Valid counts.
        return TextUtils.equals(status, "Valid");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(status);
    }
}
