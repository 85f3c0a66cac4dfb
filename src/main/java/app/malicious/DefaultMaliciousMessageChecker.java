/*
 * Decides whether a message, or a clicked number or URL, is malicious, using data store lookups,
 * on-device entity extraction and a keyword checker. checkMessage runs its stages in a fixed
 * order: numbers found in the body, the whole body as a URL, the sender's number, URLs with
 * enclosed characters, and the kind 1 keyword checker. A later stage's rule replaces the result
 * only when it is a detection. shouldContinue uses the store's target model to decide whether
 * stages still run after a detection. Hits are sent as analytics events and saved through
 * recorder, and the final rule loses strict for safe senders, devices outside the policy, or
 * messages carrying a verification code.
 */
package app.malicious;

import schema.AnalyticsEvent;
import welrolin.BlockedMessageDao;
import welrolin.BlockedMessageRequest;
import welrolin.EntityExtractorHolder;
import checker.MessageChecker;
import samsung.analytics.helper.AnalyticsHelper;
import samsung.analytics.helper.StringCodec;
import common.Utils;
import analytics.core.DatabaseUtils;
import spam.model.SpamInfo;
import feature.FeatureChecker;
import log.AasaLogger;
import logging.SALogUtils;
import rule.EntityExtractionTask;
import app.scam.rule.ScamRule;
import aasa.policy.MaliciousDataStore;
import R.BasicEntityExtractor;
import R.EntityRequest;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static analytics.MessageChecker.createEvent;

/**
 * The type Default malicious message checker.
 */
public final class DefaultMaliciousMessageChecker extends MessageChecker {
    /**
     * This instance is handed to every EnclosedAlphanumericsPredicate built in the enclosed-URL
     * stage of checkMessage.
     */
    public final EnclosedAlphanumericsChecker enclosedChecker;
    /**
     * Created per checker, while the feature state and the extractor it relies on are static on
     * EntityExtractorHolder and so are shared by all instances.
     */
    public final EntityExtractorHolder holder;
    /**
     * A kind 1 KeywordMessageChecker, run as the last stage of checkMessage and only when no
     * earlier stage found anything.
     */
    public final MessageChecker romanceChecker;
    /**
     * Receives a BlockedMessageRequest for each number, URL or sender hit, log-only ones included,
     * and for flagged enclosed URLs and keyword-checker detections.
     */
    public final BlockedMessageDao recorder;
    /**
     * Source of the spam number and URL lookups and of the targetModel, targetDevice and
     * policyExpired settings that gate results.
     */
    public final MaliciousDataStore store;

    /**
     * Instantiates a new Default malicious message checker.
     *
     * @param context the context
     */
    public DefaultMaliciousMessageChecker(final Context context) {
        this.enclosedChecker = new EnclosedAlphanumericsChecker();
        this.holder = new EntityExtractorHolder();
        // Entity extraction needs both text entity features
        if (EntityExtractorHolder.featureState == 0) {
            // Because featureState is static, this probe runs only while it is still 0, normally
            // for the first instance. The value 2 records that both feature checks returned 0, and
            // 1 records any other outcome.
            if (FeatureChecker.check(context, "FEATURE_TEXT_GET_ENTITY") == 0
                    && FeatureChecker.check(context, "FEATURE_TEXT_GET_ENTITY_PHONE_NUMBER") == 0) {
                EntityExtractorHolder.featureState = 2;
            } else {
                EntityExtractorHolder.featureState = 1;
            }
        }
        // The shared extractor is created once and reused, but requestType is set again on each
        // construction. When the features are missing no extractor is made, and checkMessage skips
        // extraction by testing the same state.
        if (EntityExtractorHolder.featureState == 2) {
            if (EntityExtractorHolder.extractor == null) {
                EntityExtractorHolder.extractor = new BasicEntityExtractor(context);
            }
            EntityExtractorHolder.extractor.requestType = 6;
        } else {
            AasaLogger.error("BasicEntityExtractorHolder", "Feature not supported");
        }
        // Kind 1 selects the keyword branch of KeywordMessageChecker, which takes the data store
        // as its delegate.
        this.romanceChecker = new KeywordMessageChecker(1);
        this.recorder = new AnalyticsHelper(context, 1);
        this.store = DatabaseUtils.getHelper();
    }

