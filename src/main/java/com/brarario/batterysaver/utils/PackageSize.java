/*
 * Stores a package's code, user data and cache sizes in bytes, filled from either the older
 * PackageStats or StorageStats, and passes them through a Parcel as three longs in a fixed order.
 */
package com.brarario.batterysaver.utils;

import android.app.usage.StorageStats;
import android.content.pm.PackageStats;
import android.os.Parcel;
import android.os.Parcelable;

public class PackageSize implements Parcelable {

    public long appSize;

    public long userDataSize;

    public long cacheSize;

    public PackageSize(long appSize, long userDataSize, long cacheSize) {
        this.appSize = appSize;
        this.userDataSize = userDataSize;
        this.cacheSize = cacheSize;
    }

    /**
     * Reads the longs in the same order writeToParcel writes them; changing one order without the
     * other would mix up the three sizes.
     */
    public PackageSize(Parcel parcel) {
        appSize = parcel.readLong();
        userDataSize = parcel.readLong();
        cacheSize = parcel.readLong();
    }

    public void set(PackageStats stats) {
        // Each size adds the internal part and the part stored on external storage.
        this.appSize = stats.codeSize + stats.externalCodeSize;
        this.userDataSize = stats.dataSize + stats.externalDataSize;
        this.cacheSize = stats.cacheSize + stats.externalCacheSize;
    }

    public void set(StorageStats stats) {
        this.appSize = stats.getAppBytes();
        // The data bytes already include the cache, which has its own field here.
        this.userDataSize = stats.getDataBytes() - stats.getCacheBytes();
        this.cacheSize = stats.getCacheBytes();

    }

    public long getTotalSize() {
        // The total counts cache once, since userDataSize excludes it when set from StorageStats.
        return appSize + userDataSize + cacheSize;
    }


    public static final Parcelable.Creator<PackageSize> CREATOR = new Parcelable.Creator<PackageSize>() {
        @Override
        public PackageSize createFromParcel(Parcel parcel) {
            return new PackageSize(parcel);
        }

        @Override
        public PackageSize[] newArray(int size) {
            return new PackageSize[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(appSize);
        parcel.writeLong(userDataSize);
        parcel.writeLong(cacheSize);
    }
}
