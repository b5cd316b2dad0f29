/*
 * Holds one listed item: its icon, texts, package, an identifier, size figures, an optional
 * attached parcelable and a mutable checked flag, and carries it across a Parcel. The shorter
 * constructors all delegate to the full one, filling in a zeroed PackageSize, an id of 0 or no
 * attached object where these are not given. Writing and reading use the same field order, and the
 * icon travels as a bitmap.
 */
package com.brarario.batterysaver.optimizableElements;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.brarario.batterysaver.logger.LogLevel;
import com.brarario.batterysaver.logger.Logger;
import com.brarario.batterysaver.utils.PackageSize;

public final class OptimizableElement implements Parcelable {
    public final Drawable icon;
    public final String title;
    public String description;
    public final String packageName;

    /**
     * Written with writeValue, so it can hold any type a Parcel writes as a value; the
     * constructors that take no id store the boxed Integer 0.
     */
    public final Object pid;
    public final PackageSize packageSize;
    /**
     * When built from a PackageSize this is that object's getTotalSize; otherwise it is given
     * separately and packageSize is all zeros.
     */
    public final long size;

    public final Parcelable object;

    /**
     * Mutable, and changed by the adapters' checkboxes and bulk selection; any adapter changing it
     * must adjust its checked count too.
     */
    public boolean isChecked;

    public OptimizableElement(Drawable icon, String title, String description, String packageName, long size, boolean isChecked) {
        this(icon, title, description, packageName, 0, new PackageSize(0, 0, 0), size, null, isChecked);
    }

    public OptimizableElement(Drawable icon, String title, String description, String packageName, PackageSize packageSize, boolean isChecked) {
        this(icon, title, description, packageName, 0, packageSize, packageSize.getTotalSize(), null, isChecked);
    }

    public OptimizableElement(Drawable icon, String title, String description, String packageName, Object pid, long size, boolean isChecked) {
        this(icon, title, description, packageName, pid, new PackageSize(0, 0, 0), size, null, isChecked);
    }

    public OptimizableElement(Drawable icon, String title, String description, String packageName, Object pid, long size, Parcelable object, boolean isChecked) {
        this(icon, title, description, packageName, pid, new PackageSize(0, 0, 0), size, object, isChecked);
    }

    public OptimizableElement(Drawable icon, String title, String description, String packageName, Object pid, PackageSize packageSize, boolean isChecked) {
        this(icon, title, description, packageName, pid, packageSize, packageSize.getTotalSize(), null, isChecked);
    }

    public OptimizableElement(Drawable icon, String title, String description, String packageName, Object pid, PackageSize packageSize, long size, Parcelable object, boolean isChecked) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.packageName = packageName;
        this.pid = pid;
        this.packageSize = packageSize;
        this.size = size;
        this.object = object;
        this.isChecked = isChecked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only a BitmapDrawable icon can be sent; another drawable type is logged and written as a
        // null bitmap, as is a null icon.
        Bitmap bitmap = null;
        try {
            if (icon != null) bitmap = ((BitmapDrawable) icon).getBitmap();
        } catch (ClassCastException e) {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }

        dest.writeParcelable(bitmap, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(packageName);
        dest.writeValue(pid);
        dest.writeParcelable(packageSize, flags);
        dest.writeLong(size);
        dest.writeParcelable(object, flags);
        // Booleans are written as 1 or 0; reading treats any value above zero as true.
        dest.writeInt(isChecked ? 1 : 0);
    }

    public OptimizableElement(Parcel in) {
        // The icon is rebuilt as a BitmapDrawable with system resources even when the bitmap read
        // back is null, so a read element never has a null icon.
        this.icon = new BitmapDrawable(Resources.getSystem(), (Bitmap) in.readParcelable(getClass().getClassLoader()));
        this.title = in.readString();
        this.description = in.readString();
        this.packageName = in.readString();
        // Reads must follow the order of writeToParcel exactly; the class loader lets the app's
        // own classes be found.
        this.pid = in.readValue(getClass().getClassLoader());
        this.packageSize = in.readParcelable(getClass().getClassLoader());
        this.size = in.readLong();
        this.object = in.readParcelable(getClass().getClassLoader());
        this.isChecked = in.readInt() > 0;
    }

    /**
     * Required by Parcelable; rebuilds elements through the Parcel constructor.
     */
    public static final Creator<OptimizableElement> CREATOR = new Creator<OptimizableElement>() {
        @Override
        public OptimizableElement createFromParcel(Parcel source) {
            return new OptimizableElement(source);
        }

        @Override
        public OptimizableElement[] newArray(int size) {
            return new OptimizableElement[size];
        }
    };
}
