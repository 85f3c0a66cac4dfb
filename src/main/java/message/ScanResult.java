/*
 * Parcelable record of a message scan: a message type, a malicious type, solution-type bit flags
 * and a data string. writeToParcel writes the three ints and then the string, and
 * ScanResultCreator reads them back in that same order. toString turns each code into a readable
 * label for logging.
 */
package message;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanResult implements Parcelable {
    /**
     * A creator with classId 0 takes the ScanResult branch of ScanResultCreator.
     */
    public static final Parcelable.Creator<ScanResult> CREATOR = new ScanResultCreator(0);
    public String data;
    public int maliciousType;
    public int messageType;
    public int solutionType;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public final boolean isMalicious() {
        // Only negative message types count as malicious; among the labelled codes that is just
        // -1, while 0 to 3 are normal or safe kinds.
        return this.messageType < 0;
    }

    @Override
    public final String toString() {
        return "messageType: " + getStringMessageType(this.messageType) + "\nmaliciousType: " + getStringMaliciousType(this.maliciousType) + "\nsolutionType: " + getStringSolutionType(this.solutionType) + "\nmaliciousData: " + this.data;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // This order must match ScanResultCreator.createFromParcel, or values land in the wrong
        // fields.
        parcel.writeInt(this.messageType);
        parcel.writeInt(this.maliciousType);
        parcel.writeInt(this.solutionType);
        parcel.writeString(this.data);
    }

    private String getStringMessageType(int type) {
        switch (type) {
            case -1:
                return "MALICIOUS";
            case 0:
                return "NORMAL";
            case 1:
                return "SAFE";
            case 2:
                return "SAFE CORPORATE";
            case 3:
                return "SAFE KNOWN NUMBER";
            default:
                return "UNKNOWN TYPE: " + type;
        }
    }

    private String getStringMaliciousType(int type) {
        if (type == 0) {
            return "NONE";
        }
        if (type == 1) {
            return "MALICIOUS NUMBER";
        }
        if (type == 2) {
            return "MALICIOUS CONTENT";
        }
        return "UNKNOWN TYPE: " + type;
    }

    private String getStringSolutionType(int type) {
        StringBuilder sb = new StringBuilder();
        // solutionType is a bit mask, so several labels can appear: 5 sets bits 1 and 4 and
        // appends both labels. Bits above 4 are ignored, so 0 or 8 yields NOTHING.
        if ((type & 1) > 0) {
            sb.append("SECURITY, ");
        }
        if ((type & 2) > 0) {
            sb.append("SAMSUNG AI, ");
        }
        if ((type & 4) > 0) {
            sb.append("KAIST");
        }
        if (sb.isEmpty()) {
            sb.append("NOTHING");
        }
        return sb.toString();
    }
}
