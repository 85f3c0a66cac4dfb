package checker;

import app.malicious.MessageInfo;
import app.scam.rule.ScamRule;

/**
 * Base of the message checkers: each one looks at one message and answers a rule.
 */
public abstract class MessageChecker {
    /**
     * hasVerificationCode is the one field of the message a checker can change.
     */
    public abstract ScamRule checkMessage(MessageInfo message);
}
