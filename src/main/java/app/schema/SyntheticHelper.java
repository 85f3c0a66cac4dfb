package app.schema;

import database.RoomDatabase;

public final class SyntheticHelper {
    private SyntheticHelper() {
    }

    /** Casts an element of the database's callback list to the callback type. */
    public static RoomDatabase.Callback castCallback(Object element) {
        // Throws ClassCastException when the element is of another type.
        return (RoomDatabase.Callback) element;
    }
}