    /**
     * Whether checking goes on after a result; a low sensitivity stops at the first detection.
     */
    public final boolean shouldContinue(final boolean strict) {
        // A non-detection (strict false) never stops the stages. After a detection, a targetModel
        // of "low" returns false, and anything else, "high" included, returns true. For example,
        // shouldContinue(true) under "low" ends the number loop at its first blocking hit.
        if (strict) {
            switch (store.targetModel) {
                case "low":
                    return false;
                case "high":
                default:
                    return true;
            }
        }
        return true;
    }

    /**
     * Check whether the clicked content is malicious or not
     *
     * @param message the message
     * @return the boolean
     */
    public final boolean isMalicious(final MessageInfo message) {
        // Content made only of digits (at least one) is looked up as a number after normalization;
        // anything else, the empty string included, is looked up as a URL. Unlike checkMessage, a
        // log-only entry still makes malicious true here, and only the logged process type tells
        // the two apart.
        final String content = message.content;

        final boolean malicious;
        if (content.matches("\\d+")) {
            AasaLogger.info("DefaultMaliciousMessageChecker", "isMaliciousNumber");
            final String number = Utils.normalizeNumber(content);
            final SpamInfo entity = store.findSpamNumber(number);
            // An event is sent for every click, so normal content is counted too, with "NA" in
            // place of the pid and the process type.
            final AnalyticsEvent eventLog = createEvent("CLICK_CONTENT_COUNT", message.safeSender, "");
            if (entity == null) {
                eventLog.eventId = "NORMAL_NUMBER";
                eventLog.setData("NA", message.logFlag, "NA", null, false);
                SALogUtils.sendLog(eventLog);
                malicious = false;
            } else {
                eventLog.eventId = "SUSPICIOUS_NUMBER";
                final String processType = entity.logOnly ? "logonly" : "block";
                eventLog.setData(
                        entity.pid,
                        message.logFlag,
                        processType,
                        null,
                        false);
                SALogUtils.sendLog(eventLog);
                malicious = true;
            }
        } else {
            AasaLogger.info("DefaultMaliciousMessageChecker", "isMaliciousUrl");
            final SpamInfo entity = store.findSpamUrl(content);
            final AnalyticsEvent eventLog = createEvent(
                    "CLICK_CONTENT_COUNT",
                    message.safeSender,
                    "");

            if (entity == null) {
                eventLog.eventId = "NORMAL_URL";
                eventLog.setData(
                        "NA",
                        message.logFlag,
                        "NA",
                        null,
                        false);
                SALogUtils.sendLog(eventLog);
                malicious = false;
            } else {
                eventLog.eventId = "SUSPICIOUS_URL";
                final String processType = entity.logOnly ? "logonly" : "block";
                eventLog.setData(
                        entity.pid,
                        message.logFlag,
                        processType,
                        null,
                        false);
                SALogUtils.sendLog(eventLog);
                malicious = true;
            }
        }

        // The lookup verdict is returned only for a targeted device with an unexpired policy and a
        // safeSender of zero or less. In any other case false is returned even after a hit,
        // although the event has already been sent.
        if (store.targetDevice && !store.policyExpired && message.safeSender <= 0) {
            return malicious;
        } else {
            AasaLogger.warn("DefaultMaliciousMessageChecker", "feature not supported or safe sender number");
            return false;
        }
    }

