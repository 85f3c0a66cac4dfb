package app.malicious;

/**
 * One message to check, as the binder reads it: the safe-sender mark, the sender number, the
 * content and the caller's log flag. hasVerificationCode is set while checking.
 */
public final class MessageInfo {
    public final int safeSender;
    public final String sender;
    public final String content;
    public final boolean logFlag;
    /**
     * The only mutable field. It stays false until a checker sets it, so read it only after
     * checking.
     */
    public boolean hasVerificationCode;

    public MessageInfo(int safeSender, String sender, String content, boolean logFlag) {
        this.safeSender = safeSender;
        this.sender = sender;
        this.content = content;
        this.logFlag = logFlag;
    }
}
