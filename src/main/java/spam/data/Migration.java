package spam.data;
import database.FrameworkDatabase;

/**
 * Migration of the spam message policy database from schema 1 to 2: version 2 adds the two allow
 * tables. Each is created only when missing, with the same DDL as createAllTables.
 */
public final class Migration {
    public final int startVersion = 1;
    public final int endVersion = 2;

    /**
     * IF NOT EXISTS lets this step run without failing on a database that already has the tables.
     */
    public final void migrate(FrameworkDatabase db) {
        // pid is the primary key, so INSERT OR REPLACE replaces the row with the same pid.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AllowNumberInfo` (`baseVersion` INTEGER NOT NULL, `deltaVersion` INTEGER NOT NULL, `extra1` TEXT, `extra2` TEXT, `pid` TEXT NOT NULL, `value` TEXT NOT NULL, `isLogOnly` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `AllowKeywordInfo` (`baseVersion` INTEGER NOT NULL, `deltaVersion` INTEGER NOT NULL, `extra1` TEXT, `extra2` TEXT, `pid` TEXT NOT NULL, `value` TEXT NOT NULL, `isLogOnly` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
    }
}
