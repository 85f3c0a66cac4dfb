// Stand-in for the database library's query interface (a SQL string plus its bound arguments).
package query;

public interface Query {
    String getQuery();

    /** Binds this query's arguments, 1-based, through the binder. */
    void accept(QueryBinder binder);
}
