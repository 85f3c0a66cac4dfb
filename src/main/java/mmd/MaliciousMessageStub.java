/*
 * Binder stub that answers IPC calls for the malicious-message detector interface. onTransact
 * checks the interface descriptor, then dispatches on the transaction code. Code 1 reports a
 * target-device flag, and codes 2 and 3 ask the number checker alone. Code 4 runs the number, spam
 * and consent checkers together, merges their verdicts into one ScamRule and logs analytics
 * events. The three checker fields must be set before calls arrive.
 */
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
import android.os.Parcelable;
import android.os.RemoteException;

public final class MaliciousMessageStub extends Binder implements IInterface {
    public DefaultMaliciousMessageChecker numberDetector;
    public KeywordMessageChecker spamDetector;
    public KeywordMessageChecker consentDetector;

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean isMalicious;
        String spamEventId;
        // Only ordinary call codes carry the descriptor header. INTERFACE_TRANSACTION lies outside
        // this range and is answered below without the check. A caller whose descriptor does not
        // match makes enforceInterface throw.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.samsung.android.aasaservice.mmd.IMaliciousMessageDetectorV2");
        }
        // Interface descriptor request
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.samsung.android.aasaservice.mmd.IMaliciousMessageDetectorV2");
            return true;
        }
        // Code 1 takes no arguments and returns the targetDevice flag held by the shared database
        // helper.
        if (code == 1) {
            boolean targetDevice = DatabaseUtils.getHelper().targetDevice;
            reply.writeNoException();
            reply.writeBoolean(targetDevice);
            return true;
        } else if (code != 2) {
            if (code != 3) {
                if (code != 4) {
                    // Unknown codes fall back to Binder's default handling, which covers the
                    // platform's reserved transactions.
                    return super.onTransact(code, data, reply, flags);
                }
                // Arguments are read in the order the client writes them: sender, content, log
                // flag, then the integer safe-sender value. enforceNoDataAvail then rejects a
                // parcel with trailing data.
                String sender = data.readString();
                String content = data.readString();
                boolean logFlag = data.readBoolean();
                int safeSender = data.readInt();
                data.enforceNoDataAvail();
                AasaLogger.info("AASA-MMD", "getSuspiciousMessageInfoWithConsent");
                // This default, with messageType 0, strict true and empty data, is returned
                // unchanged when sender or content is null, so no checker runs and no analytics
                // are sent.
                ScamRule result = new ScamRule();
                result.data = "";
                result.solutionType = 0;
                result.maliciousType = 0;
                result.messageType = 0;
                result.strict = true;
                if (sender != null && content != null) {
                    MessageInfo messageInfo = new MessageInfo(safeSender, sender, content, logFlag);
                    ScamRule numberResult = this.numberDetector.checkMessage(messageInfo);
                    ScamRule spamResult = this.spamDetector.checkMessage(messageInfo);
                    ScanResult consentResult = this.consentDetector.checkMessage(messageInfo);
                    // Consent (consent messageType 1) does not erase a number hit. It marks the
                    // hit non-strict, so it no longer counts in the combined verdict, and records
                    // it as an allowed message with the number hit's data shuffled and then
                    // Base64-encoded.
                    if (numberResult.isMalicious() && consentResult.messageType == 1) {
                        numberResult.strict = false;
                        AnalyticsEvent allowedEvent = new AnalyticsEvent();
                        allowedEvent.packageName = "COLLECT_ALLOWED_COUNT";
                        allowedEvent.eventId = "SUSPICIOUS";
                        allowedEvent.value = Long.valueOf(safeSender);
                        allowedEvent.setDetail(consentResult.data, logFlag, StringCodec.encodeBase64(StringCodec.shuffle(numberResult.data)), null);
                        SALogUtils.sendLog(allowedEvent);
                    }
                    if (spamResult.isMalicious()) {
                        if (consentResult.messageType == 1) {
                            spamResult.strict = false;
                        }
                        // The spam event is labelled SUSPICIOUS when the number checker also
                        // fired, whether or not consent made that hit non-strict.
                        if (numberResult.isMalicious()) {
                            spamEventId = "SUSPICIOUS";
                        } else {
                            spamEventId = "NORMAL";
                        }
                        AnalyticsEvent spamEvent = new AnalyticsEvent();
                        spamEvent.packageName = "CONTAINS_SPAM_COUNT";
                        spamEvent.eventId = spamEventId;
                        spamEvent.value = Long.valueOf(safeSender);
                        if (consentResult.messageType == 1) {
                            spamEvent.setDetail(consentResult.data, logFlag, "allow", null);
                        } else {
                            spamEvent.setDetail("AI", logFlag, "block", null);
                        }
                        SALogUtils.sendLog(spamEvent);
                    }
                    ScamRule combined = new ScamRule();
                    combined.data = "";
                    combined.solutionType = 0;
                    combined.maliciousType = 0;
                    combined.messageType = 0;
                    combined.strict = true;
                    // Only strict hits reach the combined result. Example: a number hit with
                    // consent has strict false, so isMalicious is false here; if spam did not fire
                    // either, combined keeps messageType 0 and empty data.
                    if (numberResult.isMalicious() && numberResult.strict) {
                        isMalicious = true;
                    } else {
                        isMalicious = false;
                    }
                    if (isMalicious) {
                        // messageType -1 marks the combined result as a hit. The type and solution
                        // bit fields are OR-ed in, so a later spam hit can add its own bits.
                        combined.messageType = -1;
                        combined.maliciousType |= numberResult.maliciousType;
                        combined.solutionType |= numberResult.solutionType;
                        combined.data = numberResult.data;
                    }
                    // A strict spam hit keeps the number hit's data. maliciousType and solutionType
                    // bits from both hits are combined.
                    if (spamResult.isMalicious() && spamResult.strict) {
                        combined.messageType = -1;
                        combined.maliciousType |= spamResult.maliciousType;
                        combined.solutionType |= spamResult.solutionType;
                    }
                    AasaLogger.info("AASA-MMD", combined.toString());
                    AnalyticsEvent totalEvent = new AnalyticsEvent();
                    totalEvent.packageName = "TOTAL_MSG_COUNT";
                    // Every request with non-null sender and content logs one TOTAL_MSG_COUNT
                    // event, labelled by the combined result rather than by the individual
                    // checkers.
                    totalEvent.eventId = !combined.isMalicious() ? "NORMAL" : "SUSPICIOUS";
                    totalEvent.value = Long.valueOf(safeSender);
                    totalEvent.setDetail("NA", logFlag, "NA", null);
                    SALogUtils.sendLog(totalEvent);
                    result = combined;
                }
                reply.writeNoException();
                // The result is written as a nullable typed object. It is never null here.
                reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            // Code 3 answers from the number checker alone and writes a single boolean.
            String sender = data.readString();
            String content = data.readString();
            boolean logFlag = data.readBoolean();
            int safeSender = data.readInt();
            data.enforceNoDataAvail();
            AasaLogger.info("AASA-MMD", "isMaliciousNumber");
            boolean malicious = this.numberDetector.isMalicious(new MessageInfo(safeSender, sender, content, logFlag));
            reply.writeNoException();
            reply.writeBoolean(malicious);
            return true;
        } else {
            String sender = data.readString();
            String content = data.readString();
            boolean logFlag = data.readBoolean();
            int safeSender = data.readInt();
            data.enforceNoDataAvail();
            AasaLogger.info("AASA-MMD", "isMaliciousUrl");
            // Code 2 reads the same four arguments as code 3 and answers from the same number
            // checker.
            boolean malicious = this.numberDetector.isMalicious(new MessageInfo(safeSender, sender, content, logFlag));
            reply.writeNoException();
            reply.writeBoolean(malicious);
            return true;
        }
    }
}
