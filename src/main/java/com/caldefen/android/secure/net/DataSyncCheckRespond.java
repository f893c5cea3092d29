package com.caldefen.android.secure.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldefen.android.DataSyncCheckRespondCreator;

/**
 * The server's answer to a sync check: for each of the three hashed data sets a sync check sends
 * (td, ad, dd), whether it must be sent again. Travels between components as a Parcelable.
 */
public final class DataSyncCheckRespond implements Parcelable {
    public static final Parcelable.Creator CREATOR = new DataSyncCheckRespondCreator();

    public boolean tdSync;
    public boolean adSync;
    public boolean ddSync;

    public DataSyncCheckRespond(Parcel parcel) {
        tdSync = parcel.readInt() != 0;
        adSync = parcel.readInt() != 0;
        ddSync = parcel.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(tdSync ? 1 : 0);
        parcel.writeInt(adSync ? 1 : 0);
        parcel.writeInt(ddSync ? 1 : 0);
    }
}