    @Override
    public final ScamRule checkMessage(final MessageInfo message) {
        AasaLogger.info("DefaultMaliciousMessageChecker", "containsMaliciousKeyword");

        // Names the stage that produced the final detection; it is read only by the SAFE_MARK
        // event.
        String triggerSample = "NORMAL";

        final String content = message.content;

        final Map<String, List<String>> parsedEntities;
        // With extraction supported, entities are sorted into three lists by type and other types
        // are dropped. If extraction fails, Utils.runSafely is given an empty list as fallback, so
        // every list stays empty. Without the feature the map is empty, which leaves no numbers
        // for the first stage and no URLs for the enclosed stage.
        if (EntityExtractorHolder.featureState == 2) {
            final List<String> urls = new ArrayList<>();
            final List<String> phoneNumbers = new ArrayList<>();
            final List<String> verificationCodes = new ArrayList<>();
            final List<EntityRequest> entities = (List<EntityRequest>) Utils.runSafely(
                    new EntityExtractionTask(content),
                    "Extract entities",
                    Collections.emptyList());
            for (final EntityRequest entity : entities) {
                switch (entity.type) {
                    case PHONE_NUMBER:
                        phoneNumbers.add(entity.text);
                        break;
                    case URL:
                        urls.add(entity.text);
                        break;
                    case VERIFICATION_CODE:
                        verificationCodes.add(entity.text);
                        break;
                }
            }
            // Map.of gives an immutable map holding all three keys, even when a list is empty.
            parsedEntities = Map.of(
                    "URL", urls,
                    "PHONE_NUMBER", phoneNumbers,
                    "VERIFICATION_CODE", verificationCodes);
        } else {
            AasaLogger.error("BasicEntityExtractorHolder", "Feature not supported");
            parsedEntities = Collections.emptyMap();
        }

        // Stored on the message because every later event carries it, and the final gate clears
        // strict when it is true.
        message.hasVerificationCode = !parsedEntities.getOrDefault("VERIFICATION_CODE", Collections.emptyList()).isEmpty();

        final List<String> foundNumbers = parsedEntities.getOrDefault("PHONE_NUMBER", Collections.emptyList());
        AasaLogger.info("DefaultMaliciousMessageChecker", "checkContainsMaliciousNumber");
        String numberSample = "";
        int numberVerdict = 0;
        int numberMaliciousType = 0;
        int numberSolutionType = 0;
        // Each hit is logged and recorded, log-only ones included, but only blocking hits set the
        // verdict, and a later blocking hit overwrites an earlier one. With numbers A and B both
        // blocking, a "high" model ends with B as the sample, while "low" stops after A because
        // shouldContinue(true) is false. Log-only hits never stop the loop.
        for (final String found : foundNumbers) {
            final String number = Utils.normalizeNumber(found);
            final SpamInfo entity = store.findSpamNumber(number);
            if (entity != null) {
                final boolean logOnly = entity.logOnly;
                if (!logOnly) {
                    numberSample = number;
                    numberVerdict = -1;
                    numberMaliciousType = 2;
                    numberSolutionType = 1;
                }
                // The event is sent for log-only hits too; the process type field marks them as
                // "logonly" rather than "block".
                final AnalyticsEvent eventLog = createEvent("CONTAINS_CONTENT_COUNT", message.safeSender, "SUSPICIOUS_NUMBER");
                final String processType = logOnly ? "logonly" : "block";
                eventLog.setData(
                        entity.pid,
                        message.logFlag,
                        processType,
                        null,
                        message.hasVerificationCode);
                SALogUtils.sendLog(eventLog);
                recorder.save(BlockedMessageRequest.create(message.sender, number, entity.pid));
                if (!shouldContinue(!logOnly)) {
                    break;
                }
            }
        }
        // The number stage's rule is the starting result; it stays all zeros with an empty sample
        // when no blocking number was found.
        ScamRule result = new ScamRule();
        result.messageType = numberVerdict;
        result.maliciousType = numberMaliciousType;
        result.solutionType = numberSolutionType;
        result.data = numberSample;
        result.strict = true;
        if (result.isMalicious()) {
            triggerSample = "SUSPICIOUS_NUMBER";
        }

        // Runs unless a detection already exists and the model is "low". The whole content, not
        // the extracted URLs, is looked up, and the entity's own value becomes the sample.
        if (shouldContinue(result.isMalicious())) {
            AasaLogger.info("DefaultMaliciousMessageChecker", "checkContainsMaliciousUrl");
            final SpamInfo entity = store.findSpamUrl(content);
            String sample = "";
            int verdict = 0;
            int maliciousType = 0;
            int solutionType = 0;
            if (entity != null) {
                final String url = entity.value;
                final boolean logOnly = entity.logOnly;
                if (!logOnly) {
                    sample = url;
                    verdict = -1;
                    maliciousType = 2;
                }
                // Log-only URLs give solution type 0 and stay undetected while still being logged
                // and recorded.
                solutionType = logOnly ? 0 : 1;
                final AnalyticsEvent eventLog = createEvent("CONTAINS_CONTENT_COUNT", message.safeSender, "SUSPICIOUS_URL");
                final String processType = logOnly ? "logonly" : "block";
                eventLog.setData(
                        entity.pid,
                        message.logFlag,
                        processType,
                        null,
                        message.hasVerificationCode);
                SALogUtils.sendLog(eventLog);
                recorder.save(BlockedMessageRequest.create(message.sender, url, entity.pid));
            }
            // The URL rule replaces the number rule only when it is itself a detection, so a
            // log-only URL never clears an earlier hit.
            final ScamRule stageResult = new ScamRule();
            stageResult.messageType = verdict;
            stageResult.maliciousType = maliciousType;
            stageResult.solutionType = solutionType;
            stageResult.data = sample;
            stageResult.strict = true;
            if (stageResult.isMalicious()) {
                result = stageResult;
                triggerSample = "SUSPICIOUS_URL";
            }
        }

        // Skipped for an empty sender. The sender is reduced to its digits, so "+1 (555) 010-0199"
        // is looked up as "15550100199". A blocking sender gets malicious type 1, unlike the type
        // 2 set by the content stages.
        if (shouldContinue(result.isMalicious()) && !message.sender.isEmpty()) {
            AasaLogger.info("DefaultMaliciousMessageChecker", "checkMaliciousNumber");
            final String number = message.sender.replaceAll("[^0-9]", "");
            final SpamInfo entity = store.findSpamNumber(number);
            String sample = "";
            int verdict = 0;
            int maliciousType = 0;
            int solutionType = 0;
            if (entity != null) {
                final boolean logOnly = entity.logOnly;
                if (!logOnly) {
                    sample = number;
                    verdict = -1;
                }
                maliciousType = logOnly ? 0 : 1;
                final AnalyticsEvent eventLog = createEvent("CONTAINS_CONTENT_COUNT", message.safeSender, "SUSPICIOUS_SENDER");
                final String processType = logOnly ? "logonly" : "block";
                eventLog.setData(
                        entity.pid,
                        message.logFlag,
                        processType,
                        null,
                        message.hasVerificationCode);
                SALogUtils.sendLog(eventLog);
                recorder.save(new BlockedMessageRequest(0, number, "", entity.pid));
                // The solution type copies the malicious type, so a blocking sender gives 1 for
                // both, and log-only gives 0 for both.
                solutionType = maliciousType;
            }
            final ScamRule stageResult = new ScamRule();
            stageResult.messageType = verdict;
            stageResult.maliciousType = maliciousType;
            stageResult.solutionType = solutionType;
            stageResult.data = sample;
            stageResult.strict = true;
            if (stageResult.isMalicious()) {
                result = stageResult;
                triggerSample = "SUSPICIOUS_SENDER";
            }
        }

        // Reached only when there is no detection so far. For each extracted URL, the UTF-16 chars
        // that fall in an enclosed alphanumerics block are counted.
        if (!result.isMalicious()) {
            final List<String> foundUrls = parsedEntities.getOrDefault("URL", Collections.emptyList());
            for (final String url : foundUrls) {
                final int enclosedCount = (int) url.chars()
                        .filter(new EnclosedAlphanumericsPredicate(enclosedChecker))
                        .count();
                String senderKind = null;
                boolean hasEnclosedUrl = false;
                // An international sender is always logged and is flagged when the URL has two or
                // more enclosed chars, so a count of 2 flags it and 1 only logs it. A domestic
                // sender is never flagged and is logged only when the count is above 0; a domestic
                // sender with no enclosed chars produces nothing for that URL.
                if (Utils.isInternationalNumber(message.sender)) {
                    senderKind = "INTERNATIONAL_SENDER";
                    hasEnclosedUrl = (enclosedCount >= 2);
                } else if (enclosedCount > 0) {
                    senderKind = "DOMESTIC_SENDER";
                }

                // Domestic senders are only logged when the URL has enclosed characters
                if (senderKind != null) {
                    final AnalyticsEvent eventLog = createEvent("COLLECT_ENCLOSED_URL", message.safeSender, senderKind);

                    // The URL is sent only after StringCodec.shuffle and Base64 encoding, with the
                    // enclosed count as the third field.
                    final String shuffledUrl = StringCodec.shuffle(url);
                    eventLog.setData(
                            StringCodec.encodeBase64(shuffledUrl),
                            message.logFlag,
                            String.valueOf(enclosedCount),
                            null,
                            message.hasVerificationCode);
                    SALogUtils.sendLog(eventLog);
                }

                // Every URL is checked even after a flag, so with several flagged URLs the last
                // one becomes the sample. A URL that is not flagged builds an empty rule, which
                // never replaces the result.
                final ScamRule stageResult = new ScamRule();
                if (hasEnclosedUrl) {
                    recorder.save(BlockedMessageRequest.create(
                        message.sender.replaceAll("[^0-9]", ""),
                        url,
                        "enclosed_url"));

                    stageResult.messageType = -1;
                    stageResult.maliciousType = 2;
                    stageResult.solutionType = 1;
                    stageResult.data = url;
                } else {
                    stageResult.messageType = 0;
                    stageResult.maliciousType = 0;
                    stageResult.solutionType = 0;
                    stageResult.data = "";
                }
                stageResult.strict = true;
                if (stageResult.isMalicious()) {
                    result = stageResult;
                    triggerSample = "ENCLOSED_URL";
                }
            }
        }

        // The keyword checker runs only when nothing was found, and its rule becomes the result
        // whether or not it is a detection. On a hit, its matched text is recorded with the
        // normalized sender.
        if (!result.isMalicious()) {
            result = romanceChecker.checkMessage(message);
            if (result.isMalicious()) {
                recorder.save(BlockedMessageRequest.create(
                        Utils.normalizeNumber(message.sender),
                        result.data,
                        "romance_scam"));

                triggerSample = "ROMANCE_SCAM";
            }
        }

        // A detection from a sender whose safeSender is positive keeps its verdict but loses
        // strict, after a SAFE_MARK event naming the stage. Only the first 40 characters of
        // content are sent, so 100 chars give 40 and 25 give all 25; the content and the sender
        // are each shuffled and Base64 encoded.
        if (result.isMalicious() && message.safeSender > 0) {
            AasaLogger.warn("DefaultMaliciousMessageChecker", "safe sender number.");
            final AnalyticsEvent eventLog = createEvent("SAFE_MARK", message.safeSender, triggerSample);
            final String shuffledContent = StringCodec.shuffle(content.substring(0, Math.min(40, content.length())));
            eventLog.setData(
                    StringCodec.encodeBase64(shuffledContent),
                    message.logFlag,
                    StringCodec.encodeBase64(StringCodec.shuffle(message.sender)),
                    null,
                    message.hasVerificationCode);
            SALogUtils.sendLog(eventLog);

            result.strict = false;
        }

        // Applied to every result, detection or not. A device outside the target, an expired
        // policy or a verification code in the message clears strict, while the verdict fields
        // stay as they are.
        if (!(store.targetDevice && !store.policyExpired) || message.hasVerificationCode) {
            AasaLogger.warn("DefaultMaliciousMessageChecker", "feature not supported or has verification code.");
            result.strict = false;
        }

        AasaLogger.info("DefaultMaliciousMessageChecker", result.toString());
        return result;
    }
}
