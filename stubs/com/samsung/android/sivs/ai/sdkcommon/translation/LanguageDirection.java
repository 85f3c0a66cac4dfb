// Stand-in for the translation SDK's parcelable language pair.
package com.samsung.android.sivs.ai.sdkcommon.translation;

import android.os.Parcel;

public final class LanguageDirection {
    public final String source;
    public final String target;

    public LanguageDirection(Parcel parcel, int flags) {
        this.source = parcel.readString();
        this.target = parcel.readString();
    }
}
