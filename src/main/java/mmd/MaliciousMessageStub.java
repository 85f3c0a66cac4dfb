package mmd;

import app.malicious.DefaultMaliciousMessageChecker;
import app.malicious.KeywordMessageChecker;
import app.malicious.MessageInfo;
import app.scam.rule.ScamRule;
import schema.AnalyticsEvent;
import samsung.analytics.helper.StringCodec;
import log.AasaLogger;
import message.ScanResult;
import logging.SALogUtils;
import analytics.core.DatabaseUtils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub for the malicious-message detector interface. Codes 1 to 4 are answered here, and
 * any other code goes to Binder.
 */
public final class MaliciousMessageStub extends Binder implements IInterface {
    public DefaultMaliciousMessageChecker numberDetector;
    public KeywordMessageChecker spamDetector;
    public KeywordMessageChecker consentDetector;

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean isMalicious;
        String str;
        // Only user transaction codes, 1 through 0xFFFFFF, must carry the interface token. The
        // descriptor query below is outside this range.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface("com.samsung.android.aasaservice.mmd.IMaliciousMessageDetectorV2");
        }
        // Interface descriptor request
        if (i == 1598968902) {
            parcel2.writeString("com.samsung.android.aasaservice.mmd.IMaliciousMessageDetectorV2");
            return true;
        }
        if (i == 1) {
            boolean z = DatabaseUtils.getHelper().targetDevice;
            parcel2.writeNoException();
            parcel2.writeBoolean(z);
            return true;
        } else if (i != 2) {
            if (i != 3) {
                if (i != 4) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                String readString = parcel.readString();
                String readString2 = parcel.readString();
                boolean readBoolean = parcel.readBoolean();
                int readInt = parcel.readInt();
                // Trailing unread data in the request makes the call fail instead of being
                // silently ignored.
                parcel.enforceNoDataAvail();
                AasaLogger.info("AASA-MMD", "getSuspiciousMessageInfoWithConsent");
                // Returned unchanged, strict and non-malicious, when the sender or content is
                // null. In that case no detectors run and no analytics are sent.
                ScamRule scamRule = new ScamRule();
                scamRule.data = "";
                scamRule.solutionType = 0;
                scamRule.maliciousType = 0;
                scamRule.messageType = 0;
                scamRule.strict = true;
                if (readString != null && readString2 != null) {
                    MessageInfo messageInfo = new MessageInfo(readInt, readString, readString2, readBoolean);
                    ScamRule checkMessage = this.numberDetector.checkMessage(messageInfo);
                    ScamRule checkMessage2 = this.spamDetector.checkMessage(messageInfo);
                    ScanResult checkMessage3 = this.consentDetector.checkMessage(messageInfo);
                    // Consent messageType 1 means the sender is allowed. A number hit on an
                    // allowed sender is downgraded to non-strict and recorded as suspicious
                    // instead of blocked.
                    if (checkMessage.isMalicious() && checkMessage3.messageType == 1) {
                        checkMessage.strict = false;
                        AnalyticsEvent create = new AnalyticsEvent();
                        create.packageName = "COLLECT_ALLOWED_COUNT";
                        create.eventId = "SUSPICIOUS";
                        create.value = Long.valueOf(readInt);
                        // The matched rule data is shuffled and Base64-encoded before being
                        // reported.
                        create.setDetail(checkMessage3.data, readBoolean, StringCodec.encodeBase64(StringCodec.shuffle(checkMessage.data)), null);
                        SALogUtils.sendLog(create);
                    }
                    if (checkMessage2.isMalicious()) {
                        if (checkMessage3.messageType == 1) {
                            checkMessage2.strict = false;
                        }
                        if (checkMessage.isMalicious()) {
                            str = "SUSPICIOUS";
                        } else {
                            str = "NORMAL";
                        }
                        AnalyticsEvent create2 = new AnalyticsEvent();
                        create2.packageName = "CONTAINS_SPAM_COUNT";
                        create2.eventId = str;
                        create2.value = Long.valueOf(readInt);
                        if (checkMessage3.messageType == 1) {
                            create2.setDetail(checkMessage3.data, readBoolean, "allow", null);
                        } else {
                            create2.setDetail("AI", readBoolean, "block", null);
                        }
                        SALogUtils.sendLog(create2);
                    }
                    ScamRule scamRule2 = new ScamRule();
                    scamRule2.data = "";
                    scamRule2.solutionType = 0;
                    scamRule2.maliciousType = 0;
                    scamRule2.messageType = 0;
                    scamRule2.strict = true;
                    // Only strict hits reach the result. A hit that was downgraded by consent is
                    // reported to analytics but returned as not malicious.
                    if (checkMessage.isMalicious() && checkMessage.strict) {
                        isMalicious = true;
                    } else {
                        isMalicious = false;
                    }
                    if (isMalicious) {
                        scamRule2.messageType = -1;
                        scamRule2.maliciousType |= checkMessage.maliciousType;
                        scamRule2.solutionType |= checkMessage.solutionType;
                        scamRule2.data = checkMessage.data;
                    }
                    // A strict spam hit keeps the number hit's data. maliciousType and solutionType
                    // bits from both hits are combined.
                    if (checkMessage2.isMalicious() && checkMessage2.strict) {
                        scamRule2.messageType = -1;
                        scamRule2.maliciousType |= checkMessage2.maliciousType;
                        scamRule2.solutionType |= checkMessage2.solutionType;
                    }
                    AasaLogger.info("AASA-MMD", scamRule2.toString());
                    // The int count is widened to long for the record. A negative caller value
                    // stays negative.
                    long j = readInt;
                    AnalyticsEvent create3 = new AnalyticsEvent();
                    create3.packageName = "TOTAL_MSG_COUNT";
                    create3.eventId = !scamRule2.isMalicious() ? "NORMAL" : "SUSPICIOUS";
                    create3.value = Long.valueOf(j);
                    create3.setDetail("NA", readBoolean, "NA", null);
                    SALogUtils.sendLog(create3);
                    scamRule = scamRule2;
                }
                parcel2.writeNoException();
                // The result is written as a nullable typed object, flag 1 being
                // PARCELABLE_WRITE_RETURN_VALUE. It is never null here.
                parcel2.writeTypedObject(scamRule, 1);
                return true;
            }
            // Code 3 checks the sender number only.
            String readString3 = parcel.readString();
            String readString4 = parcel.readString();
            boolean readBoolean2 = parcel.readBoolean();
            int readInt2 = parcel.readInt();
            parcel.enforceNoDataAvail();
            AasaLogger.info("AASA-MMD", "isMaliciousNumber");
            boolean isMalicious2 = this.numberDetector.isMalicious(new MessageInfo(readInt2, readString3, readString4, readBoolean2));
            parcel2.writeNoException();
            parcel2.writeBoolean(isMalicious2);
            return true;
        } else {
            String readString5 = parcel.readString();
            String readString6 = parcel.readString();
            boolean readBoolean3 = parcel.readBoolean();
            int readInt3 = parcel.readInt();
            parcel.enforceNoDataAvail();
            AasaLogger.info("AASA-MMD", "isMaliciousUrl");
            // Code 2 is logged as a URL check but uses the same number detector as code 3.
            boolean isMalicious3 = this.numberDetector.isMalicious(new MessageInfo(readInt3, readString5, readString6, readBoolean3));
            parcel2.writeNoException();
            parcel2.writeBoolean(isMalicious3);
            return true;
        }
    }
}
