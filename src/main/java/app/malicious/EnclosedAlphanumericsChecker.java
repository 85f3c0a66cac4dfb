/*
 * Answers every message with a rule whose message, malicious and solution types are 0, with empty
 * data and strict set, after logging a warning that the check is not supported.
 */
package app.malicious;

import checker.MessageChecker;
import log.AasaLogger;
import app.scam.rule.ScamRule;

/**
 * The type Enclosed alphanumerics checker.
 */
public final class EnclosedAlphanumericsChecker extends MessageChecker {
    @Override
    public final ScamRule checkMessage(final MessageInfo message) {
        AasaLogger.warn("EnclosedAlphanumericsChecker", "not supported");
        final ScamRule rule = new ScamRule();
        rule.messageType = 0;
        rule.maliciousType = 0;
        rule.solutionType = 0;
        rule.data = "";
        rule.strict = true;
        return rule;
    }
}
