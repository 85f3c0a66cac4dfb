/*
 * Parcelable.Creator shared by two parcel types and chosen by classId. A classId of 0 reads a
 * ScanResult field by field, and any other value delegates to LanguageDirection's parcel
 * constructor. newArray follows the same switch to size the matching array type.
 */
package message;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sivs.ai.sdkcommon.translation.LanguageDirection;

public final class ScanResultCreator implements Parcelable.Creator {
    public final int classId;

    public ScanResultCreator(int classId) {
        this.classId = classId;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.classId) {
            case 0:
                ScanResult scanResult = new ScanResult();
                // The read order mirrors ScanResult.writeToParcel: messageType, maliciousType,
                // solutionType, then data.
                scanResult.messageType = parcel.readInt();
                scanResult.maliciousType = parcel.readInt();
                scanResult.solutionType = parcel.readInt();
                scanResult.data = parcel.readString();
                return scanResult;
            default:
                // Every classId other than 0 lands here, negative ones included.
                return new LanguageDirection(parcel, 0);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.classId) {
            case 0:
                return new ScanResult[size];
            default:
                return new LanguageDirection[size];
        }
    }
}
