/*
 * Parcelable creator that rebuilds LockPatternView.SavedState from a Parcel; both interface
 * methods delegate to typed helpers, so the objects and arrays they return are SavedState
 * instances.
 */
package com.evralin.customcomponents;

import android.os.Parcel;
import android.os.Parcelable;

final class LockPatternSavedStateCreator implements Parcelable.Creator {

    public LockPatternView.SavedState createSavedState(Parcel in) {
        return new LockPatternView.SavedState(in);
    }

    public LockPatternView.SavedState[] newSavedStateArray(int size) {
        return new LockPatternView.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createSavedState(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newSavedStateArray(size);
    }
}
