package com.lanvavik.weishi.whiteboard.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that rebuilds CallTimer$Call from a Parcel. The raw Parcelable.Creator methods delegate
 * to the typed ones.
 */
final class CallTimer$Call$1
        implements Parcelable.Creator
{
    public CallTimer$Call readFromParcel(Parcel parcel)
    {  return new CallTimer$Call(parcel); }

    public CallTimer$Call[] createArray(int i)
    {  return new CallTimer$Call[i]; }

    public Object createFromParcel(Parcel parcel)
    {  return readFromParcel(parcel); }

    public Object[] newArray(int i)
    {  return createArray(i); }
}
