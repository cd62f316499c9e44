/*
 * Parcelable with no state: writeToParcel writes nothing and CREATOR reads nothing, so a round
 * trip always yields a fresh empty instance. The private constructor leaves CREATOR as the only
 * way to make one.
 */
package com.mivorio.dev614544.app629050;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        public final AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        public final AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private AudioItem(){

    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {

    }
}
