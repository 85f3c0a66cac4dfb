// Stand-in for the database library's open helper interface.
package database;

public interface DatabaseOpenHelper {
    /** Opens the database on first use, creating or migrating it, and returns it. */
    FrameworkDatabase getWritableDatabase();

    void close();
}
