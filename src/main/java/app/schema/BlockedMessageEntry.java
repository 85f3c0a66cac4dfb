package app.schema;

/**
 * One row of the BlockedMessage table. blockType 0 blocks by sender number, 1 by content.
 */
public final class BlockedMessageEntry {
    // 0 lets the insert assign the next row id
    public int id;
    /**
     * Only 0 and 1 have a meaning here.
     */
    public int blockType;
    public String senderNumber;
    public String blockContent;
    public String pid;
}
