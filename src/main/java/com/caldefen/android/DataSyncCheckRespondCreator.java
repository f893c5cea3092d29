package com.caldefen.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldefen.android.secure.net.DataSyncCheckRespond;

/**
 * Rebuilds DataSyncCheckRespond from a parcel; newArray returns an array whose elements are all
 * null.
 */
public final class DataSyncCheckRespondCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new DataSyncCheckRespond(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new DataSyncCheckRespond[i];
    }
}
