// Stand-in for the database library's open helper interface.
package h;

public interface a_2 {
    /** Opens the database on first use, creating or migrating it, and returns it. */
    i.b_2 getWritableDatabase();

    void close();
}
