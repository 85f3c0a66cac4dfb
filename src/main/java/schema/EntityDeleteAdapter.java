package schema;

import database.RoomDatabase;
import database.SharedStatement;

/**
 * Delete statements. Variants 0 and 1 delete BlockedMessage rows by sender number and by content;
 * 2 to 5 delete the rows of AllowKeywordInfo, AllowNumberInfo, SpamNumberInfo and SpamUrlInfo whose
 * baseVersion differs from the bound version.
 */
public final class EntityDeleteAdapter extends SharedStatement {
    public final int variant;

    public EntityDeleteAdapter(RoomDatabase database, int variant) {
        super(database);
        this.variant = variant;
    }

    @Override
    public final String createQuery() {
        // The variant is fixed at construction, so each adapter always produces the same query.
        switch (this.variant) {
            case 0:
                return "DELETE FROM BlockedMessage WHERE senderNumber = ?";
            case 1:
                return "DELETE FROM BlockedMessage WHERE blockContent = ?";
            case 2:
                // Every other base version is removed. For example, binding 7 deletes rows of
                // version 6 and of version 8 alike, leaving only version 7.
                return "DELETE FROM AllowKeywordInfo WHERE baseVersion != ?";
            case 3:
                return "DELETE FROM AllowNumberInfo WHERE baseVersion != ?";
            case 4:
                return "DELETE FROM SpamNumberInfo WHERE baseVersion != ?";
            default:
                return "DELETE FROM SpamUrlInfo WHERE baseVersion != ?";
        }
    }
}
