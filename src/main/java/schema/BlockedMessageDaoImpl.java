package schema;

import database.RoomDatabase;

/**
 * DAO of the BlockedMessage table. The generated database sets the fields before publishing it.
 */
public final class BlockedMessageDaoImpl {
    public final int kind;
    /**
     * Null until the database sets it. BlockedMessageOperation reads it on every call.
     */
    public RoomDatabase database;
    public EntityInsertAdapter insertAdapter;
    // delete by sender number
    public EntityDeleteAdapter primaryDeleteAdapter;
    // delete by block content
    public EntityDeleteAdapter secondaryDeleteAdapter;

    public BlockedMessageDaoImpl(int kind) {
        this.kind = kind;
    }
}
