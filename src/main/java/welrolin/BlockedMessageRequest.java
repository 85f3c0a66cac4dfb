package welrolin;

/**
 * One blocked message: kind 0 blocks the sender number, kind 1 a content (a number or URL found in
 * the message). pid is the policy entry that caused the block.
 */
public final class BlockedMessageRequest {
    /**
     * Written as the first tab-separated field of the table file.
     */
    public final int kind;
    public final String number;
    public final String content;
    public final String pid;

    public BlockedMessageRequest(int kind, String number, String content, String pid) {
        this.kind = kind;
        this.number = number;
        this.content = content;
        this.pid = pid;
    }

    /** A content block (kind 1). */
    public static BlockedMessageRequest create(String number, String content, String pid) {
        // Always kind 1. A sender-number block (kind 0) is built with the constructor instead.
        return new BlockedMessageRequest(1, number, content, pid);
    }
}
