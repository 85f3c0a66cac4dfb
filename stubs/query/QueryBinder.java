// Stand-in for the database library's argument binder of a compiled query.
package query;

public interface QueryBinder {
    void bindNull(int index);

    void bindString(int index, String value);
}
